/*
 * Declares an empty class with no fields or methods.
 */
package vn.com.mimenix.clipvn.request;

public class NativeVegaIDRequest {
}
