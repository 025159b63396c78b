/*
 * A single-method callback that takes one PlatformNotification per delivery.
 */
package jp.obtarel.platform;

/**
 * Receives a platform notification, such as the user's logout.
 */
public interface PlatformNotificationCenterCallback
{
    void onPlatformNotificationReceived(PlatformNotification notification);
}
