/*
 * Wraps a nested callback interface that hands a NativeObject to its listener.
 */
package vn.com.mimenix.clipvn.util;

import vn.com.mimenix.clipvn.object.NativeObject;

public class ManagerCallBack {

    public interface OnReceiveDataListener {

        void setOnReceiveDataListener(NativeObject pNativeObject);

    }

}
