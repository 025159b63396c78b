/*
 * Binds a menu row as selected or unselected by comparing the item's id with the shared
 * indexChecked. It also wires the row's click. A click closes the drawer, moves the selection,
 * records the item in MainMenuStack and runs the item's action.
 */
package vn.com.mimenix.projectbase.mainMenu;

import android.view.View;

import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public abstract class MainMenuViewHolder extends BaseViewHolder<MainMenuObject> {

    public MainMenuViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindView(final MainMenuObject object) {
        // getId() is dereferenced here, so item ids must not be null.
        if (object.getId().equals(MainMenuObject.indexChecked)){
            bindViewSelected(object);
        } else {
            bindViewUnselected(object);
        }
        itemView.setClickable(true);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on every click, including a click on the item that is already selected.
                if (getContext() instanceof CloseMenu){
                    ((CloseMenu)getContext()).closeDrawlerLayout();
                }
                // A click on the selected item, or on an item with no listener, does nothing
                // beyond closing the drawer.
                if (!MainMenuObject.indexChecked.equals(object.getId()) && object.haveOnMenuClickListener()){
                    if (object.needAddtoStack()){
                        // The selection is updated before notifyDataSetChanged so that the rebind
                        // draws the new item as selected.
                        MainMenuObject.indexChecked = object.getId();
                        getAdapter().notifyDataSetChanged();
                        MainMenuStack.getInstant().addMenuObject(object);
                    }
                    object.onClick();
                }
            }
        });
    }

    protected abstract void bindViewSelected(MainMenuObject object);
    protected abstract void bindViewUnselected(MainMenuObject object);
}
