package vn.com.mimenix.projectbase.adapter;

import android.view.View;

import vn.com.mimenix.projectbase.model.VegaMediaObject;

/**
 * Creates a holder of type HD for a given view.
 */
public  interface BaseViewHolderFactory<HD extends BaseViewHolder<T>,T extends VegaMediaObject> {
    public HD getViewHolder(View view);
}
