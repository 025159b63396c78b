/*
 * Fragment whose initViewObject binds the header, the tab pager and the click handlers, fills the
 * header from NativeVegaID's shared account and fills it again after the balance call returns. The
 * host activity forwards touches to mTouch and results to onActivityResult, which passes them to
 * the child tabs and, for an avatar pick, decodes, scales and uploads the image. In landscape the
 * header hides or shows by drag direction, or when a tab scrolls back to its top.
 */
package vn.com.mimenix.clipvn.screen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.adapter.UserPagerAdapter;
import vn.com.mimenix.clipvn.api.VegaIDChangeAvatar;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.base.RoundImageView;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnScrollTabListener;
import vn.com.mimenix.clipvn.object.TouchListener;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.TaskVegaID;
import vn.com.mimenix.clipvn.util.Utils;

/**
 * Account screen: a header with avatar, nickname and balance (tap the avatar to change it, the name
 * to edit the personal information), the logout button, and the tabs of UserPagerAdapter (user detail, recharge history, devices).
 */
public class VegaIDFragmentAccountController extends NativeFragmentBaseCheckNetwork {
    /**
     * onActivityResult decodes and uploads an image only when the result carries this code.
     */
    private static final int REQUEST_PICK_AVATAR = 2101;
    /**
     * Uploaded avatars are scaled to this square size in pixels whatever the aspect ratio of the
     * picked image.
     */
    private static final int AVATAR_SIZE = 256;

    /**
     * The part of the screen under the header; the tabs compare their content height with it.
     */
    public View contentView;
    private View mHeader;
    private RoundImageView mImgAvatar;
    private TextView mTvNickName, mTvCoin, mBtnLogout;
    private float mTouchY;

    /**
     * Gets every touch of the activity. In landscape a drag up folds the header away to give the
     * tabs room, a drag down shows it again.
     */
    public TouchListener mTouch = new TouchListener() {
        @Override
        public void onTouch(MotionEvent event) {
            // Header folding only applies in landscape and once the views are bound.
            if (mHeader == null || !mAct.isLanscapeScreen()) {
                return;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mTouchY = event.getRawY();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float dy = event.getRawY() - mTouchY;
                // Moves within the system touch slop are ignored so a tap does not toggle the
                // header; e.g. a 40 px upward drag with a 24 px slop gives dy = -40 and hides it.
                if (Math.abs(dy) > ViewConfiguration.get(mAct).getScaledTouchSlop()) {
                    mHeader.setVisibility(dy < 0 ? View.GONE : View.VISIBLE);
                }
            }
        }
    };

    /**
     * A tab whose content is back at its top asks for the header again.
     */
    public OnScrollTabListener mOnScrollListener = new OnScrollTabListener() {
        @Override
        public void onScroll(boolean isRefresh) {
            if (isRefresh && mHeader != null) {
                mHeader.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_account_controller;
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.account_controler);
    }

    @Override
    protected void initViewObject() {
        contentView = mRoot.findViewById(R.id.view_pager);
        mHeader = mRoot.findViewById(R.id.account_header);
        mImgAvatar = (RoundImageView) mRoot.findViewById(R.id.img_avatar);
        mTvNickName = (TextView) mRoot.findViewById(R.id.tv_nickname);
        mTvCoin = (TextView) mRoot.findViewById(R.id.tv_coin);
        mBtnLogout = (TextView) mRoot.findViewById(R.id.btn_logout);

        // The view_pager id serves both as contentView and as the ViewPager, so the layout must
        // give that id a ViewPager.
        ViewPager viewPager = (ViewPager) contentView;
        // The child fragment manager keeps the tabs owned by this fragment, which is also how
        // onActivityResult later reaches them.
        viewPager.setAdapter(new UserPagerAdapter(getChildFragmentManager(), getActivity()));
        ((TabLayout) mRoot.findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
        // SDKHelper.showHistory opens this screen on the recharge history tab.
        if (NativeVegaID.getInstance().isShowHistory) {
            // The flag is cleared on first use, so later openings start on the first tab.
            NativeVegaID.getInstance().isShowHistory = false;
            viewPager.setCurrentItem(1);
        }

        // The cast requires the host activity to be VegaIDActivityHome; any other host throws
        // ClassCastException on tap.
        mBtnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VegaIDActivityHome) getActivity()).logoutApp();
            }
        });
        // The name in the header opens the personal information screen (and from there the ID card).
        mTvNickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAct.showDetailScreen(new VegaIDFragmentUpdateAccount(), null);
            }
        });
        mImgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts any image type from any content provider; the returned Uri is read in
                // onActivityResult.
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                // Started from the activity: VegaIDActivityHome hands the result to this screen.
                getActivity().startActivityForResult(pick, REQUEST_PICK_AVATAR);
            }
        });

        // Fills the header from the cached account now, and again once the balance request reports
        // back.
        updateAdapter();
        TaskVegaID.getBalace(mAct, new TaskVegaID.getBalanceListener() {
            @Override
            public void onResult(boolean isSuccess) {
                // The callback can arrive after the fragment was detached; the header is refreshed
                // whether or not the call succeeded.
                if (isAdded()) {
                    updateAdapter();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The back arrow and the up button are hidden again every time this screen returns to the
        // front.
        mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Shows the current account in the header.
     */
    public void updateAdapter() {
        VegaIDAccountObject account = NativeVegaID.getInstance().mAccount;
        // Returns quietly when no account is logged in or before initViewObject has bound the
        // views.
        if (account == null || mTvNickName == null) {
            return;
        }
        mTvNickName.setText(TextUtils.isEmpty(account.mNickName) ? account.mName : account.mNickName);
        // E.g. an mTotal_Pay of 12500.0 is shown as "12,500 Vxu".
        mTvCoin.setText(Utils.doubleToStringNoDecimal(account.mTotal_Pay) + " Vxu");
        // When ImageLoader has not been initialised the load is skipped and the current avatar
        // stays.
        if (!TextUtils.isEmpty(account.mAvatar) && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(account.mAvatar, mImgAvatar);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook button of the user detail tab delivers its result to this screen; the tabs
        // hand it on to their CallbackManager.
        for (Fragment tab : getChildFragmentManager().getFragments()) {
            if (tab != null) {
                tab.onActivityResult(requestCode, resultCode, data);
            }
        }
        // Only a successful pick with a content Uri continues; a cancelled picker returns another
        // result code and is ignored.
        if (requestCode == REQUEST_PICK_AVATAR && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Bitmap avatar = null;
            try {
                InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                // decodeStream returns null for data it cannot decode, and the upload is then
                // skipped.
                avatar = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (avatar != null) {
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                VegaIDChangeAvatar doChangeAvatar = new VegaIDChangeAvatar(mAct);
                // Scaled with filtering to 256 x 256, so e.g. a 1024 x 768 photo is stretched to a
                // square.
                doChangeAvatar.setAvatar(Bitmap.createScaledBitmap(avatar, AVATAR_SIZE, AVATAR_SIZE, true));
                doChangeAvatar.doChangeAvatar();
            }
        }
    }
}
