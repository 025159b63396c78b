package vn.com.mimenix.clipvn.object;

/**
 * Account info callback with an int status, a message, and the received VegaIDAccountObject.
 */
public interface OnVegaIDGetAccountInfoListener {
    public void onReceived(int aStatus, String aMessage, VegaIDAccountObject aUser);
}
