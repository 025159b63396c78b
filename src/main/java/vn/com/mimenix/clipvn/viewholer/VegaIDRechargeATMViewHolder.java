/*
 * Binds the amount-entry item of a recharge screen. The user types an amount and presses the
 * button or the keyboard's done/enter key; the text is then validated and stored in mAmount. The
 * click handler branches on the global service type and then on the item's action flag. It either
 * starts a VegaIDSaltLogin request with a screen code and the account name, or, on the momo
 * routes, passes the parsed amount to the object's own callback. The Context must be a
 * NativeActivityBase, and a VegaIDActivityBilling for the ZenID routes that cast to it.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigInteger;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.object.RechargeVxuObject;
import vn.com.mimenix.projectbase.ga.GaUtil;

public class VegaIDRechargeATMViewHolder extends VegaIDViewHolerBase<RechargeVxuObject> {

    private EditText mEtAmount;
    private TextView BtnRecharge;
    private RelativeLayout mRAmount;
    /**
     * Written only by isValidate, so the click handler always reads the value checked during that
     * same click.
     */
    private String mAmount;
    private ImageView mImgClearAmount;
    private String mBillId, mMomoOrderNo;

    public VegaIDRechargeATMViewHolder(View itemView) {
        super(itemView);
        mEtAmount = (EditText) itemView.findViewById(R.id.et_register_mail_or_phone);
        BtnRecharge = (TextView) itemView.findViewById(R.id.btn_recharge);
        mImgClearAmount = (ImageView) itemView.findViewById(R.id.clear_amount);
        mRAmount = (RelativeLayout) itemView.findViewById(R.id.relative_amount);
        ((NativeActivityBase)getContext()).setVisibility(mEtAmount, mImgClearAmount);
        //ZenID
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            // ZenID gets its own hint; other service types keep the layout's hint.
            mEtAmount.setHint(getContext().getString(R.string.input_zen_rechase));
        }

    }

    @Override
    public void bindView(RechargeVxuObject object) {
        // The listener captures this bind's flag and object, so a recycled holder routes clicks
        // for the item it currently shows.
        BtnRecharge.setOnClickListener(mOnRechargeListener(object.mFlag, object));
        mEtAmount.setOnEditorActionListener(mOnEnterListener);

    }

    private View.OnClickListener mOnRechargeListener(final String flag, final RechargeVxuObject object) {
        View.OnClickListener mOnRechargeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidate()) {

                    //ZenID
                    if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
                    {
                        // Flags are compared exactly. ZenID routes expect the addcoin actions and
                        // other types the addvxu actions, and a flag matching no branch makes a
                        // validated click do nothing.
                        if (flag.equals("inapp://?action=atm_addcoin")) {
                            ((VegaIDActivityBilling)getContext()).setNextFragment(true);
                            GaUtil.getInstant(getContext()).sendEvent("PAY_NOIDIA", "START", "");
                            ((VegaIDActivityBilling)getContext()).showProgressDialog(getContext().getString(R.string.loading_please), null);
                            // The screen code, account and amount are set before getSalt, which
                            // starts the request. The ATM route sets the amount with setVxu, while
                            // the Visa route below uses setAmount.
                            VegaIDSaltLogin doATMGame = new VegaIDSaltLogin((VegaIDActivityBilling) getContext());
                            doATMGame.setVxu(mAmount);
                            doATMGame.setScreen(34);
                            doATMGame.setAccount(NativeVegaID.getInstance().mAccount.mName);
                            doATMGame.getSalt();
                        } else if (flag.equals("inapp://?action=visa_addcoin")) {
                            ((VegaIDActivityBilling)getContext()).setNextFragment(true);
                            GaUtil.getInstant(getContext()).sendEvent("PAY_QUOCTE", "START", "");
                            ((VegaIDActivityBilling)getContext()).showProgressDialog(getContext().getString(R.string.loading_please), null);
                            VegaIDSaltLogin doVisaGame = new VegaIDSaltLogin((VegaIDActivityBilling) getContext());
                            doVisaGame.setScreen(35);
                            doVisaGame.setAccount(NativeVegaID.getInstance().mAccount.mName);
                            doVisaGame.setAmount(mAmount);
                            doVisaGame.getSalt();
                        } else if (flag.equals("inapp://?action=momo_addcoin")) {
                            // The momo route skips the salt request and hands the amount to the
                            // object's callback; isValidate has already checked its range.
                            object.mOnClick.onClick(Integer.parseInt(mAmount));
                        } else if (flag.equals("inapp://?action=vxu_addcoin")){
                            ((VegaIDActivityBilling)getContext()).setNextFragment(true);
                            GaUtil.getInstant(getContext()).sendEvent("PAY_VXU", "START", "");
                            ((VegaIDActivityBilling)getContext()).showProgressDialog(getContext().getString(R.string.loading_please), null);
                            // This route passes the screen code, amount and account name through
                            // the constructor instead of through setters.
                            VegaIDSaltLogin doVxuAddCoin = new VegaIDSaltLogin((VegaIDActivityBilling)getContext(), null, 36, mAmount,NativeVegaID.getInstance().mAccount.mName );
                            doVxuAddCoin.getSalt();
                        }
                    } else {  //Not ZenID

                        // Non-ZenID routes need only a NativeActivityBase and do not call
                        // setNextFragment or send an analytics event.
                        if (flag.equals("inapp://?action=atm_addvxu")) {
                            ((NativeActivityBase)getContext()).showProgressDialog(getContext().getString(R.string.loading_please), null);
                            VegaIDSaltLogin doRecharge = new VegaIDSaltLogin((NativeActivityBase) getContext());
                            doRecharge.setAccount(NativeVegaID.getInstance().mAccount.mName);
                            doRecharge.setScreen(22);
                            doRecharge.setVxu(mAmount);
                            doRecharge.getSalt();
                        } else if (flag.equals("inapp://?action=visa_addvxu")) {
                            VegaIDSaltLogin doRecharge = new VegaIDSaltLogin((NativeActivityBase) getContext());
                            doRecharge.setAccount(NativeVegaID.getInstance().mAccount.mName);
                            doRecharge.setScreen(23);
                            doRecharge.setVxu(mAmount);
                            doRecharge.getSalt();
                        } else if (flag.equals("inapp://?action=momo_addvxu")) {
                            // The value fits in an int because isValidate rejects anything of
                            // 100000 or more.
                            object.mOnClick.onClick(Integer.parseInt(mAmount));
                        }
                    }



                }
            }
        };

        return mOnRechargeListener;
    }

    /**
     * Also stores the trimmed text in mAmount, which the click handler then uses. Accepted range
     * is 10 to 99999; non-numeric text throws NumberFormatException instead of showing a toast.
     */
    private boolean isValidate() {
        boolean isValidate = true;
        mAmount = mEtAmount.getText().toString().trim();
        if (mAmount.equals("")) {
            isValidate = false;
            ((NativeActivityBase)getContext()).showToast(getContext().getString(R.string.amount_empty));
        } else if (new BigInteger(mAmount).compareTo(BigInteger.TEN) < 0) {
            isValidate = false;
            ((NativeActivityBase)getContext()).showToast(getContext().getString(R.string.amount_not_enough));
        } else if (new BigInteger(mAmount).compareTo(BigInteger.valueOf(100000)) >= 0) {
            isValidate = false;
            ((NativeActivityBase)getContext()).showToast(getContext().getString(R.string.amount_over));
        }

        return isValidate;

    }

    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Triggers the button for IME done or a hardware Enter key-down; the event may be null
            // for IME actions, so it is checked before use.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                BtnRecharge.performClick();

            }
            // Returning true consumes every editor action, including ones that trigger no click,
            // so default handling such as hiding the keyboard on done is skipped.
            return true;
        }
    };
}
