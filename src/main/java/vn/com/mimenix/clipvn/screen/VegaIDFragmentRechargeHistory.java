/*
 * Shows recharge history in a load-more list whose first row is a header, fetching pages with the
 * "getHistory" method from the billing server that matches the service type (ZENID or default).
 * Request parameters are the client key, 3DES-encrypted data, the request time and an MD5 sign
 * over those values. The parameters are built once in initViewObject, so every page load reuses
 * the same time and sign. When a successful load returns no items and the list holds only its
 * header, the list is hidden and an empty message is shown, at most once per fragment instance.
 */
package vn.com.mimenix.clipvn.screen;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.customview.CustomRecyclerView;
import vn.com.mimenix.clipvn.home.SDKHelper;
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

public class VegaIDFragmentRechargeHistory extends NativeFragmentBaseCheckNetwork
		implements ConstantAPI {
	/**
	 * Row 0 is always the header, and fetched history rows follow it.
	 */
	private ArrayList<VegaMediaObject> listInput = new ArrayList<VegaMediaObject>();
	private String mRequestTime;
	/**
	 * Ensures the switch from the list to the empty message happens only once.
	 */
	private boolean isCreated=true;

	@Override
	protected int getLayoutId() {
		return R.layout.native_fragment_recharge_history;
	}

	@Override
	public void onResume() {
		// ApplicationBase.baseUrl is a static field, and it is reset here so that it points at the
		// billing server for the current service type whenever this screen resumes.
		super.onResume();
		// set base url by service type
		if(NativeVegaID.getInstance().mServiceType==SDKHelper.VegaIDServiceType.ZENID)
		{
			ApplicationBase.baseUrl=getString(R.string.base_url_billing_zenid);
		}
		else
		{
			ApplicationBase.baseUrl=getString(R.string.base_url_billing);
		}
	}

	@Override
	protected void initViewObject() {
		Log.e("VEGA", "HISTORY BEFORE REQUEST");
		final CustomRecyclerView listData = (CustomRecyclerView) mRoot
				.findViewById(R.id.list_recharge_history);

		listData.setLayoutManager(new LinearLayoutManager(getActivity()));

		// In landscape, the header gets the parent's scroll listener; the cast throws
		// ClassCastException if the parent fragment is not a VegaIDFragmentAccountController.
		if (mAct.isLanscapeScreen()) {
			Fragment fragment = this.getParentFragment();
			if (fragment != null) {
				listInput
						.add(new HistoryObject(((VegaIDFragmentAccountController) fragment).mOnScrollListener)
								.setViewType(R.string.type_header_recharge_history));
			} else {
				listInput.add(new HistoryObject()
						.setViewType(R.string.type_header_recharge_history));
			}
		} else {
			listInput.add(new HistoryObject()
					.setViewType(R.string.type_header_recharge_history));
		}

		final RecyleViewAdapterLoadMoreReBuildV1 adapter = new RecyleViewAdapterLoadMoreReBuildV1(
				getActivity(), listInput);
		adapter.setMarginItemAll(0);
		adapter.setGetOffsetValue(new RecyleViewAdapterLoadMoreReBuildV1.GetOffsetValue() {

			@Override
			public int getOffsetValue() {
				// The offset excludes the header row; for example, a header plus 10 loaded rows
				// gives an offset of 10.
				return adapter.getListObject().size()-1;
			}
		});

		// Every JSON item becomes a HistoryObject shown with the content view type.
		adapter.setCanLoadMore(true).setJsonConverter(new JSONConverter() {
			@Override
			public Class getTypeClass(JSONObject jsonItem) {
				return HistoryObject.class;
			}

			@Override
			public int getViewType(VegaObject mVegaObject) {
				return R.string.type_content_recharge_history;
			}
		});

		// set base url by service type
		if(NativeVegaID.getInstance().mServiceType==SDKHelper.VegaIDServiceType.ZENID)
        {
			ApplicationBase.baseUrl=getString(R.string.base_url_billing_zenid);
        }
        else
        {
        	ApplicationBase.baseUrl=getString(R.string.base_url_billing);
        }

		// Java evaluates arguments left to right, so getCurrentTime sets mRequestTime before
		// doSign reads it. EncriptData runs twice: URL-encoded for the data parameter and raw for
		// the sign.
		adapter.setMethod("getHistory")
				.setBaseUrl(NativeVegaID.getInstance().mServiceType==SDKHelper.VegaIDServiceType.ZENID ? getString(R.string.base_url_billing_zenid):getString(R.string.base_url_billing))
				.setTypeMethodRequest(1)
				.setPara(
						RequestUtil.buildPara(
								ParaItem.buildItem("client_key",
										NativeVegaID.CLIENT_KEY),
								ParaItem.buildItem("data", EncriptData(true)),
								ParaItem.buildItem("request_time",
										getCurrentTime()),
								ParaItem.buildItem("sign", doSign(EncriptData(false))),
								ParaItem.buildItem("access_token", PreferenceUtil
										.getRememberAccessToken(mAct))))

		;

		listData.setAdapter(adapter);
		adapter.setLoadDataListener(new OnloadDataCallbackV1() {

			@Override
			public void onStartLoad() {
				//set base url by service type
				if(NativeVegaID.getInstance().mServiceType==SDKHelper.VegaIDServiceType.ZENID)
				{
					ApplicationBase.baseUrl=getString(R.string.base_url_billing_zenid);
				}
				else
				{
					ApplicationBase.baseUrl=getString(R.string.base_url_billing);
				}
				// Runs before each load, restoring the shared base URL and the request type in
				// case they changed since the adapter was set up.
				adapter.setTypeMethodRequest(1);
			}

			@Override
			public void onLoadFinish(boolean success, int contentSize,
					VegaJsonV1 vegaJsonV1) {
				//disable view when not have data (the list holds only its header row)
				if (vegaJsonV1 != null && vegaJsonV1.error == 0
						&& contentSize == 0) {
					// A size of 1 or less means only the header row exists, so there is truly no
					// history to show.
					if (adapter.getListObject() == null
							|| adapter.getListObject().size() <= 1) {
					    
						Log.e("VEGA", "HISTORY RESPONSE: "+vegaJsonV1.toString());
						
						if(isCreated)
						{
							isCreated=false;
							listData.setVisibility(View.GONE);
							mRoot.findViewById(R.id.tv_error_recharge_empty).setVisibility(View.VISIBLE);
						}
					}
				}

			}
		});
	}

	@Override
	protected String titleActionBar() {
		return getString(R.string.account_controler);
	}

	/**
	 * The time is also kept in mRequestTime because doSign must sign the same value that was sent
	 * as request_time.
	 */
	private String getCurrentTime() {
		mRequestTime = VegaUtil.getCurrentTime();
		return mRequestTime;
	}

	private String EncriptData(boolean isUrl) {
		// The plain text is client key, local IP and client secret joined by "|", encrypted with
		// the client secret as the key.
		String data = new StringBuilder()
				.append(NativeVegaID.CLIENT_KEY)
				.append("|")
				.append(VegaUtil.getLocalIpAddress())
				.append("|").append(NativeVegaID.CLIENT_SECRET).toString();

		String result = "";
		// URL-encoding is applied only for the query parameter; the sign is computed over the raw
		// ciphertext.
		if (isUrl)
			result = URLEncoder.encode(VegaUtil.tripleDesEncrypt(
					NativeVegaID.CLIENT_SECRET, data));
		else
			result = VegaUtil.tripleDesEncrypt(NativeVegaID.CLIENT_SECRET, data);

		return result;
	}

	private String doSign(String strKEncripted) {
		// The sign string is key|encrypted data|IP|request time|secret, hashed with MD5;
		// mRequestTime is still null if getCurrentTime has not run first.
		String signString = new StringBuilder().append(NativeVegaID.CLIENT_KEY)
				.append("|").append(strKEncripted).append("|")
				.append(VegaUtil.getLocalIpAddress()).append("|")
				.append(mRequestTime).append("|")
				.append(NativeVegaID.CLIENT_SECRET).toString();

		return VegaUtil.MD5(signString);
	}
}
