/*
 * Subclasses supply the layout id and bind views in initViewObject, which runs only for the first
 * inflation.
 */
package vn.com.mimenix.projectbase;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base dialog fragment: the root is inflated once from getLayoutId, and initViewObject runs
 * before the dialog's content is set, so it may still request window features.
 */
public abstract class DialogFragmentBase extends DialogFragment {
    protected View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls reuse the same root; a reused root still attached to an old parent is
        // detached first, since Android allows a view only one parent.
        if (root == null) {
            root = inflater.inflate(getLayoutId(), container, false);
            initViewObject();
        } else if (root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        return root;
    }

    protected abstract int getLayoutId();

    protected abstract void initViewObject();
}
