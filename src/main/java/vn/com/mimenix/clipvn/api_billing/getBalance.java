/*
 * Wraps VegaIDGetBalance in a one-call helper that reports the account balance as an int to an
 * OnGetBalanceListener, and hides the activity's progress dialog when the request ends.
 */
package vn.com.mimenix.clipvn.api_billing;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

public class getBalance {
	
	public static void getBalance(final NativeActivityBase act, final OnGetBalanceListener listener){
		
		VegaIDGetBalance vegaIDGetBalance = new VegaIDGetBalance(act, null);
		vegaIDGetBalance.setListener(new LoadObjectListenerV1() {
			
			@Override
			public void onStartRequest() {
				
			}
			
			@Override
			public void onRequestError(String message) {
				act.hideProgressDialog();
				// Network errors and unsuccessful responses both report a balance of 0.
				listener.onResult(0);
			}
			
			@Override
			public void onFinish(boolean success, VegaObject data, VegaJsonV1 json) {
				
				act.hideProgressDialog();
				if (success) {
					
					try {
						// json.data must be a JSON object with an integer total; otherwise the
						// exception is printed and onResult is never called.
						JSONObject Jobj = new JSONObject(json.data);
						int balance = Jobj.getInt("total");
						listener.onResult(balance);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else
				{
					listener.onResult(0);
				}
				
			}
		});
		
		
		vegaIDGetBalance.doGetBalance();
	}
	
	public interface OnGetBalanceListener{
		public void onResult(int balance);
	}

}
