/*
 * Reports billing success or failure as one boolean; the type is Serializable.
 */
package vn.com.mimenix.clipvn.object;

import java.io.Serializable;

public interface BillingGoogleListener extends Serializable {
    public void onResult(boolean isSuccess);
}
