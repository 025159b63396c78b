package vn.com.mimenix.projectbase.homescreen;

public interface BaseNavigationController {

	/**
	 * @return return true if consume the event, false other wise
	 */
	boolean onBackHardButtonPress();

	/**
	 * @return return true if consume the event, false other wise
	 */
	boolean onNavigationClick();

}
