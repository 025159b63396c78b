/*
 * Shows the pay-way picker for an offline game purchase. Setup asks the server for recharge types
 * and appends rows to the shared mListItem list: a header with product name and amount, a step
 * indicator, then one row per pay way; setAdapter then binds that list to the RecyclerView. The
 * single listener handles both the first load and every back-press reload. It maps server error
 * codes to logout, token refresh or a toast. Picking a pay way either starts the ATM flow through
 * a salt login or rebuilds the list in place for card entry.
 */
package vn.com.mimenix.clipvn.screen;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.adapter.NativeRecyclerViewAdapter;
import vn.com.mimenix.clipvn.api.VegaIDRefreshToken;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.api_billing.GabaIDListRecharseTypeGameOffline;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.object.HandleOnClick;
import vn.com.mimenix.clipvn.object.OnBackPressNavigationButtonClick;
import vn.com.mimenix.clipvn.object.PaywayObject;
import vn.com.mimenix.clipvn.object.RechargeTypeObject;
import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.projectbase.model.VegaObject;

public class VegaIDPaymentGaba extends NativeFragmentBaseCheckNetwork {

    /**
     * Holds the amount as text for the header row; initViewObject replaces the "0" default before
     * any row is built.
     */
    private String mPackageAmount = "0";
    private String mPackagePurchaseName;
    private RecyclerView mListMenu;
    private ArrayList<VegaObjectBase> mListItem;
    private PaywayObject headerItem;
    private NativeRecyclerViewAdapter<PaywayObject> adapter;
    private RechargeTypeObject recharge;
    /**
     * Shared by the initial request and the back-press reload, so both paths end in initData on
     * success.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String errorContent) {
            Log.e("error", errorContent);
            mAct.hideProgressDialog();
            mAct.showToast(errorContent);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject data, VegaJsonV1 response) {
            mAct.hideProgressDialog();
            Log.e("L\u1ea5y List PTTT", response.toString());

            if (isSuccess) {
                initData(response.data);
            } else if (response.error == -102) {
                mAct.showToast(mAct.getString(R.string.accesstoken_error));
                PreferenceUtil.removeRememberToken(mAct);
                NativeVegaID.getInstance().mAccount = null;
                mAct.finish();


            } else if (response.error == -103) {
                // Error -103 only starts a token refresh with fixed arguments; the list stays as
                // it was and no adapter is set here.
                VegaIDRefreshToken doRefresh = new VegaIDRefreshToken(mAct, null, "1000000", "recharge type");
                doRefresh.doRefreshToken();
            } else {
                // Any other failure re-parses the response's string form and toasts its "message".
                // If that text is not JSON or lacks the key, only a stack trace is printed and the
                // user sees nothing.
                JSONObject jsonErr = null;
                try {
                    jsonErr = new JSONObject(response.toString());
                    mAct.showToast(jsonErr.getString("message"));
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
        // Must exist before the request starts, since addHeaderItem, addStepPayment and initData
        // all append to it.
        mListItem = new ArrayList<VegaObjectBase>();
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        mPackagePurchaseName = NativeVegaID.getInstance().mProductName;
        // Concatenating with an empty string turns the numeric amount into text, so 20000 becomes
        // "20000".
        mPackageAmount = NativeVegaID.getInstance().mAmount + "";
        GabaIDListRecharseTypeGameOffline doRecharge = new GabaIDListRecharseTypeGameOffline(mAct);
        doRecharge.setListener(listener);
        doRecharge.doGetRechargeType();
        addHeaderItem();
        addStepPayment(0);
        ((VegaIDActivityBilling) getActivity()).setOnBackPress(new OnBackPressNavigationButtonClick() {
            @Override
            public void onClick() {
                mListItem.clear();
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                GabaIDListRecharseTypeGameOffline doRecharge = new GabaIDListRecharseTypeGameOffline(mAct);
                doRecharge.setListener(listener);
                doRecharge.doGetRechargeType();
                addHeaderItem();
                addStepPayment(0);
            }
        });

    }

    private void addHeaderItem() {
        // The header carries the product name and amount, with an empty third value.
        headerItem = new PaywayObject(mPackagePurchaseName, mPackageAmount, "");
        headerItem.setViewType(R.string.type_header_item_payway);
        mListItem.add(headerItem);
    }

    @Override
    protected String titleActionBar() {
        return null;
    }


    /**
     * Each array element needs string fields icon, url, type and name. A missing one throws, which
     * stops the loop, but setAdapter still runs with the rows added so far.
     */
    private void initData(String data) {
        try {
            JSONArray items = new JSONArray(data);
            // On an empty array this throws before the loop, so the list shows only the header and
            // step row.
            Log.e("item", items.getJSONObject(0).toString());
            for (int i = 0; i < items.length(); i++) {
                // The field is overwritten on every pass. The click callback reads its own
                // parameter rather than this field.
                recharge = new RechargeTypeObject();

                JSONObject object = items.getJSONObject(i);
                recharge.mIcon = object.getString("icon");
                recharge.mUrl = object.getString("url");
                recharge.mType = object.getString("type");
                recharge.mName = object.getString("name");

                PaywayObject addItem = new PaywayObject(recharge, new HandleOnClick() {
                    @Override
                    public void onClickCallback(RechargeTypeObject recharge) {
                        Log.e("url", recharge.mUrl);
                        // Only the two URLs below react to a click; any other pay way row does
                        // nothing when tapped.
                        switch (recharge.mUrl) {
                            case "inapp://?action=atm_addgameoffline":
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(true);
                                GaUtil.getInstant(mAct).sendEvent("PAY_NOIDIA", "START", "");
                                mAct.showProgressDialog(getString(R.string.loading_please), null);
                                VegaIDSaltLogin doPayAtm = new VegaIDSaltLogin(mAct);
                                doPayAtm.setAppName(NativeVegaID.getInstance().mAppNameCurrent);
                                doPayAtm.setScreen(29);
                                doPayAtm.setAccount(VegaUtil.getDeviceId(mAct));
                                doPayAtm.getSalt();
                                break;
                            case "inapp://?action=card_addgameoffline":
                                GaUtil.getInstant(mAct).sendEvent("PAYMENT_CARD", "START", "");
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(false);
                                // The card branch rebuilds the list from scratch: header, step 1
                                // (which shows the back button), then the card input row. A new
                                // adapter is bound afterwards.
                                mListItem.clear();
                                addHeaderItem();
                                addStepPayment(1);
                                addPayByCard();
                                mListMenu.removeAllViewsInLayout();
                                setAdapter();
                                break;
                        }
                    }
                });
                // This pay way is only listed when the account balance exceeds the amount
                if (recharge.mUrl.equals("inapp://?action=vxu_addcoin")) {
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

        // Runs even after a parse failure, so partial results still appear.
        setAdapter();
    }

    private void setAdapter() {
        // Looks the view up again and creates a fresh adapter on each call instead of notifying
        // the old one.
        mListMenu = (RecyclerView) mRoot.findViewById(R.id.listMenu);
        mListMenu.setLayoutManager(new LinearLayoutManager(getActivityBase()));
        adapter = new NativeRecyclerViewAdapter<>(getActivityBase(), mListItem);
        mListMenu.setAdapter(adapter);
    }


    /**
     * Appends a step row with status i and sets the toolbar to match. Step 0 hides the back
     * button, while steps 1 and 2 show it. Home-as-up stays disabled in every case, and other
     * values add the row without touching the toolbar.
     */
    private void addStepPayment(int i) {
        PaywayObject step = new PaywayObject();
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
        }
    }

    /**
     * Adds the row whose view type renders the card payment form; the adapter picks the layout
     * from this type.
     */
    private void addPayByCard() {
        PaywayObject addItem = new PaywayObject();
        addItem.setViewType(R.string.gaba_by_card);
        mListItem.add(addItem);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
