/*
 * Callback that applies custom changes to a fragment transaction.
 */
package vn.com.mimenix.projectbase.homescreenV1;

import android.support.v4.app.FragmentTransaction;

public interface CustomTransaction {
    void doCustomTransaction(FragmentTransaction fragmentTransaction);
}
