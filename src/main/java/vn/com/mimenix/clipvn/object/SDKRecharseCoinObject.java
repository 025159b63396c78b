/*
 * Serializable coin-recharge request holding an external game string, an amount, a name and a
 * receiver value. The strings default to empty and the ints to 0. Accessor names differ from the
 * field names, so each pair must be matched by the field it touches.
 */
package vn.com.mimenix.clipvn.object;

import java.io.Serializable;

public class SDKRecharseCoinObject implements Serializable {
    private String mExtGame = "";
    private int mRecharseAmount = 0;
    private String mRecharseName = "";

    /**
     * Receiver getter and setter both work on productPrice, which is declared after them; Java
     * allows a field to be used before its declaration inside methods.
     */
    public int getRechargeReceiver() {
        return productPrice;
    }

    public void setRechargeReceiver(int productPrice) {
        this.productPrice = productPrice;
    }

    private int productPrice = 0;

    public void setExtGame(String extGame) {
        mExtGame = extGame;
    }

    public String getExtGame() {
        return mExtGame;
    }

    public String getRecharseName(){
        return mRecharseName;
    }
    public void setRecharseName(String mRecharseName){
        this.mRecharseName = mRecharseName;
    }
    public int getRecharseAmount(){
        return mRecharseAmount;
    }
    /**
     * The setter is spelled setRechargeAmout, but it writes mRecharseAmount, which
     * getRecharseAmount returns.
     */
    public void setRechargeAmout(int mRecharseAmount){
        this.mRecharseAmount = mRecharseAmount;
    }
}
