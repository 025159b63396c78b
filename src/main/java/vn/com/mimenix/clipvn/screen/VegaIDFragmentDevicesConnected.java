/*
 * Shows a paged list of the devices connected to the account whose remembered access token is
 * sent. initViewObject puts one header item first, then sets up a load-more adapter with a request
 * whose parameters are computed once at setup: encrypted client data, the request time, a
 * signature over both and the stored access token. Each response item is parsed into a
 * DevicesObject and shown with the device-content view type.
 */
package vn.com.mimenix.clipvn.screen;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.DevicesObject;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.RecyleViewAdapterLoadMoreReBuildV1;
import vn.com.mimenix.projectbase.model.VegaMediaObject;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDFragmentDevicesConnected extends NativeFragmentBaseCheckNetwork implements ConstantAPI {
    private ArrayList<VegaMediaObject> listInput = new ArrayList<>();
    private String mRequestTime;
    private boolean isCreated = true;

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_recharge_history;
    }

    @Override
    protected void initViewObject() {
        RecyclerView listData = (RecyclerView) mRoot.findViewById(R.id.list_recharge_history);
        listData.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The header is always the list's first element, which the offset callback below
        // subtracts.
        listInput.add(new DevicesObject().setViewType(R.string.type_header_device_history));
        final RecyleViewAdapterLoadMoreReBuildV1 adapter = new RecyleViewAdapterLoadMoreReBuildV1(getActivity(), listInput);
        adapter.setMarginItemAll(0);

        adapter.setGetOffsetValue(new RecyleViewAdapterLoadMoreReBuildV1.GetOffsetValue() {
            @Override
            public int getOffsetValue() {
                return adapter.getListObject().size() - 1;
            }
        });

        adapter.setCanLoadMore(true).setJsonConverter(new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject jsonObject) {
                return DevicesObject.class;
            }

            @Override
            public int getViewType(VegaObject vegaObject) {
                return R.string.type_content_device_history;
            }
        });

        // The account server's list of the account's devices, asked as the history tab asks for its records.
        adapter.setMethod(GET_LIST_DEVICE)
                .setBaseUrl(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID ? getString(R.string.base_url_zenid) : getString(R.string.base_url_vegaid))
                .setTypeMethodRequest(1)
                .setPara(RequestUtil.buildPara(
                        ParaItem.buildItem("client_key", NativeVegaID.CLIENT_KEY),
                        ParaItem.buildItem("data", EncriptData(true)),
                        ParaItem.buildItem("request_time", getCurrentTime()),
                        ParaItem.buildItem("sign", doSign(EncriptData(false))),
                        ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct))));

        listData.setAdapter(adapter);
    }

    @Override
    protected String titleActionBar() {
        return "";
    }

    /**
     * Stores the time in mRequestTime as well as returning it, because doSign reads that field.
     * The parameter list calls this before doSign, and Java evaluates arguments left to right, so
     * the signature covers the same time that is sent.
     */
    private String getCurrentTime() {
        mRequestTime = VegaUtil.getCurrentTime();
        return mRequestTime;
    }

    /**
     * Joins client key, local IP address and client secret with '|' and triple-DES encrypts the
     * result keyed by the client secret. The URL-encoded form goes into the data parameter, while
     * the raw form is what gets signed.
     */
    private String EncriptData(boolean isUrl) {
        String data = NativeVegaID.CLIENT_KEY + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.CLIENT_SECRET;
        String result = VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, data);
        return isUrl ? URLEncoder.encode(result) : result;
    }

    /**
     * MD5 of client key, encrypted data, local IP, request time and client secret joined by '|'.
     * mRequestTime must already be set, or the string holds "null" in its place.
     */
    private String doSign(String strKEncripted) {
        return VegaUtil.MD5(NativeVegaID.CLIENT_KEY + "|" + strKEncripted + "|" + VegaUtil.getLocalIpAddress() + "|"
                + mRequestTime + "|" + NativeVegaID.CLIENT_SECRET);
    }
}
