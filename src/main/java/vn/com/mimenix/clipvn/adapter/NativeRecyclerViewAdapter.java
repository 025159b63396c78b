/*
 * A generic RecyclerView adapter whose row layouts and holders come from the VegaObjectBase items
 * themselves. Each item reports a view type. For that type the adapter scans the data set for the
 * first matching item to get the layout id to put in a ViewStub inside a shared container, and the
 * holder that wraps it. Margins set through the chained setters are applied to each container as
 * it is created. The click listener is attached when each row is bound.
 */
package vn.com.mimenix.clipvn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import java.util.ArrayList;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.clipvn.viewholer.VegaIDViewHolerBase;

public class NativeRecyclerViewAdapter<T extends VegaObjectBase> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int LOADING_ITEM = R.string.type_loading;

    private ArrayList<VegaObjectBase> mDataSet;
    private Context mContext;

    private OnItemClickListener mOnClickListener;

    /**
     * These default to 0 pixels and are read only in onCreateViewHolder, so changing them later
     * affects only holders created afterwards.
     */
    private int marginLeftInPixel = 0;
    private int marginRightInPixel = 0;
    private int marginTopInPixel = 0;
    private int marginBottomInPixel = 0;

    /**
     * This is the fallback view type used when onCreateViewHolder receives type 0. It stays 0
     * until setItemViewTypeMoreType is called.
     */
    private int mTypeView;

    public NativeRecyclerViewAdapter(Context mContext) {
        init(mContext, null);
    }

    public NativeRecyclerViewAdapter(Context mContext, ArrayList<VegaObjectBase> list) {
        init(mContext, list);
    }

    private void initItemMargin() {
        marginLeftInPixel = mContext.getResources().getDimensionPixelSize(R.dimen.padding_standart_small);
        marginRightInPixel = mContext.getResources().getDimensionPixelSize(R.dimen.padding_standart_small);
        marginTopInPixel = mContext.getResources().getDimensionPixelSize(R.dimen.padding_standart_small);
        marginBottomInPixel = mContext.getResources().getDimensionPixelSize(R.dimen.padding_standart_small);
    }

    public NativeRecyclerViewAdapter<T> setMarginItemLeft(int pixelSize) {
        this.marginLeftInPixel = pixelSize;
        return this;
    }

    public NativeRecyclerViewAdapter<T> setMarginItemRight(int pixelSize) {
        this.marginRightInPixel = pixelSize;
        return this;
    }

    public NativeRecyclerViewAdapter<T> setMarginItemTop(int pixelSize) {
        this.marginTopInPixel = pixelSize;
        return this;
    }

    public NativeRecyclerViewAdapter<T> setMarginItemBottom(int pixelSize) {
        this.marginBottomInPixel = pixelSize;
        return this;
    }

    public NativeRecyclerViewAdapter<T> setMarginItemAll(int pixelSize) {
        this.marginLeftInPixel = pixelSize;
        this.marginRightInPixel = pixelSize;
        this.marginTopInPixel = pixelSize;
        this.marginBottomInPixel = pixelSize;

        return this;
    }

    /**
     * A null list becomes an empty one, so getItemCount and the type scans never see null. The
     * given list is stored by reference, so changes made by the caller or through getListObject
     * are what the adapter reads.
     */
    public void init(Context context, ArrayList<VegaObjectBase> list) {
        if (list == null) {
            list = new ArrayList<>();
        }

        mContext = context;
        mDataSet = list;
    }

    /**
     * Any exception, such as position 5 in a 3-item list, is swallowed, and the method returns
     * null instead.
     */
    public VegaObjectBase getObject(int position) {
        try {
            return mDataSet.get(position);
        } catch (Exception e) {

        }
        return null;
    }

    public ArrayList<VegaObjectBase> getListObject() {
        return mDataSet;
    }

    // Event Click
    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnClickListener = onItemClickListener;
    }

    // Implement Adapter
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Every row starts from the same container layout, and the type-specific layout is
        // inflated into its ViewStub.
        View mV = LayoutInflater.from(mContext).inflate(R.layout.native_base_item_content, parent, false);

        // If no item has this type, the layout id is 0 and the stub cannot inflate. The exception
        // is printed and the container is kept without type content.
        try {
            ViewStub stubContent = (ViewStub) mV.findViewById(R.id.view_stub);
            stubContent.setLayoutResource(getItemLayoutIdForType(type));
            stubContent.inflate();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The remap happens after the stub was inflated. For example, with
        // setItemViewTypeMoreType(3) and type 0, the layout comes from a type-0 item but the
        // holder comes from a type-3 item.
        if (type == 0) {
            type = mTypeView; // when type = 0 -> set default type
        }

        // margin
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) mV.getLayoutParams();
        lp.setMargins(marginLeftInPixel, marginTopInPixel, marginRightInPixel, marginBottomInPixel);

        // The holder gets a reference back to this adapter.
        final VegaIDViewHolerBase<?> mHolder = getViewHolderForType(type, (ViewGroup) mV);
        mHolder.setRecycleAdapter(this);
        return mHolder;
    }

    public NativeRecyclerViewAdapter<T> setItemViewTypeMoreType(int Itemtype) {
        mTypeView = Itemtype;
        return this;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast assumes every holder from getViewHolderForType is a VegaIDViewHolerBase.
        // bindView receives null when getObject fails.
        final VegaIDViewHolerBase<VegaObjectBase> mViewHolder = (VegaIDViewHolerBase<VegaObjectBase>) viewHolder;
        mViewHolder.bindView(getObject(position));

        // A listener is attached only if one was set before this bind, and a new listener is made
        // on each bind. The position is captured at bind time, so a click reports the position the
        // row had when last bound.
        if (mOnClickListener != null)
            mViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickListener.onClick(mViewHolder, position);
                }
            });
    }

    /**
     * The first item with a matching type and a non-null holder wins. The factory is called again
     * for the holder that is returned. The result is null when no item matches.
     */
    protected VegaIDViewHolerBase<?> getViewHolderForType(int type, ViewGroup parent) {
        for (VegaObjectBase objectModel : mDataSet) {
            if (objectModel.getViewType() == type) {
                if (objectModel.getViewItemViewHolder(type, parent) != null) {
                    return objectModel.getViewItemViewHolder(type, parent);
                }
            }
        }

        return null;
    }

    /**
     * The first matching item with a positive layout id wins, and the result is 0 when none
     * qualifies.
     */
    protected int getItemLayoutIdForType(int type) {
        for (VegaObjectBase objectModel : mDataSet) {
            if (objectModel.getViewType() == type) {
                if (objectModel.getItemLayoutId(type) > 0) {
                    return objectModel.getItemLayoutId(type);
                }
            }
        }

        return 0;
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the item itself, so items of one type share the layout and
        // holder of the first item of that type.
        return getObject(position).getViewType();
    }

    public interface OnItemClickListener {
        void onClick(RecyclerView.ViewHolder mHolder, int position);
    }

}
