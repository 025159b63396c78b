/*
 * Callback for phone registration that gets a code, a parameter string and the resulting
 * NhacVNLoginObject.
 */
package vn.com.mimenix.clipvn.object;

public interface VegaIDRegisterByPhoneNhacVNListener {
    void onResult(int code, String spParam, NhacVNLoginObject result);
}
