/*
 * Shows a payment screen with a header row for the package and the account total, plus one
 * wallet-payment row, and runs the wallet payment that starts when that row is tapped. A tap sets
 * isCheckClick, shows a progress dialog and calls MoMoPayment.requestToken. The answer comes back
 * through onActivityResult, which acts only while that flag is set. A non-empty token starts a
 * RequestToServerAsyncTask with this fragment as its listener, so the server's reply ends in
 * receiveResultFromServer, which shows a success or failure toast. setData must run before the
 * adapter is built, because the adapter is given mListItems.
 */
package vn.com.mimenix.clipvn.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.adapter.NativeRecyclerViewAdapter;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.momo.MoMoConfig;
import vn.com.mimenix.clipvn.momo.MoMoPayment;
import vn.com.mimenix.clipvn.momo.MoMoProgressBar;
import vn.com.mimenix.clipvn.momo.RequestToServerAsyncTask;
import vn.com.mimenix.clipvn.object.HandleOnClickListItem;
import vn.com.mimenix.clipvn.object.PaymentByNationalObject;
import vn.com.mimenix.clipvn.object.VegaObjectBase;

/**
 * The Class VegaIDFragmentPaymentByWalletOnline.
 */
public class VegaIDFragmentPaymentByWalletOnline extends
        NativeFragmentBaseCheckNetwork implements RequestToServerAsyncTask.RequestToServerListener {

    /** The m progressbar momo. */
    private MoMoProgressBar mProgressbarMomo;

    /** The list bank image. */
    private RecyclerView mListBankImage;

    /** The m list items. */
    private ArrayList<VegaObjectBase> mListItems;

    /** The m fee. */
    private int mFee;

    /** The m merchant code. */
    private String mMerchantCode;

    /** The m merchant name. */
    private String mMerchantName;

    /** The m merchant name label. */
    private String mMerchantNameLabel;

    /** The m package number vnd. */
    private int mPackageNumberVnd;

    /** The m package number vxu. */
    private int mPackageNumberVxu;

    /** The m package money name. */
    private String mPackageMoneyName;

    /** The m username. */
    private String mUsername;

    /** The m description pay for. */
    private String mDescriptionPayFor;

    /**
     * Receive result from server.
     *
     * @param result the result
     */
    @Override
    public void receiveResultFromServer(String result) {
        // A missing or non-integer "status" reads as -1 through optInt, so only an explicit 0
        // counts as success; for example {"status":0} with no "message" shows txt_success.
        Log.d("MoMo - receiveResult", result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.optInt("status", -1);
            // optString returns an empty string when "message" is absent, so the equals check
            // falls back to the resource text.
            if (status == 0) {
                Toast.makeText(
                        mAct,
                        !jsonObject.optString("message").equals("") ? jsonObject
                                .optString("message") : getString(R.string.txt_success), Toast.LENGTH_SHORT)
                        .show();
            } else {
                // Every non-zero status, including the -1 default, takes the failure branch and
                // prefers the server's own message.
                Toast.makeText(
                        mAct,
                        !jsonObject.optString("message").equals("") ? jsonObject
                                .optString("message") : getString(R.string.txt_fail), Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (JSONException e) {
            // A reply that is not a JSON object, such as an empty string, ends here with the
            // generic failure toast.
            e.printStackTrace();
            Toast.makeText(mAct,
                    getString(R.string.txt_fail),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /** The m on click listener. */
    private HandleOnClickListItem mOnClickListener = new HandleOnClickListItem() {
        @Override
        public void OnClick(int position) {
            // The flag marks that the next activity result belongs to this tap; onActivityResult
            // ignores results while it is false and clears it when done.
            VegaIDFragmentPaymentByWalletOnline.this.isCheckClick = true;
            Log.e("on click", "click");
            // The progress bar is created on the first tap and reused for later taps.
            if (mProgressbarMomo == null) {
                mProgressbarMomo = new MoMoProgressBar();
            }
            mProgressbarMomo.showProgessDialog(mAct,
                    getString(R.string.txt_calling_app_momo));
            mProgressbarMomo.forceDimissProgessDialog(60000);
            // The amount passed here (15000) matches mPackageNumberVnd set in setData; the
            // wallet's answer is handled in onActivityResult, which accepts only request code 1.
            MoMoPayment
                    .requestToken(
                            mAct,
                            "123456",
                            15000,
                            MoMoConfig.transactionFee,
                            "Thanh toán tiền điện thoại",
                            "Lê Minh Tâm");
        }
    };

    /** The is check click. */
    private boolean isCheckClick = false;

    /*
     * (non-Javadoc)
     * @see
     * vn.com.mimenix.clipvn.base.NativeFragmentBase#getLayoutId()
     */
    @Override
    protected int getLayoutId() {
        // Reuses the national-card layout, so initViewObject looks up the listNationalBank list
        // inside it.
        return R.layout.native_fragment_pay_by_national_card;
    }

    /*
     * (non-Javadoc)
     * @see
     * vn.com.mimenix.clipvn.base.NativeFragmentBase#titleActionBar()
     */
    @Override
    protected String titleActionBar() {
        return getString(R.string.payment_by_wallet_online_title);
    }

    /*
     * (non-Javadoc)
     * @see
     * vn.com.mimenix.clipvn.base.NativeFragmentBase#initViewObject()
     */
    @Override
    protected void initViewObject() {
        // setData has to run first because the adapter below is built from mListItems.
        setData();
        mListBankImage = (RecyclerView) mRoot
                .findViewById(R.id.listNationalBank);
        mListBankImage.setLayoutManager(new LinearLayoutManager(
                getActivityBase()));

        NativeRecyclerViewAdapter<PaymentByNationalObject> adapter = new NativeRecyclerViewAdapter<PaymentByNationalObject>(
                getActivityBase(), mListItems);
        // getDimension returns pixels as a float, and the cast drops any fraction.
        adapter.setMarginItemAll((int) mAct.getResources().getDimension(
                R.dimen.margin_standart_small));
        mListBankImage.setAdapter(adapter);
    }

    /**
     * Sets the data.
     */
    public void setData() {
        // A fresh list on each call, so calling setData again replaces the rows instead of
        // appending to them.
        mListItems = new ArrayList<VegaObjectBase>();
        mUsername = NativeVegaID.getInstance().mAccount.mEmail;
        mPackageMoneyName = "Tạm VIP";
        mPackageNumberVxu = 15;
        mPackageNumberVnd = 15000;
        // The fourth field is the account's mTotal_Pay multiplied by 1000 and joined to the space
        // string; for example, 20 becomes 20000 followed by that space.
        PaymentByNationalObject mInfoAccount = new PaymentByNationalObject(
                mPackageMoneyName, mPackageNumberVxu + " vxu",
                mPackageNumberVnd +" VND", NativeVegaID.getInstance().mAccount.mTotal_Pay * 1000 + (getString(R.string.space)));
        // The view type is a string resource id, and the adapter uses it to choose the header
        // layout for row 0.
        mInfoAccount.setViewType(R.string.header_national);
        mListItems.add(mInfoAccount);

        // The payment row carries mOnClickListener, so a tap on it, at row 1 after the header,
        // runs the OnClick above.
        mListItems.add(new PaymentByNationalObject(R.drawable.momo,
                getString(R.string.pay_by_momo), this.mOnClickListener)
                .setViewType(R.string.content_national));

    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.Fragment#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive without a preceding tap are ignored entirely, with no toast.
        if (isCheckClick) {
            Log.e("on result", "onresult");
            if (mProgressbarMomo != null) {
                // The dialog is dismissed before any branch, so every outcome below closes it.
                mProgressbarMomo.dimissProgessDialog();
            }

            // Any other request code, a result code other than RESULT_OK, or null data all end in
            // the same not_receive_info toast.
            if (requestCode == 1) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // Status 0 means a token came back; -1, which is also the value when the
                        // extra is missing, asks the user to update the wallet app; any other
                        // status shows the returned message.
                        if (data.getIntExtra("status", -1) == 0) {
                            // token gui ve cho server merchant xu ly
                            String token = data.getStringExtra("data");

                            // A null or empty token cannot be sent to the server, so only a toast
                            // is shown.
                            if (token != null && !token.equals("")) {

                                // From API 11 on, executeOnExecutor with THREAD_POOL_EXECUTOR runs
                                // the task alongside other AsyncTasks instead of queuing it on the
                                // serial default; older devices use plain execute.
                                if( Build.VERSION.SDK_INT >= 11 )
                                {
                                    new RequestToServerAsyncTask(mAct, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, token);
                                }
                                else 
                                {
                                    new RequestToServerAsyncTask(mAct, this).execute(token);
                                }
                               
                            } else {

                                Toast.makeText(mAct, getString(R.string.not_receive_info),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else if (data.getIntExtra("status", -1) == -1) {

                            Toast.makeText(mAct,
                                    getString(R.string.txt_please_update_app_momo),
                                    Toast.LENGTH_SHORT).show();
                        } else {

                            // When the message extra is missing, not_receive_info is shown
                            // instead.
                            String error = data.getStringExtra("message") != null ? data
                                    .getStringExtra("message") : getString(R.string.not_receive_info);
                            Toast.makeText(mAct, error, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {

                        Toast.makeText(mAct, getString(R.string.not_receive_info),
                                Toast.LENGTH_SHORT).show();
                    }

                } else {

                    Toast.makeText(mAct, getString(R.string.not_receive_info),
                            Toast.LENGTH_SHORT).show();
                }
            } else {

                Toast.makeText(mAct, getString(R.string.not_receive_info),
                        Toast.LENGTH_SHORT).show();
            }
            // Cleared after every branch, so a later unrelated activity result is not treated as a
            // payment answer.
            isCheckClick = false;
        }

    }

}
