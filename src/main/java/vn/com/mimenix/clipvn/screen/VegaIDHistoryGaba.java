/*
 * Shows the account's recharge history as a paged list with a fixed header row. The load-more
 * adapter calls the billing server's getHistory method with a fixed set of parameters: the client
 * key, the encrypted client data, the request time, a signature and the stored access token. When
 * the first successful response has no rows, the list is swapped for an empty-state message.
 */
package vn.com.mimenix.clipvn.screen;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.object.HistoryObject;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.OnloadDataCallbackV1;
import vn.com.mimenix.projectbase.adapterV1.RecyleViewAdapterLoadMoreReBuildV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaMediaObject;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDHistoryGaba extends NativeFragmentBaseCheckNetwork implements ConstantAPI {

    /**
     * The header row is added as item 0 before the adapter is built, and every fetched row is
     * placed after it.
     */
    private ArrayList<VegaMediaObject> listInput = new ArrayList<>();
    private String mRequestTime;
    /**
     * True until the first successful response, so the empty-state message can only appear for the
     * first page.
     */
    private boolean isCreated = true;

    @Override
    protected int getLayoutId() {
        return R.layout.vegaid_history_gaba_fragment;
    }

    @Override
    protected void initViewObject() {
        mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Points the shared base URL at the billing server before the request method is set on the
        // adapter.
        ApplicationBase.baseUrl = getString(R.string.base_url_billing);
        final RecyclerView listData = (RecyclerView) mRoot.findViewById(R.id.list_recharge_history);
        listData.setLayoutManager(new LinearLayoutManager(getActivity()));
        listInput.add(new HistoryObject().setViewType(R.string.type_header_recharge_history));
        final RecyleViewAdapterLoadMoreReBuildV1 adapter = new RecyleViewAdapterLoadMoreReBuildV1(getActivity(), listInput);
        adapter.setMarginItemAll(0);
        adapter.setGetOffsetValue(new RecyleViewAdapterLoadMoreReBuildV1.GetOffsetValue() {
            @Override
            public int getOffsetValue() {
                // Skips the header row when counting, so the offset equals the number of rows
                // already loaded; for example, the header plus 10 rows gives 11 items and an
                // offset of 10.
                return adapter.getListObject().size() - 1;
            }
        });
        adapter.setCanLoadMore(true).setJsonConverter(new JSONConverter() {

            @Override
            public Class getTypeClass(JSONObject object) {
                return HistoryObject.class;
            }

            @Override
            public int getViewType(VegaObject object) {
                return R.string.type_content_recharge_history;
            }
        });
        ApplicationBase.baseUrl = getString(R.string.base_url_billing);
        RecyleViewAdapterLoadMoreReBuildV1 requestAdapter = adapter.setMethod("getHistory").setTypeMethodRequest(1);
        // Java evaluates arguments left to right, so getCurrentTime sets mRequestTime before
        // doSign reads it, and the signed time matches the request_time sent.
        requestAdapter.setPara(RequestUtil.buildPara(
                ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY),
                ParaItem.buildItem("data", EncriptData(true)),
                ParaItem.buildItem("request_time", getCurrentTime()),
                ParaItem.buildItem("sign", doSign(EncriptData(false))),
                ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct))
        ));
        listData.setAdapter(adapter);
        adapter.setLoadDataListener(new OnloadDataCallbackV1() {
            @Override
            public void onLoadFinish(boolean isSuccess, int numberData, VegaJsonV1 response) {
                // A later successful page with zero rows just ends paging; only a first successful
                // response with zero rows hides the list. A null response or a nonzero error
                // leaves isCreated set, so a later empty success can still show the message.
                if (response != null && response.error == 0 && numberData == 0 && isCreated) {
                    listData.setVisibility(View.GONE);
                    mRoot.findViewById(R.id.tv_error_recharge_empty).setVisibility(View.VISIBLE);
                }
                if (response != null && response.error == 0) {
                    isCreated = false;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected String titleActionBar() {
        return null;
    }

    private String getCurrentTime() {
        // Also stored in the field, because doSign has to sign the same time string that is sent.
        mRequestTime = VegaUtil.getCurrentTime();
        return mRequestTime;
    }

    /**
     * Encrypts "clientKey|localIp|clientSecret" with triple DES keyed by the client secret;
     * passing true also URL-encodes the result for use as a request parameter.
     */
    private String EncriptData(boolean check) {
        String data = NativeVegaID.getInstance().CLIENT_KEY + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        String encrypted;
        if (check) {
            encrypted = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        } else {
            encrypted = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
        }
        return encrypted;
    }

    private String doSign(String data) {
        // Signs "clientKey|data|localIp|requestTime|clientSecret" as an MD5 digest; it uses the
        // last mRequestTime, so getCurrentTime must have run first.
        String key = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(key);
    }

}
