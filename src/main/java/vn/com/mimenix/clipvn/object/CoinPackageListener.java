/*
 * Callback that receives a coin package id as a string.
 */
package vn.com.mimenix.clipvn.object;

public interface CoinPackageListener {
    public void onCoinPackageListener(String idPakage);
}
