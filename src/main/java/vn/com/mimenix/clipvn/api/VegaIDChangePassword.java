/*
 * Sends a signed, encrypted "changepwd" request with the old and new passwords, each MD5-hashed as
 * soon as it is set, and hands the reply unchanged to a listener supplied by the caller.
 * Construction sets the shared ApplicationBase.baseUrl and the request time. setOldPass,
 * setNewPass, setTag and setListener must all run before doChangePassword. EncriptData
 * 3DES-encrypts the pipe-joined client key, old hash, new hash, local IP and client secret, and
 * doSign MD5-hashes that ciphertext with key, time, IP and secret.
 */
package vn.com.mimenix.clipvn.api;

import java.net.URLEncoder;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.Constant;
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

public class VegaIDChangePassword implements ConstantAPI, Constant {

	/*
	 * parameter data oldpwd string : The old password, hashed with MD5.
	 * newpwd string : The new password, hashed with MD5
	 */

	private NativeActivityBase mAct;
	/**
	 * Set once in the constructor, so request_time and the time inside the signature are identical
	 * for every call on this instance.
	 */
	private String mRequestTime;
	private String mOldPass, mNewPass;
	private AddRequestTag mTag;
	/**
	 * Receives the reply directly; this class shows no dialog, toast or error of its own.
	 */
	private LoadObjectListenerV1 mListener;

	public VegaIDChangePassword(NativeActivityBase activity) {
		// Overwrites the static base URL used by all ApplicationBase requests, picking the ZenID
		// host when that service type is active.
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		} else {
			ApplicationBase.baseUrl = SDKUtils.getUrl();
		}
		mAct = activity;
		mRequestTime = VegaUtil.getCurrentTime();
	}

	public void setTag(AddRequestTag tag) {
		mTag = tag;
	}

	public void setOldPass(String str) {
		// Keeps only the MD5 digest, so the plain password is never stored in this object and the
		// digest is what gets encrypted.
		mOldPass = VegaUtil.MD5(str);
	}

	public void setNewPass(String str) {
		mNewPass = VegaUtil.MD5(str);
	}

	public void setListener(LoadObjectListenerV1 listener) {
		mListener = listener;
	}

	public void doChangePassword() {

		NewApiBaseV1 doChangePass = new NewApiBaseV1(
				"changepwd", new JSONConverter(), mAct, mTag);

		NativeVegaID.getInstance();
		ParaItem client_key = ParaItem.buildItem("client_key",
				NativeVegaID.CLIENT_KEY);
		ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
		// The signature is computed over the raw ciphertext, while data carries the URL-encoded
		// copy from a second EncriptData call.
		ParaItem key = ParaItem.buildItem("sign",
				doSign(EncriptData(false)));
		ParaItem data = ParaItem.buildItem("data",
				EncriptData(true));
		ParaItem token = ParaItem.buildItem("access_token",
				PreferenceUtil.getRememberAccessToken(mAct));

		doChangePass.setNeedCache(false).setRequestMethod(1)
				.setPara(RequestUtil.buildPara(client_key,
						request_time, key, data, token));

		// setListener must be called first; otherwise null is passed here as the listener.
		doChangePass.loadObject(mListener);

	}

	/**
	 * Return encrypted data, URL-encoded when isUrl is true
	 * 
	 * @param isUrl
	 * @return
	 */
	private String EncriptData(boolean isUrl) {
		NativeVegaID.getInstance();
		// Joins client key, old-password hash, new-password hash, local IP and client secret with
		// "|" before 3DES encryption under CLIENT_SECRET.
		String key = NativeVegaID.CLIENT_KEY + "|" + mOldPass + "|" + mNewPass
				+ "|" + VegaUtil.getLocalIpAddress() + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;
		NativeVegaID.getInstance();
		key = isUrl ? URLEncoder.encode(VegaUtil.tripleDesEncrypt(
				NativeVegaID.CLIENT_SECRET, key)) : VegaUtil.tripleDesEncrypt(
				NativeVegaID.CLIENT_SECRET, key);
		return key;
	}

	/**
	 * Return signature data
	 * 
	 * @param key
	 * @return
	 */
	private String doSign(String key) {
		NativeVegaID.getInstance();
		// Builds the signature from client key, ciphertext, mRequestTime, local IP and client
		// secret, joined by "|" and hashed with MD5.
		key = NativeVegaID.CLIENT_KEY + "|" + key + "|" + mRequestTime + "|"
				+ VegaUtil.getLocalIpAddress() + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;
		return VegaUtil.MD5(key);
	}

}
