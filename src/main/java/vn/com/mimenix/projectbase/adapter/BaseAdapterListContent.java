/*
 * Single-type adapter over RecyleViewAdapterLoadMore: every view type maps to the one layout id
 * given at construction, and holders come from the supplied factory. onBindView casts the holder
 * to HD and the item from getObject to T without checks, then calls bindView, so the factory's
 * holders must match the adapter's item type.
 */
package vn.com.mimenix.projectbase.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import vn.com.mimenix.projectbase.model.VegaMediaObject;

public class BaseAdapterListContent<HD extends BaseViewHolder<T>, T extends VegaMediaObject> 
    extends RecyleViewAdapterLoadMore<T>{
    private  @LayoutRes int layoutItemId;
    private BaseViewHolderFactory<HD, T> baseItemHolderFactory;
    public BaseAdapterListContent(Context context, @LayoutRes  int layoutItemId, BaseViewHolderFactory<HD, T> itemHolderFactory) {
        super(context);
        this.layoutItemId = layoutItemId;
        this.baseItemHolderFactory = itemHolderFactory;
    }

    @Override
    public int getTotalViewType() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getLayoutItemId(int viewType) {
        return layoutItemId;
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder viewHolder, int index) {
        HD holder = (HD) viewHolder;
        holder.bindView((T)getObject(index));
    }

    @Override
    public RecyclerView.ViewHolder iniItemViewHolder(ViewGroup view, int viewType) {
        return baseItemHolderFactory.getViewHolder(view);
    }
}
