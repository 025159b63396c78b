package com.ralnevan.android.sphybrid.command;

import android.app.ProgressDialog;

import com.ralnevan.android.sphybrid.WGFError;
import com.ralnevan.android.sphybrid.utils.Log;

import java.util.Map;

import jp.obtarel.dot.Dot;
import jp.obtarel.platform.PlatformError;
import jp.obtarel.platform.PlatformProxy;
import jp.obtarel.platform.PlatformSuccessCallback;

@Deprecated
public class SetRemoteNotificationsEnabledCommand implements Command {

	private static String TAG = "SetRemoteNotificationsEnabledCommand";	
	/**
	 * Sent to the page as errorCode whenever the platform call reports an error. The page sees it
	 * as a number because it is inserted unquoted into the script.
	 */
	public static int ERROR_CODE_SET_REMOTE_NOTIFICATIONS_ENABLED_FAILED = 1002;

    private Dot activity;
    /**
     * Set from cbid in execute and read later by notifyComplete, so one request per instance is
     * tracked at a time: a second execute before completion overwrites it.
     */
    private String callbackId;
    
    /**
     * Created on the first execute and reused by later ones. It is dismissed only in
     * notifyComplete.
     */
    private ProgressDialog mDialog;
    

	@Override
	public String getName() {
		return "/set_remote_notifications_enabled";
	}
	
	@Override
	public String getJSInterface() {
		// callbackId is the registry length at call time, so with three callbacks already stored
		// the new one goes at index 3 and cbid=3 is sent. dispatchCompleteEvent passes that id
		// back, and the listener calls the stored callback with event.error. event.error is null
		// when errorCode is falsy and otherwise an object holding errorCode and description.
		return "(function(){" + "window.sphybrid.setRemoteNotificationsEnabledCallback = document.createElement('div');" +
				"window.sphybrid.setRemoteNotificationsEnabled = function(enable, callback){ " +
				"   var callbackId = window.sphybrid.callbackRegistry.length; " +
				"   window.sphybrid.callbackRegistry[callbackId] = callback; " +
				"   location.href=\"sphybrid://"+getName()+"#enable=\" + enable + \"&cbid=\" + callbackId; " +
				" };" +
				
				"window.sphybrid.setRemoteNotificationsEnabledCallback.addEventListener( " +
				" 'onSetRemoteNotificationsEnabledComplete', function(event) { " +
				"   window.sphybrid.callbackRegistry[event.callbackId].call(this, event.error); " +
				" }, false);" +
				
				"window.sphybrid.setRemoteNotificationsEnabledCallback.dispatchCompleteEvent = " +
				"  function(callbackId, errorCode, description){ " + 
				"   var onCompleteEvent = document.createEvent(\"Event\"); " + 
				"   onCompleteEvent.initEvent(\"onSetRemoteNotificationsEnabledComplete\", true, true); " + 
				"   onCompleteEvent.callbackId = callbackId; " + 
				"   if(errorCode){ " +
				"     onCompleteEvent.error = {}; " +
				"     onCompleteEvent.error.errorCode = errorCode; " +
				"     onCompleteEvent.error.description = description; " +
				"   } else { " +
				"     onCompleteEvent.error = null; " +
				"   } " +
				"   window.sphybrid.setRemoteNotificationsEnabledCallback.dispatchEvent(onCompleteEvent); " + 
				" }; })();";
	}
	
	@Override
	public void execute(Dot activity, Map<String, String> params) {
		this.activity = activity;
		
		// add mask view to prevent user events during updateRemoteNotificationEnabled operation
		activity.getGameViewController().addMaskView();
		
		// show progress dialog
		if(mDialog == null){
		    mDialog = new ProgressDialog(activity);
		    // Non-cancelable, so the dialog stays up until notifyComplete dismisses it.
		    mDialog.setCancelable(false);
		}

		mDialog.setMessage("setting remote notification enabled...");
		mDialog.show();
		
		
		callbackId = params.get("cbid");
		if (Log.isShowDebugLog()) {
			Log.i(TAG, "callbackId: " + callbackId);
		}

		// parseBoolean is true only for "true" in any letter case; a missing enable or a value
		// such as "1" gives false.
		boolean enable = Boolean.parseBoolean(params.get("enable"));
		
		if (Log.isShowDebugLog()) {
			Log.d(TAG, "execute SetRemoteNotificationsEnabledCommand");
		}
		
		// Both callbacks end in notifyComplete, the only place the mask view and the dialog shown
		// above are removed.
		PlatformProxy.setRemoteNotificationsEnabled(enable, new PlatformSuccessCallback() {
			
			@Override
			public void onSuccess() {
				if (Log.isShowDebugLog()) {
					Log.i(TAG, "Set Notification Enabled: Success");
				}

				notifySuccess();
			}
			
			@Override
			public void onError(PlatformError error) {
				if (Log.isShowDebugLog()) {
					Log.i(TAG, "Set Notification Enabled: Error " + error.getDescription());
				}

				notifyError(new WGFError(ERROR_CODE_SET_REMOTE_NOTIFICATIONS_ENABLED_FAILED, error.getDescription()));
			}
		});

	}
	
	
	public void notifySuccess() {
		// Passed on as the text null. errorCode is inserted unquoted, so the page receives a
		// JavaScript null and sets event.error to null. description arrives as the quoted string
		// 'null' and is not used on success.
		String errorCode = "null";
		String description = "null";
		
		notifyComplete(errorCode, description);
	}


	public void notifyError(WGFError error) {
		// The numeric code, e.g. 1002, becomes an unquoted number in the script; it is truthy, so
		// the page builds an error object.
		notifyComplete(String.valueOf(error.getCode()), error.getDescription());
		
	}
	
	private void notifyComplete(String errorCode, String description) {
	    // hide progress dialog
        mDialog.dismiss();
		// remove mask view
		activity.getGameViewController().removeMaskView();

		// escape the callback id and description so they stay inside single-quoted JS string literals
		String escapedCallbackId = escapeJsString(callbackId);
		String escapedDescription = escapeJsString(description);

		// For a failure with cbid 3 this runs dispatchCompleteEvent('3',1002,'...') with the
		// escaped description. The window.sphybrid check skips the call if the page has not
		// installed the interface.
		activity.getGameViewController().getWebView()
		.invokeJS("if(window.sphybrid && window.sphybrid.setRemoteNotificationsEnabledCallback)  window.sphybrid.setRemoteNotificationsEnabledCallback.dispatchCompleteEvent('"+ escapedCallbackId
				+ "'," + errorCode + ",'" + escapedDescription + "');");
	}

	private static String escapeJsString(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so that the backslashes added by the later replacements
		// are not doubled again; for example, it's becomes it\'s. Line and paragraph separators
		// are escaped because older JavaScript engines treat them as line ends inside a string
		// literal.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r")
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}

}
