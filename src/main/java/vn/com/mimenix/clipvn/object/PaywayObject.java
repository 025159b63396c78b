/*
 * Row model for the payment-way screen. One class backs seven row kinds: header, step indicator,
 * content, card, card recharge, the GabaID card row and the Google in-app product row. Both
 * overrides test the same view-type ids in the same order and return the first match.
 * getItemLayoutId gives the layout and getViewItemViewHolder builds the matching holder. Fields
 * are public and filled partly by the constructors and partly by direct assignment, and the holder
 * for a row reads whichever subset applies.
 */
package vn.com.mimenix.clipvn.object;

import android.view.ViewGroup;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.viewholer.GabaIDPaymentByCard;
import vn.com.mimenix.clipvn.viewholer.VegaIDPayByCardViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDPayByGoogleViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDPaymentContentViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDPaymentHeaderViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDPaywayStepPaymentViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDRechargeByCardViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDViewHolerBase;

public class PaywayObject extends VegaObjectBase {
    public String mTypePayment;
    public String mPriceCoin;
    public String mPriceVND;
    public String mMyCoin;
    public HandleOnClick mListener;
    public RechargeTypeObject mRecharge;
    /**
     * Step number for the step row; it is written only through setStepStatus and defaults to 0.
     */
    public int mStepPayment;
    /**
     * The Google product fields and mListenerGoogle are set by no constructor here, so they stay
     * null until they are assigned directly.
     */
    public String mIDGoogle;
    public String mPriceVegaGoogle;
    public String mPriceVNDGoogle;
    public String mPriceUSAGoogle;
    public String mProductIDGoogle;
    public String mProductNameGoogle;
    public CoinPackageListener mListenerGoogle;
    public PaywayObject() {
    }
    /**
     * Row for one recharge type; it keeps the type object and its click handler, and the price
     * strings stay null.
     */
    public PaywayObject( RechargeTypeObject recharge,HandleOnClick listener) {
        mRecharge =recharge;
        mListener = listener;
    }
    /**
     * Content row with the type label, coin price and current coin balance; mPriceVND is not set
     * here and stays null.
     */
    public PaywayObject(String iTypePayment, String imPriceCoin, String iMyCoin) {
        this.mTypePayment = iTypePayment;
        this.mPriceCoin = imPriceCoin;
        this.mMyCoin = iMyCoin;
    }

    public void setStepStatus(int stepStatus){
        mStepPayment=stepStatus;
    }

    public String getmTypePayment() {
        return mTypePayment;
    }

    public String getmPriceCoin() {
        return mPriceCoin;
    }

    public String getmPriceVND() {
        return mPriceVND;
    }

    public String getmMyCoin() {
        return mMyCoin;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        // The three card kinds (type_pay_by_card, recharge_by_card and gaba_by_card) share
        // native_fragment_pay_by_card but get different holders below. An id that matches no
        // branch returns 0, which is not a layout id.
        return
                 viewType == R.string.type_header_item_payway? R.layout.native_payway_header
                        : viewType == R.string.type_step_pay ? R.layout.step_payment_payway_fragment
                        :viewType == R.string.type_content_payway? R.layout.native_payway_content
                        : viewType == R.string.type_pay_by_card ? R.layout.native_fragment_pay_by_card
                        : viewType == R.string.pay_by_google ? R.layout.native_items_inapp_product
                        : viewType == R.string.recharge_by_card ? R.layout.native_fragment_pay_by_card
                        : viewType == R.string.gaba_by_card ? R.layout.native_fragment_pay_by_card
                        : 0;
    }

    @Override
    public VegaIDViewHolerBase<?> getViewItemViewHolder(int viewType, ViewGroup viewGroup) {
        // An unmatched viewType returns null, matching the 0 layout above. For example,
        // R.string.gaba_by_card passes the first six tests and builds a GabaIDPaymentByCard.
        return  viewType == R.string.type_header_item_payway ? new VegaIDPaymentHeaderViewHolder(viewGroup)
                : viewType == R.string.type_step_pay ? new VegaIDPaywayStepPaymentViewHolder(viewGroup)
                :viewType == R.string.type_content_payway? new VegaIDPaymentContentViewHolder(viewGroup)
                : viewType == R.string.type_pay_by_card ? new VegaIDPayByCardViewHolder(viewGroup)
                : viewType == R.string.pay_by_google ? new VegaIDPayByGoogleViewHolder(viewGroup)
                : viewType == R.string.recharge_by_card ? new VegaIDRechargeByCardViewHolder(viewGroup)
                : viewType == R.string.gaba_by_card ? new GabaIDPaymentByCard(viewGroup)
                : null;
    }
}
