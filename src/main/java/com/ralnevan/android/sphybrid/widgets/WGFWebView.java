/*
 * A WebView for the game page with scripts, DOM storage and database storage turned on from
 * construction. invokeJS queues a script statement to run in the loaded page.
 */
package com.ralnevan.android.sphybrid.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The game's WebView: scripts and web storage are on, and native code runs script statements in
 * the page through invokeJS.
 */
public class WGFWebView extends WebView {

	@SuppressLint("SetJavaScriptEnabled")
	public WGFWebView(Context context) {
		super(context);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
	}

	/**
	 * Runs a script statement in the current page, on the UI thread.
	 */
	public void invokeJS(final String statement) {
		// post defers the load to the view's UI-thread queue, so invokeJS may be called from any
		// thread; the statement runs in whatever page is loaded when the runnable executes.
		post(new Runnable() {
			@Override
			public void run() {
				loadUrl("javascript:" + statement);
			}
		});
	}
}
