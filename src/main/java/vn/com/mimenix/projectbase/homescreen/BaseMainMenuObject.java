/*
 * Menu entry base type; adapters compare entries only by their getObjectId value.
 */
package vn.com.mimenix.projectbase.homescreen;

public abstract class BaseMainMenuObject {
	public BaseMainMenuObject() {
	}

	public abstract String getObjectId();
}
