/*
 * Binds one payway row to a list item: the recharge option's icon is loaded asynchronously into
 * the image and its name into the text. Tapping the row passes that recharge option to the
 * listener carried on the same PaywayObject.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.PaywayObject;

public class VegaIDPaymentContentViewHolder extends VegaIDViewHolerBase<PaywayObject> {

    private TextView mTvTitle;
    private ImageView mImgTitle;
    public VegaIDPaymentContentViewHolder(View itemView) {
        super(itemView);
        mTvTitle = (TextView)itemView.findViewById(R.id.tv_title);
        mImgTitle = (ImageView)itemView.findViewById(R.id.imageTitle);
    }

    @Override
    public void bindView(final PaywayObject object) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The same placeholder drawable is shown while loading, on failure and for an empty icon
        // URI. resetViewBeforeLoading clears a recycled view's old icon before the new one
        // arrives.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.drawable.usd)
                .showImageOnFail(R.drawable.usd)
                .showImageOnLoading(R.drawable.usd)
                .build();
        imageLoader.displayImage(object.mRecharge.mIcon, mImgTitle, options);
        mTvTitle.setText(object.mRecharge.mName);
        // A fresh listener is set on each bind, so a recycled row reports the object it now shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                object.mListener.onClickCallback(object.mRecharge);
                Log.e("type", object.mRecharge.mType);
            }
        });
    }
}
