/*
 * Builds a multi-step recharge screen: it lists payment methods fetched from a server, and when
 * the user picks one it rebuilds the list for that method. All rows live in the shared mListItem
 * list. Each screen change clears it, appends rows in a fixed order (header, step indicator,
 * content) and recreates the adapter through setAdapter. The MoMo path runs in stages: a salt
 * request returns an order number, then MoMoPayment.requestToken is called. The result arrives in
 * onActivityResult under request code 1 and starts RequestToServerAsyncTask, whose reply reaches
 * receiveResultFromServer, which sends a confirmation request. The Google path fetches product
 * packages, then makes one salt request for the chosen package before opening a separate billing
 * activity.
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
import vn.com.mimenix.clipvn.api_billing.ZenIDRechargeType;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.google.billing.VegaIDRechargeGoogleActivity;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.momo.MoMoConfig;
import vn.com.mimenix.clipvn.momo.MoMoPayment;
import vn.com.mimenix.clipvn.momo.MoMoProgressBar;
import vn.com.mimenix.clipvn.momo.RequestToServerAsyncTask;
import vn.com.mimenix.clipvn.object.CoinPackageListener;
import vn.com.mimenix.clipvn.object.HandleOnClick;
import vn.com.mimenix.clipvn.object.OnBackPressNavigationButtonClick;
import vn.com.mimenix.clipvn.object.OnClickListener;
import vn.com.mimenix.clipvn.object.RechargeTypeObject;
import vn.com.mimenix.clipvn.object.RechargeVxuObject;
import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * Implements RequestToServerListener so that RequestToServerAsyncTask, created in onActivityResult
 * with this fragment, can hand its reply to receiveResultFromServer.
 */
public class VegaIDRechaseZenIDFragment extends NativeFragmentBaseCheckNetwork implements RequestToServerAsyncTask.RequestToServerListener {

    private RecyclerView mListMenu;
    /**
     * Backing list for the adapter. Every step change clears and refills it, so rows from an
     * earlier step never survive into the next one.
     */
    private ArrayList<VegaObjectBase> mListItem;
    private NativeRecyclerViewAdapter<RechargeVxuObject> adapter;
    private RechargeVxuObject headerItem, coin, coinGoogle;
    private RechargeTypeObject recharge;

    private MoMoProgressBar mProgressbarMomo;
    /**
     * Kept as text but parsed with Integer.parseInt when requesting the token and when building
     * the server request, so it must always hold whole-number text; the default "0" satisfies
     * that.
     */
    private String mPackageAmount = "0";
    /**
     * mMomoOrderNo and mBillId are both filled from the same salt response in mListenerLoadObject.
     * mMomoOrderNo is later sent in the confirmation, and mBillId goes into the server request
     * parameters.
     */
    private String mMomoOrderNo, mUsername, mDescriptionMomo, mBillId;
    /**
     * Reset before each MoMo payment in addATMScreen. It is passed both to requestToken and as the
     * second server request parameter.
     */
    private String mTransactionIdMomo = "123456";
    private String mPackagePurchaseName;

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_payway;
    }

    @Override
    protected String titleActionBar() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void initViewObject() {
        mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mListItem = new ArrayList<>();
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        mUsername = NativeVegaID.getInstance().mAccount.mName;
        ZenIDRechargeType doRechargeType = new ZenIDRechargeType(mAct);
        doRechargeType.setListener(listener);
        doRechargeType.doGetRechargeType();
        // The header and step-0 rows are added now, while the request is still in flight, so the
        // method rows appended later by initData always follow them.
        addHeaderItem();
        addStepPayment(0);
        ((VegaIDActivityBilling) getActivity()).setOnBackPress(new OnBackPressNavigationButtonClick() {
            @Override
            public void onClick() {
                // Clearing first is required: without it, the step-1 rows would stay in the list
                // ahead of the new header and step rows.
                mListItem.clear();
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                ((VegaIDActivityBilling) getActivity()).setNextFragment(true);
                ZenIDRechargeType doRechargeType = new ZenIDRechargeType(mAct);
                doRechargeType.setListener(listener);
                doRechargeType.doGetRechargeType();
                addHeaderItem();
                addStepPayment(0);
            }
        });
    }

    private void addHeaderItem() {
        // The header takes the current package name and amount plus the account total; prefixing
        // "" turns that total into text.
        headerItem = new RechargeVxuObject(mPackagePurchaseName, mPackageAmount, "" + NativeVegaID.getInstance().mAccount.mTotal_Pay);
        headerItem.setViewType(R.string.type_header_item_payway);
        mListItem.add(headerItem);
    }

    /**
     * Parses the method list. Each element must carry icon, url, type and name, or getString
     * throws. The catch sits outside the loop, so one bad element stops parsing, but setAdapter
     * still runs with the rows added so far.
     */
    private void initData(String data) {
        try {
            JSONArray items = new JSONArray(data);
            // On an empty array, getJSONObject(0) throws before the loop runs, so only the header
            // and step rows are shown.
            Log.e("item", items.getJSONObject(0).toString());
            for (int i = 0; i < items.length(); i++) {
                // The recharge field is overwritten on every iteration. The click callback reads
                // its own parameter, not this field.
                recharge = new RechargeTypeObject();
                JSONObject object = items.getJSONObject(i);
                recharge.mIcon = object.getString("icon");
                recharge.mUrl = object.getString("url");
                recharge.mType = object.getString("type");
                recharge.mName = object.getString("name");
                RechargeVxuObject addItem = new RechargeVxuObject(recharge, new HandleOnClick() {
                    @Override
                    public void onClickCallback(RechargeTypeObject recharge) {
                        Log.e("url", recharge.mUrl);
                        // Matches exact url strings. Any url not listed, including the vxu_addcoin
                        // one kept below, falls to default and the click does nothing.
                        switch (recharge.mUrl) {
                            case "inapp://?action=atm_addcoin":
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(false);
                                GaUtil.getInstant(mAct).sendEvent("PAY_QUOCTE", "START", "");
                                mListItem.clear();
                                addHeaderItem();
                                addStepPayment(1);
                                // ATM, Visa and MoMo all build the same addATMScreen form and
                                // differ only in the flag passed in. The form's click always goes
                                // through doPaymentByMomo.
                                addATMScreen("inapp://?action=atm_addcoin");
                                // Removes the old row views before setAdapter attaches a new
                                // adapter over the refilled list.
                                mListMenu.removeAllViewsInLayout();
                                setAdapter();
                                break;
                            case "inapp://?action=visa_addcoin":
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(false);
                                GaUtil.getInstant(mAct).sendEvent("PAY_QUOCTE", "START", "");
                                mListItem.clear();
                                addHeaderItem();
                                addStepPayment(1);
                                addATMScreen("inapp://?action=visa_addcoin");
                                mListMenu.removeAllViewsInLayout();
                                setAdapter();
                                break;
                            case "inapp://?action=momo_addcoin":
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(false);
                                GaUtil.getInstant(mAct).sendEvent("PAY_QUOCTE", "START", "");
                                mListItem.clear();
                                addHeaderItem();
                                addStepPayment(1);
                                addATMScreen("inapp://?action=momo_addcoin");
                                mListMenu.removeAllViewsInLayout();
                                setAdapter();
                                break;
                            case "inapp://?action=card_addcoin":
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(false);
                                mListItem.clear();
                                addHeaderItem();
                                addStepPayment(1);
                                // Unlike the other methods, the card branch sends no analytics
                                // event.
                                addRechargeByCard();
                                mListMenu.removeAllViewsInLayout();
                                setAdapter();
                                break;
                            case "inapp://?action=google_addcoin":
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(false);
                                GaUtil.getInstant(mAct).sendEvent("INAPP_GG", "START", "");
                                mListItem.clear();
                                // No header or step row is added here. listenerGoogle adds them
                                // only once the product request succeeds.
                                addPayByGooglePackage();
                                break;
                            default:
                                break;
                        }
                    }
                });
                // paying from balance is offered only when the balance exceeds the required amount
                if (recharge.mUrl.equals("inapp://?action=vxu_addcoin")) {
                    // Strict comparison: for example, a total of 100 against a required 100 hides
                    // the balance option.
                    if (NativeVegaID.getInstance().mAccount.mTotal_Pay > NativeVegaID.getInstance().mAmount) {
                        addItem.setViewType(R.string.type_content_payway);
                        mListItem.add(addItem);
                    }
                } else {
                    addItem.setViewType(R.string.type_content_payway);
                    mListItem.add(addItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setAdapter();
    }

    /**
     * Shows the loading dialog and requests product packages for the fixed merchant id. The
     * response is handled by a listener from listenerGoogle, which hides the dialog in both of its
     * callbacks.
     */
    private void addPayByGooglePackage() {
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        ((VegaIDActivityBilling) getActivity()).setNextFragment(false);

        GaUtil.getInstant(mAct).sendEvent("INAPP_GG", "START", "");
        VegaIDGetProduct doGetProductApp = new VegaIDGetProduct(mAct);
        doGetProductApp.setMerchantId("1000000");
        doGetProductApp.setListener(listenerGoogle("inapp://?action=google_addpackage"));
        doGetProductApp.doGetProduct();
    }

    /**
     * Builds the product-list callback. On success it appends the header, the step-1 row and one
     * row per package, then rebuilds the adapter. On -103 it requests a token refresh and gives it
     * a new listener of the same kind, so a successful refresh result runs this same list-building
     * code.
     */
    private LoadObjectListenerV1 listenerGoogle(final String url) {
        LoadObjectListenerV1 googleListener = new LoadObjectListenerV1() {
            @Override
            public void onRequestError(String msg) {
                Log.e("error", msg);
                mAct.hideProgressDialog();
                mAct.showToastError(-404, msg);
            }

            @Override
            public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 vegaJsonV2) {
                mAct.hideProgressDialog();
                Log.e("get product", "" + vegaJsonV2.toString());
                if (isSuccess) {
                    addHeaderItem();
                    addStepPayment(1);
                    try {
                        JSONArray jsData = new JSONArray(vegaJsonV2.data);
                        // The length check only skips the loop. The adapter is still rebuilt, so
                        // an empty product list shows just the header and step rows.
                        if (jsData.length() != 0) {
                            for (int i = 0; i < jsData.length(); i++) {
                                JSONObject jsObject = jsData.getJSONObject(i);
                                coinGoogle = new RechargeVxuObject();
                                coinGoogle.mIDGoogle = jsObject.getString("id");
                                coinGoogle.mProductIDGoogle = jsObject.getString("product_id");
                                coinGoogle.mProductNameGoogle = jsObject.getString("product_name");
                                coinGoogle.mPriceUSAGoogle = jsObject.getString("price_usa");
                                // price_vnd is read as a number and turned back into text.
                                // org.json getInt also accepts a numeric string, but any other
                                // text throws and ends parsing.
                                coinGoogle.mPriceVNDGoogle = jsObject.getInt("price_vnd") + "";
                                coinGoogle.mPriceVegaGoogle = jsObject.getString("price_vega");
                                // Each package row gets its own callback. A click asks for a salt
                                // with the product id as item id and screen 16.
                                // mRechargePackageListener(productID) carries that id through to
                                // the result.
                                coinGoogle.mListenerGoogle = new CoinPackageListener() {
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
                                coinGoogle.setViewType(R.string.pay_by_google);
                                mListItem.add(coinGoogle);
                            }
                        }
                        mListMenu.removeAllViewsInLayout();
                        setAdapter();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (vegaJsonV2.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (vegaJsonV2.error == -103) {
                    VegaIDRefreshToken doRefresh = new VegaIDRefreshToken(mAct, null, "1000000", "product");
                    doRefresh.setListener(listenerGoogle("inapp://?action=google_addpackage"));
                    doRefresh.doRefreshToken();
                } else {
                    try {
                        // The whole response text is parsed again to read "message". If that text
                        // is not valid JSON or has no message key, the exception is only printed
                        // and no toast appears.
                        mAct.showToastError(vegaJsonV2.error, new JSONObject(vegaJsonV2.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        return googleListener;
    }

    /**
     * Requests a MoMo order number for the chosen package. The amount is evaluated left to right
     * as (mRateRecharge * amount) / rateClientServer; for example, values 2, 50 and 10 give 100 /
     * 10 = 10. The result is handled by mListenerLoadObject.
     */
    private void doPaymentByMomo(int amount) {
        ((VegaIDActivityBilling) getActivity()).isShown = false;
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        VegaIDSaltLogin doPurchaseMomo = new VegaIDSaltLogin(mAct);
        doPurchaseMomo.setScreen(31);
        doPurchaseMomo.setAccount(NativeVegaID.getInstance().mAccount.mName);
        doPurchaseMomo.setAmount("" + NativeVegaID.getInstance().mRateRecharge * amount / NativeVegaID.getInstance().rateClientServer);
        doPurchaseMomo.setListener(mListenerLoadObject);
        doPurchaseMomo.getSalt();
    }

    /**
     * On success, opens VegaIDRechargeGoogleActivity with the product id and the returned order
     * number. The receiving activity must read these exact extra keys.
     */
    private LoadObjectListenerV1 mRechargePackageListener(final String productID) {
        LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
            @Override
            public void onRequestError(String msg) {
                Log.e("error", msg);
                mAct.hideProgressDialog();
                mAct.showToastError(-404, msg);
            }

            @Override
            public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 vegaJsonV2) {
                mAct.hideProgressDialog();
                Log.e("recharge mobile init", "" + vegaJsonV2.toString());
                if (isSuccess) {
                    Intent intent = new Intent(getActivity(), VegaIDRechargeGoogleActivity.class);
                    intent.putExtra("product id recharge package", productID);
                    intent.putExtra("no order", vegaJsonV2.data);
                    getActivity().startActivity(intent);
                } else if (vegaJsonV2.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (vegaJsonV2.error == -103) {
                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                    mAct.isError = -102;
                } else {
                    try {
                        mAct.showToastError(vegaJsonV2.error, new JSONObject(vegaJsonV2.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        return listener;
    }

    private void setAdapter() {
        // mListMenu is first assigned here. The click handlers that call
        // mListMenu.removeAllViewsInLayout depend on initData having called this method before any
        // clickable row exists.
        mListMenu = (RecyclerView) mRoot.findViewById(R.id.listMenu);
        mListMenu.setLayoutManager(new LinearLayoutManager(getActivityBase()));
        // A new adapter and layout manager are created on every call, wrapping the same mListItem
        // instance.
        adapter = new NativeRecyclerViewAdapter<>(getActivityBase(), mListItem);
        mListMenu.setAdapter(adapter);
    }

    /**
     * The flag is stored on the row for its view. The row's click records the chosen amount before
     * calling doPaymentByMomo, and that order matters because mListenerLoadObject and
     * onActivityResult read mPackageAmount later.
     */
    private void addATMScreen(String flag) {
        RechargeVxuObject atmScreen = new RechargeVxuObject();
        atmScreen.mFlag = flag;
        atmScreen.mOnClick = new OnClickListener() {
            @Override
            public void onClick(int package_amount) {
                mPackageAmount = "" + package_amount;
                mTransactionIdMomo = "123456";
                doPaymentByMomo(package_amount);
            }
        };
        atmScreen.setViewType(R.string.recharge_atm_vxu);
        mListItem.add(atmScreen);
    }

    /**
     * Appends a step row with status i and sets the back button: 0 hides it, while 1 and 2 show
     * it. Up navigation stays off in every case. Any other value adds the row but leaves the
     * toolbar unchanged.
     */
    private void addStepPayment(int i) {
        RechargeVxuObject step = new RechargeVxuObject();
        step.setStepStatus(i);
        step.setViewType(R.string.type_step_pay);
        mListItem.add(step);
        switch (i) {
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
            default:
                break;
        }
    }

    /**
     * Adds a single row of the card view type. No click handler or data is set on it here.
     */
    private void addRechargeByCard() {
        RechargeVxuObject addItem = new RechargeVxuObject();
        addItem.setViewType(R.string.recharge_by_card);
        mListItem.add(addItem);
    }

    @Override
    public void receiveResultFromServer(String result) {
        Log.d("MoMo - receiveResult", result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing status defaults to -1 and so takes the failure branch. A missing transid
            // throws and reaches the catch, which shows the failure toast.
            int status = jsonObject.optInt("status", -1);
            String transId = jsonObject.getString("transid");

            // On status 0, sends a confirmation with the saved order number, the returned transid,
            // the package amount and screen 19. No listener is attached to doConfirm in this
            // method.
            if (status == 0) {
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                VegaIDSaltLogin doConfirm = new VegaIDSaltLogin(mAct);
                doConfirm.setAccount(NativeVegaID.getInstance().mAccount.mName);
                doConfirm.setOrderNo(mMomoOrderNo);
                doConfirm.setTransId(transId);
                doConfirm.setAmount(mPackageAmount);
                doConfirm.setScreen(19);
                doConfirm.setStatus("" + status);
                doConfirm.getSalt();
                // optString returns an empty string when "message" is absent, so the generic
                // success text is used in that case. The failure branch below applies the same
                // rule.
                Toast.makeText(mAct, (!jsonObject.optString("message").equals("") ? jsonObject.optString("message") : getString(R.string.txt_success)), Toast.LENGTH_SHORT).show();
            } else {
                mAct.hideProgressDialog();
                Toast.makeText(mAct, (!jsonObject.optString("message").equals("") ? jsonObject.optString("message") : getString(R.string.txt_fail)), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mAct.hideProgressDialog();
            Toast.makeText(mAct, getString(R.string.txt_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the salt response for a MoMo payment. Success stores the order number, then requests
     * a token for parseInt(mPackageAmount) * rateClientServer; for example, a package of 50 and a
     * rate of 1000 request 50000.
     */
    private LoadObjectListenerV1 mListenerLoadObject = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String msg) {
            mAct.hideProgressDialog();
            mAct.showToastError(-404, msg);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 vegaJsonV2) {
            mAct.hideProgressDialog();
            if (isSuccess) {
                mBillId = vegaJsonV2.data;
                mMomoOrderNo = vegaJsonV2.data;
                MoMoPayment.requestToken(mAct, mTransactionIdMomo, Integer.parseInt(mPackageAmount) * NativeVegaID.getInstance().rateClientServer, MoMoConfig.transactionFee, "Rechase to Zenbet", "sample_user");
            } else if (vegaJsonV2.error == -102) {
                mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                mAct.isError = -102;
            } else if (vegaJsonV2.error == -103) {
                mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                mAct.isError = -102;
            } else {
                try {
                    mAct.showToastError(vegaJsonV2.error, new JSONObject(vegaJsonV2.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Handles the method-list response. Success hands the data string to initData, and failures
     * show an error toast instead.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String msg) {
            Log.e("error", msg);
            mAct.hideProgressDialog();
            mAct.showToastError(-404, msg);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 vegaJsonV2) {
            mAct.hideProgressDialog();
            Log.e("Lấy List PTTT", vegaJsonV2.toString());
            if (isSuccess) {
                initData(vegaJsonV2.data);
            } else if (vegaJsonV2.error == -102) {
                mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                mAct.isError = -102;
            } else if (vegaJsonV2.error == -103) {
                mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                mAct.isError = -102;
            } else {
                try {
                    mAct.showToastError(vegaJsonV2.error, new JSONObject(vegaJsonV2.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("on result", "onresult");
        // The MoMo progress bar is dismissed before any branch runs, so it closes whatever the
        // outcome.
        if (mProgressbarMomo != null) {
            mProgressbarMomo.dimissProgessDialog();
        }
        switch (requestCode) {
            case 1:
                if (resultCode == mAct.RESULT_OK) {
                    if (data != null) {
                        // getIntExtra falls back to -1, so a result with no status extra also gets
                        // the "please update app" message.
                        if (data.getIntExtra("status", -1) == 0) {
                            String token = data.getStringExtra("data");
                            if (token != null && !token.equals("")) {
                                mAct.showProgressDialog(getString(R.string.loading_please), null);
                                // The five parameters are the token, the transaction id, the bill
                                // id, the user name and the amount multiplied by rateClientServer.
                                // This multiplication matches the amount used in the token
                                // request.
                                String[] param = {token, mTransactionIdMomo, mBillId, mUsername, "" + Integer.parseInt(mPackageAmount) * (NativeVegaID.getInstance().rateClientServer)};
                                // On API 11 and above, the task runs on the thread pool with all
                                // five parameters. On older versions, only the token is passed.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    new RequestToServerAsyncTask(mAct, VegaIDRechaseZenIDFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
                                } else {
                                    new RequestToServerAsyncTask(mAct, VegaIDRechaseZenIDFragment.this).execute(param[0]);
                                }
                            } else {
                                //IF TOKEN IS EMPTY
                                Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
                            }
                        } else if (data.getIntExtra("status", -1) == -1) {
                            Toast.makeText(mAct, getString(R.string.txt_please_update_app_momo), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mAct, (data.getStringExtra("message") != null ? data.getStringExtra("message") : getString(R.string.not_receive_info)), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
                break;
        }

    }

}
