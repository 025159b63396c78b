/*
 * Base fragment that wraps each subclass layout inside a shared frame and builds its views only
 * when the network is up. onCreateView inflates the frame once, nests the layout from getLayoutId
 * in it and calls initViewObject. When offline it instead shows an error panel, inflated on first
 * use, whose retry button runs reloadPage. The root view is cached in mRoot and reused on later
 * onCreateView calls, so initViewObject runs once per successful build. The action bar title comes
 * from titleActionBar on create and again on every resume.
 */
package vn.com.mimenix.clipvn.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.request.NativeAddRequestUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.AddRequestUtil;

public abstract class NativeFragmentBaseCheckNetwork extends Fragment implements AddRequestTag {
    protected NativeActivityBase mAct;
    protected View mRoot;
    public NativeAddRequestUtil addRequestUtil;
    private View loadErrorLayout;
    private TextView messageErrorLayout;
    public String mCheckRequestCurrent;

    @Override
    public AddRequestUtil getAddRequestTag() {
        // A new AddRequestUtil is built on each call and holds only the current
        // mCheckRequestCurrent tag.
        AddRequestUtil addRequestUtil = new AddRequestUtil();
        addRequestUtil.addRequestTag(mCheckRequestCurrent);
        return addRequestUtil;
    }

    protected String setTagAddRequestUtil() {
        return null;
    }

    public void updateActionBarShowOrHide() {
        getActivityBase().getSupportActionBar().show();
    }

    protected boolean isNeedHandleSoftKeyboardShowHide() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Before the fragment is attached, mRoot is returned as it is, which is null on a first
        // call.
        if (!isAdded()) {
            return mRoot;
        }
        //append layout fragment on layout native base
        mAct = (NativeActivityBase) getActivity();
        AppEventsLogger.activateApp(getActivity());
        mAct.setActionBarTitle(titleActionBar());

        // mRoot is built only once; a later call reuses it and keeps the views that initViewObject
        // already set up.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.native_fragment_base, container, false);
            View view = inflater.inflate(getLayoutId(), container, false);
            ((ViewGroup) mRoot.findViewById(R.id.fragment_content)).addView(view);
            // A clickable root consumes touches, so they don't pass through to views lying
            // underneath this fragment.
            mRoot.setClickable(isFragmentClickAble());
            if (needHandleNoNetwork()) {
                // The static status is refreshed first because isConnected only reads the cached
                // value.
                NativeNetworkStatusReceiver.getNetworkStatus(getActivity());
                if (NativeNetworkStatusReceiver.isConnected()) {
                    initViewObject();
                } else {
                    onLoadScreenError(null);
                }
            } else {
                initViewObject();
            }
        } else {
            // A view can have only one parent, so the cached root is detached from its old
            // container before it is returned again.
            if (mRoot.getParent() != null) {
                ((ViewGroup) mRoot.getParent()).removeView(mRoot);
            }
        }
        return mRoot;
    }

    protected boolean needHandleNoNetwork() {
        return true;
    }

    /**
     * Layout of the fragment content
     *
     * @return
     */
    protected abstract int getLayoutId();

    protected abstract void initViewObject();

    protected abstract String titleActionBar();

    /**
     * Set title screen
     *
     * @return
     */
    protected String getPageTitle() {
        return null;
    }

    protected View getViewRequestSoftKeyboard() {
        return null;
    }

    @CallSuper
    protected boolean reloadPage() {
        // The retry listener is cleared first; onLoadScreenError attaches a new one if the page is
        // still offline.
        mRoot.findViewById(R.id.bt_retry).setOnClickListener(null);
        NativeNetworkStatusReceiver.getNetworkStatus(getActivity());
        if (NativeNetworkStatusReceiver.isConnected()) {
            // When a subclass supplies a page title, it replaces the action bar title before the
            // content is rebuilt.
            if (!TextUtils.isEmpty(getPageTitle()))
                getActivityBase().setActionBarTitle(getPageTitle());
            initViewObject();
            return true;
        } else {
            onLoadScreenError(null);
            return false;
        }
    }

    /**
     * Show screen load error
     */
    protected void onLoadScreenError(String message) {
        if (loadErrorLayout == null) {
            ViewStub stub = null;
            // Only direct children of mRoot are searched for the stub; if none matches, the error
            // panel can't be shown and the method returns.
            int childCount = ((ViewGroup) mRoot).getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (((ViewGroup) mRoot).getChildAt(i).getId() == R.id.stub_load_data_error) {
                    stub = (ViewStub) ((ViewGroup) mRoot).getChildAt(i);
                    break;
                }
            }
            if (stub != null) {
                stub.setLayoutResource(R.layout.native_load_data_error);
                // Inflating replaces the stub in the hierarchy, so it can't be found again; the
                // inflated panel is cached in loadErrorLayout instead.
                stub.inflate();
                loadErrorLayout = mRoot.findViewById(R.id.fragment_load_error);
                messageErrorLayout = (TextView) mRoot.findViewById(R.id.tv_message_load_error);
            } else {
                return;
            }
        }
        mRoot.findViewById(R.id.bt_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden before reloadPage, so it reappears only if the retry finds
                // the device still offline.
                loadErrorLayout.setVisibility(View.GONE);
                reloadPage();
            }
        });
        loadErrorLayout.setVisibility(View.VISIBLE);
        // A null or empty message keeps the text already in the panel, such as one set by an
        // earlier call.
        if (!TextUtils.isEmpty(message)) {
            messageErrorLayout.setText(message);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @action onPause
     */
    @Override
    public void onPause() {
        // This runs in onPause and calls the fragment's onPause, then cancels
        // all pending requests tied to addRequestUtil.
        super.onPause();
        // This class never assigns addRequestUtil, so requests are cancelled only when a subclass
        // or caller has set it.
        if (addRequestUtil != null) {
            addRequestUtil.cancelAllRequest();
        }
    }

    /**
     * get activity base
     *
     * @return NativeActivityBase
     */
    public NativeActivityBase getActivityBase() {
        return (NativeActivityBase) getActivity();
    }

    /**
     * update bundle
     *
     * @return boolean
     */
    public boolean updateBundle(Bundle bundle) {
        return false;
    }

    protected boolean isFragmentClickAble() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        SDKUtils.hideSoftKeyboard(getActivityBase());
        // The title is reapplied on each resume and replaces any title that reloadPage set from
        // getPageTitle.
        getActivityBase().setActionBarTitle(titleActionBar());
    }
}
