/*
 * Card top-up form row: a card-type spinner plus code and serial fields, submitted through the
 * continue button. On continue, isValidate reads and trims the inputs. If one is empty, it shows a
 * toast and refocuses that field after a short delay. When both are filled, a VegaIDSaltLogin is
 * filled with the card fields and the current account name, and getSalt is called. The billing
 * activity's type string picks the request: one branch adds the stored amount and screen 4, the
 * other uses screen 5. The context must be a VegaIDActivityBilling on the continue path and a
 * NativeActivityBase elsewhere.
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
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.object.PaywayObject;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.ga.GaUtil;

public class VegaIDPayByCardViewHolder extends VegaIDViewHolerBase<PaywayObject> {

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
     * Done, or an Enter key-down, on the code field acts as a tap on continue. It returns true for
     * every action, so no action falls through to the editor's default handling.
     */
    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                    (event !=null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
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

    private View.OnClickListener mOnSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSpnListCard.performClick();
        }
    };

    private View.OnClickListener mContinueListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Logged before validation, so rejected taps are counted too.
            GaUtil.getInstant(getContext()).sendEvent("PAYMENT_CARD", "START", "");
            if (isValidate()) {
                ((NativeActivityBase) getContext()).showProgressDialog(getContext().getString(R.string.loading_please), null);
                SDKUtils.hideSoftKeyboard((NativeActivityBase) getContext());
                // The activity's type field is compared with a fixed string. That field must not
                // be null, or equals throws.
                if (((VegaIDActivityBilling) getContext()).type.equals("thanh to\u00e1n g\u00f3i c\u01b0\u1edbc")) {
                    final VegaIDSaltLogin doReCharge = new VegaIDSaltLogin(((VegaIDActivityBilling) getContext()));
                    doReCharge.setCardCode(mCardCode);
                    doReCharge.setCardSerial(mCardSerial);
                    doReCharge.setCardType(mCardType);
                    // The amount is read from the shared NativeVegaID instance at tap time and
                    // turned into a string by concatenation.
                    doReCharge.setAmount(NativeVegaID.getInstance().mAmount + "");
                    // The account name is read from NativeVegaID's current account. That account
                    // must be set before continue is tapped, or reading mName throws.
                    doReCharge.setAccount(NativeVegaID.getInstance().mAccount.mName);
                    doReCharge.setScreen(4);
                    doReCharge.getSalt();
                } else {
                    // This branch sends no amount and uses screen value 5. The card fields are the
                    // same as in the branch above.
                    final VegaIDSaltLogin doReCharge = new VegaIDSaltLogin((NativeActivityBase) getContext());
                    doReCharge.setCardCode(mCardCode);
                    doReCharge.setCardSerial(mCardSerial);
                    doReCharge.setCardType(mCardType);
                    doReCharge.setAccount(NativeVegaID.getInstance().mAccount.mName);
                    doReCharge.setScreen(5);
                    doReCharge.getSalt();
                }
            }
        }
    };


    public VegaIDPayByCardViewHolder(View itemView) {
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

    @Override
    public void bindView(final PaywayObject object) {
        mBtnContinue.setOnClickListener(mContinueListener);
        mRChoose.setOnClickListener(mOnSelectListener);
        mRSerial.setOnClickListener(mOnSerialListener);
        mRCardCode.setOnClickListener(mOnCodeListener);
        // Only the code field submits on Enter here; this bind attaches no editor listener to the
        // serial field.
        mEtCode.setOnEditorActionListener(mOnEnterListener);
    }

    /**
     * Fills the three card fields fresh on each call. The serial is checked before the code, so
     * only the first missing field is reported and refocused.
     */
    private boolean isValidate(){
        mCardCode = mEtCode.getText().toString().trim();
        // Spinner position 0 gives type "1" and position 2 gives "3". No selection (-1) gives "0".
        mCardType = mSpnListCard.getSelectedItemPosition() + 1 + "";
        mCardSerial = mEtSerial.getText().toString().trim();
        boolean isOK = true;
        if (mCardSerial.equals("")) {
            ((NativeActivityBase) getContext()).showToast(getContext().getString(R.string.card_serial_empty));
            // The refocus is posted to run 300 ms after the toast through the layout's message
            // queue. It therefore happens after the current click handling has finished.
            mRSerial.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtSerial.requestFocus();
                    ((NativeActivityBase) getContext()).showKeyBoard(mEtSerial);
                }
            }, 300);
            isOK = false;
        } else if (mCardCode.equals("")){
            ((NativeActivityBase) getContext()).showToast(getContext().getString(R.string.card_code_empty));
            mRCardCode.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtCode.requestFocus();
                    ((NativeActivityBase) getContext()).showKeyBoard(mEtCode);
                }
            }, 300);
            isOK = false;
        }
        return isOK;
    }
}
