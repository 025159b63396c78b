/*
 * Asks the billing server to confirm a Google Play purchase. The caller supplies the purchase
 * data, its signature, the order id, the product id, the salt, the request tag and a result
 * listener, then calls doConfirm. That posts the raw purchase data and signature together with an
 * encrypted order summary and an MD5 sign built from that summary. Unlike the other billing
 * requests here, the response goes straight to the listener the caller supplied.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.app.Activity;

import java.net.URLEncoder;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

/**
 * Confirm-Data: ClientKey|OrderID|ProductID|LocalIP|Secret
 */
public class VegaIDConfirmRechargeGoogleBilling implements ConstantAPI {
    /**
     * mRequestTime is fixed at construction, so request_time and the request time hashed into the
     * sign always match.
     */
    private String mPurchaseData, mPurchaseSignature, mRequestTime;
    private String mSalt;

    private Activity mAct;

    private AddRequestTag mTag;
    private String mOrderId;
    private String mProductId;

    /**
     * Picks the ZenID billing URL or the default billing URL from the service type at construction
     * time, and writes it to the shared static ApplicationBase.baseUrl.
     */
    public VegaIDConfirmRechargeGoogleBilling(Activity act) {
        if(NativeVegaID.getInstance().mServiceType== SDKHelper.VegaIDServiceType.ZENID){
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        }else
        ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        mAct = act;
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setTag(AddRequestTag mTag) {
        this.mTag = mTag;
    }

    public void setPurchaseData(String purchaseData) {
        this.mPurchaseData = purchaseData;
    }


    public void setPurchaseSignature(String purchaseSignature) {
        this.mPurchaseSignature = purchaseSignature;
    }


    public void setOrderId(String orderId) {
        this.mOrderId = orderId;
    }


    public void setProductId(String productId) {
        this.mProductId = productId;
    }

    public void setSalt(String mSalt) {
        this.mSalt = mSalt;
    }

    /**
     * The confirmation result is delivered only to this listener, so setListener must be called
     * before doConfirm.
     */
    private LoadObjectListenerV1 mListener;

    public void setListener(LoadObjectListenerV1 listener) {
        this.mListener = listener;
    }

    public void doConfirm() {
        // Uses the plain JSONConverter with no subclass.
        NewApiBaseV1 confirmRechargeGoogle = new NewApiBaseV1("rechargegoogleplayconfirm", new JSONConverter(), mAct, mTag);

        // The purchase data and its signature are sent as given, next to the encrypted summary.
        ParaItem purchaseData = ParaItem.buildItem("inapp_purchase_data", this.mPurchaseData);
        ParaItem inappDataSig = ParaItem.buildItem("inapp_data_signature", this.mPurchaseSignature);
        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem data_encode = ParaItem.buildItem("data", this.EncriptData(true));
        // The sign covers the raw ciphertext; the data parameter above carries the URL-encoded
        // form of the same ciphertext.
        ParaItem sign = ParaItem.buildItem("sign", this.doSign(this.EncriptData(false)));
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem partner_id = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);

        confirmRechargeGoogle.setPara(RequestUtil.buildPara(purchaseData, inappDataSig, request_time, data_encode, sign,client_key, access_token,partner_id)).setNeedCache(false).setRequestMethod(1).loadObject(mListener);

    }

    //Ma Hoa Data=ClientKey|OrderId|ProductId|LocalIP|Secret
    private String EncriptData(boolean isEncode) {
        // Builds ClientKey|OrderId|ProductId|LocalIP|Secret, for example "K|O1|P1|<ip>|S", and
        // encrypts it under CLIENT_SECRET; only isEncode adds URL-encoding.
        String data_encode;
        String data_encript = "";
        String clientKey = NativeVegaID.getInstance().CLIENT_KEY;
        String orderId = this.mOrderId;
        String productId = this.mProductId;
        String ip = VegaUtil.getLocalIpAddress();
        String secretKey = NativeVegaID.getInstance().CLIENT_SECRET;
        data_encode = clientKey + "|" + orderId + "|" + productId + "|" + ip + "|" + secretKey;

        if (isEncode) {
            data_encript = URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data_encode));
        }
        else
            data_encript = VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data_encode);
        return data_encript;
    }


    private String doSign(String dataDesEncripted) {
        // Hashes ClientKey|data|Salt|LocalIP|RequestTime|Secret with VegaUtil.MD5; a salt that was
        // never set appears as the text "null".
        String sign;
        String clientKey = NativeVegaID.getInstance().CLIENT_KEY;
        String ip = VegaUtil.getLocalIpAddress();
        String requestTime = mRequestTime;
        String secretKey = NativeVegaID.getInstance().CLIENT_SECRET;
        sign = clientKey + "|" + dataDesEncripted + "|" + mSalt + "|" + ip + "|" + requestTime + "|" + secretKey;
        sign = VegaUtil.MD5(sign);
        return sign;
    }
}
