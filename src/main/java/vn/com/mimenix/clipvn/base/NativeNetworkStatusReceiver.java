/*
 * Tracks connectivity in one static int shared by all callers: 0 when offline, 1 on Wi-Fi, 2 on
 * any other connected network type. onReceive and getNetworkStatus both overwrite that value,
 * while isConnected and is3GNetWork only read it. A caller therefore refreshes with
 * getNetworkStatus first to get a current answer.
 */
package vn.com.mimenix.clipvn.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Broadcast for receiving networkstatus state: connected or not
 */
public class NativeNetworkStatusReceiver extends BroadcastReceiver {
    /**
     * Starts at 0, which isConnected treats as offline until the first refresh.
     */
    public static int networkStatus;

    @Override
    public void onReceive(Context context, Intent intent) {
        networkStatus = getNetworkStatus(context);
    }

    public enum MENUTYPE {

        CONNECTION_TYPE_OFF(0),
        CONNECTION_TYPE_WIFI(1),
        CONNECTION_TYPE_3G(2);
        private final int value;

        private MENUTYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * check networkstatus state is connected
     *
     * @return
     */
    public static boolean isConnected() {
        return (networkStatus != MENUTYPE.CONNECTION_TYPE_OFF.getValue());
    }

    public static boolean is3GNetWork() {
        return networkStatus == MENUTYPE.CONNECTION_TYPE_3G.getValue();
    }

    /**
     * return kind of networkstatus state
     *
     * @return
     */
    public static int getNetworkStatus(Context ctx) {
        ConnectivityManager connec = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo currentNetworkInfo = connec.getActiveNetworkInfo();
        // With no active network, or with one that exists but isn't connected, the status is off;
        // a connected network of any type other than Wi-Fi, such as mobile data, maps to the 3G
        // value 2.
        if (currentNetworkInfo == null) {
            return networkStatus = MENUTYPE.CONNECTION_TYPE_OFF.getValue();
        } else if (currentNetworkInfo.isConnected()) {
            if (currentNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return networkStatus = MENUTYPE.CONNECTION_TYPE_WIFI.getValue();
            } else {
                return networkStatus = MENUTYPE.CONNECTION_TYPE_3G.getValue();
            }
        }
        return networkStatus = MENUTYPE.CONNECTION_TYPE_OFF.getValue();
    }
}
