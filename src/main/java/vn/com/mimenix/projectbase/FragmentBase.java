/*
 * Base fragment that inflates its layout once, caches it in root and returns that same view on
 * later onCreateView calls, so initViewObject runs only on first creation. Subclasses supply the
 * layout id and view setup, and the other hooks default to doing nothing. changeTypeForMedia can
 * record a media object's previous view type. onDestroy cancels requests held by the lazily
 * created AddRequestUtil and then restores that type. On resume the fragment can show the keyboard
 * for one view or hide it.
 */
package vn.com.mimenix.projectbase;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vn.com.mimenix.projectbase.model.VegaMediaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.AddRequestUtil;
import vn.com.mimenix.projectbase.util.SoftKeyboardUtils;

public abstract class FragmentBase extends Fragment implements AddRequestTag{
    /**
     * Restore target for resetMediaType; a lastType of 0 or below means nothing is restored.
     */
    protected int lastType;
    protected VegaMediaObject lastObject;
    protected View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if(root == null){
            root = inflater.inflate(getLayoutId(),container,false);
            root.setClickable(isFragmentClickAble());
            initViewObject();
        }else{
            // A view can have only one parent, so the cached root is detached from its old
            // container before it is returned for reuse.
            if(root.getParent() != null){
                ((ViewGroup)root.getParent()).removeView(root);
            }
        }
        return root;
    }

    public boolean updateBundle(Bundle bundle){
       return  false;
    }
    protected abstract int getLayoutId();
    protected abstract void initViewObject();

    public void changeTypeForMedia(VegaMediaObject object, int type){
        changeTypeForMedia(object, type, true);
    }

    /**
     * Each recording call overwrites the saved pair: changing type 2 to 5 and then 5 to 7 leaves
     * lastType 5, so onDestroy restores 5.
     */
    public void changeTypeForMedia(VegaMediaObject object, int type, boolean needResetWhenExit){
        if(needResetWhenExit){
            lastType = object.getViewType();
            lastObject = object;
        }
        object.setViewType(type);
    }

    public boolean isFragmentVisible(){
        // isShown is false unless root and all its ancestors are visible and root is attached to a
        // window.
        if(root != null && root.isShown()){
            return true;
        }
        return false;
    }

    public void setFragmentVisible(boolean visible){
        if(root !=null ){
            if(visible){
                root.setVisibility(View.VISIBLE);
            }else{
                root.setVisibility(View.GONE);
            }
        }
    }

    protected  boolean isFragmentClickAble(){
        return true;
    }
    public void resetMediaType(){
        if(lastType > 0 &&lastObject != null ){
            lastObject.setViewType(lastType);
        }
    }

    @Override
    public void onDestroy() {
        // Pending requests are cancelled before the media type is restored and the fragment is
        // torn down.
        if(addRequestUtil != null){
            addRequestUtil.cancelAllRequest();
        }
        resetMediaType();
        super.onDestroy();
    }

    public AddRequestUtil addRequestUtil;
    @Override
    public AddRequestUtil getAddRequestTag() {
        if(addRequestUtil == null){
            // Created on first use, with a second null check inside the lock on the class object.
            synchronized (FragmentBase.class){
                if(addRequestUtil == null){
                    addRequestUtil = new AddRequestUtil();
                }
            }
        }
        return addRequestUtil;
    }

    public boolean onBackPress(){
        return false;
    }

 
    public boolean onNavigationClick() {
        return false;
    }

    public void updateActionBarWhenBackstackChange() {
    	
    }
    
    public ActivitiBase getActivityBase(){
        Activity act = getActivity();
        if(act != null){
            act= (ActivitiBase) act;
        }else{
            act= null;
        }
        return (ActivitiBase) act;
    }


    protected View getViewRequestSoftKeyboard(){
        return null;
    }

    protected boolean isNeedHandleSoftKeyboardShowHide(){
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        // getActivity is dereferenced directly, so this relies on the fragment being attached when
        // resumed.
        if(!getActivity().isFinishing() && isNeedHandleSoftKeyboardShowHide()){
            View needShowSoftKeyboard=  getViewRequestSoftKeyboard();
            if(needShowSoftKeyboard!= null){
                SoftKeyboardUtils.showSoftKeyboard(getActivity(), needShowSoftKeyboard);
            }else{
                SoftKeyboardUtils.hideSoftKeyboard(getActivity());
            }
        }
    }
}
