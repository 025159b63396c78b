/*
 * Describes one coin package and supplies its list row. Every viewType maps to the same in-app
 * product layout and to a new VegaIDInappProductViewHolder. No field carries a Gson annotation, so
 * values come from the full constructor or from direct assignment, and all three prices stay
 * strings.
 */
package vn.com.mimenix.clipvn.object;

import android.view.ViewGroup;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.viewholer.VegaIDInappProductViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDViewHolerBase;

public class CoinPackageObject extends VegaObjectBase {
    public String mID;
    public String mProductID;
    public String mProductName;
    public String mPriceUSA;
    public String mPriceVND;
    public String mPriceVega;
    /**
     * This stays null when the no-argument constructor is used.
     */
    public CoinPackageListener mListener;

    public CoinPackageObject() {

    }

    public CoinPackageObject(String iD, String mProductID, String mProductName, String mPriceUSA, String mPriceVND,
                             String mPriceVega, CoinPackageListener listener) {

        this.mID = iD;
        this.mProductID = mProductID;
        this.mProductName = mProductName;
        this.mPriceUSA = mPriceUSA;
        this.mPriceVND = mPriceVND;
        this.mPriceVega = mPriceVega;
        this.mListener = listener;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        int layout = R.layout.native_items_inapp_product;
        return layout;
    }

    @Override
    public VegaIDViewHolerBase<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        return new VegaIDInappProductViewHolder(parent);
    }
}
