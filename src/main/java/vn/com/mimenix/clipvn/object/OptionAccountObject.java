/*
 * Row model for an account detail list. One object holds either profile data (names, coin, and an
 * avatar as a string or a Bitmap) or a bare title, plus a click handler. The view type is compared
 * with the resource id R.string.header, which serves here only as a distinct int tag. It picks
 * both the header layout and the header holder, and every other value falls to the content ones,
 * so the two overrides must keep the same test.
 */
package vn.com.mimenix.clipvn.object;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.viewholer.VegaIDAccountDetailContentViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDAccountDetailHeaderViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDViewHolerBase;

public class OptionAccountObject extends VegaObjectBase {

    public String mFullName;
    public String mNickName;
    public String mTitle;
    public String mCoin;

    public String mIcon;
    public Bitmap mAvatarBitmap;
    public HandleOnClickHeader mOnClick;

    public OptionAccountObject() {
    }

    /**
     * The avatar arrives as a string and is kept in mIcon, while mAvatarBitmap stays null.
     */
    public OptionAccountObject(String fullName, String nickName, String avatar, String Coin, HandleOnClickHeader iOnClick) {
        mFullName = fullName;
        mNickName = nickName;
        mCoin = Coin;
        mIcon = avatar;
        mOnClick = iOnClick;
    }

    /**
     * This is the reverse of the string constructor: the Bitmap goes to mAvatarBitmap and mIcon
     * stays null.
     */
    public OptionAccountObject(String fullName, String nickName, Bitmap avatar, String Coin, HandleOnClickHeader iOnClick) {
        mFullName = fullName;
        mNickName = nickName;
        mCoin = Coin;
        mAvatarBitmap = avatar;
        mOnClick = iOnClick;
    }

    /**
     * Title-only row, in which the names, coin and both avatar fields stay null.
     */
    public OptionAccountObject(String iTitle, HandleOnClickHeader iOnClick) {
        mTitle = iTitle;
        mOnClick = iOnClick;
    }

    @Override
    public VegaIDViewHolerBase<?> getViewItemViewHolder(int viewType, ViewGroup viewGroup) {
        // The test matches getItemLayoutId below, so a header view type gets the header holder
        // inflated with the header layout.
        return viewType == R.string.header ? new VegaIDAccountDetailHeaderViewHolder(viewGroup) :
                new VegaIDAccountDetailContentViewHolder(viewGroup);

    }

    @Override
    public int getItemLayoutId(int viewType) {
        return viewType == R.string.header ?
                R.layout.native_account_detail_header : R.layout.native_account_content;
    }
}
