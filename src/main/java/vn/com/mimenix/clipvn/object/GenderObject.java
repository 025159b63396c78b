/*
 * Pairs a gender label with a boolean status flag, both set in the constructor.
 */
package vn.com.mimenix.clipvn.object;

public class GenderObject {

    public boolean mStatus = false;
    public String mGender = "";

    public GenderObject(boolean status, String gender) {
        this.mStatus = status;
        this.mGender = gender;
    }

}
