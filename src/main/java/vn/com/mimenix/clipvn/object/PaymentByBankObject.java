/*
 * Row model for a pay-by-bank list. Each constructor fills a different subset of fields: an image
 * only, an image with a click listener, or four payment strings. The int view type, compared with
 * the resource id R.string.header_bank, selects both the header layout and the header holder; any
 * other value gets the content pair.
 */
package vn.com.mimenix.clipvn.object;

import android.view.ViewGroup;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.viewholer.VegaIDPayByBankHeaderViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDPaymentByBankViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDViewHolerBase;

public class PaymentByBankObject extends VegaObjectBase {

    public String mTypePayment;
    public String mPriceCoin;
    public String mPriceVND;
    public String mTransactionCode;
    public int mImage;
    public HandleOnClickListItem mListener;

    /**
     * Only mImage is set; the listener and all strings stay null.
     */
    public PaymentByBankObject(int image) {
        mImage = image;
    }

    /**
     * The fourth argument is stored in mTransactionCode, not in a coin field; mImage stays 0 and
     * mListener null.
     */
    public PaymentByBankObject(String iTypePayment, String imPriceCoin, String imPriceVND, String iMyCoin) {
        mTypePayment = iTypePayment;
        mPriceCoin = imPriceCoin;
        mPriceVND = imPriceVND;
        mTransactionCode = iMyCoin;

    }

    public PaymentByBankObject(int image, HandleOnClickListItem listener) {
        mImage = image;
        mListener = listener;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        // For example, a viewType of R.string.header_bank yields native_paybybank_header, and any
        // other int yields native_paybybank_content.
        return viewType == R.string.header_bank ? R.layout.native_paybybank_header : R.layout.native_paybybank_content;
    }

    @Override
    public VegaIDViewHolerBase<?> getViewItemViewHolder(int viewType, ViewGroup viewGroup) {

        return viewType == R.string.header_bank ? new VegaIDPayByBankHeaderViewHolder(viewGroup) : new VegaIDPaymentByBankViewHolder(viewGroup);
    }
}
