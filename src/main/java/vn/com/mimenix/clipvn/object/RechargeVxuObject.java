/*
 * Row model for the coin (Vxu) recharge screen. It reuses the payway view-type ids (header, step
 * and content) but maps them to recharge holders, and it adds recharge_atm_vxu. Both overrides
 * test ids in a fixed order and return the first match. Any id without a branch, such as
 * type_pay_by_card or gaba_by_card, yields layout 0 and a null holder. Fields are public and only
 * some are filled by constructors; the rest are assigned directly.
 */
package vn.com.mimenix.clipvn.object;

import android.view.ViewGroup;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.viewholer.VegaIDRechargeATMViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDRechargeByCardViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDRechargeHeader;
import vn.com.mimenix.clipvn.viewholer.VegaIDRechargeStepViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDRechargeTypeListViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDRechaseVxuByGoogleViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDViewHolerBase;

public class RechargeVxuObject extends VegaObjectBase {
    public String mTypePayment;
    public String mPriceCoin;
    public String mPriceVND;
    /**
     * mFlag and mOnClick, like the Google fields below, are assigned by no constructor and stay
     * null unless set directly.
     */
    public String mFlag;
    public String mMyCoin;
    public HandleOnClick mListener;
    public RechargeTypeObject mRecharge;
    /**
     * Step number for the step row, written through setStepStatus and 0 by default.
     */
    public int mStepPayment;
    public OnClickListener mOnClick;
    public String mIDGoogle;
    public String mPriceVegaGoogle;
    public String mPriceVNDGoogle;
    public String mPriceUSAGoogle;
    public String mProductIDGoogle;
    public String mProductNameGoogle;
    public CoinPackageListener mListenerGoogle;
    public RechargeVxuObject() {
    }
    /**
     * Recharge-type row; it keeps the type object and its handler, and the price strings stay
     * null.
     */
    public RechargeVxuObject( RechargeTypeObject recharge,HandleOnClick listener) {
        mRecharge =recharge;
        mListener = listener;
    }
    /**
     * Content row with label, coin price and balance; mPriceVND stays null.
     */
    public RechargeVxuObject(String iTypePayment, String imPriceCoin, String iMyCoin) {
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
        // recharge_by_card reuses the payway card layout. recharge_atm_vxu has its own layout and
        // is tested after pay_by_google in the holder method; since the ids differ, the order does
        // not change the result.
        return
                viewType == R.string.type_header_item_payway? R.layout.native_payway_header
                        : viewType == R.string.type_step_pay ? R.layout.step_payment_payway_fragment
                        :viewType == R.string.type_content_payway? R.layout.native_payway_content
                        : viewType == R.string.recharge_by_card ? R.layout.native_fragment_pay_by_card
                        : viewType == R.string.recharge_atm_vxu ? R.layout.native_recharge_vxu_fragment
                        :viewType == R.string.pay_by_google ? R.layout.native_items_inapp_product
                        : 0;
    }

    @Override
    public VegaIDViewHolerBase<?> getViewItemViewHolder(int viewType, ViewGroup viewGroup) {
        // For example, R.string.type_header_item_payway gives VegaIDRechargeHeader here, where
        // PaywayObject gives VegaIDPaymentHeaderViewHolder for the same id.
        return  viewType == R.string.type_header_item_payway ? new VegaIDRechargeHeader(viewGroup)
                : viewType == R.string.type_step_pay ? new VegaIDRechargeStepViewHolder(viewGroup)
                :viewType == R.string.type_content_payway? new VegaIDRechargeTypeListViewHolder(viewGroup)
                : viewType == R.string.recharge_by_card ? new VegaIDRechargeByCardViewHolder(viewGroup)
                :viewType == R.string.pay_by_google ? new VegaIDRechaseVxuByGoogleViewHolder(viewGroup)
                : viewType == R.string.recharge_atm_vxu ? new VegaIDRechargeATMViewHolder(viewGroup)
                : null;
    }
}
