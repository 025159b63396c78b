/*
 * Binds one recharge history row: it shows the description, reformats the stored date-time as
 * hour:minute followed by the date part, and fires the object's finish callback when the last row
 * is bound.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.HistoryObject;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class VegaIDRechargeContentHistoryViewHolder extends BaseViewHolder<HistoryObject> {


    private TextView mDescription,mDate;

    public VegaIDRechargeContentHistoryViewHolder(View itemView) {
        super(itemView);
        mDescription = (TextView)itemView.findViewById(R.id.content_recharge_description);
        mDate = (TextView)itemView.findViewById(R.id.content_recharge_date);
    }

    @Override
    public void bindView(final HistoryObject object) {
        mDescription.setText(object.mDescription);
        object.mDescription.split(",");
        // Expects the date part and the time separated by a space, with a colon-separated time, or
        // the array indexing throws; "D 14:05:30" becomes "14:05 - D", dropping the seconds.
        String[] convert = object.date.split(" ");
        String[] convertTime = convert[1].split(":");
        mDate.setText(convertTime[0]+":"+convertTime[1]+" - "+convert[0]);



        int h = itemView.getMeasuredHeight();
        Log.e("VEGAID","SIZE VIEW HISTORY: "+h);
        // getAdapterPosition() is 0-based, so the last row is at the item
        // count minus one.
        if(getAdapter().getItemCount() - 1 == getAdapterPosition() && object.mOnFinish!=null){
            object.mOnFinish.onFinish(getAdapterPosition());
        }

    }
}
