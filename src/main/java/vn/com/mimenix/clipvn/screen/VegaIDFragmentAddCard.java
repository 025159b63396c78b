/*
 * Shows a form for a card code, date and location, and chooses between two modes in init from the
 * card value stored on the account held by the NativeVegaID singleton. In entry mode the fields
 * are editable, and the update button runs isValidate, which copies the trimmed texts into fields
 * that are then handed to a VegaIDAddCard request. In read-only mode the stored values are shown
 * disabled and a hotline value is fetched. A successful reply leads through checkPhonePermission,
 * and possibly onRequestPermissionsResult, to a support button that confirms and then dials that
 * number. initViewObject must call init before listener, since listener attaches handlers to the
 * views that init looks up.
 */
package vn.com.mimenix.clipvn.screen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDAddCard;
import vn.com.mimenix.clipvn.api.VegaIDGetHotline;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.util.Utils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.projectbase.model.VegaObject;

@SuppressLint("NewApi")
public class VegaIDFragmentAddCard extends NativeFragmentBaseCheckNetwork{
    // lấy view
    private RelativeLayout mRCmtCode, mRCmtAddress, mRCmtDate;
    private EditText mEtCardCode, mEtCardLocation;
    private TextView mEtCardDate, mTvTitle, mBtnCmtSupport;
    private TextView mBtnUpdate;
    private ImageView mBtnClearTextCmt, mBtnClearTextAddress;
    private LinearLayout mTvMessage;

    /**
     * mCode, mDate and mLocation are filled only by isValidate, just before submission. mHoline
     * stays null until the hotline request succeeds. mFlag comes from the fragment arguments and
     * is passed unchanged to the add-card request.
     */
    private String mLocation,mCode,mFlag,mDate, birtday, mHoline, mMobileOrMail;
    /**
     * mDateFormatter and newCalendar are created anew on every showCalendar call; the date-set
     * callback uses the formatter to write the chosen date.
     */
    private SimpleDateFormat mDateFormatter;
    private Calendar newCalendar;
    private DatePickerDialog mDialogDate;

    /**
     * Handles the hotline lookup started by init in read-only mode. It hides the progress dialog
     * opened there on both error and finish. Only a successful reply stores the number and goes on
     * to the permission check that wires the support button.
     */
    private LoadObjectListenerV1 mOnLoadHotlineListener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String message) {
            mAct.hideProgressDialog();
        }

        @Override
        public void onFinish(boolean success, VegaObject result, VegaJsonV1 response) {
            mAct.hideProgressDialog();
            Log.e("hotline", response.toString());
            if(success){
                mHoline = response.data;
                checkPhonePermission();
            }
        }
    };

    /**
     * This listener is attached to the support button only once CALL_PHONE is granted, or at once
     * below API 23. It asks for confirmation and passes mOnCallListener as the positive action,
     * with no action on cancel.
     */
    private View.OnClickListener mSuportListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String title = getString(R.string.support_phone);
            String textbutton = getString(R.string.ok);
            String cancelButton = getString(R.string.cancel);
            mAct.showAlertWithEvent(title, textbutton, mOnCallListener, cancelButton, null);
        }
    };

    /**
     * Starts a direct ACTION_CALL to mHoline. The grant is checked again at tap time because
     * runtime permissions can change after the button was wired; without it, nothing happens.
     */
    private DialogInterface.OnClickListener mOnCallListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent phoneIntent = new Intent(Intent.ACTION_CALL);
            phoneIntent.setData(Uri.parse("tel:" + mHoline));
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                getActivity().startActivity(phoneIntent);
            }
        }
    };

    /**
     * Set on the location field, the last input. Search, Done or a hardware Enter key-down
     * simulates a tap on the update button, so submission always goes through the same validation.
     * It returns true for every action, so the field consumes all editor actions.
     */
    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                mBtnUpdate.performClick();
            }
            return true;
        }
    };

    /**
     * The analytics event is sent on every tap, including taps that fail validation. Only after
     * isValidate has filled mCode, mDate and mLocation is the request built from them and mFlag.
     */
    private OnClickListener mOnUpdateCardListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            GaUtil.getInstant(mAct).sendEvent("CMT", "START", "");
            if (isValidate()) {
                mAct.showProgressDialog(getString(R.string.loading_please), null);

                final VegaIDAddCard doAddCard = new VegaIDAddCard(mAct);
                doAddCard.setCardCode(mCode);
                doAddCard.setCardDate(mDate);
                doAddCard.setCardLocation(mLocation);
                doAddCard.setFlag(mFlag);
                doAddCard.doAddCard();
            }
        }
    };

    private OnClickListener mOnShowCalendar = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showCalendar();
        }
    };

    @Override
    protected String setTagAddRequestUtil() {
        return "addcard";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_add_card;
    }

    /**
     * The arguments are read before init, so mFlag is set by the time the form can be submitted.
     */
    @Override
    protected void initViewObject() {
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getArguments() != null) {
            // The keys are literal strings. A missing key, or no arguments at all, leaves the
            // matching field null.
            mFlag = getArguments().getString("Change username");
            mMobileOrMail = getArguments().getString("send email or phone number");
            birtday = getArguments().getString("birthday");
        }
        init();
        listener();
    }

    /**
     * On every resume, clears the host activity's registered views and registers the code row,
     * location row and update button again. The cast throws if the host is not a
     * VegaIDActivityHome.
     */
    @Override
    public void onResume() {
        super.onResume();
        ArrayList<View> arrView = new ArrayList<View>();
        arrView.add(mRCmtCode);
        arrView.add(mRCmtAddress);
        arrView.add(mBtnUpdate);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrView);
    }

    /**
     * Tapping the date field opens the picker instead of typing. Tapping either row container
     * moves focus into its field and shows the keyboard, so the whole row acts as a touch target.
     */
    private void listener() {
        ArrayList<View> arrView = new ArrayList<View>();
        arrView.add(mRCmtCode);
        arrView.add(mRCmtAddress);
        arrView.add(mBtnUpdate);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(arrView);
        mEtCardDate.setOnClickListener(mOnShowCalendar);
        mBtnUpdate.setOnClickListener(mOnUpdateCardListener);
        mEtCardLocation.setOnEditorActionListener(mOnEnterListener);
        mRCmtCode.setOnClickListener(onFocusEditText(mEtCardCode));
        mRCmtAddress.setOnClickListener(onFocusEditText(mEtCardLocation));
    }

    private void init() {
        // Shows the custom back button and turns off the up arrow that initViewObject enabled just
        // before.
        mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mRCmtCode = (RelativeLayout) mRoot.findViewById(R.id.relative_cmt_code);
        mRCmtAddress = (RelativeLayout) mRoot.findViewById(R.id.relative_cmt_address);
        mRCmtDate = (RelativeLayout) mRoot.findViewById(R.id.relative_cmt_date);
        mTvTitle = (TextView) mRoot.findViewById(R.id.cmt_title);
        mTvMessage = (LinearLayout) mRoot.findViewById(R.id.cmt_message);
        mBtnCmtSupport  = (TextView) mRoot.findViewById(R.id.cmt_support);

        mEtCardDate = (TextView) mRoot.findViewById(R.id.et_card_date);
        mEtCardCode = (EditText) mRoot.findViewById(R.id.et_card_code);
        mEtCardLocation = (EditText) mRoot.findViewById(R.id.et_card_location);
        mBtnUpdate = (TextView) mRoot.findViewById(R.id.btn_update_card);
        mBtnClearTextCmt = (ImageView) mRoot.findViewById(R.id.clear_text_cmt);
        mBtnClearTextAddress = (ImageView) mRoot.findViewById(R.id.clear_text_address);
        // no identity card stored yet: let the user enter one
        if (NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("-6969696969")
                || NativeVegaID.getInstance().mAccount.mIdentity_Card.equals("")) {
            mRCmtCode.setBackgroundResource(R.drawable.border_edittext);
            mRCmtDate.setBackgroundResource(R.drawable.border_edittext);
            mRCmtAddress.setBackgroundResource(R.drawable.border_edittext);
            mTvMessage.setVisibility(View.GONE);
            mTvTitle.setVisibility(View.GONE);
            mBtnUpdate.setVisibility(View.VISIBLE);
            mEtCardCode.setEnabled(true);
            mEtCardDate.setEnabled(true);
            mEtCardLocation.setEnabled(true);
            // Ties each clear-text icon to its field through the activity helper; read-only mode
            // hides both icons instead.
            mAct.setVisibility(mEtCardCode, mBtnClearTextCmt);
            mAct.setVisibility(mEtCardLocation, mBtnClearTextAddress);
            // Focus and keyboard are requested 300 ms later. The getActivity null check stops the
            // runnable if the fragment was detached during the wait.
            mEtCardCode.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() == null) return;
                    mEtCardCode.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtCardCode, 0);
                }
            }, 300);

        } else {
            // Read-only mode disables and greys all three fields and hides the update button, so
            // the support call is the only action left on this screen.
            mRCmtCode.setBackgroundResource(R.drawable.bg_enable_true);
            mRCmtDate.setBackgroundResource(R.drawable.bg_enable_true);
            mRCmtAddress.setBackgroundResource(R.drawable.bg_enable_true);
            mTvMessage.setVisibility(View.VISIBLE);
            mTvTitle.setVisibility(View.VISIBLE);
            // Code and location are passed through Utils.showPhoneNumber with 2, and the date
            // through Utils.showDate, before display.
            mEtCardCode.setText(Utils.showPhoneNumber(NativeVegaID.getInstance().mAccount.mIdentity_Card, 2));
            mEtCardDate.setText(Utils.showDate(NativeVegaID.getInstance().mAccount.mIdentity_card_date));
            mEtCardLocation.setText(Utils.showPhoneNumber(NativeVegaID.getInstance().mAccount.mIdentity_card_loc, 2));

            mEtCardCode.setTextColor(getResources().getColor(R.color.black_gray1));
            mEtCardLocation.setTextColor(getResources().getColor(R.color.black_gray1));
            mEtCardDate.setTextColor(getResources().getColor(R.color.black_gray1));

            mEtCardCode.setEnabled(false);
            mEtCardDate.setEnabled(false);
            mEtCardLocation.setEnabled(false);
            mBtnClearTextCmt.setVisibility(View.GONE);
            mBtnClearTextAddress.setVisibility(View.GONE);
            mBtnUpdate.setVisibility(View.GONE);
            // The progress dialog shown here is closed by mOnLoadHotlineListener on both error and
            // finish.
            mAct.showProgressDialog(getString(R.string.loading_please), null);
            VegaIDGetHotline doHotline = new VegaIDGetHotline(mAct);
            doHotline.setKey("hotline");
            doHotline.setListener(mOnLoadHotlineListener);
            doHotline.getInfoConfig();
        }
    }

    /**
     * Builds a separate listener for each field and captures the target EditText, so one factory
     * serves both rows.
     */
    private OnClickListener onFocusEditText(final EditText et) {
        OnClickListener mOnFocus = new OnClickListener() {

            @Override
            public void onClick(View v) {
                et.requestFocus();
                mAct.showKeyBoard(et);
            }
        };
        return mOnFocus;
    }

    /**
     * On API 23 and above, the button is wired at once if CALL_PHONE is already granted. Otherwise
     * a request with code 103 is made, and the answer arrives in onRequestPermissionsResult. The
     * list holds at most one entry. Below API 23 the button is wired directly.
     */
    private void checkPhonePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCall = mAct.checkSelfPermission(Manifest.permission.CALL_PHONE);
            List<String> permissions = new ArrayList<String>();
            if (hasCall != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CALL_PHONE);
            }else{
                mBtnCmtSupport.setOnClickListener(mSuportListener);
            }
            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 103);
            }
        }else{
            mBtnCmtSupport.setOnClickListener(mSuportListener);
        }
    }

    /**
     * For code 103, each granted entry attaches the support listener. A denied entry, -1
     * (PERMISSION_DENIED), leaves the button without one, so taps on it do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 103: {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.e("open permission", permissions[i].toString());
                        mBtnCmtSupport.setOnClickListener(mSuportListener);
                    } else if (grantResults[i] == -1) {
                        //Dont open permission;
                    }
                }
                break;
            }
            default: {
                // Any request code other than 103 is passed on to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * As a side effect, stores the trimmed texts that the update listener then sends. Checks run
     * in field order and stop at the first empty field. For example, code "123" with an empty date
     * alerts about the date, refocuses the date field after 300 ms and never checks the location.
     * A field holding only spaces counts as empty after trim.
     */
    private boolean isValidate() {
        boolean validate = false;
        mCode = mEtCardCode.getText().toString().trim();
        mDate = mEtCardDate.getText().toString().trim();
        mLocation = mEtCardLocation.getText().toString().trim();
        if (mCode.equals("")) {
            mEtCardCode.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    mEtCardCode.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtCardCode, 0);
                }
            }, 300);
            mAct.showAlert(getString(R.string.add_card_code_empty));
        } else if (mDate.equals("")) {
            mEtCardDate.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    mEtCardDate.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtCardDate, 0);
                }
            }, 300);
            mAct.showAlert(getString(R.string.add_card_date_empty));
        } else if (mLocation.equals("")) {
            mEtCardLocation.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    mEtCardLocation.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtCardLocation, 0);
                }
            }, 300);
            mAct.showAlert(getString(R.string.add_card_location_empty));
        } else {
            validate = true;
        }
        return validate;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SimpleDateFormat")
    public void showCalendar() {
        // The picker always opens on the current date, not on the date already shown in the field.
        // Locale.US fixes the digits and separators of the dd/MM/yyyy output.
        mDateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        newCalendar = Calendar.getInstance();
        mDialogDate = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear from the picker is zero-based, as Calendar.set expects, so a value
                // of 2 is formatted as "03". The time of day kept from getInstance does not appear
                // in the output.
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                mEtCardDate.setText(mDateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        mDialogDate.show();
    }

    @Override
    protected String titleActionBar() {
        // The action bar title comes from the add_card string resource.
        return getString(R.string.add_card);
    }
}
