/*
 * Sends a parameterless gettime request to the billing server. The result is handled by a built-in
 * listener rather than one from the caller. The listener hides the activity's progress dialog on
 * error and on finish, and on an unsuccessful finish it shows the server's message as an alert.
 */
package vn.com.mimenix.clipvn.api_billing;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;

public class VegaIDGetTime implements ConstantAPI {
	private NativeActivityBase mAct;

	private AddRequestTag mTag;
	/**
	 * Built in and not replaceable, so callers never receive the response data. onStartRequest
	 * deliberately does nothing.
	 */
	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

		@Override
		public void onStartRequest() {
		}

		@Override
		public void onRequestError(String error_message) {
			mAct.hideProgressDialog();
		}

		@Override
		public void onFinish(boolean success, VegaObject object, VegaJsonV1 json) {
			mAct.hideProgressDialog();
			if (!success) {
				// This runs only when success is false and reads json.message, so the failure path
				// depends on the response wrapper being present.
				mAct.showAlert(json.message);
			}
		}
	};

	public VegaIDGetTime(NativeActivityBase act, AddRequestTag tag) {
		// Overwrites the static base URL with the plain billing host for this and all later
		// requests.
		ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
		this.mAct = act;
		this.mTag = tag;
	}

	public void doGetTime() {
		NewApiBaseV1 completePayment = new NewApiBaseV1("gettime", new JSONConverter() {

			@SuppressWarnings("rawtypes")
			@Override
			public Class getTypeClass(JSONObject obj) {
				return super.getTypeClass(obj);
			}

		}, mAct, mTag);

		// No parameters are set, so the request carries no key, token or signature.
		completePayment.setNeedCache(false)
		.setRequestMethod(1);
		
		completePayment.loadObject(listener);
	}

}
