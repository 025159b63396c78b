/*
 * Header row of the recharge history list: it fills the two column captions from string resources
 * and, on each bind, calls the object's orientation callback with true when one is set.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.HistoryObject;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class VegaIDRechargeHeaderHistoryViewHolder extends BaseViewHolder<HistoryObject> {

    private TextView mDescript, mDate;

    public VegaIDRechargeHeaderHistoryViewHolder(View itemView) {
        super(itemView);
        mDescript = (TextView) itemView.findViewById(R.id.header_recharge_description);
        mDate = (TextView) itemView.findViewById(R.id.header_recharge_date);
    }

    @Override
    public void bindView(HistoryObject object) {
        mDescript.setText(getContext().getString(R.string.recharge_content_label));
        mDate.setText(getContext().getString(R.string.time));
        // The callback is optional, and a null one is skipped.
        if(object.mOnChangeOrientation!=null) {
            object.mOnChangeOrientation.onScroll(true);
        }
    }
}
