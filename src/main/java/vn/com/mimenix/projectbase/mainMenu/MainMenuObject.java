/*
 * Base for drawer menu items, each with an id, a view holder factory and an optional click action.
 * The static indexChecked holds the id of the selected item and is shared by all items, view
 * holders and MainMenuStack.
 */
package vn.com.mimenix.projectbase.mainMenu;

import android.view.ViewGroup;

import vn.com.mimenix.projectbase.model.VegaMediaObject;

public abstract class MainMenuObject extends VegaMediaObject {
    /**
     * Starts empty. View holders compare it with getId() to pick the selected or unselected
     * binding.
     */
    public static String indexChecked = "";
    private OnMenuClickListener onMenuClickListener;

    public abstract String getId();
    @Override
    public abstract MainMenuViewHolder getViewItemViewHolder(int type, ViewGroup viewGroup);

    public MainMenuObject setOnMenuClickListener(OnMenuClickListener onMenuClickListener){
        this.onMenuClickListener = onMenuClickListener;
        return this;
    }

    public boolean haveOnMenuClickListener(){
        return onMenuClickListener != null;
    }

    /**
     * An item returning false runs its action on click but is neither selected nor pushed onto
     * MainMenuStack.
     */
    protected boolean needAddtoStack(){
        return true;
    }

    /**
     * Returns whether a listener ran. False means the item has no action.
     */
    public boolean onClick(){
        if (onMenuClickListener != null){
            onMenuClickListener.onClick();
            return true;
        }
        return false;
    }

    public interface OnMenuClickListener{
        void onClick();
    }
}
