/*
 * A recharge history entry that Gson maps from the CreatedTime, Amount, Description, ReferenceID,
 * ServiceID and ServiceName keys, and that picks its own list row by viewType. Both methods
 * compare viewType with the type_header_recharge_history resource id. Equal gives the header
 * layout and header holder; anything else gives the content layout and content holder. The
 * constructors differ only in which of the two listeners they store, and any listener they don't
 * set stays null.
 */
package vn.com.mimenix.clipvn.object;

import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.viewholer.VegaIDRechargeContentHistoryViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDRechargeHeaderHistoryViewHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.VegaMediaObject;

public class HistoryObject extends VegaMediaObject implements Serializable {
    public OnScrollTabListener mOnChangeOrientation;
    public OnLoadFinishedRecyclerViewListener mOnFinish;
    @SerializedName("")
    public String mType;
    @SerializedName("CreatedTime")
    public String date;
    /**
     * The Amount key is read into the field named mVxu and kept as a string, not a number.
     */
    @SerializedName("Amount")
    public String mVxu;
    @SerializedName("Description")
    public String mDescription;
    @SerializedName("ReferenceID")
    public String mReferenceID;
    /**
     * ServiceID fills mId as a string, so a numeric JSON id arrives as its text.
     */
    @SerializedName("ServiceID")
    public String mId;
    @SerializedName("ServiceName")
    public String mService;

    public HistoryObject() {

    }

    public HistoryObject(OnScrollTabListener mOnChangeOrientation) {
        this.mOnChangeOrientation = mOnChangeOrientation;
    }

    public HistoryObject(OnLoadFinishedRecyclerViewListener mOnFinish) {
        this.mOnFinish = mOnFinish;
    }

    public HistoryObject(OnScrollTabListener listener, OnLoadFinishedRecyclerViewListener finish) {
        this.mOnChangeOrientation = listener;
        this.mOnFinish = finish;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        int layout = 0;
        // This is the same header test as in getViewItemViewHolder, and both must change together,
        // or a header row gets a content layout with a header holder.
        if (viewType == R.string.type_header_recharge_history)
            layout = R.layout.native_header_recharge;
        else
            layout = R.layout.native_content_recharge;

        return layout;
    }

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        BaseViewHolder<?> vh = null;

        if (viewType == R.string.type_header_recharge_history)
            vh = new VegaIDRechargeHeaderHistoryViewHolder(parent);
        else
            vh = new VegaIDRechargeContentHistoryViewHolder(parent);

        return vh;
    }
}
