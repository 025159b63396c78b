/*
 * View holder for account-detail header rows. The constructor only hands the item view to the base
 * class, and bindView leaves the row as inflated without reading anything from the object it
 * receives.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.com.mimenix.clipvn.base.RoundImageView;
import vn.com.mimenix.clipvn.object.OptionAccountObject;

public class VegaIDAccountDetailHeaderViewHolder extends VegaIDViewHolerBase<OptionAccountObject> {
    private RoundImageView mImgAvatar;
    private TextView mTvNickName;
    private TextView mTvFullName;
    private TextView mTvCoin;
    private TextView mBtnChangeAccount;
    private ImageView mBtnChangeAvatar;

    public VegaIDAccountDetailHeaderViewHolder(View itemView) {
        super(itemView);

    }

    @Override
    public void bindView(OptionAccountObject object) {

    }
}
