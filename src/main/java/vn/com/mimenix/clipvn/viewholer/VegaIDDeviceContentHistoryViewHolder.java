/*
 * Binds a device row by copying the description and reformatting the stored date string into an
 * "hours:minutes - date" label.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.DevicesObject;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

/**
 * Device content row: the device's description and the time, shown as the recharge history row shows its time.
 */
public class VegaIDDeviceContentHistoryViewHolder extends BaseViewHolder<DevicesObject> {
    private TextView mDescript;
    private TextView mDate;

    public VegaIDDeviceContentHistoryViewHolder(View itemView) {
        super(itemView);
        mDescript = (TextView) itemView.findViewById(R.id.content_recharge_description);
        mDate = (TextView) itemView.findViewById(R.id.content_recharge_date);
    }

    @Override
    public void bindView(DevicesObject object) {
        mDescript.setText(object.mDescription);
        // The date must hold a date part and a time part separated by a space, and the time must
        // have at least two colon-separated fields, or the array indexing throws. For "day
        // 09:05:30" the label becomes "09:05 - day", and the seconds are dropped.
        String[] convert = object.date.split(" ");
        String[] convertTime = convert[1].split(":");
        mDate.setText(convertTime[0] + ":" + convertTime[1] + " - " + convert[0]);
    }
}
