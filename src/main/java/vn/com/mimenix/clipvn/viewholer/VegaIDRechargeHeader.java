/*
 * Header row of the recharge screen that switches between two layouts by the service type read
 * from NativeVegaID. For ZENID it shows the title, the conversion-rate line and the current Zen
 * balance, and hides the account, payment and price blocks. Otherwise it shows only the account
 * block with the Vxu total. listenerGetBalance is a request callback: it parses a total from the
 * response and shows it, or on two error codes clears the remembered token and closes the
 * activity.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.RechargeVxuObject;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.Utils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

public class VegaIDRechargeHeader extends VegaIDViewHolerBase<RechargeVxuObject> {

    private TextView mTvTypePayment, mTvPriceCoin, mTvMyCoin;


    private TextView mTvSoduhientai;
    private LinearLayout mTaiKhoanCoTitle, mThanhToanChoTitle, mGiaTienTitle, mSoDuHienTaiTitle;
    private TextView mTvTitle, mTvTiLeQuyDoi;


    public VegaIDRechargeHeader(View itemView) {
        super(itemView);
        mTvTypePayment = (TextView) itemView.findViewById(R.id.tv_type_pay);
        mTvPriceCoin = (TextView) itemView.findViewById(R.id.tv_price_coin);
        mTvMyCoin = (TextView) itemView.findViewById(R.id.tv_my_coin);
        mTvSoduhientai = (TextView)itemView.findViewById(R.id.tv_soduhientai);
        mTaiKhoanCoTitle = (LinearLayout) itemView.findViewById(R.id.tai_khoan_co_title);
        mThanhToanChoTitle = (LinearLayout) itemView.findViewById(R.id.thanh_toan_cho_title);
        mGiaTienTitle = (LinearLayout) itemView.findViewById(R.id.gia_tien_title);
        mSoDuHienTaiTitle = (LinearLayout) itemView.findViewById(R.id.so_du_hien_tai_title);
        mTvTitle = (TextView) itemView.findViewById(R.id.header_of_item_header);
        mTvTiLeQuyDoi = (TextView) itemView.findViewById(R.id.title_ti_le_quy_doi);

    }

    @Override
    public void bindView(RechargeVxuObject object) {
        // Both branches set the visibility of all seven toggled views, so a recycled holder never
        // keeps the other mode's layout.
        if(NativeVegaID.getInstance().mServiceType== SDKHelper.VegaIDServiceType.ZENID) {
            mTvTiLeQuyDoi.setVisibility(View.VISIBLE);
            mTvTitle.setVisibility(View.VISIBLE);
            mSoDuHienTaiTitle.setVisibility(View.VISIBLE);
            mTvSoduhientai.setVisibility(View.VISIBLE);
            mTaiKhoanCoTitle.setVisibility(View.GONE);
            mThanhToanChoTitle.setVisibility(View.GONE);
            mGiaTienTitle.setVisibility(View.GONE);
            mTvTiLeQuyDoi.setText("T\u1ec9 l\u1ec7 quy \u0111\u1ed5i: 1 Zen = " +
                    NativeVegaID.getInstance().rateClientServer+" VN\u0110");
            // mZenAmount is a string; Double.parseDouble throws NumberFormatException if it is not
            // numeric and NullPointerException if it is null.
            mTvSoduhientai.setText(Utils.doubleToStringNoDecimal(Double.parseDouble(NativeVegaID.getInstance().mZenAmount)) + " Zen");
        }
        else
        {
            mTvTiLeQuyDoi.setVisibility(View.GONE);
            mTvTitle.setVisibility(View.GONE);
            mSoDuHienTaiTitle.setVisibility(View.GONE);
            mTvSoduhientai.setVisibility(View.GONE);
            mTaiKhoanCoTitle.setVisibility(View.VISIBLE);
            mThanhToanChoTitle.setVisibility(View.GONE);
            mGiaTienTitle.setVisibility(View.GONE);
            // mAccount must be set before this bind, since its mTotal_Pay is read directly.
            mTvMyCoin.setText(Utils.doubleToStringNoDecimal(NativeVegaID.getInstance().mAccount.mTotal_Pay) + " Vxu");
        }

    }

    /**
     * On success, the data string is parsed as a JSON object and its integer total is shown with
     * the coin label; a parse failure is only logged.
     */
    private LoadObjectListenerV1 listenerGetBalance = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String errorMessage) {
            Log.e("error", errorMessage);
        }

        @Override
        public void onFinish(boolean complete, VegaObject objectResult, VegaJsonV1 jsonDataObject) {
            Log.e("get balance", jsonDataObject.toString());
            if (complete) {
                try {
                    JSONObject object = new JSONObject(jsonDataObject.data);
                    int total = object.getInt("total");
                    mTaiKhoanCoTitle.setVisibility(View.VISIBLE);
                    mTvMyCoin.setText(total + " " + getContext().getString(R.string.coin));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                // The two codes handled here end the session the same way: a toast, the remembered
                // token removed, the account cleared and the hosting activity finished, so the
                // context must be an Activity. Only the toast message differs.
                if(jsonDataObject.error==-102){//TOKEN HET HAN
                    Toast.makeText(getContext(),getContext().getString(R.string.accesstoken_error),Toast.LENGTH_SHORT).show();
                    PreferenceUtil.removeRememberToken((Activity) getContext());
                    NativeVegaID.getInstance().mAccount = null;
                    ((Activity) getContext()).finish();


                }else if(jsonDataObject.error==-103){//tai khoan dang lam viec che than
                    Toast.makeText(getContext(),getContext().getString(R.string.phienlamviechethan),Toast.LENGTH_SHORT).show();
                    PreferenceUtil.removeRememberToken((Activity) getContext());
                    NativeVegaID.getInstance().mAccount = null;
                    ((Activity) getContext()).finish();

                }else{
                    try {
                        // Any other error reads a message field from the string form of the whole
                        // response, not from data; if that has no message, the JSONException is
                        // only logged and no toast appears.
                        JSONObject object = new JSONObject(jsonDataObject.toString());
                        Toast.makeText(getContext(),object.getString("message"),Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


        }
    };
}
