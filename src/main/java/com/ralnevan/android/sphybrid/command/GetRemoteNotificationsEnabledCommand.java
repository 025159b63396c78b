/*
 * Native side of window.sphybrid.getRemoteNotificationsEnabled. The injected script stores the
 * page callback in callbackRegistry and navigates to a sphybrid URL carrying its index as cbid.
 * execute masks the game view, shows a progress dialog and asks PlatformProxy for the setting.
 * Both platform outcomes end in notifyComplete, which dismisses the dialog and removes the mask.
 * It then calls dispatchCompleteEvent in the page, which fires a DOM event on a detached div; that
 * div's listener calls the stored callback with an error object and two flags.
 */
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
public class GetRemoteNotificationsEnabledCommand implements Command {
    private static String TAG = GetRemoteNotificationsEnabledCommand.class.getSimpleName();

    /**
     * Sent to the page as a numeric errorCode when the platform call fails; any non-zero value
     * makes the script build an error object.
     */
    public static int ERROR_CODE_GET_REMOTE_NOTIFICATIONS_ENABLED_FAILED = 1001;

    private Dot activity;
    /**
     * Held per instance between execute and notifyComplete, so the command serves one request at a
     * time; a second execute overwrites it.
     */
    private String callbackId;
    /**
     * Created on the first execute and reused after that; notifyComplete relies on execute having
     * created it.
     */
    private ProgressDialog mDialog;
    
    @Override
    public String getName() {
      return "/get_remote_notifications_enabled";
    }
    
    @Override
    public String getJSInterface() {
      // callbackId is the registry length before the store, so ids run 0, 1, 2 and so on. The id
      // returns to dispatchCompleteEvent as a quoted string, and "2" still indexes the array.
      // Passing the literal null as errorCode makes the event's error null and carries both flags.
      return "(function(){" +
        "window.sphybrid.getRemoteNotificationsEnabledCallback = document.createElement('div');" +
        "window.sphybrid.getRemoteNotificationsEnabled = function(callback){" +
          "    var callbackId = window.sphybrid.callbackRegistry.length;" +
          "    window.sphybrid.callbackRegistry[callbackId] = callback;" +
          "    location.href=\"sphybrid://" + getName() + "#cbid=\" + callbackId;" +
          "  };" +
        "window.sphybrid.getRemoteNotificationsEnabledCallback.addEventListener(" +
          "  'onGetRemoteNotificationsEnabledComplete', function(event) {" +
          "    window.sphybrid.callbackRegistry[event.callbackId].call(" +
          "      this, event.error, event.ralnevanEnabled, event.deviceEnabled);" +
          "  }, false);" +
        "window.sphybrid.getRemoteNotificationsEnabledCallback.dispatchCompleteEvent = " +
          "  function(callbackId, errorCode, description, ralnevanEnabled, deviceEnabled){" +
          "    var onCompleteEvent = document.createEvent(\"Event\");" +
          "    onCompleteEvent.initEvent(\"onGetRemoteNotificationsEnabledComplete\", true, true);" +
          "    onCompleteEvent.callbackId = callbackId;" +
          "    if(errorCode){" +
          "      onCompleteEvent.error = {};" +
          "      onCompleteEvent.error.errorCode = errorCode;" +
          "      onCompleteEvent.error.description = description;" +
          "    } else {" +
          "      onCompleteEvent.error = null;" +
          "      onCompleteEvent.ralnevanEnabled = ralnevanEnabled;" +
          "      onCompleteEvent.deviceEnabled = deviceEnabled;" +
          "    }" +
          "    window.sphybrid.getRemoteNotificationsEnabledCallback.dispatchEvent(onCompleteEvent);" +
          "  }; " +
        "})();";
    }
    
    @Override
    public void execute(Dot xactivity, Map<String,String> params) {
        activity = xactivity;
        // mask view
        activity.getGameViewController().addMaskView();
        // The dialog is not cancellable, so the user waits for the platform answer; the dialog and
        // the mask are undone only in notifyComplete.
        if (mDialog == null) {
            mDialog = new ProgressDialog(xactivity);
            mDialog.setCancelable(false);
        }
        mDialog.setMessage("getting remote notification enabled...");
        mDialog.show(); 
        
        // get params
        callbackId = params.get("cbid");
        if (Log.isShowDebugLog())
          Log.d(TAG, "execute GetRemoteNotificationsEnabledCommand");
        
        // get remote notifications enabled
        PlatformProxy.getRemoteNotificationsEnabled(new PlatformSuccessCallback() {
          @Override
          public void onSuccess() {}
            
          @Override
          public void onSuccess(boolean status){
            if (Log.isShowDebugLog())
              Log.i(TAG, "Get Notification Enabled: " + status + ", " + status);
            // The single platform status is reported for both flags.
            notifySuccess(status, status);
          }

          @Override
          public void onError(PlatformError error){
            notifyError(new WGFError(ERROR_CODE_GET_REMOTE_NOTIFICATIONS_ENABLED_FAILED, error.getDescription()));
          }
        });
    }
    

    public void notifySuccess(boolean ralnevanEnabled, boolean deviceEnabled) {
        // These are JS source fragments, not quoted strings: errorCode becomes the literal null,
        // which is falsy, so the page sees error = null.
        String errorCode = "null";
        String description = "null";
        notifyComplete(errorCode, description, ralnevanEnabled, deviceEnabled);
    }
    
    public void notifyError(WGFError error) {
        // Both flags are reported as false whenever the platform call fails.
        notifyComplete(String.valueOf(error.getCode()), error.getDescription(), false, false);
    }

    /**
     * The injected guard turns the call into a no-op when the page no longer has the bridge.
     * Example: callbackId "2", code 1001 and description "Timeout" produce
     * dispatchCompleteEvent('2',1001,'Timeout',false,false).
     */
    private void notifyComplete(String errorCode, String description, boolean ralnevanEnabled, boolean deviceEnabled) {
        mDialog.dismiss();
        activity.getGameViewController().removeMaskView();
        activity.getGameViewController().getWebView().invokeJS(
            "if(window.sphybrid && window.sphybrid.getRemoteNotificationsEnabledCallback) " + 
            " window.sphybrid.getRemoteNotificationsEnabledCallback.dispatchCompleteEvent(" 
            + quoteJS(callbackId) + "," + errorCode + "," + quoteJS(String.valueOf(description)) + "," + ralnevanEnabled + "," + deviceEnabled + ");");
    }

    private static String quoteJS(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("'");
        for (char c : value.toCharArray()) {
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>' || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('\'').toString();
    }
}
