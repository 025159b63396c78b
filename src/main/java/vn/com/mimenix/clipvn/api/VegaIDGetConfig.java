/*
 * Fetches a service configuration from the getconfig/getservicewithout endpoint, keyed by the
 * current app name held in the NativeVegaID singleton. The constructor first points the shared
 * ApplicationBase.baseUrl at the ZenID or default host. Callers then supply a request tag and a
 * listener before calling doGetImage, which hands the response to that listener.
 */
package vn.com.mimenix.clipvn.api;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDGetConfig implements ConstantAPI {

	private NativeActivityBase mAct;
	private String mNameApp;
	private LoadObjectListenerV1 mListener;
	private AddRequestTag mTag;
	
	/**
	 * Overwrites the static ApplicationBase.baseUrl, which every API class here shares, so the
	 * host follows the service type at the time this object is constructed.
	 */
	public VegaIDGetConfig(NativeActivityBase act){
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		}else {
			ApplicationBase.baseUrl = SDKUtils.getUrl();
		}
		mAct = act;
	}
	
	public void setTag(AddRequestTag tag){
		mTag = tag;
	}
	
	public void setNameApp(String name){
		mNameApp = name;
	}
	
	public void setListener(LoadObjectListenerV1 listener){
		mListener = listener;
	}
	public void doGetImage(){
		NewApiBaseV1 api = new NewApiBaseV1("getconfig/getservicewithout", null, mAct, mTag);
		// The name parameter is read from the singleton's mAppNameCurrent when the request is
		// built.
		ParaItem item = ParaItem.buildItem("name", NativeVegaID.getInstance().mAppNameCurrent);
		// Caching is switched off, so each call builds a fresh request.
		api.setPara(RequestUtil.buildPara(item)).setRequestMethod(0).setNeedCache(false);
		api.loadObject(mListener);
	}
}
