/*
 * Plain serializable pair of a code and message; message starts empty, not null, until a setter
 * stores another value.
 */
package vn.com.mimenix.clipvn.object;

import java.io.Serializable;

/**
 * Result handed to the host app through NativeVegaID.mCallBack: a code and its message.
 */
public class NativeObject implements Serializable {
    public int code;
    public String message = "";

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
