/*
 * Declares an empty class with no fields or methods.
 */
package vn.com.mimenix.clipvn.api;

public class VegaIDTrackingMobile {
}
