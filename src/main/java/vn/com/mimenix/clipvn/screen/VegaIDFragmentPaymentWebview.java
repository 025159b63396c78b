package vn.com.mimenix.clipvn.screen;

import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api_billing.getBalance;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;

/**
 * The Class VegaIDFragmentPaymentWebview.
 */
public class VegaIDFragmentPaymentWebview extends NativeFragmentBaseCheckNetwork {
    
    /** The m url. */
    private String mUrl;
    
    /** The m w vpayment. */
    private WebView mWvPayment;
    
    /** The m type. */
    private String mType;
    
    /** The type. */
    private SDKHelper.VegaIDPaymentWay type;
    
    /** The m amount. */
    private String mAmount;
    
  

    /* (non-Javadoc)
     * @see vn.com.mimenix.clipvn.base.NativeFragmentBase#getLayoutId()
     */
    @Override
    protected int getLayoutId() {
        return R.layout.native_layout_webview;
    }

    /* (non-Javadoc)
     * @see vn.com.mimenix.clipvn.base.NativeFragmentBase#initViewObject()
     */
    @Override
    protected void initViewObject() {
        // The navigation-bar back button is shown and the action bar's up arrow is hidden, so back
        // navigation goes through that button only.
        mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        
        if (getArguments() != null) { 
            // The dialog shown here is hidden only in onPageFinished, so it stays up until a page
            // finishes loading.
            mAct.showProgressDialog(getString(R.string.loading_please), null);
            mType=getArguments().getString("phương thức thanh toán qua webview");
            // valueOf throws IllegalArgumentException when the argument does not match a
            // VegaIDPaymentWay constant, and NullPointerException when the argument is missing.
            type = SDKHelper.VegaIDPaymentWay.valueOf(mType);
            mUrl = getArguments().getString("url payment");
            mAmount =getArguments().getString("amount");
            mWvPayment = (WebView) mRoot.findViewById(R.id.wvContent);
            WebSettings webSettings = mWvPayment.getSettings();
            // JavaScript is enabled for the payment pages.
            webSettings.setJavaScriptEnabled(true);
            // Overview mode together with the wide viewport zooms the page out to fit the screen
            // width.
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportZoom(true);
            webSettings.setDisplayZoomControls(true);
            String userAgent = webSettings.getUserAgentString();
            mWvPayment.setWebChromeClient(new WebChromeClient());
            mWvPayment.setWebViewClient(new WebViewClient() {

                /* (non-Javadoc)
                 * @see android.webkit.WebViewClient#onReceivedSslError(android.webkit.WebView, android.webkit.SslErrorHandler, android.net.http.SslError)
                 */
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler,
                        SslError error) {
                    super.onReceivedSslError(view, handler, error);
                    // Cancelling the handler aborts loading on any certificate error, so such a
                    // page is never shown.
                    handler.cancel();
                }
                
                /* (non-Javadoc)
                 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
                 */
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Runs after every finished page, including intermediate redirects, and hides
                    // the dialog each time.
                    mAct.hideProgressDialog();
                }

                /* (non-Javadoc)
                 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
                 */
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                    Log.e("url receiver", url);
                    // The match is a substring test, so the marker may appear anywhere in the URL.
                    if (url.contains("inapp:///?action=result_addpackage")) {
                        // the third query parameter of the redirect url carries the message
                        String[] result = url.split("&");
                        String[] pair = result.length >= 3 ? result[2].split("=", 2) : new String[0];
                        final String message = pair.length >= 2 ? pair[1] : "";
                        Log.e("message", URLDecoder.decode(message));

                        // The one-argument URLDecoder.decode uses the platform default charset and
                        // turns "+" into a space.
                        mAct.showToast(URLDecoder.decode(message));

                        // Success is detected by a substring check on the whole URL, not by the
                        // parsed parameters.
                        if (url.contains("status=0" )) {
                            getBalance.getBalance(mAct,
                                    new getBalance.OnGetBalanceListener() {

                                        @Override
                                        public void onResult(int balance) {
                                            // Each listener is optional and checked separately;
                                            // null listeners are skipped.
                                            if (NativeVegaID.getInstance().mShowAccountListener != null) {
                                                // The balance is stored before onChanged runs, so
                                                // the listener receives the updated account object.
                                                NativeVegaID.getInstance().mAccount.mTotal_Coin = balance;
                                                NativeVegaID
                                                        .getInstance()
                                                        .mShowAccountListener
                                                        .onChanged(
                                                                URLDecoder
                                                                        .decode(message),
                                                                NativeVegaID
                                                                        .getInstance().mAccount,
                                                                SDKHelper.VegaIDUpdateAccountType.RECHARGE_VXU);
                                            }
                                            if (NativeVegaID.getInstance().mPaymentListener != null) {
                                                // Integer.parseInt throws NumberFormatException when
                                                // the amount argument is missing or not an integer.
                                                NativeVegaID
                                                        .getInstance()
                                                        .mPaymentListener
                                                        .onPayment(
                                                                0,
                                                                URLDecoder
                                                                        .decode(message),
                                                                type,
                                                                Integer.parseInt(mAmount));
                                                       
                                                                            
                                            }
                                            if (NativeVegaID.getInstance().mOnRechargeVxuListener != null) {
                                                // mTotal_Pay is overwritten with the balance only
                                                // when this listener is registered.
                                                NativeVegaID
                                                        .getInstance().mAccount.mTotal_Pay=balance;
                                                NativeVegaID
                                                        .getInstance()
                                                        .mOnRechargeVxuListener
                                                        .onResult(
                                                                0,
                                                                URLDecoder
                                                                        .decode(message),
                                                                type,
                                                                NativeVegaID.getInstance().mAccount.mTotal_Pay);
                                            }
                                            if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                                                // Example: mZenAmount "10", mAmount "20000" and
                                                // mRateRecharge 1000 give 10 + 20 = 30, which is
                                                // stored as "30.0" through string concatenation.
                                                double amountVxuNow = Double
                                                        .parseDouble(NativeVegaID
                                                                .getInstance().mZenAmount)
                                                        + (double) (Double
                                                                .parseDouble(mAmount) / NativeVegaID
                                                                .getInstance().mRateRecharge);
                                                NativeVegaID.getInstance().mZenAmount = amountVxuNow
                                                        + "";
                                            }
                                            
                                            // Finishing happens only after all listeners have been
                                            // notified, and it closes the hosting activity, not
                                            // just this fragment.
                                            mAct.finish();
                                        }
                                    });
                        } else {
                            // A result without status=0 returns to the previous screen instead of
                            // closing the activity.
                            mAct.getSupportFragmentManager().popBackStack();
                        }
                    }
                    else
                    {
                        // Every other URL is loaded in this WebView, and returning true keeps it
                        // out of any external browser.
                        view.loadUrl(url);
                    }
                    return true;
                }
            });
            // The first load triggers the client callbacks set up above.
            mWvPayment.loadUrl(mUrl);
        }
        
    }

    /* (non-Javadoc)
     * @see vn.com.mimenix.clipvn.base.NativeFragmentBase#titleActionBar()
     */
    @Override
    protected String titleActionBar() {
        return getString(R.string.pay_webview_title);
    }

}
