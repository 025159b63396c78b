/*
 * Runs a payment page inside a WebView and turns its in-app callback URL into a result for the
 * host. initViewObject reads the target URL from the fragment arguments and installs a
 * WebViewClient. Every navigation passes through shouldOverrideUrlLoading. The callback URL is
 * split by position into a message and a JSON payload. Success goes to the payment listener and
 * closes the activity; any other status pops back to the previous screen.
 */
package vn.com.mimenix.clipvn.screen;

import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;

public class GabaIDPaymentWebviewFragment extends NativeFragmentBaseCheckNetwork {
	private String mType, mUrl;
	private WebView mWvPayment;
	private SDKHelper.VegaIDPaymentWay type;

	@Override
	protected int getLayoutId() {

		return R.layout.native_layout_webview;
	}

	@Override
	protected void initViewObject() {
		mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
		mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		// Without arguments nothing is loaded and no progress dialog is shown, so the web view
		// stays blank.
		if(getArguments() != null){
			// This dialog is dismissed only in onPageFinished.
			mAct.showProgressDialog(getString(R.string.loading_please), null);
			mType = getArguments().getString(
					"phương thức thanh toán qua webview");
			
			mUrl = getArguments().getString("url payment");
			mWvPayment = (WebView) mRoot.findViewById(R.id.wvContent);
			mWvPayment.getSettings().setJavaScriptEnabled(true);
			mWvPayment.setWebChromeClient(new WebChromeClient());

			mWvPayment.setWebViewClient(new WebViewClient() {
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					// The default handling cancels loads with certificate errors
					super.onReceivedSslError(view, handler, error);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					mAct.hideProgressDialog();

				}

				// Returns true for every URL, so the client handles all navigation itself.
				// Ordinary URLs are reloaded into this same view, and the callback URL is
				// intercepted and never loaded.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.e("url receiver", url);
					if (url.contains("inapp:///?action=result_addpackage")) {

						String [] result = url.split("&");
						String[] message = result.length >= 3 ? result[2].split("=", 2) : new String[0];
						String messageText = message.length >= 2 ? message[1] : "";
						Log.e("message", messageText);
						mAct.showToast(messageText);
						mAct.showToast(URLDecoder.decode(messageText));
						int amount = 0;
						// This is a substring test, so "status=0" matches anywhere in the URL.
						if (url.contains("status=0")) {
							String databank = "";
							if(result.length >= 4){
							databank = result[3].split("=", 2)[1];
							Log.e("databank", databank);
							}
							// If parsing fails, amount stays 0 and the listener is still called.
							try {
								JSONObject jb = new JSONObject(databank);
								amount = jb.getInt("amountPackage");
									
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Reports code 0 with the decoded message and the ATM way, then
							// finishes the whole host activity, not just this fragment.
							NativeVegaID.getInstance().mPaymentListener.onPayment(
									0, URLDecoder.decode(messageText),
									SDKHelper.VegaIDPaymentWay.ATM, amount);
							mAct.finish();
							
						} else  {
							
							mAct.getSupportFragmentManager().popBackStack();
						
						}
					} else {
						view.loadUrl(url);
					}
					return true;

				}
			});
			mWvPayment.loadUrl(mUrl);
		}

	}

	@Override
	protected String titleActionBar() {
		return getString(R.string.pay_webview_title);
	}
}
