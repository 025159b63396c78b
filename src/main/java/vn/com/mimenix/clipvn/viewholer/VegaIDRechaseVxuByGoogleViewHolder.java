/*
 * Row for one Google coin package: it shows the product name and, when the name is tapped, passes
 * the product ID to the object's Google listener.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.RechargeVxuObject;

/**
 * Purpose:  Danh sach goi coin
 */

public class VegaIDRechaseVxuByGoogleViewHolder extends VegaIDViewHolerBase<RechargeVxuObject> {
    private TextView mTvPackageName;
    public VegaIDRechaseVxuByGoogleViewHolder(View itemView) {
        super(itemView);
        mTvPackageName = (TextView) itemView.findViewById(R.id.tv_name_package);
    }

    @Override
    public void bindView(final RechargeVxuObject object) {
        mTvPackageName.setText(object.mProductNameGoogle);
        // Only the name view is clickable, not the whole row; a new listener is set on each bind,
        // so the ID sent is the one from the latest bind.
        mTvPackageName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                object.mListenerGoogle.onCoinPackageListener(object.mProductIDGoogle);
            }
        });
    }
}
