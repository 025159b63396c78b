/*
 * Receives push broadcasts and either hands them to a registered static listener or posts a
 * status-bar notification built from the intent extras. Enabling or querying push on the server
 * first obtains a GCM registration token on a background task, then sends that token in a GET
 * request to a URL from AppConfig and reports the outcome through the caller's success/error
 * callback. A private SharedPreferences flag records that a token was obtained during an enable
 * request, so registerForRemoteNotification starts the enable flow only while that flag is unset.
 * Both server calls cast the given Activity to Dot to build an HTTP client with basic auth.
 */
package jp.obtarel.hanoi.pn;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralnevan.android.sphybrid.AppConfig;
import com.ralnevan.android.sphybrid.utils.Log;

import java.io.IOException;

import jp.obtarel.dot.Dot;
import jp.obtarel.dot.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a broadcastReceiver for the GCM service.
 */
public class RemoteNotification extends BroadcastReceiver {
    private final static String TAG = RemoteNotification.class.getSimpleName();

    /**
     * Lets the app take over incoming pushes; when one is set, this receiver shows no notification
     * of its own.
     */
    public interface RemoteNotificationListener {
        public void handleReceive(Context context, Intent intent);
    }

    /**
     * Static, so one listener is shared by every receiver instance; setListener(null) restores the
     * default status-bar behaviour.
     */
    private static RemoteNotificationListener remoteNotificationListener;

    /**
     * Used both as the SharedPreferences file name and as the boolean key inside it.
     */
    private final static String SET_PN = "com.obtarel.hanoi.pn.RemoteNotification.SET_PN_ALREADY";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored, with neither the listener nor the notification path run.
        if (intent != null) {
            if (remoteNotificationListener != null) {
                remoteNotificationListener.handleReceive(context, intent);
            } else {
                if (Log.isShowDebugLog()) Log.i(TAG, "onReceive remoteNotificationListener=null");
                displayStatusBarNotification(context, intent);
            }
        }
    }

    public static void setListener(RemoteNotificationListener listener) {
        remoteNotificationListener = listener;
    }

    public static void displayStatusBarNotification(Context context, Intent intent) {
        // The intent must carry extras, since the bundle is read below without a null check.
        Bundle bundle = intent.getExtras();
        if (Log.isShowDebugLog()) {
            for (String key : bundle.keySet()) {
                if (Log.isShowDebugLog())
                    Log.i(TAG, "displayStatusBarNotification" + " " + key + "=" + bundle.get(key));
            }
        }

        // Looks up a drawable named "icon" in the app package by name; if none exists,
        // getIdentifier returns 0.
        int iconId = context.getResources()
                           .getIdentifier("icon", "drawable", context.getPackageName());
        // A missing notification_id becomes 0. Otherwise the value's text form is parsed, so "7"
        // or the Integer 7 both give 7, and text that is not a decimal integer makes parseInt
        // throw.
        int id = Integer.parseInt("" + (bundle.get("notification_id") == null ? 0 : bundle.get("notification_id")));
        String title = bundle.getString("title");
        String msg = bundle.getString("message");

        if (Log.isShowDebugLog())
            Log.i(TAG, "displayStatusBarNotification" + " " + id + "|" + title + "|" + msg);

        // Tapping the notification relaunches the app's launcher activity with all push extras
        // copied onto it.
        Intent nfIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        nfIntent.putExtras(bundle);

        // With request code 0 and FLAG_UPDATE_CURRENT, each call reuses the same PendingIntent and
        // replaces its extras with this bundle.
        PendingIntent intentBack = PendingIntent.getActivity(context,
                0, nfIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(iconId)
                .setContentTitle(title)
                .setContentText(msg)
                .setContentIntent(intentBack)
                .setAutoCancel(true);

        Notification noti = builder.build();

        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification posted with the same id replaces the earlier one, so pushes without
        // notification_id all share slot 0.
        manager.notify(id, noti);
    }

    public interface ISetRemoteNotificationsEnabledCallback {
        public void onSuccess();

        public void onError(Error error);
    }

    public interface IGetRemoteNotificationsEnabledCallback {
        public void onSuccess(boolean enabled);

        public void onError(Error error);
    }

    /**
     * Internal step used by both public flows: yields the GCM token or an error.
     */
    private interface IRegisterGCMCallback {
        public void onSuccess(String token);

        public void onError(Error error);
    }

    /**
     * The callback fires on the UI thread, with the server's enabled state or an error from either
     * the registration or the HTTP request.
     */
    public static void getRemoteNotificationsEnabled(
            final Activity activity, final IGetRemoteNotificationsEnabledCallback callback) {
        registerGCM(activity, new IRegisterGCMCallback() {
            @Override
            public void onSuccess(String token) {
                getRemoteNotificationsEnabled(activity, token, callback);
            }

            @Override
            public void onError(Error error) {
                callback.onError(error);
            }
        });
    }

    public static void setRemoteNotificationsEnabled(
            final Activity activity,
            final boolean enabled, final ISetRemoteNotificationsEnabledCallback callback) {
        registerGCM(activity, new IRegisterGCMCallback() {
            @Override
            public void onSuccess(String token) {
                SharedPreferences pref = activity.getApplicationContext()
                        .getSharedPreferences(SET_PN, Context.MODE_PRIVATE);
                // The flag is written as soon as a token is obtained, before the server request,
                // so it stays set even if that request later fails.
                pref.edit().putBoolean(SET_PN, true).commit();
                enableRemoteNotifications(activity, enabled, token, callback);
            }

            @Override
            public void onError(Error error) {
                callback.onError(error);
            }
        });
    }

    /**
     * The GCM registration call blocks, so it runs in doInBackground; onPostExecute then delivers
     * the result on the UI thread.
     */
    private static void registerGCM(final Activity activity, final IRegisterGCMCallback callback) {
        AsyncTask<Object, Object, String> task = new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... params) {
                String msg = null;
                try {
                    GoogleCloudMessaging gcm =
                            GoogleCloudMessaging.getInstance(activity.getBaseContext());
                    if (Log.isShowDebugLog())
                        Log.i(TAG, "Config.getGCMSenderId() " + AppConfig.getGCMSenderId());
                    // An IOException leaves msg null, which onPostExecute turns into onError.
                    msg = gcm.register(AppConfig.getGCMSenderId());
                } catch (IOException e) {
                    Log.w(TAG, "error: " + e);
                }
                return msg;
            }

            protected void onPostExecute(String msg) {
                if (msg == null) {
                    callback.onError(new Error("Can't not register gcm."));
                } else {
                    callback.onSuccess(msg);
                }
            }
        };

        task.execute(null, null, null);
    }

    /**
     * The activity must be a Dot, or the cast below throws ClassCastException.
     */
    private static void getRemoteNotificationsEnabled(
            final Activity activity,
            String token,
            final IGetRemoteNotificationsEnabledCallback callback) {
        RequestParams params = new RequestParams();
        params.put("token", token);

        AsyncHttpClient client =
                NetworkUtil.createAsyncHttpClientWithBasicAuth((Dot) activity);

        client.get(AppConfig.getGetPushNotificationURL(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                try {
                    JSONObject json = new JSONObject(responseString);
                    // optBoolean returns false for a missing key, so the result is true only when
                    // both success and enabled are true; for example, {"success":true} alone gives
                    // false.
                    callback.onSuccess(
                            json.optBoolean("success") && json.optBoolean("enabled"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparsable body is routed through onFailure, so the caller sees onError
                    // rather than a thrown exception.
                    onFailure(e, "");
                    return;
                }
            }

            @Override
            public void onFailure(Throwable e, String responseString) {
                callback.onError(new Error(e));
            }
        });
    }

    /**
     * The token and flag go as query parameters on a GET request to the set URL.
     */
    private static void enableRemoteNotifications(
            final Activity activity,
            Boolean enabled,
            String token,
            final ISetRemoteNotificationsEnabledCallback callback) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        // The Boolean is auto-unboxed, so a null value would throw here.
        params.put("enabled", enabled ? "1" : "0");

        AsyncHttpClient client =
                NetworkUtil.createAsyncHttpClientWithBasicAuth((Dot) activity);

        client.get(AppConfig.getSetPushNotificationURL(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                try {
                    JSONObject json = new JSONObject(responseString);
                    // Any body without success set to true, including an empty JSON object, is
                    // reported as an error with no message.
                    if (json.optBoolean("success")) {
                        callback.onSuccess();
                    } else {
                        callback.onError(new Error());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(e, "");
                    return;
                }
            }

            @Override
            public void onFailure(Throwable e, String responseString) {
                callback.onError(new Error(e));
            }
        });
    }

    /**
     * Runs the enable flow with enabled=true until one call of setRemoteNotificationsEnabled has
     * obtained a token; the callbacks only log.
     */
    public static void registerForRemoteNotification(Activity activity) {
        SharedPreferences pref = activity.getApplicationContext()
                .getSharedPreferences(SET_PN, Context.MODE_PRIVATE);
        boolean isSetPN = pref.getBoolean(SET_PN, false);
        if (!isSetPN) {
            RemoteNotification.setRemoteNotificationsEnabled(activity, true, new ISetRemoteNotificationsEnabledCallback() {
                @Override
                public void onSuccess() {
                    if (Log.isShowDebugLog())
                        Log.i(TAG, "registerForRemoteNotification onSuccess");
                }

                @Override
                public void onError(Error error) {
                    if (Log.isShowDebugLog())
                        Log.i(TAG, "registerForRemoteNotification onError");
                }
            });
        }
    }
}
