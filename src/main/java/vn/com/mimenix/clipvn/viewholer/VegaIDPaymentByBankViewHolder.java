/*
 * Bank choice tile that shows the object's drawable resource as the logo. Tapping the logo, not
 * the rest of the row, calls the object's listener with getAdapterPosition(). The position is read
 * at tap time, so the index follows the row's place when clicked, not when it was bound.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.view.View;
import android.widget.ImageView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.PaymentByBankObject;

public class VegaIDPaymentByBankViewHolder extends VegaIDViewHolerBase<PaymentByBankObject> {

    private ImageView mImgBankImage;

    public VegaIDPaymentByBankViewHolder(View itemView) {
        super(itemView);
        mImgBankImage = (ImageView) itemView.findViewById(R.id.img_logo_bank);
    }

    @Override
    public void bindView(final PaymentByBankObject object) {
        mImgBankImage.setImageResource(object.mImage);
        mImgBankImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                object.mListener.OnClick(getAdapterPosition());
            }
        });
    }
}
