/*
 * Google-payment package row that shows the product name. Only the name text view is clickable,
 * not the whole row. A tap passes the Google product ID to the object's Google listener, which is
 * captured again on each bind.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.PaywayObject;

public class VegaIDPayByGoogleViewHolder extends VegaIDViewHolerBase<PaywayObject> {

    private TextView mTvPackageName;

    public VegaIDPayByGoogleViewHolder(View itemView) {
        super(itemView);
        mTvPackageName = (TextView) itemView.findViewById(R.id.tv_name_package);
    }

    @Override
    public void bindView(final PaywayObject object) {
        mTvPackageName.setText(object.mProductNameGoogle);
        mTvPackageName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                object.mListenerGoogle.onCoinPackageListener(object.mProductIDGoogle);
            }
        });
    }
}
