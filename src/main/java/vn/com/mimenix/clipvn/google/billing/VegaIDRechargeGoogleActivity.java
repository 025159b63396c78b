/*
 * Runs one in-app purchase from start to finish. onCreate reads the product and the order from the
 * intent and connects a BillingClient; if setup succeeds it opens the purchase flow, and otherwise
 * the setup code goes through onPurchasesUpdated as a failure. A completed purchase's original
 * JSON and signature are sent with the account name, order and product through VegaIDSaltLogin,
 * whose answer reaches confirmListener. report shows the message, passes status 0 or -1 to the
 * payment listener along with the account's total pay, and finishes. Token errors instead keep the
 * activity open behind an alert.
 */
package vn.com.mimenix.clipvn.google.billing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * Started with the extras "product id recharge package" and "no order": buys the product on Google Play and has
 * the billing server confirm the purchase for that order (salt 30); tells the payment listener the outcome and
 * closes.
 */
public class VegaIDRechargeGoogleActivity extends NativeActivityBase implements PurchasesUpdatedListener {
    private BillingClient mBillingClient;
    /**
     * Both are read once from the intent extras and are null if those extras are absent.
     */
    private String mProductId, mOrderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProductId = getIntent().getStringExtra("product id recharge package");
        mOrderNo = getIntent().getStringExtra("no order");
        // This activity is the purchases listener, so the result of the flow arrives in
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(this).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // The purchase flow is launched only after setup reports OK, since the client
                    // is not usable before its connection is ready.
                    mBillingClient.launchBillingFlow(VegaIDRechargeGoogleActivity.this, BillingFlowParams.newBuilder()
                            .setSku(mProductId).setType(BillingClient.SkuType.INAPP).build());
                } else {
                    // Null purchases make any setup failure end in the same fail report as a
                    // cancelled or failed purchase.
                    onPurchasesUpdated(responseCode, null);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Cancellation, an error code and an empty list all report -1 with the generic fail text,
        // then close.
        if (responseCode != BillingClient.BillingResponse.OK || purchases == null || purchases.isEmpty()) {
            report(-1, getString(R.string.txt_fail));
            return;
        }
        // The progress dialog stays up until confirmListener answers.
        showProgressDialog(getString(R.string.loading_please), null);
        VegaIDSaltLogin doConfirm = new VegaIDSaltLogin(this);
        doConfirm.setAccount(NativeVegaID.getInstance().mAccount.mName);
        doConfirm.setOrderNo(mOrderNo);
        doConfirm.setItemId(mProductId);
        // Only the first purchase is confirmed; the flow was launched for a single product.
        doConfirm.setPurchaseData(purchases.get(0).getOriginalJson());
        doConfirm.setSignature(purchases.get(0).getSignature());
        doConfirm.setListener(confirmListener);
        doConfirm.setScreen(30);
        // Every field is set before getSalt starts the request; the answer arrives in
        // confirmListener.
        doConfirm.getSalt();
    }

    private LoadObjectListenerV1 confirmListener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String message) {
            hideProgressDialog();
            // -404 is neither -102 nor -103, so a request failure shows a toast and the activity
            // stays open.
            showToastError(-404, message);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response) {
            hideProgressDialog();
            try {
                // Success and a server error of -1 both end the purchase, reporting the server's
                // message with status 0 or -1; for example, error -1 reports -1 and finishes.
                if (isSuccess || response.error == -1) {
                    report(isSuccess ? 0 : -1, new JSONObject(response.toString()).getString("message"));
                } else if (response.error == -102) {
                    // Token errors show an alert and leave the activity open; isError keeps the
                    // code for the close button.
                    showToastError(-102, getString(R.string.accesstoken_error));
                    isError = -102;
                } else if (response.error == -103) {
                    showToastError(-103, getString(R.string.phienlamviechethan));
                    isError = -102;
                } else {
                    // Any other error shows the server's message as a toast, without telling the
                    // listener or finishing.
                    showToastError(response.error, new JSONObject(response.toString()).getString("message"));
                }
            } catch (JSONException e) {
                // A response without a message field is only logged; the progress dialog is
                // already hidden.
                e.printStackTrace();
            }
        }
    };

    private void report(int status, String message) {
        // The toast is shown from this activity just before finish.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // The listener is optional; the activity closes whether or not one is set.
        if (NativeVegaID.getInstance().mPaymentListener != null) {
            NativeVegaID.getInstance().mPaymentListener.onPayment(status, message, SDKHelper.VegaIDPaymentWay.GOOGLE, NativeVegaID.getInstance().mAccount.mTotal_Pay);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Ends the billing connection together with the activity, whatever the purchase outcome.
        mBillingClient.endConnection();
        super.onDestroy();
    }

    @Override
    protected Intent getIntentStartSplash() {
        // Null: after a process restore this activity only finishes, without a splash restart.
        return null;
    }

    /**
     * This activity has no root screens, so there is nothing to track.
     */
    @Override
    protected void onMainScreenChangeListener(Fragment currentFragment) {
    }
}
