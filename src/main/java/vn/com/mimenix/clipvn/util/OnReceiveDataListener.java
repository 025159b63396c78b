/*
 * Callback taking a NativeObject; being Serializable, an implementation can travel as an Intent
 * extra.
 */
package vn.com.mimenix.clipvn.util;

import java.io.Serializable;

import vn.com.mimenix.clipvn.object.NativeObject;

public interface OnReceiveDataListener extends Serializable {
    void setOnReceiveDataListener(NativeObject pNativeObject);
}
