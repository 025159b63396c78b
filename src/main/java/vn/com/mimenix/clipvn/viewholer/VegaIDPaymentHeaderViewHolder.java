/*
 * Fills the header of the payment list according to the service type held by the NativeVegaID
 * singleton. For ZenID only the title and the current balance, read from the shared account, are
 * shown. For other types, the pay-for, price and account-balance rows are toggled in successive
 * passes, each later pass overriding earlier ones, based on the recharge type and whether the
 * PaywayObject's strings are empty. For types other than GabaID it also starts a balance request;
 * its listener writes the fetched total into the shared account and the balance row, or handles
 * token and session errors.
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
import vn.com.mimenix.clipvn.api_billing.VegaIDGetBalance;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.PaywayObject;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.Utils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

public class VegaIDPaymentHeaderViewHolder extends VegaIDViewHolerBase<PaywayObject> {

    private TextView mTvTypePayment, mTvPriceCoin, mTvMyCoin,mTvSoduhientai;
    /**
     * Each LinearLayout is the label row paired with one value TextView, and the two are usually
     * shown or hidden together.
     */
    private LinearLayout mTaiKhoanCoTitle, mThanhToanChoTitle, mGiaTienTitle, mSoDuHienTaiTitle;
    private TextView mTvTitle;

    public VegaIDPaymentHeaderViewHolder(View itemView) {
        super(itemView);
        mTvTypePayment = (TextView) itemView.findViewById(R.id.tv_type_pay);
        mTvPriceCoin = (TextView) itemView.findViewById(R.id.tv_price_coin);
        mTvMyCoin = (TextView) itemView.findViewById(R.id.tv_my_coin);
        mTvSoduhientai = (TextView) itemView.findViewById(R.id.tv_soduhientai);
        mTaiKhoanCoTitle = (LinearLayout) itemView.findViewById(R.id.tai_khoan_co_title);
        mThanhToanChoTitle = (LinearLayout) itemView.findViewById(R.id.thanh_toan_cho_title);
        mGiaTienTitle = (LinearLayout) itemView.findViewById(R.id.gia_tien_title);
        mSoDuHienTaiTitle = (LinearLayout) itemView.findViewById(R.id.so_du_hien_tai_title);
        mTvTitle = (TextView) itemView.findViewById(R.id.header_of_item_header);
    }

    @Override
    public void bindView(PaywayObject object) {
        //ZenID
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            mTvTitle.setVisibility(View.VISIBLE);
            mSoDuHienTaiTitle.setVisibility(View.VISIBLE);
            mTvSoduhientai.setText(NativeVegaID.getInstance().mAccount.mTotal_Pay + " Zen");
            mTaiKhoanCoTitle.setVisibility(View.GONE);
            mThanhToanChoTitle.setVisibility(View.GONE);
            mGiaTienTitle.setVisibility(View.GONE);
        } else {//Not ZenID
            mTvTitle.setVisibility(View.GONE);
            mSoDuHienTaiTitle.setVisibility(View.GONE);
            mTaiKhoanCoTitle.setVisibility(View.VISIBLE);
            mThanhToanChoTitle.setVisibility(View.VISIBLE);
            mGiaTienTitle.setVisibility(View.VISIBLE);

            // For non-Zen types other than GabaID, the balance is fetched from the server in
            // addition to any value the object carries.
            if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.GABAID) {
                mTaiKhoanCoTitle.setVisibility(View.GONE);
                mGiaTienTitle.setVisibility(View.VISIBLE);
                mThanhToanChoTitle.setVisibility(View.VISIBLE);
            } else {
                // The request is asynchronous, so listenerGetBalance runs after bindView returns
                // and can later show the balance row that the checks below hid. The Context must
                // be a NativeActivityBase for this cast.
                VegaIDGetBalance getBalance = new VegaIDGetBalance((NativeActivityBase) getContext(), null);
                getBalance.setListener(listenerGetBalance);
                getBalance.doGetBalance();
            }

            if (NativeVegaID.getInstance().mTypeRecharge.equals("type recharge vxu")) {
                mThanhToanChoTitle.setVisibility(View.GONE);
                mGiaTienTitle.setVisibility(View.GONE);
                mTvTypePayment.setVisibility(View.GONE);
                mTvPriceCoin.setVisibility(View.GONE);
            } else {
                mThanhToanChoTitle.setVisibility(View.VISIBLE);
                mGiaTienTitle.setVisibility(View.VISIBLE);
                mTvTypePayment.setVisibility(View.VISIBLE);
                mTvPriceCoin.setVisibility(View.VISIBLE);
            }
            //cho thanh toan title
            if (object.getmTypePayment().isEmpty()) {
                mThanhToanChoTitle.setVisibility(View.GONE);
                mTvTypePayment.setVisibility(View.GONE);
            } else {
                mThanhToanChoTitle.setVisibility(View.VISIBLE);
                mTvTypePayment.setVisibility(View.VISIBLE);
                mTvTypePayment.setText(" " + object.getmTypePayment());
            }

            //gia tien title
            if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.GABAID) {
                if (object.getmPriceCoin().isEmpty()) {
                    mGiaTienTitle.setVisibility(View.GONE);
                    mTvPriceCoin.setVisibility(View.GONE);
                } else {
                    mGiaTienTitle.setVisibility(View.VISIBLE);
                    mTvPriceCoin.setVisibility(View.VISIBLE);
                    // For GabaID the price is a coin count multiplied by the integer resource
                    // rate_recharge to get VND. For example, "5" with a rate of 1000 gives 5000
                    // before formatting. Non-numeric text throws NumberFormatException.
                    int amout = Integer.parseInt(object.getmPriceCoin()) * getContext().getResources().getInteger(R.integer.rate_recharge);
                    mTvPriceCoin.setText(Utils.doubleToStringNoDecimal(amout) + " VNĐ");

                }
            } else {
                if (object.getmPriceCoin().isEmpty()) {
                    mGiaTienTitle.setVisibility(View.GONE);
                    mTvPriceCoin.setVisibility(View.GONE);
                } else {
                    mGiaTienTitle.setVisibility(View.VISIBLE);
                    mTvPriceCoin.setVisibility(View.VISIBLE);
                    int amout = Integer.parseInt(object.getmPriceCoin());
                    // Here the price is already in VND, and the Vxu figure divides it as a double
                    // by the shared mRateRecharge. For example, "20000" with a rate of 100 gives
                    // 20000 VNĐ and 200 Vxu before formatting; a zero rate yields Infinity rather
                    // than an exception.
                    mTvPriceCoin.setText(Utils.doubleToStringNoDecimal(amout) + " VNĐ (" + Utils.doubleToStringNoDecimal((Double.parseDouble(object.getmPriceCoin()) / NativeVegaID.getInstance().mRateRecharge)) + " Vxu)");
                }
            }

            //tai khoan co
            if (object.getmMyCoin().isEmpty()) {
                mTaiKhoanCoTitle.setVisibility(View.GONE);
                mTvMyCoin.setVisibility(View.GONE);
            } else {
                mTaiKhoanCoTitle.setVisibility(View.VISIBLE);
                mTvMyCoin.setVisibility(View.VISIBLE);
                // The stored coin string is parsed as a double and shown without decimals; the
                // balance request's result may later replace this text.
                mTvMyCoin.setText(Utils.doubleToStringNoDecimal(Double.parseDouble(object.getmMyCoin())) + " Vxu");

            }

            // Applied last, so for GabaID the account label row always ends hidden and the price
            // and pay-for label rows shown, whatever the emptiness checks decided. The value
            // TextViews keep the visibility set above.
            if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.GABAID) {
                mTaiKhoanCoTitle.setVisibility(View.GONE);
                mGiaTienTitle.setVisibility(View.VISIBLE);
                mThanhToanChoTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Receives the result of the balance request started in bindView. It updates whatever item
     * this holder shows when the response arrives, which matters if the view has been recycled
     * meanwhile.
     */
    private LoadObjectListenerV1 listenerGetBalance = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String message) {
            ((NativeActivityBase)getContext()).showToastError(-404, message);
            Log.e("error", message);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject data, VegaJsonV1 dataResponse) {
            Log.e("get balance", dataResponse.toString());
            if (isSuccess) {
                try {
                    // On success the response's data field is parsed as JSON, and its integer
                    // "total" is stored in the shared account, where the ZenID branch of bindView
                    // reads it, and shown with the coin string. Malformed JSON or a missing total
                    // only prints the stack trace and leaves the views unchanged.
                    int total = new JSONObject(dataResponse.data).getInt("total");
                    mTaiKhoanCoTitle.setVisibility(View.VISIBLE);
                    mTvMyCoin.setVisibility(View.VISIBLE);
                    NativeVegaID.getInstance().mAccount.mTotal_Pay = total;
                    mTvMyCoin.setText(total + " " + getContext().getString(R.string.coin));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Errors -102 and -103 show different messages but take the same steps: they clear
                // the remembered token, null the shared account and set the activity's isError to
                // the same value.
                if (dataResponse.error == -102) {
                    Toast.makeText(getContext(), "Lỗi -102 - " + getContext().getString(R.string.accesstoken_error), Toast.LENGTH_SHORT).show();
                    PreferenceUtil.removeRememberToken((Activity) getContext());
                    NativeVegaID.getInstance().mAccount = null;// del account login
                    ((NativeActivityBase) getContext()).isError = -102;
                } else if (dataResponse.error == -103) {
                    Toast.makeText(getContext(), "Lỗi -103 - " + getContext().getString(R.string.phienlamviechethan), Toast.LENGTH_SHORT).show();
                    PreferenceUtil.removeRememberToken((Activity) getContext());
                    NativeVegaID.getInstance().mAccount = null;// del account login
                    ((NativeActivityBase) getContext()).isError = -102;
                } else {

                    try {
                        // Any other error re-parses the whole response's toString as JSON to read
                        // its "message"; if that parse fails, no toast appears and only the stack
                        // trace is printed.
                        Toast.makeText(getContext(), "Lỗi " + dataResponse.error + " - " + new JSONObject(dataResponse.toString()).getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    };
}
