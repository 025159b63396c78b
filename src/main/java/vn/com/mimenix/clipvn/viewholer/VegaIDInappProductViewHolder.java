/*
 * Coin-package row that shows the product name. A tap anywhere in the row passes that package's
 * product ID to the object's own listener. The listener is set again on each bind, so a recycled
 * row reports the package it currently shows.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.CoinPackageObject;

public class VegaIDInappProductViewHolder extends VegaIDViewHolerBase<CoinPackageObject> {

    private TextView mTvNamePackage;

    public VegaIDInappProductViewHolder(View itemView) {
        super(itemView);
        mTvNamePackage = (TextView) itemView.findViewById(R.id.tv_name_package);
    }

    @Override
    public void bindView(final CoinPackageObject object) {
        mTvNamePackage.setText(object.mProductName);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                object.mListener.onCoinPackageListener(object.mProductID);
            }
        });
    }
}
