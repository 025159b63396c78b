/*
 * List row for one recharge method: it loads the method's icon from a URL into the image view,
 * shows its name, and passes the recharge entry to the object's listener when the whole row is
 * tapped.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.RechargeVxuObject;

public class VegaIDRechargeTypeListViewHolder extends VegaIDViewHolerBase<RechargeVxuObject> {

    private TextView mTvTitle;
    private ImageView mImgTitle;


    public VegaIDRechargeTypeListViewHolder(View itemView) {
        super(itemView);
        mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        mImgTitle = (ImageView) itemView.findViewById(R.id.imageTitle);
    }

    @Override
    public void bindView(final RechargeVxuObject object) {
        ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
        // Icons are cached in memory and on disc. The view is cleared before loading, so a
        // recycled row doesn't show the previous icon, and the same drawable is shown while
        // loading, for an empty URL and on failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.drawable.usd)
                .showImageOnFail(R.drawable.usd)
                .showImageOnLoading(R.drawable.usd).build();
        imageLoader.displayImage(object.mRecharge.mIcon, mImgTitle, options);
        mTvTitle.setText(object.mRecharge.mName);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                object.mListener.onClickCallback(object.mRecharge);
                Log.e("type", object.mRecharge.mType);
            }
        });
    }
}
