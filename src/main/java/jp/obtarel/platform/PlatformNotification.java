/*
 * Holds a RemoteNotificationResponse, set by the constructor; the nested class has no members.
 */
package jp.obtarel.platform;

public class PlatformNotification {
    public RemoteNotificationResponse Notification;

    class RemoteNotificationResponse {
    }

    public PlatformNotification(RemoteNotificationResponse notification) {
        Notification = notification;
    }
}
