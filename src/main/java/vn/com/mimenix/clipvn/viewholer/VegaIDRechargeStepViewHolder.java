/*
 * Three-step progress indicator for the payment flow: bindView reads the current step index and
 * gives that step a blue icon and an activated label, while the other two get white icons and
 * inactive labels.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.RechargeVxuObject;

public class VegaIDRechargeStepViewHolder extends VegaIDViewHolerBase<RechargeVxuObject> {
    private ImageView mImgStep1,mImgStep2,mImgStep3;
    private TextView mTvStep1,mTvStep2,mTvStep3;
    private RelativeLayout mRStep1,mRStep2,mRStep3;
    private View line1, line2, line3, line4;

    public VegaIDRechargeStepViewHolder(View itemView) {
        super(itemView);
        mImgStep1 = (ImageView)itemView.findViewById(R.id.step1);
        mImgStep2 = (ImageView)itemView.findViewById(R.id.step2);
        mImgStep3 = (ImageView)itemView.findViewById(R.id.step3);
        mTvStep1 = (TextView)itemView.findViewById(R.id.text_step1);
        mTvStep2 = (TextView)itemView.findViewById(R.id.text_step2);
        mTvStep3 = (TextView)itemView.findViewById(R.id.text_step3);
    }

    @Override
    public void bindView(RechargeVxuObject object) {
        // highlight the current step, reset the others
        switch (object.mStepPayment){
            case 0:
                setBlue(mImgStep1,R.drawable.step1_blue,mTvStep1);
                setWhite(mImgStep2,R.drawable.step2_white,mTvStep2);
                setWhite(mImgStep3,R.drawable.step3_white,mTvStep3);
                break;
            case 1:
                setBlue(mImgStep2,R.drawable.step2_blue,mTvStep2);
                setWhite(mImgStep1,R.drawable.step1_white,mTvStep1);
                setWhite(mImgStep3,R.drawable.step3_white,mTvStep3);
                break;
            case 2:
                setBlue(mImgStep3,R.drawable.step3_blue,mTvStep3);
                setWhite(mImgStep2,R.drawable.step2_white,mTvStep2);
                setWhite(mImgStep1,R.drawable.step1_white,mTvStep1);
                break;
        }
    }
    /**
     * setBlue and setWhite differ only in the activated flag. The caller passes the matching
     * drawable, so the icon colour comes from the resource and the label only changes its
     * activated state.
     */
    private void setBlue(ImageView img,int imgRe, TextView tv){
        img.setImageResource(imgRe);
        tv.setActivated(true);
    }
    private void setWhite(ImageView img,int imgRe, TextView tv){
        img.setImageResource(imgRe);
        tv.setActivated(false);
    }

}
