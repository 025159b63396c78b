/*
 * Contract for a context that can close the navigation drawer.
 */
package vn.com.mimenix.projectbase.mainMenu;

public interface CloseMenu {
    void closeDrawlerLayout();
}
