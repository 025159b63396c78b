/*
 * Shows a full-screen page inside a WebView, choosing the page from a string argument that also
 * becomes the action bar title. While the page is shown, the activity's footer is hidden; it is
 * made visible again on pause and on destroy.
 */
package vn.com.mimenix.clipvn.screen;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;

public class VegaIDFragmentWebview extends NativeFragmentBaseCheckNetwork {
    WebView mWvContent;
    /**
     * Holds either one of three fixed labels or a URL to open; it is empty until initViewObject
     * reads the argument.
     */
    String mShowView = "";

    @Override
    protected int getLayoutId() {
        return R.layout.native_layout_webview;
    }

    @Override
    protected void initViewObject() {
        if (mAct.mRlFooter != null)
            mAct.mRlFooter.setVisibility(View.GONE);
        mShowView = getArguments().getString(getString(R.string.choose_show_webview));
        mWvContent = (WebView) mRoot.findViewById(R.id.wvContent);
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.setWebChromeClient(new WebChromeClient());
        // Returning true after loadUrl keeps every followed link inside this WebView instead of
        // passing it to another app.
        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Each of the three labels loads the same fixed page, and any other value is loaded as a
        // URL itself, so it also ends up as the title.
        switch (mShowView) {
            case "Giới thiệu":
                mWvContent.loadUrl("http://info.example");
                break;
            case "Điều khoản":
                mWvContent.loadUrl("http://info.example");
                break;
            case "Trợ giúp":
                mWvContent.loadUrl("http://info.example");
                break;
            default:
                mWvContent.loadUrl(mShowView);
        }
    }


    @Override
    protected String titleActionBar() {
        return mShowView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The footer is brought back only if it is still hidden, so leaving the screen never
        // changes a footer that another screen has already shown.
        if (mAct.mRlFooter != null && mAct.mRlFooter.getVisibility() == View.GONE)
            mAct.mRlFooter.setVisibility(View.VISIBLE);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAct.mRlFooter != null && mAct.mRlFooter.getVisibility() == View.GONE)
            mAct.mRlFooter.setVisibility(View.VISIBLE);
    }
}
