/*
 * Hosts game pages in a WebView and bridges them to native commands. The constructor builds a
 * CommandExecutorImpl and registers four path-keyed commands. shouldOverrideUrlLoading sends URLs
 * starting with "sphybrid" to that executor and loads all other URLs in the same view, unless the
 * optional decorator claims them. When a page finishes without a recorded error, the
 * window.sphybrid namespace and every command's script are injected. A load error sets a flag that
 * hides the view and opens a modal dialog whose OK button clears the flag and reloads.
 */
package com.ralnevan.android.sphybrid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnevan.android.sphybrid.command.CommandExecutor;
import com.ralnevan.android.sphybrid.command.CommandExecutorImpl;
import com.ralnevan.android.sphybrid.command.GetRemoteNotificationsEnabledCommand;
import com.ralnevan.android.sphybrid.command.PurchaseItemCommand;
import com.ralnevan.android.sphybrid.command.SetRemoteNotificationsEnabledCommand;
import com.ralnevan.android.sphybrid.command.ShowBalanceButtonCommand;
import com.ralnevan.android.sphybrid.command.UnsupportedCommandException;
import com.ralnevan.android.sphybrid.utils.Log;
import com.ralnevan.android.sphybrid.widgets.WGFWebView;

import jp.obtarel.dot.Dot;
import jp.obtarel.dot.DotWebViewClient;

public class WGFWebViewClient extends WebViewClient {
    /**
     * Only used as the tag for debug logging.
     */
    private static String TAG = WGFWebViewClient.class.getSimpleName();
    private Dot activity;
    protected CommandExecutor commandExecutor;
    /**
     * Optional second client that receives page start, auth, finish and non-bridge URL events
     * after this class's own handling; it is null until setDecorator, and every forward checks for
     * null.
     */
    private WebViewClient decorator;
    /**
     * Captured from the view given to onPageStarted or onPageFinished so the error dialog can
     * reload it later; null until the first page event.
     */
    private WGFWebView webView;
    /**
     * Set by onReceivedError and cleared only by the error dialog's OK button; while it is true,
     * finished pages stay hidden and get no JS bridge.
     */
    private boolean didReceiveError = false;

    public WGFWebViewClient(Dot xactivity) {
        activity = xactivity;
        commandExecutor = new CommandExecutorImpl(xactivity);
        // Registration runs inside the constructor, so a subclass override of registerCommand
        // executes before that subclass's own field initializers.
        registerCommand(commandExecutor);
        decorator = null;
    }

    protected void registerCommand(CommandExecutor commandExecutor) {
        commandExecutor.register("/purchase_item",      new PurchaseItemCommand());
        commandExecutor.register("/show_balance_button", new ShowBalanceButtonCommand());
        commandExecutor.register("/get_remote_notifications_enabled", new GetRemoteNotificationsEnabledCommand());
        commandExecutor.register("/set_remote_notifications_enabled", new SetRemoteNotificationsEnabledCommand());
    }

    protected Dot getActivity() {
      return activity;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        webView = (WGFWebView)view;
        // The cache-clear flag is consumed once: it is reset before clearing, so only the first
        // page start after the flag is raised clears the cache, including disk files.
        if (DotWebViewClient.getCacheStatus()) {
            DotWebViewClient.setCacheStatus(false);
            webView.clearCache(true);
        }
        //show progress
        activity.getGameViewController().showProgressView();
        if (decorator != null) {
            decorator.onPageStarted(view, url, favicon);
        }
    }

    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if(decorator != null) {
            decorator.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    public void onPageFinished(WebView view, String url) {
        activity.getGameViewController().hideProgressView();
        // always hide balanceButton as it's on a new page.
        activity.getGameViewController().hideBalanceButton();

        // Covers a finish with no earlier onPageStarted, so the error branch below has a view to
        // hide.
        if (webView == null)
            webView = (WGFWebView)view;

        if (didReceiveError) {
            webView.setVisibility(View.GONE);
        } else {
            // Injected on every finished page because each new document starts without
            // window.sphybrid.
            setupElements((WGFWebView)view);

            webView.setVisibility(View.VISIBLE);
            if (decorator != null) {
                decorator.onPageFinished(view, url);
            }
        }
    }

    /**
     * This only records the error and shows the dialog; hiding the view is left to onPageFinished
     * while the flag stays set.
     */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        didReceiveError = true;
        notifyError(failingUrl);
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out. Clearing the flag before
     * reloading lets the reload's onPageFinished show the view again. The configured start page is
     * preferred over the failing URL.
     */
    private void notifyError(final String url) {
        new AlertDialog.Builder(activity)
        .setTitle("We're not able to connect")
        .setMessage("Please check your network settings and try again.")
        .setCancelable(false)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                didReceiveError = false;
                webView.loadUrl((AppConfig.getStartPageURL() != null) ?
                    AppConfig.getStartPageURL() : url);
                }
            }).show();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Any URL whose text begins with "sphybrid" is handled here and never reaches the
        // decorator; an unknown command path is only logged.
        if (url != null && url.startsWith("sphybrid")) {
            try {
                commandExecutor.execute(url);
            } catch (UnsupportedCommandException e) {
                if (Log.isShowDebugLog())
                    Log.i(TAG, "Unsupported sphybrid command: " + url);
            }

        } else if (decorator == null || !decorator.shouldOverrideUrlLoading(view, url)) {
            if (Log.isShowDebugLog())
                Log.i(TAG, url);
            view.loadUrl(url);
        }
        return true;
    }


    /**
     * Order matters: the namespace and an empty callbackRegistry must exist before the command
     * scripts assign into them. Running this again on the same page replaces the registry with an
     * empty array.
     */
    public void setupElements(WGFWebView webView) {
        webView.invokeJS("window.sphybrid = {};" +
            "window.sphybrid.callbackRegistry = [];");

        String jsInterfaces = commandExecutor.getJSInterfaces();
        webView.invokeJS(jsInterfaces);
    }

    /**
     * May be called at any time; passing null removes the decorator.
     */
    public void setDecorator(WebViewClient _decorator) {
        decorator = _decorator;
    }

}
