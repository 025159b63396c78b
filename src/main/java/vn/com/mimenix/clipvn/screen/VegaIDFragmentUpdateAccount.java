/*
 * Edits the signed-in account's profile: full name, address, birthday and gender. The identity
 * card number is only displayed here, and tapping it opens VegaIDFragmentAddCard. init() fills the
 * views from NativeVegaID.getInstance().mAccount, then listener() wires the date picker, gender
 * radios, row taps and update button. initViewObject must call them in that order because the
 * listeners use views that init() looks up. On update, isValidate() copies the field text into the
 * String fields, and VegaIDChangeUserInfo sends them with mGender. On success the response
 * listener replaces the shared account and returns to the account controller screen; otherwise it
 * shows an error toast.
 */
package vn.com.mimenix.clipvn.screen;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDChangeUserInfo;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.Utils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

public class VegaIDFragmentUpdateAccount extends NativeFragmentBaseCheckNetwork {
    private ImageView mBtnClearTextFullName, mBtnClearTextAddress, mBtnCalendar, mBtnClearTextUsername, mBtnUpdateCmt;
    private Calendar newCalendar;
    private DatePickerDialog mDialogDate;
    private SimpleDateFormat mDateFormatter;
    private EditText mEtFullName, mEtAddress, mEtUsername;
    private TextView mEtBirthday, mBtnUpdate, mEtCmt;
    private ScrollView mScrollView;
    private RadioButton mRbFemale, mRbMale;
    private RelativeLayout mRCmt, mRUsername, mRAddress;

    /**
     * Request parameters passed to setParam as name, address, birthday, gender. isValidate() sets
     * the first three from the views on each update tap. mGender is set by init() and by the radio
     * listeners, never by isValidate().
     */
    private String mFullName, mBirthday, mAddress, mGender;

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_infomation_account;
    }

    @Override
    protected void initViewObject() {
        // Shows the activity's own back button and hides the action bar's up arrow, so only one
        // back control is visible.
        mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // init() must run first: listener() dereferences the views that init() finds in mRoot.
        init();
        listener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the focus registration from listener() on every resume, so the activity's list
        // is set again whenever the fragment returns to the foreground.
        ArrayList<View> arrView = new ArrayList<View>();
        arrView.add(mRUsername);
        arrView.add(mRAddress);
        arrView.add(mBtnUpdate);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrView);
        if (mEtFullName != null) {
            mEtFullName.requestFocus();
        }
    }

    private void listener() {
        // These views are handed to the activity as its focusable set for this screen, after its
        // previous list is cleared.
        ArrayList<View> arrView = new ArrayList<View>();
        arrView.add(mRUsername);
        arrView.add(mRAddress);
        arrView.add(mBtnUpdate);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrView);

        mBtnCalendar.setOnClickListener(mOnShowCalendar);
        mBtnUpdate.setOnClickListener(mOnUpdateAccountListener);

        // Each setVisibility call pairs an EditText with its clear-text icon inside the activity's
        // helper.
        mAct.setVisibility(mEtAddress, mBtnClearTextAddress);
        mAct.setVisibility(mEtFullName, mBtnClearTextFullName);
        mAct.setVisibility(mEtUsername, mBtnClearTextUsername);

        mEtBirthday.setOnClickListener(mOnClickBirthday);

        // "-6969696969" or empty means no identity card has been set yet
        if (NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("-6969696969") ||
                NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("")) {
            // With no card stored, both the arrow icon and the card text open the add-card flow
            // and pass the current birthday along. With a card stored, only the check icon is
            // clickable, and it opens the same fragment without a birthday.
            mBtnUpdateCmt.setOnClickListener(mOnUpdateIdentityCardListener);
            mEtCmt.setOnClickListener(mOnCmtListener);
            mRCmt.setBackgroundResource(R.drawable.border_edittext);
            mBtnUpdateCmt.setImageResource(R.drawable.ic_user_detail_next);
        } else {
            mRCmt.setBackgroundResource(R.drawable.bg_enable_true);
            mBtnUpdateCmt.setImageResource(R.drawable.check_ok);
            mBtnUpdateCmt.setOnClickListener(mOnViewIdentityCardListener);
        }

        mEtAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // SEARCH, DONE or a hardware Enter key-down on the address field all submit the
                // form by clicking the update button.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    mBtnUpdate.performClick();
                }
                // Returns true for every action, including ones that did not submit, so the editor
                // treats each as handled.
                return true;
            }
        });

        mRbFemale.setOnCheckedChangeListener(mOnChangeFemaleListener);
        mRbMale.setOnCheckedChangeListener(mOnChangeMaleListener);

        // Tapping anywhere in a row focuses that row's EditText and raises the keyboard. The
        // username row targets the full-name field.
        mRUsername.setOnClickListener(onFocus(mEtFullName));
        mRAddress.setOnClickListener(onFocus(mEtAddress));
    }

    /**
     * Builds a new listener bound to the given EditText. Each row therefore gets its own closure.
     */
    private View.OnClickListener onFocus(final EditText et) {
        View.OnClickListener onFocus = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et.requestFocus();
                mAct.showKeyBoard(et);
            }
        };
        return onFocus;
    }

    /**
     * Tapping the birthday text opens the same picker as the calendar icon.
     */
    private View.OnClickListener mOnClickBirthday = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mBtnCalendar.performClick();
        }
    };

    /**
     * Unchecking is ignored: when the other radio becomes checked, its own listener writes its
     * code.
     */
    private CompoundButton.OnCheckedChangeListener mOnChangeFemaleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // Gender codes sent to the server are "2" for female and "1" for male. init()
                // sets mGender for the initial check, which runs before these listeners exist.
                mGender = "2";
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mOnChangeMaleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                mGender = "1";
            }
        }
    };

    private View.OnClickListener mOnViewIdentityCardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The two string keys and values are what VegaIDFragmentAddCard receives; this branch
            // adds no birthday entry.
            Bundle bundle = new Bundle();
            bundle.putString("Change username", "Change username");
            bundle.putString("send email or phone number", "");
            VegaIDFragmentAddCard fragment = new VegaIDFragmentAddCard();
            mAct.showDetailScreen(fragment, bundle);
        }
    };

    private View.OnClickListener mOnCmtListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only registered when no card is stored, so tapping the text behaves like tapping the
            // arrow icon.
            mBtnUpdateCmt.performClick();
        }
    };

    private View.OnClickListener mOnUpdateIdentityCardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Takes the birthday as currently shown, including an unsaved pick from the date
            // dialog, not the stored account value.
            String birthday = mEtBirthday.getText().toString().trim();
            Bundle bundle = new Bundle();
            bundle.putString("Change username", "Change username");
            bundle.putString("send email or phone number", "");
            bundle.putString("birthday", birthday);
            VegaIDFragmentAddCard fragment = new VegaIDFragmentAddCard();
            mAct.showDetailScreen(fragment, bundle);
        }
    };

    private View.OnClickListener mOnUpdateAccountListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isValidate() both checks the input and fills mFullName, mAddress and mBirthday, so
            // it must run before setParam. A failed check shows its own toast and sends nothing.
            if (isValidate()) {
                // The progress dialog stays up until one of the listener callbacks below hides it.
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                VegaIDChangeUserInfo doChangeUserInfo = new VegaIDChangeUserInfo(mAct);
                doChangeUserInfo.setParam(mFullName, mAddress, mBirthday, mGender);
                doChangeUserInfo.setListener(listener);
                doChangeUserInfo.doChangeUserInfo();
            }
        }
    };

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String status) {
            mAct.hideProgressDialog();
            // Network-level failures are reported with the fixed code -404 and the status text.
            mAct.showToastError(-404, status);
        }

        @Override
        public void onFinish(boolean status, VegaObject object, VegaJsonV1 json) {
            mAct.hideProgressDialog();
            Log.e("change user info", json.toString());
            if (status) {
                // The response's data field is parsed with Gson into a new VegaIDAccountObject.
                // That object replaces the singleton's account, so other screens reading
                // NativeVegaID see the updated profile.
                VegaIDAccountObject account = new Gson().fromJson(json.data, VegaIDAccountObject.class);
                NativeVegaID.getInstance().mAccount = account;
                try {
                    // The message is read by reparsing the whole response text as JSON. If that
                    // fails, the exception is only printed, and the keyboard and navigation steps
                    // still run.
                    NativeVegaID.getInstance().mShowAccountListener.onChanged(new JSONObject(json.toString()).getString("message"), NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDUpdateAccountType.UPDATE_INFO);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The keyboard is closed through the focused view's window token before navigating
                // back to the account controller.
                View view = mAct.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                mAct.backHomeScreenContent(new VegaIDFragmentAccountController(), null);
            } else if (json.error == -102) {
                // Codes -102 and -103 use fixed localized messages and set the activity's isError
                // field.
                mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                mAct.isError = -102;
            } else if (json.error == -103) {
                mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                mAct.isError = -102;
            } else {
                try {
                    // Any other error code shows the server's message. If the response text has no
                    // parsable message, no toast appears.
                    mAct.showToastError(json.error, new JSONObject(json.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public View.OnClickListener mOnShowCalendar = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            showCalendar();
        }
    };

    public void showCalendar() {

        // The formatter is created here and reused by onDateSet, so picked dates are written back
        // in the same dd/MM/yyyy form that is parsed below.
        mDateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        newCalendar = Calendar.getInstance();

        // The time part, if any, is dropped as in the birthday field; an account with no birthday
        // yet opens the picker on today, as the ID card date does.
        String date = NativeVegaID.getInstance().mAccount.mBirdthday.split(" ")[0];
        if (date.isEmpty()) {
            date = mDateFormatter.format(newCalendar.getTime());
        }

        // Example: a stored birthday "25/12/1990 10:00:00" gives date "25/12/1990", so day 25,
        // month 12, year 1990, and the picker opens at month index 11.
        int day = Integer.parseInt(date.split("/")[0]);
        int month = Integer.parseInt(date.split("/")[1]);
        int year = Integer.parseInt(date.split("/")[2]);
        // DatePickerDialog expects a zero-based month
        mDialogDate = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // Only the birthday text changes. The account itself is updated only when
                        // the user taps update, which sends this text.
                        newDate.set(year, monthOfYear, dayOfMonth);
                        mEtBirthday.setText(mDateFormatter.format(newDate.getTime()));
                    }
                }, year, month - 1, day);

        mDialogDate.show();
    }

    private boolean isValidate() {
        // Rules run in order and stop at the first failure: empty name, name rejected by
        // Utils.validatePass, then an address that is non-empty and rejected by the same check. An
        // empty address and any birthday pass.
        boolean status = false;
        mFullName = mEtFullName.getText().toString().trim();
        mBirthday = mEtBirthday.getText().toString().trim();
        mAddress = mEtAddress.getText().toString().trim();
        if (mFullName.equals("")) {
            // Focus and keyboard are requested after 300 ms. The null-activity check skips them if
            // the fragment has been detached meanwhile.
            mEtFullName.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    mEtFullName.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtFullName, 0);
                }
            }, 300L);
            mAct.showToast(getString(R.string.full_name_empty));
        } else if (Utils.validatePass(mFullName)) {
            mEtFullName.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    mEtFullName.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtFullName, 0);
                }
            }, 300L);
            mAct.showToast(getString(R.string.fullname_has_special_char));
        } else if (!mAddress.isEmpty() && Utils.validatePass(mAddress)) {
            mEtAddress.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    mEtAddress.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtAddress, 0);
                }
            }, 300L);
            mAct.showToast(getString(R.string.address_has_special_char));
        } else {
            status = true;
        }
        return status;
    }

    private void init() {
        mRUsername = (RelativeLayout) mRoot.findViewById(R.id.relative_username);
        mRAddress = (RelativeLayout) mRoot.findViewById(R.id.relative_address);

        mRbFemale = (RadioButton) mRoot.findViewById(R.id.rb_gender_female);
        mRbMale = (RadioButton) mRoot.findViewById(R.id.rb_gender_male);

        mRCmt = (RelativeLayout) mRoot.findViewById(R.id.update_cmt_relative);

        mBtnClearTextFullName = (ImageView) mRoot.findViewById(R.id.clear_text_fullname);

        mBtnClearTextAddress = (ImageView) mRoot.findViewById(R.id.clear_text_address);

        mEtUsername = (EditText) mRoot.findViewById(R.id.et_username);

        mBtnClearTextUsername = (ImageView) mRoot.findViewById(R.id.clear_text_username);

        mEtCmt = (TextView) mRoot.findViewById(R.id.et_cmt);

        mBtnUpdateCmt = (ImageView) mRoot.findViewById(R.id.update_cmt);

        mScrollView = (ScrollView) mRoot.findViewById(R.id.scrollview);
        mBtnCalendar = (ImageView) mRoot.findViewById(R.id.btn_calendar);
        mEtFullName = (EditText) mRoot.findViewById(R.id.et_full_name);
        mEtBirthday = (TextView) mRoot.findViewById(R.id.et_birthday);
        mEtAddress = (EditText) mRoot.findViewById(R.id.et_address);
        mBtnUpdate = (TextView)mRoot.findViewById(R.id.btn_update_infomation_account);

        // A stored card number is shown through Utils.showPhoneNumber with argument 2 instead of
        // as raw text; the sentinel or an empty value leaves the field blank.
        if (!NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("-6969696969") &&
                !NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("")) {
            mEtCmt.setText(Utils.showPhoneNumber(NativeVegaID.getInstance().mAccount.mIdentity_Card, 2));
        }

        mEtFullName.setText(NativeVegaID.getInstance().mAccount.mFullName);

        mEtAddress.setText(NativeVegaID.getInstance().mAccount.mAddress);

        // Only the part before the first space is shown, matching what showCalendar parses.
        mEtBirthday.setText(NativeVegaID.getInstance().mAccount.mBirdthday.split(" ")[0]);

        mEtUsername.setText(NativeVegaID.getInstance().mAccount.mName);

        // Letting the scroll view take focus before its children means a touch on empty space
        // pulls focus off the text fields. The touch listener returns false so scrolling still
        // works.
        mScrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
        mScrollView.setFocusable(true);
        mScrollView.setFocusableInTouchMode(true);
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                v.requestFocusFromTouch();
                return false;
            }
        });
        // Any mSex other than 1 shows female as checked; the gender sent is the one shown until
        // the user checks the other.
        if (NativeVegaID.getInstance().mAccount.mSex == 1) {
            mRbMale.setChecked(true);
            mGender = "1";
        } else {
            mRbFemale.setChecked(true);
            mGender = "2";
        }
        // After 300 ms the full-name field gets focus and the keyboard, and the address clear icon
        // is hidden.
        mEtFullName.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                mEtFullName.requestFocusFromTouch();
                mBtnClearTextAddress.setVisibility(View.GONE);
                InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(mEtFullName, 0);
            }
        }, 300L);
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.update_account_title);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any open keyboard when leaving the screen, using whichever view has focus.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
