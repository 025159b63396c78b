/*
 * Shows the page named by the "url payment" argument in a WebView with JavaScript on, and keeps a
 * progress dialog up while pages load. Links open inside the same WebView. Without arguments, no
 * WebView is set up or loaded.
 */
package vn.com.mimenix.clipvn.screen;

import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;

public class VegaIDFragmentShowInfoAnotherApps extends NativeFragmentBaseCheckNetwork {
	private WebView mWvInfoAnotherApps;
	private String mUrl;


	@Override
	protected int getLayoutId() {
		return R.layout.native_layout_webview;
	}

	@Override
	protected void initViewObject() {
		mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		mAct.showProgressDialog(getString(R.string.loading_please), null);
		if (getArguments() != null) {
			mUrl = getArguments().getString("url payment");
			mWvInfoAnotherApps = (WebView) mRoot.findViewById(R.id.wvContent);
			mWvInfoAnotherApps.getSettings().setJavaScriptEnabled(true);
			mWvInfoAnotherApps.setWebChromeClient(new WebChromeClient());
			// Each navigation shows the dialog again and loads the link in this view; returning
			// true skips the default handling, and onPageFinished hides the dialog.
			mWvInfoAnotherApps.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String urls) {
					mAct.showProgressDialog(getString(R.string.loading_please), null);
					Log.e("url receiver", urls);
					view.loadUrl(urls);

					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					mAct.hideProgressDialog();
				}
			});
			mWvInfoAnotherApps.loadUrl(mUrl);

		}
	}

	@Override
	protected String titleActionBar() {
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the home-as-up arrow again on every resume, not only in initViewObject.
		mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

}
