/*
 * National payment choice row that shows the payment's name and its logo from a drawable resource
 * id. Only the logo is clickable. A tap calls the object's listener with the row's adapter
 * position as read at tap time, so a row moved after binding still reports where it is when
 * tapped.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.PaymentByNationalObject;

public class VegaIDPaymentByNationalViewHolder extends VegaIDViewHolerBase<PaymentByNationalObject> {

    private ImageView mImgBankImage;
    private TextView mTvTitle;

    public VegaIDPaymentByNationalViewHolder(View itemView) {
        super(itemView);
        mImgBankImage = (ImageView) itemView.findViewById(R.id.img_logo_national);
        mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
    }

    @Override
    public void bindView(final PaymentByNationalObject object) {
        mTvTitle.setText(object.mNamePayment);
        mImgBankImage.setImageResource(object.mImage);
        mImgBankImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                object.mListener.OnClick(getAdapterPosition());
            }
        });
    }
}
