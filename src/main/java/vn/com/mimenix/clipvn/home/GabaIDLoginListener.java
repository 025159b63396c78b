/*
 * Single-method callback through which the code that started a quick login or register receives
 * its outcome.
 */
package vn.com.mimenix.clipvn.home;

import vn.com.mimenix.clipvn.object.VegaIDAccountObject;

/**
 * Result of the Gaba quick login and quick register: the server code, its message and the
 * account (null on failure).
 */
public interface GabaIDLoginListener {
    public void onResult(int code, String message, VegaIDAccountObject account);
}
