/*
 * Gives access to the AddRequestUtil that tracks an owner's request tags.
 */
package vn.com.mimenix.projectbase.network.api;

public interface AddRequestTag {
	AddRequestUtil getAddRequestTag();
}
