/*
 * Callback for a balance query that gives a code, a message and the balance as an int.
 */
package vn.com.mimenix.clipvn.object;

public interface VegaIDGetBalanceListener {
    public void onResult(int code, String message, int balance);

}
