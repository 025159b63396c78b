/*
 * Header row for the device history list. It ignores the bound object and fills both columns with
 * fixed labels, so every bind gives the same text.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.DevicesObject;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class VegaIDDeviceHeaderHistoryViewHolder extends BaseViewHolder<DevicesObject> {
    private TextView mDescript;
    private TextView mDate;

    public VegaIDDeviceHeaderHistoryViewHolder(View itemView) {
        super(itemView);
        mDescript = (TextView) itemView.findViewById(R.id.header_recharge_description);
        mDate = (TextView) itemView.findViewById(R.id.header_recharge_date);
    }
    @Override
    public void bindView(DevicesObject object) {
        // Both labels come from the context's string resources, so they follow the device
        // language.
        mDescript.setText(getContext().getString(R.string.devices_label));
        mDate.setText(getContext().getString(R.string.time));
    }
}
