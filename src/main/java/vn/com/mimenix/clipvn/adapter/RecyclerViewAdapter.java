/*
 * Shows a list of PaywayObject entries as native_item_payway rows, setting each title from the
 * item's toString. A click on a row's item container is forwarded to one listener held in a static
 * field, which every instance and holder shares. The data set is assigned by MyRecyclerViewAdaper,
 * a plain void method rather than a constructor, so it has to be called before the RecyclerView
 * asks for getItemCount.
 */
package vn.com.mimenix.clipvn.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.PaywayObject;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolderPayment> {

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }

    ArrayList<PaywayObject> mDataSet;
    /**
     * Because this field is static, setting a listener through any instance replaces it for all of
     * them.
     */
    public static MyClickListener mMyClickListener;

    public static class RecyclerViewHolderPayment extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mTvTitle;
        private ImageView mImgLogo;
        private LinearLayout mItem;

        public RecyclerViewHolderPayment(View itemView) {
            super(itemView);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mImgLogo = (ImageView) itemView.findViewById(R.id.img_logo);

            mItem = (LinearLayout) itemView.findViewById(R.id.item);
            mItem.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // The listener is read without a null check, so it must be set before any row can be
            // clicked.
            mMyClickListener.onItemClick(getPosition(), v);
        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.mMyClickListener = myClickListener;
    }

    public void MyRecyclerViewAdaper(ArrayList<PaywayObject> myDataset) {
        mDataSet = myDataset;
    }

    @Override
    public RecyclerViewHolderPayment onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_item_payway, parent, false);
        RecyclerViewHolderPayment myViewHolder = new RecyclerViewHolderPayment(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolderPayment holder, int position) {
        // Only the title is set here, and the logo view is left as the layout defines it.
        holder.mTvTitle.setText(mDataSet.get(position).toString());
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }
}
