/*
 * Card recharge form row: it takes the card type from a spinner and the serial and code from two
 * text fields, checks them, and starts a recharge through VegaIDSaltLogin. bindView only wires
 * click listeners. The tapped layouts pass focus to their field or open the spinner, and the
 * continue button runs isValidate before building the request. isValidate both checks the inputs
 * and stores them trimmed in the card fields, so it must run before those fields are read.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.RechargeVxuObject;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.ga.GaUtil;

public class VegaIDRechargeByCardViewHolder extends VegaIDViewHolerBase<RechargeVxuObject> {
    private TextView mBtnContinue;
    private Spinner mSpnListCard;
    private EditText mEtCode;
    private EditText mEtSerial;
    private RelativeLayout mRCardCode;
    private RelativeLayout mRSerial;
    private RelativeLayout mRChoose;
    private ImageView mbtnClearTextCardCode,mBtnClearTextSerial;
    /**
     * Filled by isValidate from the current inputs on each continue tap; null until the first tap.
     */
    private String mCardCode;
    private String mCardSerial, mCardType, mCard;

    public VegaIDRechargeByCardViewHolder(final View itemView) {
        super(itemView);
        mBtnContinue = (TextView) itemView.findViewById(R.id.btn_pay_by_card_continue);
        mSpnListCard = (Spinner) itemView.findViewById(R.id.spn_list_card);
        mEtCode = (EditText) itemView.findViewById(R.id.et_number_card);
        mEtSerial = (EditText) itemView.findViewById(R.id.et_number_serial);
        mBtnClearTextSerial = (ImageView)itemView.findViewById(R.id.clear_text_serial);
        mbtnClearTextCardCode = (ImageView)itemView.findViewById(R.id.clear_text_card_code);
        mRCardCode = (RelativeLayout)itemView.findViewById(R.id.relative_code);
        mRChoose = (RelativeLayout)itemView.findViewById(R.id.relative_select);
        mRSerial = (RelativeLayout)itemView.findViewById(R.id.relative_serial);

        ((NativeActivityBase) getContext()).setVisibility(mEtCode,mbtnClearTextCardCode);
        ((NativeActivityBase) getContext()).setVisibility(mEtSerial,mBtnClearTextSerial);
    }

    @Override
    public void bindView(final RechargeVxuObject object) {
        // The bound object is not read; each bind attaches the same listener instances again.
        mBtnContinue.setOnClickListener(mContinueListener);
        mRChoose.setOnClickListener(mOnSelectListener);
        mRSerial.setOnClickListener(mOnSerialListener);
        mRCardCode.setOnClickListener(mOnCodeListener);
    }

    /**
     * Taps on the layouts around the fields are routed to the field inside, so tapping anywhere in
     * that area focuses the field and opens the keyboard.
     */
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
            // The select layout opens the spinner's dropdown by simulating a click on the spinner.
            mSpnListCard.performClick();
        }
    };
    private View.OnClickListener mContinueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The start event is sent on every tap before validation, so failed attempts are
            // counted too.
            GaUtil.getInstant(getContext()).sendEvent("PAYMENT_CARD","START","");
            if (isValidate()) {
                // Both branches set the same card values and account name and then call getSalt.
                // They differ in the screen value passed and in whether the soft keyboard is
                // hidden first.
                if(NativeVegaID.getInstance().mServiceType==SDKHelper.VegaIDServiceType.ZENID) {
                    ((NativeActivityBase) getContext()).showProgressDialog(getContext().getString(R.string.loading_please), null);
                    VegaIDSaltLogin doReCharge = new VegaIDSaltLogin((NativeActivityBase) getContext());
                    doReCharge.setCardCode(mCardCode);
                    doReCharge.setCardSerial(mCardSerial);
                    doReCharge.setCardType(mCardType);
                    // mAccount must be non-null here, or this throws NullPointerException.
                    doReCharge.setAccount(NativeVegaID.getInstance().mAccount.mName);
                    /**set is zen*/
                    doReCharge.setScreen(33);
                    doReCharge.getSalt();
                }
                else {
                    ((NativeActivityBase) getContext()).showProgressDialog(getContext().getString(R.string.loading_please), null);
                    SDKUtils.hideSoftKeyboard((NativeActivityBase) getContext());
                    VegaIDSaltLogin doRechargeCard = new VegaIDSaltLogin((NativeActivityBase) getContext());
                    doRechargeCard.setAccount(NativeVegaID.getInstance().mAccount.mName);
                    doRechargeCard.setScreen(21);
                    doRechargeCard.setCardCode(mCardCode);
                    doRechargeCard.setCardSerial(mCardSerial);
                    doRechargeCard.setCardType(mCardType);
                    doRechargeCard.getSalt();
                }
            }
        }
    };

    /**
     * Checks the serial before the code, so when both are empty only the serial toast appears.
     * Values are trimmed, so a field holding only spaces counts as empty. The card type is the
     * spinner position plus one, as a string: position 0 gives "1" and position 2 gives "3".
     */
    private boolean isValidate() {
        boolean ret = true;
        mCardCode = mEtCode.getText().toString().trim();
        mCardType = "" + (mSpnListCard.getSelectedItemPosition() + 1);
        mCardSerial = mEtSerial.getText().toString().trim();
        if (mCardSerial.equals("")) {
            ((NativeActivityBase) getContext()).showToast(getContext().getString(R.string.card_serial_empty));
            ret = false;
        } else if (mCardCode.equals("")) {
            ((NativeActivityBase) getContext()).showToast(getContext().getString(R.string.card_code_empty));
            ret = false;
        }
        return ret;
    }
}
