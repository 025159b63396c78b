/*
 * Both notifications carry no data; an implementer learns only which of the two events happened.
 */
package jp.obtarel.platform;

/**
 * Told when a platform screen (dashboard) opens over the game and when it is dismissed.
 */
public interface PlatformDashboardListener
{
    void onReceiveDashboardOpen();

    void onReceiveDashboardDismiss();
}
