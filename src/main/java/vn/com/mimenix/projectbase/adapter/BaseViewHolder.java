/*
 * Base RecyclerView holder for media items that can span every column of a staggered grid, passes
 * window attach and detach events to overridable hooks, and keeps a weak link to its adapter.
 * Subclasses fill the shared thumb, title and description views and implement bindView.
 */
package vn.com.mimenix.projectbase.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import vn.com.mimenix.projectbase.model.VegaMediaObject;

public abstract class BaseViewHolder<T extends VegaMediaObject> extends RecyclerView.ViewHolder {
    /**
     * Weak so the holder does not keep the adapter alive; getAdapter returns null if the adapter
     * was never set or has been collected.
     */
    private WeakReference<RecyclerView.Adapter<?>> adapterRfc;
    public ImageView thumb;
    public TextView title;
    public TextView description;
    private boolean isAttach = false;
    public BaseViewHolder(View itemView) {
        super(itemView);
        // isFullSpan is called from the constructor, and only layout params already on itemView,
        // as when it is inflated against a parent, can be changed here.
        if(isFullSpan()){
            if(itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams){
                ((StaggeredGridLayoutManager.LayoutParams)itemView.getLayoutParams()).setFullSpan(true);
            }
        }

        // The attach listener API needs API 12; on older devices the hooks never fire.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View attachedView) {
                    // The flag pairs the callbacks so each attach calls the hook once until the
                    // next detach.
                    if(!isAttach){
                        isAttach = true;
                        onAttachedToWindow();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View detachedView) {
                    if(isAttach){
                        isAttach = false;
                        onDetachedFromWindown();
                    }
                }
            });
       }
    }
    
    public void setRecycleAdapter(RecyclerView.Adapter<?> adapter){
    	adapterRfc = new WeakReference<RecyclerView.Adapter<?>>(adapter);
    }
    
    public  RecyclerView.Adapter<?> getAdapter(){
    	return adapterRfc != null ? adapterRfc.get() : null;
    }

    public void onAttachedToWindow(){
    }
    
    
    public void onDetachedFromWindown(){
    }

    protected boolean isFullSpan(){
        return false;
    }
    
    public Context getContext(){
    	return itemView.getContext();
    }
    
    public abstract void bindView(T object);
}
