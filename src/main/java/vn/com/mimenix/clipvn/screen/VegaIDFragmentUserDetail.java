/*
 * Shows the signed-in account's security and linked-login details and lets the user link or unlink
 * a Facebook or Google account. When the view is created, it fills the phone and email rows from
 * the shared NativeVegaID account. It locks every row for accounts whose name contains "_device",
 * then requests the linked socials; the reply decides whether each social row links or unlinks.
 * Both linking and unlinking first get a fresh provider token, Facebook's through a LoginButton
 * callback and Google's through the host activity's GooglePlusGetToken, and the isConnectFacebook
 * and isConnectGoogle flags tell those shared callbacks which action was asked for. Linking sends
 * a connect request and then a confirm request with the same token, while a successful unlink
 * clears the stored account and token and closes the activity.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDCancelConnect;
import vn.com.mimenix.clipvn.api.VegaIDConfirmConnect;
import vn.com.mimenix.clipvn.api.VegaIDConnectSocial;
import vn.com.mimenix.clipvn.api.VegaIDGetInfoConnectSocial;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.base.ObservableScrollView;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnDisableScrollListener;
import vn.com.mimenix.clipvn.object.ScrollViewListener;
import vn.com.mimenix.clipvn.object.SocialObject;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.Constant;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.Utils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.vegagoogle.GetTokenListen;
import vn.com.mimenix.vegagoogle.GooglePlusGetToken;

/**
 * Account-detail screen fragment; mRoot, mAct and the layout and title hooks come from
 * NativeFragmentBaseCheckNetwork, and its own ScrollViewListener method stays empty because
 * initViewObject attaches an anonymous listener instead.
 */
public class VegaIDFragmentUserDetail extends NativeFragmentBaseCheckNetwork implements ScrollViewListener {

    /**
     * Row containers; initViewObject enables or disables all of them together, and the
     * connect-info reply sets the Facebook and Google row click listeners to either link or
     * unlink.
     */
    private RelativeLayout mRPass, mRPhone, mRMail, mRGuard, mRConvert, mRFacebook, mRGoogle;
    /**
     * Status icons beside each row; the Facebook and Gmail icons switch between the next arrow and
     * the cancel_connect drawable depending on whether that social is linked.
     */
    private ImageView mImgPass, mImgPhone, mImgEmail, mImgProtected, mImgFacebook, mImgGmail;
    private TextView mPass, mPhone, mEmail, mFacebook, mGmail, mProtected, mTvConvert;
    /**
     * Facebook login widget used as a trigger: both linking and unlinking call performClick on it,
     * and its registered callback reads isConnectFacebook to choose the action.
     */
    private LoginButton mBtnLoginFacebook;
    private ObservableScrollView mScroll;
    /**
     * Parsed entry when the connect-info reply holds exactly one social; replies with more entries
     * go to arrFace and arrGoogle instead.
     */
    private SocialObject mConnectSocial;
    /**
     * Linked socials split by connect type for replies with two or more entries; only element 0 of
     * each list is shown and its social ID kept.
     */
    private ArrayList<SocialObject> arrFace, arrGoogle;
    /**
     * Action flags read by the token callbacks, with opposite senses: isConnectFacebook true means
     * link Facebook and false means unlink, while isConnectGoogle true means unlink Google and
     * false means link. Each click path sets its flag just before starting the login.
     */
    private boolean isConnectFacebook = false, isConnectGoogle = false;
    /**
     * Latest provider access token, written in each token success callback and read again by the
     * confirm step, so the confirm request reuses the token that the connect request sent.
     */
    private String tk;
    /**
     * Social IDs of the currently linked Facebook and Google accounts, taken from the connect-info
     * reply and sent with the cancel request; each stays null if that social was not in the reply.
     */
    private String mSocialIdFacebook, mSocialIdGoogle;
    /**
     * Public hook that lets another component switch this fragment's scroll view on or off.
     */
    public OnDisableScrollListener mScrollListener;

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_user_detail;
    }

    @Override
    protected void initViewObject() {
        mScroll = (ObservableScrollView) mRoot.findViewById(R.id.scrollview);
        mScrollListener = new OnDisableScrollListener() {
            @Override
            public void onScroll(boolean isScroll) {
                if (isScroll)
                    mScroll.setScrollingEnabled(true);
                else
                    mScroll.setScrollingEnabled(false);
            }
        };


        mTvConvert = (TextView) mRoot.findViewById(R.id.user_detail_convert);
        mRConvert = (RelativeLayout) mRoot.findViewById(R.id.relative_convert);
        mRPass = (RelativeLayout) mRoot.findViewById(R.id.relative_pass);
        mRPhone = (RelativeLayout) mRoot.findViewById(R.id.relative_phone);
        mRMail = (RelativeLayout) mRoot.findViewById(R.id.relative_mail);
        mRGuard = (RelativeLayout) mRoot.findViewById(R.id.relative_guard);
        mRFacebook = (RelativeLayout) mRoot.findViewById(R.id.relative_facebook);
        mRGoogle = (RelativeLayout) mRoot.findViewById(R.id.relative_google);
        mBtnLoginFacebook = (LoginButton) mRoot.findViewById(R.id.btn_loginFacebook);
        mPass = (TextView) mRoot.findViewById(R.id.user_detail_password);

        mPhone = (TextView) mRoot.findViewById(R.id.user_detail_phone);
        mEmail = (TextView) mRoot.findViewById(R.id.user_detail_email);
        mFacebook = (TextView) mRoot.findViewById(R.id.user_detail_facebook);
        mGmail = (TextView) mRoot.findViewById(R.id.user_detail_gmail);
        mProtected = (TextView) mRoot.findViewById(R.id.user_detail_protected);
        mImgPass = (ImageView) mRoot.findViewById(R.id.user_detail_password_img);
        mImgPhone = (ImageView) mRoot.findViewById(R.id.user_detail_phone_img);
        mImgEmail = (ImageView) mRoot.findViewById(R.id.user_detail_email_img);
        mImgProtected = (ImageView) mRoot.findViewById(R.id.user_detail_protected_img);
        mImgFacebook = (ImageView) mRoot.findViewById(R.id.user_detail_facebook_img);
        mImgGmail = (ImageView) mRoot.findViewById(R.id.user_detail_gmail_img);
        // Registers the Facebook callback once mBtnLoginFacebook is bound; onResume registers it
        // again after logging out.
        LoginFacebook();

        // Fresh lists are made before the connect-info request below, whose multi-entry branch
        // appends to them, so a new view starts with empty lists.
        arrFace = new ArrayList<>();
        arrGoogle = new ArrayList<>();

        // initData dereferences NativeVegaID's mAccount without a null check, and the line after
        // it reads mAccount.mName, so an account must be set before this screen is created.
        initData();

        // Accounts whose name contains "_device" get the convert row and have every row and icon
        // disabled, so only the convert text responds; other accounts hide the convert row and
        // also get the change-password click on the password row.
        if (NativeVegaID.getInstance().mAccount.mName.contains("_device")) {
            mRConvert.setVisibility(View.VISIBLE);
            mTvConvert.setOnClickListener(onConvertAccountListener);

            mRPass.setEnabled(false);
            mRFacebook.setEnabled(false);
            mRPhone.setEnabled(false);
            mRMail.setEnabled(false);
            mRGuard.setEnabled(false);
            mRGoogle.setEnabled(false);
            mImgPass.setEnabled(false);
            mImgPhone.setEnabled(false);
            mImgEmail.setEnabled(false);
            mImgProtected.setEnabled(false);
            mImgFacebook.setEnabled(false);
            mImgGmail.setEnabled(false);
        } else {
            mRConvert.setVisibility(View.GONE);
            mRPass.setOnClickListener(mChangePassListener);

            mRPass.setEnabled(true);
            mRFacebook.setEnabled(true);
            mRPhone.setEnabled(true);
            mRMail.setEnabled(true);
            mRGuard.setEnabled(true);
            mRGoogle.setEnabled(true);
            mImgPass.setEnabled(true);
            mImgPhone.setEnabled(true);
            mImgEmail.setEnabled(true);
            mImgProtected.setEnabled(true);
            mImgFacebook.setEnabled(true);
            mImgGmail.setEnabled(true);
        }

        // Asks the server which socials are linked; until listener.onFinish runs, this fragment
        // has set no click listener on the Facebook and Google rows.
        VegaIDGetInfoConnectSocial doGetInfo = new VegaIDGetInfoConnectSocial(mAct);
        doGetInfo.setListener(listener);
        doGetInfo.doGetConnectInfo();

        // When the inner scroll is at the top (y at or below 0) and its content is taller than the
        // parent controller's contentView, the parent's scroll listener is told to enable
        // scrolling. Example: child height 1500, contentView height 1200 and y 0 give
        // onScroll(true); with a child height of 1000 nothing is called.
        mScroll.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                Log.e("scroll height", scrollView.getChildAt(0).getHeight() + " | " + y);
                Fragment fragment = getParentFragment();

                if (y <= 0) {
                    if (fragment != null) {
                        // A null contentView, mOnScrollListener or child view here ends in a log
                        // entry instead of a crash.
                        try {
                            if (fragment instanceof VegaIDFragmentAccountController) {
                                Log.e("content view",((VegaIDFragmentAccountController) fragment).contentView.getHeight() + "|");
                                if (scrollView.getChildAt(0).getHeight() > (((VegaIDFragmentAccountController) fragment).contentView.getHeight())) {
                                    ((VegaIDFragmentAccountController) fragment).mOnScrollListener.onScroll(true);
                                }

                            }
                        } catch (NullPointerException e) {
                            Log.e("UserDetail", e.toString());
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

    }

    /**
     * Logging out of the Facebook SDK clears its current access token, so the next LoginButton
     * click goes through login again and the callback gets a new token for the connect or cancel
     * request.
     */
    @Override
    public void onStart() {
        super.onStart();
        LoginManager.getInstance().logOut();
    }

    /**
     * Handles the connect-info reply: response.data is parsed as a JSON array of linked socials
     * and its length picks the branch. For each social, the branch decides whether the row shows
     * the link arrow with the connect listener or the cancel icon with the unlink listener.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String message) {
            mAct.hideProgressDialog();
            mAct.showToastError(-404, message);
            Log.e("error", message);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response) {
            Log.e("get info", response.toString());
            mAct.hideProgressDialog();
            // After the rows are set on success, even when parsing failed, the parent fragment,
            // which must be a VegaIDFragmentAccountController for the cast, is asked to update its
            // adapter.
            if (isSuccess) {
                try {
                    // An unparseable data string jumps to the catch below; for an empty string
                    // both rows become link rows, and for other content the rows get no click
                    // listener.
                    JSONArray arrayConnect = new JSONArray(response.data);
                    switch (arrayConnect.length()) {
                        // No linked social, so both rows offer linking.
                        case 0:
                            mImgFacebook.setImageResource(R.drawable.ic_user_detail_next);
                            mRFacebook.setOnClickListener(mOnConnectFacebook);

                            mImgGmail.setImageResource(R.drawable.ic_user_detail_next);
                            mRGoogle.setOnClickListener(mOnConnectGoogle);
                            break;
                        // One entry, whose connect type picks the social; any type other than
                        // CONNECT_TYPE_FACE is treated as Google. Example: a single FACE entry
                        // marks Facebook linked and leaves Google linkable.
                        case 1:
                            mConnectSocial = new Gson().fromJson(arrayConnect.getJSONObject(0).toString(), SocialObject.class);
                            if (mConnectSocial.mConnectType.equals(Constant.CONNECT_TYPE_FACE)) {
                                mImgFacebook.setImageResource(R.drawable.cancel_connect);

                                mImgGmail.setImageResource(R.drawable.ic_user_detail_next);
                                mRGoogle.setOnClickListener(mOnConnectGoogle);

                                // Shows the masked email when present, otherwise the social name,
                                // which is shown as is for Facebook but passed through
                                // Utils.showEmail for Google below.
                                if (!mConnectSocial.mSocialEmail.isEmpty())
                                    mFacebook.setText(Utils.showEmail(mConnectSocial.mSocialEmail));
                                else
                                    mFacebook.setText(mConnectSocial.mSocialName);
                                mRFacebook.setOnClickListener(mChangeFacebookListener);

                                mSocialIdFacebook = mConnectSocial.mSocialID;
                            } else {

                                mImgFacebook.setImageResource(R.drawable.ic_user_detail_next);
                                mImgGmail.setImageResource(R.drawable.cancel_connect);
                                mRFacebook.setOnClickListener(mOnConnectFacebook);

                                if (!mConnectSocial.mSocialEmail.isEmpty())
                                    mGmail.setText(Utils.showEmail(mConnectSocial.mSocialEmail));
                                else
                                    mGmail.setText(Utils.showEmail(mConnectSocial.mSocialName));
                                // Both the Gmail icon and the Google row open the unlink
                                // confirmation dialog.
                                mImgGmail.setOnClickListener(mChangeGmailListener);
                                mRGoogle.setOnClickListener(mChangeGmailListener);

                                mSocialIdGoogle = mConnectSocial.mSocialID;
                            }

                            break;

                        // Two or more entries are split by connect type, and only the first of
                        // each type is displayed and kept for unlinking. Example: entries FACE a,
                        // GOOGLE b, FACE c show a and b, and c is not used.
                        default:
                            for (int i = 0; i < arrayConnect.length(); i++) {
                                SocialObject ob = (SocialObject) new Gson().fromJson(arrayConnect.getJSONObject(i).toString(), SocialObject.class);
                                if (ob.mConnectType.equals(Constant.CONNECT_TYPE_FACE)) {

                                    arrFace.add(ob);
                                } else
                                    arrGoogle.add(ob);
                            }

                            // With no Facebook entry in the list, the Facebook row falls back to
                            // linking; the Google block below does the same for Google.
                            if (arrFace.size() != 0) {
                                mImgFacebook.setImageResource(R.drawable.cancel_connect);
                                if (!arrFace.get(0).mSocialEmail.isEmpty())
                                    mFacebook.setText(Utils.showEmail(arrFace.get(0).mSocialEmail));
                                else
                                    mFacebook.setText(Utils.showEmail(arrFace.get(0).mSocialName));
                                mSocialIdFacebook = arrFace.get(0).mSocialID;
                                mRFacebook.setOnClickListener(mChangeFacebookListener);
                            } else {
                                mImgFacebook.setImageResource(R.drawable.ic_user_detail_next);
                                mRFacebook.setOnClickListener(mOnConnectFacebook);
                            }

                            if (arrGoogle.size() != 0) {
                                mImgGmail.setImageResource(R.drawable.cancel_connect);
                                mSocialIdGoogle = arrGoogle.get(0).mSocialID;
                                if (!arrGoogle.get(0).mSocialEmail.isEmpty())
                                    mGmail.setText(Utils.showEmail(arrGoogle.get(0).mSocialEmail));
                                else
                                    mGmail.setText(Utils.showEmail(arrGoogle.get(0).mSocialName));
                                mImgGmail.setOnClickListener(mChangeGmailListener);
                                mRGoogle.setOnClickListener(mChangeGmailListener);

                                isConnectGoogle = true;
                            } else {
                                mImgGmail.setImageResource(R.drawable.ic_user_detail_next);
                                mRGoogle.setOnClickListener(mOnConnectGoogle);
                            }
                            break;
                    }
                } catch (JSONException e) {
                    if (response.data.isEmpty()) {
                        mImgFacebook.setImageResource(R.drawable.ic_user_detail_next);
                        mImgGmail.setImageResource(R.drawable.ic_user_detail_next);
                        mRFacebook.setOnClickListener(mOnConnectFacebook);
                        mRGoogle.setOnClickListener(mOnConnectGoogle);
                    }
                    e.printStackTrace();
                }
                ((VegaIDFragmentAccountController) getParentFragment()).updateAdapter();
            } else {
                // Codes -102 and -103 show fixed resource messages and both store -102 in
                // mAct.isError. Other codes show the "message" field read from the response's
                // string form, and if that field cannot be read, no toast appears.
                if (response.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (response.error == -103) {
                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                    mAct.isError = -102;
                } else {
                    try {
                        mAct.showToastError(response.error, new JSONObject(response.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * Marks the next Facebook token as a link request, then starts the Facebook login through the
     * LoginButton.
     */
    private View.OnClickListener mOnConnectFacebook = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            isConnectFacebook = true;
            mBtnLoginFacebook.performClick();

        }
    };
    /**
     * Clears isConnectGoogle so that the token callback in LoginGoogle links rather than unlinks.
     */
    private View.OnClickListener mOnConnectGoogle = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            isConnectGoogle = false;
            LoginGoogle();
        }
    };


    /**
     * Final step of linking: after the confirm request succeeds, the account listener gets the
     * server message, the current account and CONNECT_SOCIAL, and the content is replaced by a new
     * VegaIDFragmentAccountController.
     */
    private LoadObjectListenerV1 mOnConfirmConnectListener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String message) {
            mAct.hideProgressDialog();
            mAct.showToastError(-404, message);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response) {
            Log.e("social", response.toString());
            if (isSuccess) {
                try {
                    // If the message cannot be parsed, the listener call is skipped, but the
                    // screen still returns to the controller.
                    NativeVegaID.getInstance().mShowAccountListener.onChanged(new JSONObject(response.toString()).getString("message"), NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDUpdateAccountType.CONNECT_SOCIAL);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mAct.backHomeScreenContent(new VegaIDFragmentAccountController(), null);
            } else {
                mAct.hideProgressDialog();
                if (response.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (response.error == -103) {
                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                    mAct.isError = -102;
                } else {
                    try {
                        mAct.showToastError(response.error, new JSONObject(response.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };


    /**
     * Passed to setProtectState in initData to pick the guard icon; false selects the default
     * icon.
     */
    private boolean isProtected = false;

    /**
     * Set only on the convert text, and only for "_device" accounts; it opens
     * VegaIDFragmentConvertAccount as a detail screen.
     */
    private View.OnClickListener onConvertAccountListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mAct.showDetailScreen(new VegaIDFragmentConvertAccount(), null);
        }
    };


    /**
     * Set on the password icon in initData, and on the password row only for accounts without
     * "_device" in the name.
     */
    private View.OnClickListener mChangePassListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mAct.showDetailScreen(new VegaIDFragmentChangePassword(), null);

        }
    };

    /**
     * Opens VegaIDFragmentUpdatePhoneNumber with "send email or phone number" false and "update or
     * change email or phone" true; the email listener used in initData passes only the first key,
     * set to true.
     */
    private View.OnClickListener mChangePhoneListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("send email or phone number", false);
            bundle.putBoolean("update or change email or phone", true);
            mAct.showDetailScreen(new VegaIDFragmentUpdatePhoneNumber(), bundle);
        }
    };

    private View.OnClickListener mChangeEmailListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("send email or phone number", true);
            mAct.showDetailScreen(new VegaIDFragmentUpdatePhoneNumber(), bundle);

        }
    };

    /**
     * Bound to both the email icon and the email row in initData.
     */
    private View.OnClickListener mUpdateEmailListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("send email or phone number", true);
            mAct.showDetailScreen(new VegaIDFragmentUpdatePhoneNumber(), bundle);

        }
    };
    /**
     * Bound to the guard icon and row; it shows the developing string as a toast and opens no
     * screen.
     */
    private View.OnClickListener mChangeProtectedListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mAct.showToast(getString(R.string.developing));
        }
    };
    /**
     * Bound to the Gmail icon and Google row only when the connect-info reply lists a Google link,
     * and asks for confirmation before unlinking.
     */
    private View.OnClickListener mChangeGmailListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showDialogCancelGoogle();
        }
    };
    /**
     * Bound to the Facebook row only when the connect-info reply lists a Facebook link.
     */
    private View.OnClickListener mChangeFacebookListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showDialogCancelFacebook();

        }
    };

    /**
     * Builds the reply handler for an unlink request. A successful unlink signs the user out:
     * isLogined becomes false, the shared account is set to null, the remembered token is removed,
     * the account listener gets CANCEL_CONNECT, and the host activity finishes. Any failure sets
     * isLogined back to true and shows an error toast.
     */
    private LoadObjectListenerV1 onCancelConnectListener(boolean isFace) {
        LoadObjectListenerV1 onCancelConnectListener = new LoadObjectListenerV1() {

            @Override
            public void onRequestError(String message) {
                NativeVegaID.getInstance().isLogined = true;
                Log.e("error", message);
                mAct.hideProgressDialog();
                mAct.showToastError(-404, message);
            }

            @Override
            public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response) {
                mAct.hideProgressDialog();
                Log.e("cancel connect social", response.toString());
                if (isSuccess) {
                    NativeVegaID.getInstance().isLogined = false;
                    try {
                        // The account is cleared before the listener call, so the listener
                        // receives null as the account.
                        NativeVegaID.getInstance().mAccount = null;
                        PreferenceUtil.removeRememberToken(mAct);
                        NativeVegaID.getInstance().mShowAccountListener.onChanged(new JSONObject(response.toString()).getString("message"), NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDUpdateAccountType.CANCEL_CONNECT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The activity finishes even if the message could not be parsed, because the
                    // account and token are already cleared.
                    mAct.finish();
                } else {
                    NativeVegaID.getInstance().isLogined = true;
                    if (response.error == -102) {
                        mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                        mAct.isError = -102;
                    } else if (response.error == -103) {
                        mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                        mAct.isError = -102;
                    } else {
                        try {
                            mAct.showToastError(response.error, new JSONObject(response.toString()).getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        return onCancelConnectListener;
    }

    /**
     * The accept button starts the unlink through onCancelFacebook; the cancel button is given
     * null.
     */
    private void showDialogCancelFacebook() {

        mAct.showAlertWithEvent(getString(R.string.cancel_facebook_message), getString(R.string.cancel), null,
                getString(R.string.accept_btn), onCancelFacebook());

    }

    private void showDialogCancelGoogle() {

        mAct.showAlertWithEvent(getString(R.string.cancel_google_message), getString(R.string.cancel), null,
                getString(R.string.accept_btn), onCancelGoogle());

    }


    /**
     * Unlinking needs a fresh Facebook token, so accept clears isConnectFacebook and clicks the
     * same login button; the callback in LoginFacebook then sends the cancel request with
     * mSocialIdFacebook.
     */
    private DialogInterface.OnClickListener onCancelFacebook() {
        DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                isConnectFacebook = false;
                mBtnLoginFacebook.performClick();
            }
        };
        return onCancel;
    }

    /**
     * Sets isConnectGoogle so that the token callback in LoginGoogle sends the cancel request with
     * mSocialIdGoogle instead of linking.
     */
    private DialogInterface.OnClickListener onCancelGoogle() {
        DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                isConnectGoogle = true;
                LoginGoogle();
            }
        };
        return onCancel;
    }

    /**
     * Gets a Google token through the host activity, which must be a VegaIDActivityHome; its
     * GooglePlusGetToken is created on first use and reused afterwards. On success, the progress
     * dialog is shown and isConnectGoogle picks unlink or link, while cancel and failure only log,
     * before any dialog is shown.
     */
    private void LoginGoogle() {
        if (((VegaIDActivityHome) getActivity()).doGetToken == null) {
            ((VegaIDActivityHome) getActivity()).doGetToken = new GooglePlusGetToken(mAct);
        }
        ((VegaIDActivityHome) getActivity()).doGetToken.getToken(new GetTokenListen() {

            @Override
            public void onGetTokenSuccess(String token) {
                Log.e("success", "google");
                tk = token;
                mAct.showProgressDialog(getString(R.string.loading_please), null);

                // isConnectGoogle set here means the user asked to unlink the Google account
                if (isConnectGoogle) {

                    // The unlink request sends the Google connect type, the stored social ID and
                    // the new token; the flag passed to onCancelConnectListener is false for
                    // Google and true for Facebook.
                    VegaIDCancelConnect doCancel = new VegaIDCancelConnect(mAct);
                    doCancel.setConnectType(Constant.CONNECT_TYPE_GOOGLE);
                    doCancel.setListener(onCancelConnectListener(false));
                    doCancel.setSocialId(mSocialIdGoogle);
                    doCancel.setToken(tk);
                    doCancel.doCancel();
                } else {

                    // Linking takes two requests: connect with the new token and, on success,
                    // confirm with tk, with the progress dialog hidden between them. Outcomes are
                    // also sent as CONNECT_GG analytics events.
                    VegaIDConnectSocial doConnect = new VegaIDConnectSocial(mAct);
                    doConnect.setToken(token);
                    doConnect.setConnectType(Constant.CONNECT_TYPE_GOOGLE);
                    doConnect.setListener(new LoadObjectListenerV1() {

                        @Override
                        public void onRequestError(String message) {
                            mAct.hideProgressDialog();
                            mAct.showToastError(-404, message);
                            GaUtil.getInstant(mAct).sendEvent("CONNECT_GG", "ERROR", message);
                        }

                        @Override
                        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response) {
                            Log.e("connect social", response.toString());
                            mAct.hideProgressDialog();
                            if (isSuccess) {
                                GaUtil.getInstant(mAct).sendEvent("CONNECT_GG", "SUCCESS", "");
                                VegaIDConfirmConnect doConfirm = new VegaIDConfirmConnect(mAct);
                                doConfirm.setConnectType(Constant.CONNECT_TYPE_GOOGLE);
                                doConfirm.setListener(mOnConfirmConnectListener);
                                doConfirm.setToken(tk);
                                doConfirm.doConfirm();
                            } else {
                                // Every error code in this handler shows the message field read
                                // from the response's string form; if it cannot be read, only the
                                // analytics event is sent.
                                try {
                                    mAct.showToastError(response.error, new JSONObject(response.toString()).getString("message"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                GaUtil.getInstant(mAct).sendEvent("CONNECT_GG", "ERROR", response.message);
                            }
                        }
                    });
                    doConnect.doConnectSocial();

                }
            }

            @Override
            public void onCancelGetToken() {
                Log.e("Cancel", "google");

            }

            @Override
            public void onGetTokenFail() {
                Log.e("fail", "google");
            }
        });
    }

    /**
     * Binds the login button to the parent fragment, asks for the public_profile, email and
     * user_friends read permissions and registers a callback on the app-wide CallbackManager.
     * Results reach that callback because onActivityResult forwards to the manager. Called from
     * initViewObject and again from onResume after logout.
     */
    public void LoginFacebook() {

        mBtnLoginFacebook.setFragment(getParentFragment());
        mBtnLoginFacebook.setReadPermissions(Arrays.asList("public_profile", "email", "user_friends"));
        // Callback registration
        mBtnLoginFacebook.registerCallback(ApplicationBaseVegaID.mCallBackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The token is stored in tk before branching, so both the cancel request and the
                // later confirm request can read it.
                tk = loginResult.getAccessToken().getToken();
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                // isConnectFacebook false means the user asked to unlink the Facebook account
                if (!isConnectFacebook) {
                    VegaIDCancelConnect doCancel = new VegaIDCancelConnect(mAct);
                    doCancel.setConnectType(Constant.CONNECT_TYPE_FACE);
                    doCancel.setListener(onCancelConnectListener(true));
                    doCancel.setSocialId(mSocialIdFacebook);
                    doCancel.setToken(tk);
                    doCancel.doCancel();
                } else {
                    // Facebook linking follows the same connect-then-confirm chain as Google, with
                    // LOGIN_FB and CONNECT_FB analytics events and the -102 and -103 handling on
                    // connect failure.
                    GaUtil.getInstant(mAct).sendEvent("LOGIN_FB", "START", "");
                    VegaIDConnectSocial doConnect = new VegaIDConnectSocial(mAct);
                    doConnect.setToken(tk);
                    doConnect.setConnectType(Constant.CONNECT_TYPE_FACE);
                    doConnect.setListener(new LoadObjectListenerV1() {

                        @Override
                        public void onRequestError(String message) {
                            mAct.hideProgressDialog();
                            mAct.showToastError(-404, message);
                            GaUtil.getInstant(mAct).sendEvent("CONNECT_FB", "ERROR", message);
                        }

                        @Override
                        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response) {
                            Log.e("connect social", response.toString());
                            mAct.hideProgressDialog();
                            if (isSuccess) {
                                GaUtil.getInstant(mAct).sendEvent("CONNECT_FB", "SUCCESS", "");
                                VegaIDConfirmConnect doConfirm = new VegaIDConfirmConnect(mAct);
                                doConfirm.setConnectType(Constant.CONNECT_TYPE_FACE);
                                doConfirm.setToken(tk);
                                doConfirm.setListener(mOnConfirmConnectListener);
                                doConfirm.doConfirm();
                            } else {
                                if (response.error == -102) {
                                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                                    mAct.isError = -102;
                                } else if (response.error == -103) {
                                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                                    mAct.isError = -102;
                                } else {
                                    try {
                                        mAct.showToastError(response.error, new JSONObject(response.toString()).getString("message"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                GaUtil.getInstant(mAct).sendEvent("CONNECT_FB", "ERROR", response.message);
                            }
                        }
                    });
                    doConnect.doConnectSocial();

                }
            }

            // Cancel and error only record an analytics event; no progress dialog has been shown
            // yet, so there is nothing to hide.
            @Override
            public void onCancel() {
                GaUtil.getInstant(mAct).sendEvent("LOGIN_FB", "ERROR", "login facebook cancel");
            }

            @Override
            public void onError(FacebookException e) {
                GaUtil.getInstant(mAct).sendEvent("LOGIN_FB", "ERROR", "can't connect to facebook");
            }
        });
    }

    /**
     * Fills the phone and email rows from the shared account and binds the click listeners that do
     * not depend on link state. A phone is shown only when it is longer than 7 characters: a
     * 10-character number is masked through Utils.showPhoneNumber with 3, while a 7-character one
     * leaves the row unchanged. Any non-empty email is masked through Utils.showEmail.
     */
    private void initData() {
        VegaIDAccountObject account = NativeVegaID.getInstance().mAccount;
        if (account.mMobile != null) {
            if (account.mMobile.length() > 7) {
                setDrawableConfig(mImgPhone);
                mPhone.setText(Utils.showPhoneNumber(account.mMobile, 3));
            }
        }
        if (account.mEmail != null) {
            if (account.mEmail.length() > 0) {
                setDrawableConfig(mImgEmail);
                mEmail.setText(Utils.showEmail(account.mEmail));
            }
        }

        // These listeners are set for every account; for "_device" accounts the rows and icons are
        // disabled right after initData returns, so taps on them are not delivered.
        mImgEmail.setOnClickListener(mUpdateEmailListener);
        mRMail.setOnClickListener(mUpdateEmailListener);

        setProtectState(isProtected);
        mImgPhone.setOnClickListener(mChangePhoneListener);
        mImgPass.setOnClickListener(mChangePassListener);
        mImgProtected.setOnClickListener(mChangeProtectedListener);

        mRPhone.setOnClickListener(mChangePhoneListener);
        mRGuard.setOnClickListener(mChangeProtectedListener);
    }

    /**
     * Marks a row whose value is present with the ic_user_detail_fix icon.
     */
    private void setDrawableConfig(ImageView view) {
        view.setImageResource(R.drawable.ic_user_detail_fix);
    }

    /**
     * Chooses the active or the default guard icon.
     */
    private void setProtectState(boolean isActive) {
        if (isActive) {
            mImgProtected.setImageResource(R.drawable.ic_protected_state_active);
        } else {
            mImgProtected.setImageResource(R.drawable.ic_protected_state_default);
        }
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.account_controler);
    }

    /**
     * Forwards activity results to the app-wide Facebook CallbackManager, so the LoginButton
     * callback registered in LoginFacebook receives the login outcome.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ApplicationBaseVegaID.mCallBackManager.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Logs out and registers the Facebook callback again each time the fragment resumes, so every
     * link or unlink click performs a fresh login.
     */
    @Override
    public void onResume() {
        super.onResume();
        LoginManager.getInstance().logOut();
        LoginFacebook();
    }

}
