/*
 * ArrayAdapter in which each item picks its own layout and view holder by view type, caching the
 * holder in a (view type, holder) pair tag on the row view. Each getView binds the item through
 * the holder. When a listener is set, row clicks go to it with the holder and position.
 */
package vn.com.mimenix.projectbase.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import vn.com.mimenix.projectbase.adapterV1.RecyleViewAdapterLoadMoreReBuildV1;
import vn.com.mimenix.projectbase.model.VegaMediaObject;

public class ListViewAdapterLoadMoreRebuild<T extends VegaMediaObject> extends ArrayAdapter<T> {
    private RecyleViewAdapterLoadMoreReBuildV1.OnItemClickListener onItemClickListener;
    public ListViewAdapterLoadMoreRebuild(Context context, ArrayList<T> objects) {
        // Resource ids of 0 are unused because getView is overridden and never falls back to
        // ArrayAdapter's own inflation.
        super(context, 0,0,objects);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final T item = getItem(position);
        BaseViewHolder<T>  holder;
        // Recycled views reuse their tagged holder only when it was made for the new item's view type.
        Object tag = convertView == null ? null : convertView.getTag();
        if(!(tag instanceof Pair) || !((Pair<?, ?>) tag).first.equals(item.getViewType())) {
            convertView = LayoutInflater.from(getContext()).inflate(item.getItemLayoutId(item.getViewType()),parent, false);
            holder = (BaseViewHolder<T>) item.getViewItemViewHolder(item.getViewType(), (ViewGroup) convertView);
            convertView.setTag(new Pair<Object, BaseViewHolder<T>>(item.getViewType(), holder));
        }else{
            holder =(BaseViewHolder<T>) ((Pair<?, ?>) tag).second;
        }
        holder.bindView(item);
        if(onItemClickListener != null) {
            final BaseViewHolder<T> holder1 = holder;
            // The click listener is replaced on every bind so the captured position is the row's
            // current one.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onClick(holder1, position);
                }
            });
        }
        return convertView;
    }


    public void setOnClickListener(RecyleViewAdapterLoadMoreReBuildV1.OnItemClickListener onClickListener) {
        this.onItemClickListener = onClickListener;
    }
}
