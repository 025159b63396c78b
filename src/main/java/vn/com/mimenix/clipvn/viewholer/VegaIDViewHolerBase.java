/*
 * Base RecyclerView holder for the recharge rows: it makes the row full-span in a staggered grid
 * when a subclass asks, keeps a weak reference to its adapter, and turns attach and detach events
 * into overridable hooks.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import java.lang.ref.WeakReference;

import vn.com.mimenix.clipvn.object.VegaObjectBase;

public abstract class VegaIDViewHolerBase<T extends VegaObjectBase> extends RecyclerView.ViewHolder{
    private WeakReference<RecyclerView.Adapter> adapterRfc;
    private boolean isAttack = false;

    public VegaIDViewHolerBase(View itemView) {
        super(itemView);
        // isFullSpan runs inside this constructor, before subclass fields are set, so an override
        // must not read them; params that aren't staggered-grid params, or null, are left alone.
        if (isFullSpan() && itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) this.itemView.getLayoutParams()).setFullSpan(true);
        }

        // addOnAttachStateChangeListener exists from API 12, so below that the hooks never fire.
        if (Build.VERSION.SDK_INT >= 12) {
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // isAttack makes each hook fire only on a real change of state, never twice in
                    // a row.
                    if (!isAttack) {
                        isAttack = true;
                        onAttachedToWindow();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (isAttack) {
                        isAttack = false;
                        onDetachedFromWindown();
                    }
                }
            });
        }

    }

    public void setRecycleAdapter(RecyclerView.Adapter<?> adapter) {
        // A weak reference, so getAdapter returns null if this was never called or the adapter has
        // been collected.
        adapterRfc = new WeakReference<>(adapter);
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return adapterRfc != null ? adapterRfc.get() : null;
    }

    protected boolean isFullSpan() {
        return false;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public abstract void bindView(T object);

    public void onAttachedToWindow() {

    }

    public void onDetachedFromWindown() {

    }

}
