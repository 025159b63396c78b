/*
 * Shows the purchasable in-app packages. A JSON array from the arguments is parsed into
 * CoinPackageObject rows and displayed in a RecyclerView. Each row gets a listener that starts a
 * salt request, whose type (16 or 17) depends on the payment URL. When that request succeeds, the
 * result listener opens VegaIDRechargeGoogleActivity with the product id and the response data. On
 * a request error, it sends a NativeObject with code -404 to the NativeVegaID callback instead.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Intent;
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
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.google.billing.VegaIDRechargeGoogleActivity;
import vn.com.mimenix.clipvn.object.CoinPackageListener;
import vn.com.mimenix.clipvn.object.CoinPackageObject;
import vn.com.mimenix.clipvn.object.NativeObject;
import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

public class VegaIDFragmentInappProduct extends NativeFragmentBaseCheckNetwork {

    private RecyclerView mPackages;
    private ArrayList<VegaObjectBase> mItems;
    /**
     * Assigned a new object for every element parsed in initViewObject.
     */
    CoinPackageObject coin;
    private String mUrl;
    private String mData;
    /**
     * Set to a product id each time a package listener fires.
     */
    String mChooseItems;

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_inapp_product;
    }

    @Override
    protected void initViewObject() {
        mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        mPackages = (RecyclerView) mRoot.findViewById(R.id.coin_packages);
        mPackages.setLayoutManager(new LinearLayoutManager(mAct));
        mItems = new ArrayList<>();

        // Without arguments, the list stays empty and no adapter is set.
        if (getArguments() != null) {
            try {
                mUrl = getArguments().getString("url method payment");
                mData = getArguments().getString("inapp product");
                // Every element needs all six string keys. A missing key or malformed JSON throws
                // and jumps to the catch below, so parsing stops there. The packages added before
                // that point stay in mItems, but the adapter is never set, so nothing is shown.
                JSONArray jsData = new JSONArray(mData);
                // An empty array skips adapter creation, which leaves the RecyclerView without an
                // adapter.
                if (jsData.length() != 0) {
                    for (int i = 0; i < jsData.length(); i++) {
                        JSONObject jsObject = jsData.getJSONObject(i);
                        coin = new CoinPackageObject();
                        coin.mID = jsObject.getString("id");
                        coin.mProductID = jsObject.getString("product_id");
                        coin.mProductName = jsObject.getString("product_name");
                        coin.mPriceUSA = jsObject.getString("price_usa");
                        coin.mPriceVND = jsObject.getString("price_vnd");
                        coin.mPriceVega = jsObject.getString("price_vega");
                        coin.mListener = new CoinPackageListener() {
                            @Override
                            public void onCoinPackageListener(String productID) {
                                mChooseItems = coin.mProductID;
                                Log.e("productID", productID + "|");
                                // Marks the in-flight request in the base class field before
                                // either branch runs, even when the URL matches neither branch.
                                mCheckRequestCurrent = "authorize/salt";
                                // Only these two exact URLs start a request, as type 16 or 17. Any
                                // other URL does nothing: no progress dialog and no call.
                                if (mUrl.equals("inapp://?action=google_addcoin")) {
                                    mAct.showProgressDialog(mAct.getString(R.string.loading_please), null);
                                    // Passes the URL, a product id, the literal "1", the VND
                                    // price, the current player from NativeVegaID, and a result
                                    // listener bound to that product id. getSalt then sends the
                                    // request.
                                    VegaIDSaltLogin doGetSalt = new VegaIDSaltLogin(mAct, 16, VegaIDFragmentInappProduct.this,
                                            mUrl, coin.mProductID, "1", coin.mPriceVND, NativeVegaID.getInstance().mPlayer,
                                            mRechargePackageListener(coin.mProductID));
                                    doGetSalt.getSalt();
                                } else if (mUrl.equals("inapp://?action=google_addpackage")) {
                                    mAct.showProgressDialog(mAct.getString(R.string.loading_please), null);
                                    VegaIDSaltLogin doGetSalt = new VegaIDSaltLogin(mAct, 17, VegaIDFragmentInappProduct.this,
                                            mUrl, coin.mProductID, "1", coin.mPriceVND, NativeVegaID.getInstance().mPlayer,
                                            mRechargePackageListener(coin.mProductID));
                                    doGetSalt.getSalt();
                                }
                            }
                        };
                        mItems.add(coin);
                    }
                    // One adapter is built over the full list after the loop ends.
                    NativeRecyclerViewAdapter<VegaObjectBase> adapter = new NativeRecyclerViewAdapter<>(mAct, mItems);
                    mPackages.setAdapter(adapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds productID into the returned listener, so the success path can forward it to the
     * purchase activity.
     */
    private LoadObjectListenerV1 mRechargePackageListener(final String productID) {
        LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
            @Override
            public void onRequestError(String message) {
                Log.e("error", message);
                mAct.hideProgressDialog();
                NativeObject ntOb = new NativeObject();
                ntOb.setCode(-404);
                ntOb.setMessage(message);
                // Failures go to the host callback as a NativeObject with code -404 and the error
                // message, not as a toast.
                NativeVegaID.getInstance().mCallBack.setOnReceiveDataListener(ntOb);
            }

            @Override
            public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response) {
                mAct.hideProgressDialog();
                Log.e("recharge mobile init", response.toString());

                // On failure, only the progress dialog is closed.
                if (isSuccess) {
                    Intent intent = new Intent(getActivity(), VegaIDRechargeGoogleActivity.class);
                    intent.putExtra("product id recharge package", productID);
                    // The response data string is passed under the "no order" extra.
                    intent.putExtra("no order", response.data);
                    getActivity().startActivity(intent);
                }
            }
        };
        return listener;
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.inapp_product);
    }
}
