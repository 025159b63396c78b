package vn.com.mimenix.clipvn.object;

import android.view.ViewGroup;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.viewholer.VegaIDPayByNationalHeaderViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDPaymentByNationalViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDViewHolerBase;

/**
 * Row model for a pay-by-national-card list. It mirrors the bank row but adds mNamePayment, which
 * only the image, name and listener constructor sets. The int view type, compared with the
 * resource id R.string.header_national, picks the header layout and holder together, and anything
 * else gets the content pair.
 */
public class PaymentByNationalObject extends VegaObjectBase {

 public String mNamePayment;
    public String mTypePayment;
    public String mPriceCoin;
    public String mPriceVND;
    public String mTransactionCode;
    public int mImage;
    public HandleOnClickListItem mListener;

    public PaymentByNationalObject(int image) {
        mImage = image;
    }

    /**
     * The fourth argument lands in mTransactionCode, and mNamePayment, mImage and mListener keep
     * their defaults.
     */
    public PaymentByNationalObject(String iTypePayment, String imPriceCoin, String imPriceVND, String iMyCoin) {
        mTypePayment = iTypePayment;
        mPriceCoin = imPriceCoin;
        mPriceVND = imPriceVND;
        mTransactionCode = iMyCoin;

    }

    public PaymentByNationalObject(int image,String namePayment, HandleOnClickListItem listener) {
        mImage = image;
        mNamePayment=namePayment;
        mListener = listener;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        // Must use the same test as getViewItemViewHolder so a holder is always paired with its
        // own layout.
        return viewType == R.string.header_national ? R.layout.native_paybynational_header : R.layout.native_paybynational_content;
    }

    @Override
    public VegaIDViewHolerBase<?> getViewItemViewHolder(int viewType, ViewGroup viewGroup) {

        return viewType == R.string.header_national ? new VegaIDPayByNationalHeaderViewHolder(viewGroup) : new VegaIDPaymentByNationalViewHolder(viewGroup);
    }
}
