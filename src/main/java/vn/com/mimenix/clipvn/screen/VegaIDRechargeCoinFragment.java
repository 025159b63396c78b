/*
 * Runs the coin top-up screen: a header row with the package name, amount and account balance, a
 * payment-step row, and a list of payment methods fetched from the server, all held in one list,
 * mListItem, that backs a RecyclerView. initViewObject reads the chosen package from the
 * NativeVegaID singleton and requests the method list. listener passes the returned JSON to
 * initData, whose row click handler branches on each method's url. The card and Google paths
 * rebuild mListItem and call setAdapter again, while the ATM, Visa and Vxu paths start a
 * VegaIDSaltLogin request. The MoMo path needs a fixed order: salt request, mListenerLoadObject
 * stores the order number and asks MoMo for a token, onActivityResult sends that token to the
 * server, and receiveResultFromServer confirms the order.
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
import vn.com.mimenix.clipvn.api_billing.VegaIDRechargeType;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.google.billing.VegaIDRechargeGoogleActivity;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.momo.MoMoConfig;
import vn.com.mimenix.clipvn.momo.MoMoPayment;
import vn.com.mimenix.clipvn.momo.MoMoProgressBar;
import vn.com.mimenix.clipvn.momo.RequestToServerAsyncTask;
import vn.com.mimenix.clipvn.object.CoinPackageListener;
import vn.com.mimenix.clipvn.object.HandleOnClick;
import vn.com.mimenix.clipvn.object.OnBackPressNavigationButtonClick;
import vn.com.mimenix.clipvn.object.PaywayObject;
import vn.com.mimenix.clipvn.object.RechargeTypeObject;
import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.projectbase.model.VegaObject;

public class VegaIDRechargeCoinFragment extends NativeFragmentBaseCheckNetwork implements RequestToServerAsyncTask.RequestToServerListener {
    /**
     * Header row, rebuilt and re-appended each time addHeaderItem runs, so every list rebuild gets
     * a fresh header.
     */
    private PaywayObject headerItem;
    private NativeRecyclerViewAdapter<PaywayObject> adapter;
    private String mPackagePurchaseName;
    /**
     * Starts as "0" so that Integer.parseInt on it yields 0 rather than throwing if it is read
     * before initViewObject sets it.
     */
    private String mPackageAmount = "0";
    /**
     * mMomoOrderNo is filled from the server in mListenerLoadObject and sent back in the
     * confirmation built by receiveResultFromServer, so the MoMo salt step must succeed before
     * that confirmation.
     */
    private String mTransactionIdMomo, mDescriptionMomo, mMomoOrderNo, mUsername;
    /**
     * Reassigned for every JSON item in initData; the row click callback uses its own parameter,
     * so each row acts on its own entry rather than on this field.
     */
    private RechargeTypeObject recharge;
    /**
     * Reassigned for every Google product; each row keeps the object created for it in that loop
     * pass.
     */
    private PaywayObject coin;
    /**
     * Set from the same response data as mMomoOrderNo and sent as the third token request
     * parameter in onActivityResult.
     */
    private String mBillId;
    private MoMoProgressBar mProgressbarMomo;
    /**
     * The single list that every row builder appends to; the screen is redrawn by changing this
     * list and then calling setAdapter.
     */
    private ArrayList<VegaObjectBase> mListItem;
    private RecyclerView mListMenu;
    /**
     * Handles the response to the MoMo salt request started by doPaymentByMomo.
     */
    private LoadObjectListenerV1 mListenerLoadObject = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String code) {
            mAct.hideProgressDialog();
            mAct.showToast(code);
        }

        @Override
        public void onFinish(boolean status, VegaObject responseObject, VegaJsonV1 response) {
            mAct.hideProgressDialog();
            if (status) {
                // The bill id and the MoMo order number both take the same response data string.
                mBillId = response.data;
                mMomoOrderNo = response.data;
                ((VegaIDActivityBilling) getActivity()).isShown = false;
                // MoMo is asked for the full money value: a stored amount of "500" with a rate of
                // 100 requests 50000, which recovers the package amount whenever the division in
                // initViewObject was exact.
                MoMoPayment.requestToken(mAct, mTransactionIdMomo, Integer.parseInt(mPackageAmount) * NativeVegaID.getInstance().mRateRecharge, MoMoConfig.transactionFee, mDescriptionMomo, NativeVegaID.getInstance().mAccount.mFullName);

            } else if (response.error == -102) {
                mAct.showToast(mAct.getString(R.string.accesstoken_error));
                mAct.finish();
            } else if (response.error == -103) {
                mAct.showToast(mAct.getString(R.string.phienlamviechethan));
                mAct.finish();
            } else {
                // The message is read from the response's string form; if that isn't JSON or has
                // no "message" key, only a stack trace is printed and the user sees no toast.
                try {
                    mAct.showToast(new JSONObject(response.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_payway;
    }

    @Override
    protected void initViewObject() {
        mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mListItem = new ArrayList<>();
        // The progress dialog stays up until listener hides it when the method list request
        // finishes or fails.
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        mPackagePurchaseName = NativeVegaID.getInstance().mRechaseCoinObject.getRecharseName();
        // Divides the package amount by the recharge rate; later code parses the result with
        // Integer.parseInt, so it must be a whole number. With integer operands, 50000 and a rate
        // of 100 give "500".
        mPackageAmount = NativeVegaID.getInstance().mRechaseCoinObject.getRecharseAmount() / NativeVegaID.getInstance().mRateRecharge + "";
        mTransactionIdMomo = "123456";
        mUsername = NativeVegaID.getInstance().mAccount.mName;
        mDescriptionMomo = NativeVegaID.getInstance().mPackageMoney;

        // Requests the list of payment methods; listener receives the result and hands it to
        // initData.
        VegaIDRechargeType doRechargeType = new VegaIDRechargeType(mAct);
        doRechargeType.setListener(listener);
        doRechargeType.doGetRechargeType();
        // The header row and a step row with status 0 are added to mListItem; initData appends the
        // method rows to this same list.
        addHeaderItem();
        addStepPayment(0);
        ((VegaIDActivityBilling) getActivity()).setOnBackPress(new OnBackPressNavigationButtonClick() {
            @Override
            public void onClick() {
                mListItem.clear();
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                ((VegaIDActivityBilling) getActivity()).setNextFragment(true);
                VegaIDRechargeType doRechargeType = new VegaIDRechargeType(mAct);
                doRechargeType.setListener(listener);
                doRechargeType.doGetRechargeType();
                addHeaderItem();
                addStepPayment(0);

            }
        });
    }

    private void addHeaderItem() {
        // Header values are the package name, the divided package amount and the account's total
        // balance as text.
        headerItem = new PaywayObject(mPackagePurchaseName, mPackageAmount, NativeVegaID.getInstance().mAccount.mTotal_Pay + "");
        headerItem.setViewType(R.string.type_header_item_payway);
        mListItem.add(headerItem);
    }

    @Override
    protected String titleActionBar() {
        return null;
    }

    private void initData(String data) {
        try {
            final JSONArray items = new JSONArray(data);
            // On an empty array this getJSONObject(0) throws JSONException, so no method rows are
            // added, but setAdapter below still runs and shows the header and step rows.
            Log.e("item", items.getJSONObject(0).toString());
            for (int i = 0; i < items.length(); i++) {
                recharge = new RechargeTypeObject();
                JSONObject object = items.getJSONObject(i);
                // getString throws when a key is missing, which ends the loop; rows added before
                // that item stay in the list.
                recharge.mIcon = object.getString("icon");
                recharge.mUrl = object.getString("url");
                recharge.mType = object.getString("type");
                recharge.mName = object.getString("name");

                PaywayObject addItem = new PaywayObject(recharge, new HandleOnClick() {
                    @Override
                    public void onClickCallback(RechargeTypeObject recharge) {

                        Log.e("url", recharge.mUrl);
                        // Dispatch uses exact url strings; a url matching no case adds the row,
                        // but clicking it does nothing.
                        switch (recharge.mUrl) {
                            case "inapp://?action=card_addcoin":
                                GaUtil.getInstant(mAct).sendEvent("PAYMENT_CARD", "START", "");
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(false);
                                // Card path rebuilds the list as header, step 1 and the card entry
                                // row, then reattaches the adapter.
                                mListItem.clear();
                                addHeaderItem();
                                addStepPayment(1);
                                addPayByCard();
                                mListMenu.removeAllViewsInLayout();
                                setAdapter();
                                break;
                            case "inapp://?action=momo_addcoin":
                                doPaymentByMomo();
                                break;
                            case "inapp://?action=atm_addcoin":
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(true);
                                GaUtil.getInstant(mAct).sendEvent("PAY_NOIDIA", "START", "");
                                mAct.showProgressDialog(getString(R.string.loading_please), null);
                                // ATM passes the amount through setVxu with screen 15, Visa uses
                                // setAmount with screen 14, and Vxu uses the five-argument
                                // constructor with screen 7; each shows a dialog before the salt
                                // request.
                                VegaIDSaltLogin doATMGame = new VegaIDSaltLogin(mAct);
                                doATMGame.setVxu(mPackageAmount);
                                doATMGame.setScreen(15);
                                doATMGame.setAccount(NativeVegaID.getInstance().mAccount.mName);
                                doATMGame.getSalt();
                                break;
                            case "inapp://?action=visa_addcoin":
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(true);
                                GaUtil.getInstant(mAct).sendEvent("PAY_QUOCTE", "START", "");
                                mAct.showProgressDialog(getString(R.string.loading_please), null);
                                VegaIDSaltLogin doVisaGame = new VegaIDSaltLogin(mAct);
                                doVisaGame.setScreen(14);
                                doVisaGame.setAccount(NativeVegaID.getInstance().mAccount.mName);
                                doVisaGame.setAmount(mPackageAmount);
                                doVisaGame.getSalt();
                                break;
                            case "inapp://?action=vxu_addcoin":
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(true);
                                GaUtil.getInstant(mAct).sendEvent("PAY_VXU", "START", "");
                                mAct.showProgressDialog(getString(R.string.loading_please), null);
                                VegaIDSaltLogin doVxuAddCoin = new VegaIDSaltLogin(mAct, null, 7, mPackageAmount, NativeVegaID.getInstance().mAccount.mName);
                                doVxuAddCoin.getSalt();
                                break;
                            case "inapp://?action=google_addcoin":
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(false);
                                GaUtil.getInstant(mAct).sendEvent("INAPP_GG", "START", "");
                                // The list is left empty here; addPayByGooglePackage's listener
                                // adds the header, step and product rows only when the product
                                // request succeeds.
                                mListItem.clear();
                                addPayByGooglePackage();
                                break;

                        }
                    }
                });
                // The Vxu option is only offered when the account balance exceeds the required amount
                if (recharge.mUrl.equals("inapp://?action=vxu_addcoin")) {
                    // The comparison is strict: a balance of 100 with a required amount of 100
                    // hides the Vxu row, and 101 shows it.
                    if (NativeVegaID.getInstance().mAccount.mTotal_Pay > NativeVegaID.getInstance().mAmount) {
                        addItem.setViewType(R.string.type_content_payway);
                        mListItem.add(addItem);
                    }
                } else {
                    addItem.setViewType(R.string.type_content_payway);
                    mListItem.add(addItem);
                }


            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Runs even after a JSONException, so the rows added before the failure are still shown.
        setAdapter();
    }

    /**
     * First MoMo step: asks for a salt with screen 27, and mListenerLoadObject handles the reply
     * and starts the MoMo token request.
     */
    private void doPaymentByMomo() {
        ((VegaIDActivityBilling) getActivity()).isShown = false;
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        VegaIDSaltLogin doPurchaseMomo = new VegaIDSaltLogin(mAct);
        doPurchaseMomo.setScreen(27);
        doPurchaseMomo.setAccount(NativeVegaID.getInstance().mAccount.mName);
        // Sends the server amount: "500" times a recharge rate of 100, divided by a client-server
        // rate of 10, gives "5000", using integer division.
        doPurchaseMomo.setAmount((Integer.parseInt(mPackageAmount) * NativeVegaID.getInstance().mRateRecharge / NativeVegaID.getInstance().rateClientServer) + "");
        doPurchaseMomo.setListener(mListenerLoadObject);
        doPurchaseMomo.getSalt();
    }

    private void setAdapter() {
        // Looks up the RecyclerView each time and wraps the current mListItem in a new adapter,
        // which is how every rebuild of the list becomes visible.
        mListMenu = (RecyclerView) mRoot.findViewById(R.id.listMenu);
        mListMenu.setLayoutManager(new LinearLayoutManager(getActivityBase()));
        adapter = new NativeRecyclerViewAdapter<>(getActivityBase(), mListItem);
        mListMenu.setAdapter(adapter);

    }

    /**
     * Appends a step row with the given status and sets the back button: 0 hides it, 1 and 2 show
     * it, and the home-as-up arrow stays disabled in all three. Other values add the row without
     * changing the buttons.
     */
    private void addStepPayment(int stepStatus) {
        PaywayObject step = new PaywayObject();
        step.setStepStatus(stepStatus);
        step.setViewType(R.string.type_step_pay);
        mListItem.add(step);
        switch (stepStatus) {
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

    private void addPayByCard() {
        PaywayObject addItem = new PaywayObject();
        addItem.setViewType(R.string.type_pay_by_card);
        mListItem.add(addItem);
    }
    private void addRechargeByCard() {
        PaywayObject addItem = new PaywayObject();
        addItem.setViewType(R.string.recharge_by_card);
        mListItem.add(addItem);
    }

    private void addPayByGooglePackage() {
        // The dialog is hidden by listenerGoogle when the product request finishes or fails.
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        ((VegaIDActivityBilling) getActivity()).setNextFragment(false);
        GaUtil.getInstant(mAct).sendEvent("INAPP_GG", "START", "");
        VegaIDGetProduct doGetProductApp = new VegaIDGetProduct(mAct);
        // The same "1000000" literal is passed to VegaIDRefreshToken in this file's -103 branches.
        doGetProductApp.setMerchantId("1000000");
        doGetProductApp.setListener(listenerGoogle("inapp://?action=google_addpackage"));
        doGetProductApp.doGetProduct();
    }

    /**
     * Handles the payment-method list request from initViewObject and from the back-press handler.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String code) {
            Log.e("error", code);
            mAct.hideProgressDialog();
            mAct.showToastError(-404, code);
        }

        @Override
        public void onFinish(boolean status, VegaObject responseObject, VegaJsonV1 response) {
            mAct.hideProgressDialog();
            Log.e("L\u1ea5y List PTTT", response.toString());
            if (status) {
                // response.data holds the JSON array text that initData parses.
                initData(response.data);

            } else if (response.error == -102) {
                mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                mAct.isError = -102;
            } else if (response.error == -103) {
                // For -103 a token refresh is started with a null listener, so this fragment does
                // not rebuild its list from the refresh.
                VegaIDRefreshToken doRefresh = new VegaIDRefreshToken(mAct, null, "1000000", "recharge type");
                doRefresh.doRefreshToken();
            } else {
                mAct.showToastError(response.error, response.message);
            }
        }
    };

    /**
     * Builds a fresh listener for the Google product request; each call creates a new instance,
     * which the -103 branch uses to handle the refresh result with the same logic.
     */
    private LoadObjectListenerV1 listenerGoogle(final String url) {
        LoadObjectListenerV1 listenerGoogle = new LoadObjectListenerV1() {
            @Override
            public void onRequestError(String code) {
                Log.e("error", code);
                mAct.hideProgressDialog();
                mAct.showToastError(-404, code);
            }

            @Override
            public void onFinish(boolean status, VegaObject responseObject, VegaJsonV1 response) {
                mAct.hideProgressDialog();
                Log.e("get product", response.toString());
                if (status) {
                    // The list was cleared in the click handler, so the header and step 1 rows are
                    // re-added first, above the products.
                    addHeaderItem();
                    addStepPayment(1);
                    try {
                        JSONArray jsData = new JSONArray(response.data);
                        // An empty product array leaves only the header and step rows, which
                        // setAdapter then shows.
                        if (jsData.length() != 0) {
                            for (int i = 0; i < jsData.length(); i++) {
                                JSONObject jsObject = jsData.getJSONObject(i);
                                coin = new PaywayObject();
                                coin.mIDGoogle = jsObject.getString("id");
                                coin.mProductIDGoogle = jsObject.getString("product_id");
                                coin.mProductNameGoogle = jsObject.getString("product_name");
                                coin.mPriceUSAGoogle = jsObject.getString("price_usa");
                                // price_vnd is read as a number and turned into text; a
                                // non-numeric value throws, skipping setAdapter, so rows added so
                                // far are not redrawn.
                                coin.mPriceVNDGoogle = jsObject.getInt("price_vnd") + "";
                                coin.mPriceVegaGoogle = jsObject.getString("price_vega");
                                // Each product row gets its own listener; a click requests a salt
                                // with screen 16 for that product id, and mRechargePackageListener
                                // handles the reply.
                                coin.mListenerGoogle = new CoinPackageListener() {
                                    @Override
                                    public void onCoinPackageListener(String productID) {
                                        Log.e("productID", productID + "|");
                                        mAct.showProgressDialog(mAct.getString(R.string.loading_please), null);
                                        VegaIDSaltLogin doGetSalt = new VegaIDSaltLogin(mAct);
                                        doGetSalt.setItemId(productID);
                                        doGetSalt.setAccount(NativeVegaID.getInstance().mAccount.mName);
                                        doGetSalt.setScreen(16);
                                        doGetSalt.setListener(mRechargePackageListener(productID));
                                        doGetSalt.getSalt();
                                    }
                                };
                                coin.setViewType(R.string.pay_by_google);
                                mListItem.add(coin);
                            }
                        }

                        // Clears the old row views before a new adapter is attached over the
                        // rebuilt list.
                        mListMenu.removeAllViewsInLayout();
                        setAdapter();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                } else if (response.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (response.error == -103) {
                    // After the token refresh, whatever the refresh reports back goes to a new
                    // listener of this same kind, so success rebuilds the product rows.
                    VegaIDRefreshToken doRefresh = new VegaIDRefreshToken(mAct, null, "1000000", "product");
                    doRefresh.setListener(listenerGoogle("inapp://?action=google_addpackage"));
                    doRefresh.doRefreshToken();
                } else {
                    try {
                        mAct.showToastError(response.error, new JSONObject(response.toString()).getString("message"));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        };
        return listenerGoogle;
    }

    /**
     * Handles the salt reply for one Google product; productID is captured so it can be passed on
     * to the purchase activity.
     */
    private LoadObjectListenerV1 mRechargePackageListener(final String productID) {
        LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

            @Override
            public void onRequestError(String code) {
                Log.e("error", code);
                mAct.hideProgressDialog();
                mAct.showToastError(-404, code);
            }

            @Override
            public void onFinish(boolean status, VegaObject responseObject, VegaJsonV1 response) {
                mAct.hideProgressDialog();
                Log.e("recharge mobile init", response.toString());
                if (status) {
                    // On success the purchase activity receives the product id and the server's
                    // order number under these exact extra keys, which that activity must read
                    // with the same keys.
                    Intent intent = new Intent(getActivity(), VegaIDRechargeGoogleActivity.class);
                    intent.putExtra("product id recharge package", productID);
                    intent.putExtra("no order", response.data);
                    getActivity().startActivity(intent);
                } else if (response.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (response.error == -103) {
                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                    mAct.isError = -102;
                } else {
                    try {
                        mAct.showToastError(response.error, new JSONObject(response.toString()).getString("message"));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        };
        return listener;
    }


    /**
     * Final MoMo step: the result comes from RequestToServerAsyncTask, started in
     * onActivityResult.
     */
    @Override
    public void receiveResultFromServer(String result) {
        Log.d("MoMo - receiveResult", result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing status defaults to -1, which takes the failure branch.
            int status = jsonObject.optInt("status", -1);

            // A missing transid throws, even when status is 0, and the catch block below hides the
            // dialog and shows the failure toast.
            String transId = jsonObject.getString("transid");
            if (status == 0) {
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                // Confirms the order with screen 19, using mMomoOrderNo from mListenerLoadObject
                // and the transid returned here.
                VegaIDSaltLogin doConfirm = new VegaIDSaltLogin(mAct);
                doConfirm.setAccount(NativeVegaID.getInstance().mAccount.mName);
                doConfirm.setOrderNo(mMomoOrderNo);
                doConfirm.setTransId(transId);
                doConfirm.setAmount(mPackageAmount);
                doConfirm.setScreen(19);
                doConfirm.setStatus(status + "");
                doConfirm.getSalt();
                // Shows the server's message when it is non-empty, otherwise the generic success
                // string.
                Toast.makeText(mAct, !jsonObject.optString("message").equals("") ? jsonObject.optString("message") : getString(R.string.txt_success), Toast.LENGTH_SHORT).show();
            } else {
                mAct.hideProgressDialog();
                Toast.makeText(mAct, !jsonObject.optString("message").equals("") ? jsonObject.optString("message") : getString(R.string.txt_fail), Toast.LENGTH_SHORT).show();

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
        // Each resume resets the back button to hidden and the home-as-up arrow to disabled.
        mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {

        }
    }

    /**
     * Receives the MoMo app's answer to the token request started in mListenerLoadObject; only
     * request code 1 is handled, and any other code gets the not-received toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.e("on result", "onresult");
        if (mProgressbarMomo != null) {
            mProgressbarMomo.dimissProgessDialog();
        }

        if (requestCode == 1) {
            if (resultCode == mAct.RESULT_OK) {
                if (data != null) {
                    // A missing status extra defaults to -1, which goes to the update-the-MoMo-app
                    // message below.
                    if (data.getIntExtra("status", -1) == 0) {
                        String token = data.getStringExtra("data");

                        // A null or empty token counts as no data received and is not sent to the
                        // server.
                        if (token != null && !token.equals("")) {
                            mAct.showProgressDialog(getString(R.string.loading_please), null);

                            // Parameter order is token, transaction id, bill id, username and the
                            // server amount, worked out as in doPaymentByMomo, so "500" with rates
                            // 100 and 10 sends "5000".
                            String[] param = new String[]{token, mTransactionIdMomo, mBillId, mUsername, Integer.parseInt(mPackageAmount) * NativeVegaID.getInstance().mRateRecharge / NativeVegaID.getInstance().rateClientServer + ""};
                            if (Build.VERSION.SDK_INT >= 11) {
                                // From API level 11 the task runs on the shared thread pool, so it
                                // does not wait behind other AsyncTasks.
                                new RequestToServerAsyncTask(mAct, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
                            } else {
                                new RequestToServerAsyncTask(mAct, this).execute(token);
                            }
                        } else {
                            Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        if (data.getIntExtra("status", -1) == -1) {
                            Toast.makeText(mAct, getString(R.string.txt_please_update_app_momo), Toast.LENGTH_SHORT).show();
                        } else {
                            // Any other non-zero status shows the MoMo app's own message when
                            // present, otherwise the not-received string.
                            Toast.makeText(mAct, data.getStringExtra("message") != null ? data.getStringExtra("message") : getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
        }
    }

}
