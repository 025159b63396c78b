/*
 * Builds the payment-method screen for one product purchase. It reads the product name, price and
 * account from the NativeVegaID singleton, lists a header row and a step row, then asks the server
 * for recharge types and turns each one into a clickable row. A click starts the matching flow: a
 * salt-login request for wallet, visa, ATM or vxu, a MoMo payment, a Google package list, or a
 * card form rebuilt in place. Every row lives in the shared mListItem list, which callers clear
 * and refill before setAdapter puts a new adapter over it. MoMo runs over three callbacks in
 * order: mListenerLoadObject gets the order number and asks for a MoMo token, onActivityResult
 * sends that token to the server, and receiveResultFromServer confirms the transaction.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.adapter.NativeRecyclerViewAdapter;
import vn.com.mimenix.clipvn.api.VegaIDRefreshToken;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.api_billing.VegaIDGetProduct;
import vn.com.mimenix.clipvn.api_billing.VegaIDGetRechargeTypePackage;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.google.billing.VegaIDRechargeGoogleActivity;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.momo.MoMoConfig;
import vn.com.mimenix.clipvn.momo.MoMoPayment;
import vn.com.mimenix.clipvn.momo.RequestToServerAsyncTask;
import vn.com.mimenix.clipvn.object.CoinPackageListener;
import vn.com.mimenix.clipvn.object.HandleOnClick;
import vn.com.mimenix.clipvn.object.OnBackPressNavigationButtonClick;
import vn.com.mimenix.clipvn.object.OnPayGoogleResultListener;
import vn.com.mimenix.clipvn.object.PaywayObject;
import vn.com.mimenix.clipvn.object.RechargeTypeObject;
import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * Implements RequestToServerListener so that the task started in onActivityResult can pass its
 * server reply back to receiveResultFromServer.
 */
public class VegaIDPayPackageFragment extends NativeFragmentBaseCheckNetwork implements RequestToServerAsyncTask.RequestToServerListener {
    private RecyclerView mListMenu;
    /**
     * mBillId and mMomoOrderNo both come from the same response data in mListenerLoadObject.
     * mBillId goes into the token request parameters and mMomoOrderNo into the confirmation call.
     */
    private String mTransactionIdMomo, mBillId;//Các param truyền vào qua Momo
    private String mUsername, mDescriptionMomo, mMomoOrderNo;
    private String mPackagePurchaseName;
    /**
     * The amount is held as a decimal string because the vxu, MoMo and confirmation paths parse it
     * with Integer.parseInt. Any value other than plain integer digits throws
     * NumberFormatException there. initViewObject replaces the "0" default.
     */
    private String mPackageAmount = "0";
    /**
     * Overwritten on each pass of the initData loop, so afterwards it holds only the last type.
     * Click handlers use their own callback parameter, not this field.
     */
    private RechargeTypeObject recharge;
    private NativeRecyclerViewAdapter<PaywayObject> adapter;
    /**
     * One backing list for every row kind. Rows render in insertion order, so the header and step
     * rows have to be added before content rows.
     */
    private ArrayList<VegaObjectBase> mListItem;
    /**
     * coin is reassigned for each Google package. Each package's listener captures its own
     * productID, so reusing the field does not mix packages up.
     */
    private PaywayObject coin, headerItem;
    private OnPayGoogleResultListener mOnPayGoogleResultListener;

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_payway;
    }

    @Override
    protected void initViewObject() {

        // Step 0 starts with both the back button and the up arrow hidden.
        mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mListItem = new ArrayList<>();
        // Stays visible until the recharge-type listener reaches onFinish or onRequestError, since
        // both call hideProgressDialog.
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        mPackagePurchaseName = NativeVegaID.getInstance().mProductObject.getProductName();
        // String concatenation turns the numeric request price into the string form that the rest
        // of the class parses.
        mPackageAmount = "" + NativeVegaID.getInstance().mProductObject.getProductRequestPrice();
        mTransactionIdMomo = "123456";
        mUsername = NativeVegaID.getInstance().mAccount.mName;
        mDescriptionMomo = NativeVegaID.getInstance().mPackageMoney;
        // The reply reaches the listener field, whose success branch calls initData. That appends
        // payment rows after the header and step rows added just below.
        VegaIDGetRechargeTypePackage doRecharge = new VegaIDGetRechargeTypePackage(mAct, null);
        doRecharge.setListener(listener);
        doRecharge.doGetRechargeType();
        addHeaderItem();
        addStepPayment(0);


        ((VegaIDActivityBilling) getActivity()).setOnBackPress(new OnBackPressNavigationButtonClick() {
            @Override
            public void onClick() {
                // Clearing first drops any card-form or Google-package rows, so the list is
                // rebuilt from the header exactly as on first load.
                mListItem.clear();
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                ((VegaIDActivityBilling) getActivity()).setNextFragment(true);
                VegaIDGetRechargeTypePackage doRecharge = new VegaIDGetRechargeTypePackage(mAct, null);
                doRecharge.setListener(listener);
                doRecharge.doGetRechargeType();
                addHeaderItem();
                addStepPayment(0);
            }
        });

    }

    /**
     * The header shows the package name, the amount and the account's mTotal_Pay. It is appended
     * at the end, so each caller clears mListItem first to keep it as the top row.
     */
    private void addHeaderItem() {
        headerItem = new PaywayObject(mPackagePurchaseName, mPackageAmount, "" + NativeVegaID.getInstance().mAccount.mTotal_Pay);
        headerItem.setViewType(R.string.type_header_item_payway);
        mListItem.add(headerItem);
    }

    @Override
    protected String titleActionBar() {
        return null;
    }

    /**
     * Expects a JSON array whose objects each have icon, url, type and name. A missing key or bad
     * JSON jumps to the catch and leaves the rows added so far. setAdapter still runs afterwards,
     * so the partial list is shown.
     */
    private void initData(String data) {
        try {
            JSONArray items = new JSONArray(data);
            // On an empty array, getJSONObject(0) throws JSONException, so no payment rows are
            // added and only the header and step show.
            Log.e("item", items.getJSONObject(0).toString());
            for (int i = 0; i < items.length(); i++) {
                recharge = new RechargeTypeObject();
                JSONObject object = items.getJSONObject(i);
                recharge.mIcon = object.getString("icon");
                recharge.mUrl = object.getString("url");
                recharge.mType = object.getString("type");
                recharge.mName = object.getString("name");


                // Each row gets a handler that picks its flow from the url of the
                // RechargeTypeObject passed to onClickCallback.
                PaywayObject addItem = new PaywayObject(recharge, new HandleOnClick() {
                    @Override
                    public void onClickCallback(RechargeTypeObject recharge) {
                        Log.e("url", recharge.mUrl);
                        // A url that matches no case does nothing: no request, no dialog, no list
                        // change.
                        switch (recharge.mUrl) {
                            case "inapp://?action=wallet_addpackage":
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(true);
                                GaUtil.getInstant(mAct).sendEvent("PAY_NOIDIA", "START", "");
                                // The wallet, visa and ATM calls differ only in the method string
                                // and the trailing number: 11 for wallet, 10 for visa, 12 for atm.
                                VegaIDSaltLogin doWallet = new VegaIDSaltLogin(mAct, null, NativeVegaID.getInstance().mAccount.mName, NativeVegaID.getInstance().mProductId, NativeVegaID.getInstance().mProductType, NativeVegaID.getInstance().mProductName, mPackageAmount, "wallet", 11);
                                doWallet.getSalt();

                                break;
                            case "inapp://?action=visa_addpackage":
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(true);
                                GaUtil.getInstant(mAct).sendEvent("PAY_QUOCTE", "START", "");
                                mAct.showProgressDialog(getString(R.string.loading_please), null);
                                Log.e("số tiền", mPackageAmount);
                                VegaIDSaltLogin doVisa = new VegaIDSaltLogin(mAct, null, NativeVegaID.getInstance().mAccount.mName, NativeVegaID.getInstance().mProductId, NativeVegaID.getInstance().mProductType, NativeVegaID.getInstance().mProductName, mPackageAmount, "visa", 10);
                                doVisa.getSalt();

                                break;
                            case "inapp://?action=atm_addpackage":
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(true);
                                GaUtil.getInstant(mAct).sendEvent("PAY_NOIDIA", "START", "");
                                mAct.showProgressDialog(getString(R.string.loading_please), null);
                                Log.e("số tiền", mPackageAmount);
                                VegaIDSaltLogin doATM = new VegaIDSaltLogin(mAct, null, NativeVegaID.getInstance().mAccount.mName, NativeVegaID.getInstance().mProductId, NativeVegaID.getInstance().mProductType, NativeVegaID.getInstance().mProductName, mPackageAmount, "atm", 12);
                                doATM.getSalt();
                                break;
                            case "inapp://?action=momo_addpackage":
                                doPaymentByMomo();
                                break;
                            case "inapp://?action=google_addpackage":
                                // The header and step rows come back only in the success branch of
                                // listenerGoogle, which re-adds them before the package rows.
                                mListItem.clear();
                                addPayByGooglePackage();
                                GaUtil.getInstant(mAct).sendEvent("INAPP_GG", "START", "");
                                break;
                            case "inapp://?action=card_addpackage":
                                GaUtil.getInstant(mAct).sendEvent("PAYMENT_CARD", "START", "");
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(false);
                                mListItem.clear();
                                addHeaderItem();
                                // Step 1 shows the back button. Its handler, registered in
                                // initViewObject, rebuilds the payment-method list.
                                addStepPayment(1);
                                addPayByCard();
                                // Old row views are cleared before setAdapter builds a new adapter
                                // over the refilled list.
                                mListMenu.removeAllViewsInLayout();
                                setAdapter();
                                break;
                            case "inapp://?action=vxu_addpackage":
                                Log.e("mPackageAmount", mPackageAmount + "|" + NativeVegaID.getInstance().mAccount.mTotal_Pay);
                                // The amount is divided by the recharge rate and compared with the
                                // account balance. For example, amount 20000 and rate 10 give
                                // 2000, which must be at most mTotal_Pay to buy; otherwise a
                                // not-enough-money toast shows.
                                if (Integer.parseInt(mPackageAmount) / NativeVegaID.getInstance().mRateRecharge <= NativeVegaID.getInstance().mAccount.mTotal_Pay) {
                                    ((VegaIDActivityBilling) getActivity()).setNextFragment(true);
                                    mAct.showProgressDialog(getString(R.string.loading_please), null);
                                    // This constructor takes the number 6 first and the account
                                    // name last, unlike the other salt-login calls here.
                                    VegaIDSaltLogin doBuyByVxu = new VegaIDSaltLogin(mAct, null, 6, NativeVegaID.getInstance().mProductId, NativeVegaID.getInstance().mProductType, NativeVegaID.getInstance().mProductName, mPackageAmount, "vxu", NativeVegaID.getInstance().mAccount.mName);
                                    doBuyByVxu.getSalt();
                                } else {
                                    mAct.showToast(getString(R.string.not_enough_money));
                                }


                                break;


                        }


                    }
                });
                // Marks the row as a payment-method entry so the adapter picks that row layout.
                addItem.setViewType(R.string.type_content_payway);
                mListItem.add(addItem);


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setAdapter();
    }

    /**
     * Starts MoMo by asking for an order number through a salt-login request; mListenerLoadObject
     * handles the reply. The amount sent depends on the service type. Any type other than VEGAID
     * or VEGAGAME leaves it unset.
     */
    private void doPaymentByMomo() {
        ((VegaIDActivityBilling) getActivity()).isShown = false;
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        VegaIDSaltLogin doPurchaseMomo = new VegaIDSaltLogin(mAct);
        doPurchaseMomo.setScreen(18);
        doPurchaseMomo.setAccount(NativeVegaID.getInstance().mAccount.mName);
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAID) {
            doPurchaseMomo.setAmount(mPackageAmount);
        } else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
            // For VEGAGAME the amount is scaled, multiplying before dividing. For example, amount
            // 100 with mRateRecharge 100 and rateClientServer 10 gives 1000.
            doPurchaseMomo.setAmount("" + Integer.parseInt(mPackageAmount) * NativeVegaID.getInstance().mRateRecharge / NativeVegaID.getInstance().rateClientServer);
        }
        doPurchaseMomo.setQuantity("1");
        doPurchaseMomo.setProduct(NativeVegaID.getInstance().mProductId, NativeVegaID.getInstance().mProductType, NativeVegaID.getInstance().mProductName);
        doPurchaseMomo.setListener(mListenerLoadObject);
        doPurchaseMomo.getSalt();
    }

    /**
     * Handles the MoMo order reply. Errors -102 and -103 close the activity. Any other failure
     * shows the message key of the JSON; if that key is missing, the JSONException is caught and
     * nothing is shown.
     */
    private LoadObjectListenerV1 mListenerLoadObject = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(final String message) {
            mAct.hideProgressDialog();
            mAct.showToast(message);
        }

        @Override
        public void onFinish(boolean success, VegaObject object, VegaJsonV1 jsonv1) {
            mAct.hideProgressDialog();
            if (success) {
                mBillId = jsonv1.data;
                mMomoOrderNo = jsonv1.data;
                // The token request always multiplies the amount by mRateRecharge, whatever the
                // service type. onActivityResult reads the reply under request code 1.
                MoMoPayment.requestToken(mAct, mTransactionIdMomo, Integer.parseInt(mPackageAmount) * NativeVegaID.getInstance().mRateRecharge, MoMoConfig.transactionFee, mDescriptionMomo, NativeVegaID.getInstance().mAccount.mFullName);
            } else {
                if (jsonv1.error == -102) {
                    mAct.showToast(mAct.getString(R.string.accesstoken_error));
                    mAct.finish();

                } else if (jsonv1.error == -103) {
                    mAct.showToast(mAct.getString(R.string.phienlamviechethan));
                    mAct.finish();
                } else {
                    try {
                        mAct.showToast(new JSONObject(jsonv1.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Looks up the RecyclerView in mRoot each time, so it needs the layout to be inflated already.
     * It then binds a new adapter to the same mListItem, so callers change the list first and call
     * this last.
     */
    private void setAdapter() {
        mListMenu = (RecyclerView) mRoot.findViewById(R.id.listMenu);
        mListMenu.setLayoutManager(new LinearLayoutManager(getActivityBase()));
        adapter = new NativeRecyclerViewAdapter<>(getActivityBase(), mListItem);
        mListMenu.setAdapter(adapter);
    }

    /**
     * Appends a step row whose status is the given type. Type 0 hides the back button, while 1 and
     * 2 show it; all three keep the up arrow off. Any other value adds the row and leaves the
     * buttons as they are.
     */
    private void addStepPayment(int type) {
        PaywayObject step = new PaywayObject();
        step.setStepStatus(type);
        step.setViewType(R.string.type_step_pay);
        mListItem.add(step);
        switch (type) {
            case 0:
                mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
                mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                break;
            case 1:
                mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
                mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                break;
            case 2:
                mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
                mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                break;
        }


    }

    /**
     * Adds one row with no data; its view type alone makes the adapter render the card-payment
     * form.
     */
    private void addPayByCard() {
        PaywayObject addItem = new PaywayObject();
        addItem.setViewType(R.string.type_pay_by_card);
        mListItem.add(addItem);

    }

    /**
     * Like addPayByCard, but tagged with the recharge_by_card view type.
     */
    private void addRechargeByCard() {
        PaywayObject addItem = new PaywayObject();
        addItem.setViewType(R.string.recharge_by_card);
        mListItem.add(addItem);

    }

    /**
     * Asks for the Google product list. listenerGoogle is bound to the Google url, which it
     * forwards into each package's salt-login request.
     */
    private void addPayByGooglePackage() {
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        ((VegaIDActivityBilling) getActivity()).setNextFragment(false);
        GaUtil.getInstant(mAct).sendEvent("INAPP_GG", "START", "");
        VegaIDGetProduct doGetProductApp = new VegaIDGetProduct(mAct);
        doGetProductApp.setListener(listenerGoogle("inapp://?action=google_addpackage"));
        doGetProductApp.doGetProduct();
    }

    /**
     * Builds the listener for the Google product list. On success it appends the header, step 1
     * and one row per product, then rebuilds the adapter. An empty array leaves just the header
     * and step.
     */
    private LoadObjectListenerV1 listenerGoogle(final String url) {
        LoadObjectListenerV1 googleListener = new LoadObjectListenerV1() {
            @Override
            public void onRequestError(String message) {
                Log.e("error", message);
                mAct.hideProgressDialog();
                mAct.showToastError(-404, message);
            }

            @Override
            public void onFinish(boolean success, VegaObject obj, VegaJsonV1 jsonv1) {
                mAct.hideProgressDialog();
                Log.e("get product", jsonv1.toString());
                if (success) {
                    addHeaderItem();
                    addStepPayment(1);
                    JSONArray jsData;
                    try {
                        jsData = new JSONArray(jsonv1.data);
                        if (jsData.length() != 0) {
                            for (int i = 0; i < jsData.length(); i++) {

                                JSONObject jsObject = jsData.getJSONObject(i);

                                coin = new PaywayObject();
                                coin.mIDGoogle = jsObject.getString("id");
                                coin.mProductIDGoogle = jsObject.getString("product_id");
                                coin.mProductNameGoogle = jsObject.getString("product_name");
                                coin.mPriceUSAGoogle = jsObject.getString("price_usa");
                                // price_vnd is read with getInt, so a non-numeric value throws,
                                // which ends the loop and skips the adapter rebuild.
                                coin.mPriceVNDGoogle = "" + jsObject.getInt("price_vnd");
                                coin.mPriceVegaGoogle = jsObject.getString("price_vega");
                                coin.mListenerGoogle = new CoinPackageListener() {

                                    @Override
                                    public void onCoinPackageListener(String productID) {
                                        Log.e("productID", productID + "|");
                                        mAct.showProgressDialog(mAct.getString(R.string.loading_please), null);
                                        // The chosen package sends salt-login request 17 with the
                                        // url, product id, quantity "1" and amount. The reply goes
                                        // to a listener made for this productID.
                                        VegaIDSaltLogin doGetSalt = new VegaIDSaltLogin(mAct, 17, null, url, productID, "1", "" + mPackageAmount, NativeVegaID.getInstance().mAccount.mName, mRechargePackageListener(productID));
                                        doGetSalt.getSalt();
                                    }
                                };
                                coin.setViewType(R.string.pay_by_google);
                                mListItem.add(coin);

                            }
                        }
                        // Reached only when the whole array parsed. A JSONException skips both
                        // lines, so the view keeps its previous adapter.
                        mListMenu.removeAllViewsInLayout();
                        setAdapter();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Both session errors set the activity's isError flag and show a coded toast.
                    // Unlike mListenerLoadObject, they do not close the activity.
                    if (jsonv1.error == -102) {
                        mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                        mAct.isError = -102;

                    } else if (jsonv1.error == -103) {
                        mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                        mAct.isError = -102;
                    } else {
                        try {
                            mAct.showToastError(jsonv1.error, new JSONObject(jsonv1.toString()).getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        return googleListener;

    }

    /**
     * Makes a listener tied to one Google product. On success it opens
     * VegaIDRechargeGoogleActivity with that product id and the order number from the response.
     */
    private LoadObjectListenerV1 mRechargePackageListener(final String productID) {

        LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

            @Override
            public void onRequestError(String message) {
                Log.e("error", message);
                mAct.showToastError(-404, message);
                mAct.hideProgressDialog();
            }

            @Override
            public void onFinish(boolean success, VegaObject obj, VegaJsonV1 jsonv1) {
                mAct.hideProgressDialog();

                Log.e("recharge mobile init", jsonv1.toString());
                if (success) {
                    Intent intent = new Intent(getActivity(), VegaIDRechargeGoogleActivity.class);
                    // Intent extras are matched by exact key, so the receiving activity has to
                    // read these same strings, spaces included.
                    intent.putExtra("product id recharge package", productID);
                    intent.putExtra("no order", jsonv1.data);
                    getActivity().startActivity(intent);
                } else {
                    if (jsonv1.error == -102) {// -102 accesstoken sai
                        mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                        mAct.isError = -102;
                    } else if (jsonv1.error == -103) {// -103 action _ refresh token thay đổi
                        mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                        mAct.isError = -102;
                    } else {
                        try {
                            mAct.showToastError(jsonv1.error, new JSONObject(jsonv1.toString()).getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }


            }
        };
        return listener;
    }


    /**
     * Handles the recharge-type list request from initViewObject and the back-press handler;
     * success fills the rows through initData.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String message) {
            Log.e("error", message);
            mAct.hideProgressDialog();
            mAct.showToastError(-404, message);
        }

        @Override
        public void onFinish(boolean success, VegaObject obj, VegaJsonV1 jsonv1) {
            mAct.hideProgressDialog();
            Log.e("Lấy List PTTT", jsonv1.toString());
            if (success) {
                initData(jsonv1.data);
            } else {
                if (jsonv1.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;

                } else if (jsonv1.error == -103) {
                    // -103 action _ refresh token thay đổi
                    VegaIDRefreshToken doRefresh = new VegaIDRefreshToken(mAct, null, "1000000", "recharge type");
                    doRefresh.doRefreshToken();
                } else {
                    try {
                        mAct.showToastError(jsonv1.error, new JSONObject(jsonv1.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


        }
    };
    /**
     * Also calls initData on success. It differs from listener on errors: -102 closes the
     * activity, other failures show jsonv1.message directly, and a request error only hides the
     * dialog.
     */
    private LoadObjectListenerV1 mOnRechargeTypeVxu = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String message) {
            mAct.hideProgressDialog();
        }

        @Override
        public void onFinish(boolean success, VegaObject obj, VegaJsonV1 jsonv1) {
            mAct.hideProgressDialog();
            Log.e("recharge type vxu", jsonv1.toString());
            if (success) {
                initData(jsonv1.data);
            } else {
                if (jsonv1.error == -102) {
                    mAct.showToast(mAct.getString(R.string.accesstoken_error));
                    mAct.finish();
                } else if (jsonv1.error == -103) {
                    // -103 action _ refresh token thay đổi
                    VegaIDRefreshToken doRefresh = new VegaIDRefreshToken(mAct, null, "1000000", "recharge type");
                    doRefresh.doRefreshToken();
                } else {
                    mAct.showToast(jsonv1.message);
                }
            }

        }
    };

    @Override
    public void receiveResultFromServer(String result) {
        Log.d("MoMo - receiveResult", result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optInt defaults to -1, so a missing status counts as failure. getString on transid
            // throws if that key is missing, which leads to the catch and a failure toast.
            int status = jsonObject.optInt("status", -1);
            String transId = jsonObject.getString("transid");

            if (status == 0) {
                VegaIDSaltLogin doConfirm = new VegaIDSaltLogin(mAct);
                doConfirm.setAccount(NativeVegaID.getInstance().mAccount.mName);
                doConfirm.setOrderNo(mMomoOrderNo);
                doConfirm.setTransId(transId);
                doConfirm.setAmount(mPackageAmount);
                doConfirm.setScreen(19);
                doConfirm.setStatus("" + status);
                doConfirm.getSalt();
                // optString gives "" for a missing message, so the generic success text is shown
                // instead.
                Toast.makeText(mAct, (!jsonObject.optString("message").equals("")) ? jsonObject.optString("message") : getString(R.string.txt_success), Toast.LENGTH_SHORT).show();
            } else {
                mAct.hideProgressDialog();
                Toast.makeText(mAct, (!jsonObject.optString("message").equals("")) ? jsonObject.optString("message") : getString(R.string.txt_fail), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mAct.hideProgressDialog();
            Toast.makeText(mAct, getString(R.string.txt_fail), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("on result", "onresult");
        if (requestCode == 1 && resultCode == mAct.RESULT_OK) {
            if (data != null) {
                if (data.getIntExtra("status", -1) == 0) {
                    //TOKEN IS AVAILABLE
                    String token = data.getStringExtra("data");
                    if (token != null && !token.equals("")) {
                        mAct.showProgressDialog(getString(R.string.loading_please), null);
                        // Array order is the order in which the task receives its parameters:
                        // token, transaction id, bill id, username, amount.
                        String[] param = {token, mTransactionIdMomo, mBillId, mUsername, mPackageAmount};
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new RequestToServerAsyncTask(mAct, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
                        } else {
                            // Before Honeycomb, the task gets only the token and none of the other
                            // parameters.
                            new RequestToServerAsyncTask(mAct, this).execute(token);
                        }
                    } else {
                        Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
                    }
                } else if (data.getIntExtra("status", -1) == -1){
                    Toast.makeText(mAct, getString(R.string.txt_please_update_app_momo), Toast.LENGTH_SHORT).show();
                }else {
                    // Any other status shows the reply's message extra, or the no-info text when
                    // it is absent.
                    String message = data.getStringExtra("message") != null ? data.getStringExtra("message") : getString(R.string.not_receive_info);
                    Toast.makeText(mAct, message, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        // Hides any dialog left by a pending request so it does not stay after the fragment stops
        // being active; onDestroy does the same.
        mAct.hideProgressDialog();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mAct.hideProgressDialog();
        super.onDestroy();
    }
}
