package vn.com.mimenix.clipvn.viewholer;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.DevicesObject;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

/**
 * History content row. The description and date views are looked up, but bindView leaves them
 * unchanged.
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
    }
}
