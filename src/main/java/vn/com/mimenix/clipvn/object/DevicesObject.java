/*
 * A device history entry read from the Description and CreatedTime keys that also chooses its own
 * list row. Both methods test viewType against the string resource id type_header_device_history.
 * A match yields the header layout and header view holder; any other value yields the content
 * layout and content holder.
 */
package vn.com.mimenix.clipvn.object;

import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.viewholer.VegaIDDeviceContentHistoryViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDDeviceHeaderHistoryViewHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.VegaMediaObject;

public class DevicesObject extends VegaMediaObject {
    @SerializedName("Description")
    public String mDescription;
    @SerializedName("CreatedTime")
    public String date;

    @Override
    public int getItemLayoutId(int viewType) {
        int layout = 0;
        // These two layouts are the same ones HistoryObject uses; only the view holders differ.
        if (viewType == R.string.type_header_device_history) {
            layout = R.layout.native_header_recharge;
        } else {
            layout = R.layout.native_content_recharge;
        }
        return layout;
    }

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        BaseViewHolder<?> vh = null;

        if (viewType == R.string.type_header_device_history) {
            vh = new VegaIDDeviceHeaderHistoryViewHolder(parent);
        } else {
            vh = new VegaIDDeviceContentHistoryViewHolder(parent);
        }

        return vh;
    }
}
