/*
 * Highlights the current step of a three-step payment progress indicator from the PaywayObject's
 * mStepPayment. The active step gets its blue icon and an activated label, and the other two get
 * white icons and deactivated labels.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.PaywayObject;

public class VegaIDPaywayStepPaymentViewHolder  extends VegaIDViewHolerBase<PaywayObject> {
    private View line1, line2, line3, line4;
    private RelativeLayout mRStep1, mRStep2, mRStep3;
    private ImageView mImgStep1, mImgStep2, mImgStep3;
    private TextView  mTvStep1, mTvStep2, mTvStep3;


    public VegaIDPaywayStepPaymentViewHolder(View itemView) {
        super(itemView);
        mImgStep1 = (ImageView) itemView.findViewById(R.id.step1);
        mImgStep2 = (ImageView) itemView.findViewById(R.id.step2);
        mImgStep3 = (ImageView) itemView.findViewById(R.id.step3);
        mTvStep1 = (TextView) itemView.findViewById(R.id.text_step1);
        mTvStep2 = (TextView) itemView.findViewById(R.id.text_step2);
        mTvStep3 = (TextView) itemView.findViewById(R.id.text_step3);

    }

    @Override
    public void bindView(PaywayObject object) {
        // Only 0, 1 and 2 are handled; any other value leaves icons and labels as the previous
        // bind set them, which matters when the holder is recycled.
        switch (object.mStepPayment)
        {
            case 0:
                setBlue(mImgStep1, R.drawable.step1_blue, mTvStep1);
                setWhite(mImgStep2, R.drawable.step2_white, mTvStep2);
                setWhite(mImgStep3, R.drawable.step3_white, mTvStep3);
                break;
            case 1:
                setBlue(mImgStep2, R.drawable.step2_blue, mTvStep2);
                setWhite(mImgStep1, R.drawable.step1_white, mTvStep1);
                setWhite(mImgStep3, R.drawable.step3_white, mTvStep3);
                break;
            case 2:
                setBlue(mImgStep3, R.drawable.step3_blue, mTvStep3);
                setWhite(mImgStep2, R.drawable.step2_white, mTvStep2);
                setWhite(mImgStep1, R.drawable.step1_white, mTvStep1);
                break;
        }
    }

    /**
     * setActivated flips the label's activated state, which colours or drawables keyed on
     * state_activated react to; the icon is swapped separately by resource id.
     */
    private void setBlue(ImageView img, int imgRe, TextView tv) {
        img.setImageResource(imgRe);
        tv.setActivated(true);
    }

    private void setWhite(ImageView img, int imgRe, TextView tv) {
        img.setImageResource(imgRe);
        tv.setActivated(false);
    }

}
