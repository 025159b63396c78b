/*
 * Account-option row that shows the option's title and, when the row is tapped, calls that
 * option's own mOnClick with false. The click listener is replaced on each bind and captures that
 * bind's object, so a recycled row reports the option it currently shows.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.OptionAccountObject;

public class VegaIDAccountDetailContentViewHolder extends VegaIDViewHolerBase<OptionAccountObject> {

    private TextView mTvTitle;

    public VegaIDAccountDetailContentViewHolder(View itemView) {
        super(itemView);
        mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
    }

    @Override
    public void bindView(final OptionAccountObject object) {
        mTvTitle.setText(object.mTitle);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                object.mOnClick.OnClickItemHeader(false);
            }
        });
    }
}
