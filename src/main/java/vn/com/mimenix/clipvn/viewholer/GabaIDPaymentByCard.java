/*
 * Card-payment form row: the user picks a card type in a spinner, types a card code and a serial,
 * then taps continue. The continue listener runs isValidate, which copies the trimmed texts and
 * the spinner choice into the mCard fields. Only when both texts are non-empty does it fill a
 * VegaIDSaltLogin with those fields, the current app name and the device id, and call getSalt. The
 * surrounding layouts and the serial field's Enter key only move focus, open the spinner or tap
 * continue. Every handler casts the holder's context to NativeActivityBase, so it must be one.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.object.PaywayObject;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ga.GaUtil;

public class GabaIDPaymentByCard extends VegaIDViewHolerBase<PaywayObject> {

    private TextView mBtnContinue;
    private Spinner mSpnListCard;
    private EditText mEtCode;
    private EditText mEtSerial;
    private ImageView mBtnClearTextSerial;
    private ImageView mbtnClearTextCardCode;
    private RelativeLayout mRCardCode;
    private RelativeLayout mRChoose;
    private RelativeLayout mRSerial;
    private String mCardCode;
    private String mCardSerial;
    private String mCard;
    private String mCardType;

    /**
     * Treats either the IME done action or an Enter key-down as a tap on continue, so submitting
     * from the keyboard runs the same validation path. It returns true for every action, so the
     * editor never applies its own default handling to any action routed here.
     */
    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                    (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                mBtnContinue.performClick();
            }
            return true;
        }
    };

    private View.OnClickListener mOnSerialListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mEtSerial.requestFocus();
            ((NativeActivityBase) getContext()).showKeyBoard(mEtSerial);
        }
    };

    private View.OnClickListener mOnCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mEtCode.requestFocus();
            ((NativeActivityBase) getContext()).showKeyBoard(mEtCode);
        }
    };

    /**
     * Tapping anywhere in the select layout opens the spinner's dropdown, as if the spinner itself
     * were tapped.
     */
    private View.OnClickListener mOnSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSpnListCard.performClick();
        }
    };

    private View.OnClickListener mContinueListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The analytics event is sent before validation, so a tap that fails validation is
            // still counted.
            GaUtil.getInstant(getContext()).sendEvent("PAYMENT_CARD", "START", "");
            if (isValidate()) {
                ((NativeActivityBase) getContext()).showProgressDialog(getContext().getString(R.string.loading_please), null);
                SDKUtils.hideSoftKeyboard((NativeActivityBase) getContext());
                VegaIDSaltLogin doGabaCard = new VegaIDSaltLogin((NativeActivityBase) getContext());
                doGabaCard.setAppName(NativeVegaID.getInstance().mAppNameCurrent);
                // Screen value 28 is passed as given, and the account is the device id, not an
                // account name.
                doGabaCard.setScreen(28);
                doGabaCard.setAccount(VegaUtil.getDeviceId(getContext()));
                doGabaCard.setCardCode(mCardCode);
                doGabaCard.setCardType(mCardType);
                doGabaCard.setCardSerial(mCardSerial);
                // Called last, after every setter, so getSalt sees the full set of card fields.
                doGabaCard.getSalt();
            }
        }
    };


    public GabaIDPaymentByCard(View itemView) {
        super(itemView);
        mBtnContinue = (TextView) itemView.findViewById(R.id.btn_pay_by_card_continue);
        mSpnListCard = (Spinner) itemView.findViewById(R.id.spn_list_card);
        mEtCode = (EditText) itemView.findViewById(R.id.et_number_card);
        mEtSerial = (EditText) itemView.findViewById(R.id.et_number_serial);
        mBtnClearTextSerial = (ImageView) itemView.findViewById(R.id.clear_text_serial);
        mbtnClearTextCardCode = (ImageView) itemView.findViewById(R.id.clear_text_card_code);
        mRCardCode = (RelativeLayout) itemView.findViewById(R.id.relative_code);
        mRChoose = (RelativeLayout) itemView.findViewById(R.id.relative_select);
        mRSerial = (RelativeLayout) itemView.findViewById(R.id.relative_serial);
        ((NativeActivityBase) getContext()).setVisibility(mEtCode, mbtnClearTextCardCode);
        ((NativeActivityBase) getContext()).setVisibility(mEtSerial, mBtnClearTextSerial);
    }

    /**
     * Attaches the same listener objects on every bind. The object is not read, because the form's
     * data comes from its own widgets at click time.
     */
    @Override
    public void bindView(final PaywayObject object) {
        mBtnContinue.setOnClickListener(mContinueListener);
        mRChoose.setOnClickListener(mOnSelectListener);
        mRSerial.setOnClickListener(mOnSerialListener);
        mRCardCode.setOnClickListener(mOnCodeListener);
        mEtSerial.setOnEditorActionListener(mOnEnterListener);
    }

    /**
     * Recomputes all three card fields on each call and returns false with one toast when input is
     * missing. The serial is checked first, so when both fields are empty only the serial message
     * shows.
     */
    private boolean isValidate(){
        mCardCode = mEtCode.getText().toString().trim();
        // The spinner position is shifted by one and turned into a string: the first entry gives
        // "1" and the third gives "3". With no selection the position is -1, so the type becomes
        // "0".
        mCardType = mSpnListCard.getSelectedItemPosition() + 1 + "";
        mCardSerial = mEtSerial.getText().toString().trim();
        boolean isOK = true;
        if (mCardSerial.equals("")) {
            ((NativeActivityBase) getContext()).showToast(getContext().getString(R.string.card_serial_empty));
            isOK = false;
        } else if (mCardCode.equals("")){
            ((NativeActivityBase) getContext()).showToast(getContext().getString(R.string.card_code_empty));
            isOK = false;
        }
        return isOK;
    }
}
