/*
 * Navigation menu adapter that tracks the single selected entry by id string rather than by
 * position. Binding sends each row to the selected or unselected hook. A tap goes through
 * sendPositionSelect, which changes the selection, rebinds every row and then notifies the
 * listener. Subclasses veto ids through isNeedhandleItem.
 */
package vn.com.mimenix.projectbase.homescreen;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

public abstract class BaseNavigationAdapter extends RecyclerView.Adapter {

	/**
	 * Stays null until the first selection, so no row binds as selected before then.
	 */
	protected String currentPositionId;

	protected ArrayList<BaseMainMenuObject> itemsData;
	protected OnSlideMenuItemClickListener menuItemClickListener;

	public BaseNavigationAdapter(ArrayList<BaseMainMenuObject> itemsData) {
		super();
		// A null list becomes empty, so getItemCount returns 0 instead of throwing.
		this.itemsData = itemsData == null ? new ArrayList<BaseMainMenuObject>() : itemsData;
	}

	public BaseMainMenuObject getObject(int position) {
		BaseMainMenuObject obj = null;
		try {
			// An out-of-range position is printed and null is returned.
			obj = itemsData.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public int getItemCount() {
		return itemsData.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (TextUtils.equals(currentPositionId, itemsData.get(position).getObjectId())) {
			onBindViewHolderNavigationSelected(holder, position);
		} else {
			onBindViewHolderNavigationUnselected(holder, position);
		}

		holder.itemView.setClickable(true);
		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendPositionSelect(itemsData.get(position), true);
			}
		});

	}

	public void sendPositionSelect(BaseMainMenuObject obj, boolean isUserClick) {
		// Re-selecting the current id, or an id the subclass rejects, only closes the menu;
		// onMenuItemClick is not called.
		if (obj.getObjectId().equals(currentPositionId) || !isNeedhandleItem(obj.getObjectId())) {
			// canot change the same item
			if (menuItemClickListener != null)
				menuItemClickListener.closeMenu();
			
			return;
		}

		currentPositionId = obj.getObjectId();
		// Rebinds all rows so the previous highlight is cleared.
		notifyDataSetChanged();

		if (menuItemClickListener != null) {
			menuItemClickListener.onMenuItemClick(obj, isUserClick);
		}
	}

	public interface OnSlideMenuItemClickListener {
		public void onMenuItemClick(BaseMainMenuObject obj, boolean changeCurrentFragment);

		public void closeMenu();
	}

	public void setOnItemClickListener(OnSlideMenuItemClickListener onItemClickListener) {
		menuItemClickListener = onItemClickListener;
	}

	public int getPositionForItem(String itemId) {
		for (int i = 0; i < itemsData.size(); i++) {
			if (TextUtils.equals(itemsData.get(i).getObjectId(), itemId)) {
				return i;
			}
		}
		// Returns -1 when nothing matches; with duplicate ids the first match wins.
		return -1;
	}

	public BaseMainMenuObject getItemForId(String itemId) {
		for (int i = 0; i < itemsData.size(); i++) {
			if (TextUtils.equals(itemsData.get(i).getObjectId(), itemId)) {
				return itemsData.get(i);
			}
		}
		return null;
	}

	protected abstract boolean isNeedhandleItem(String optionId);

	public abstract void onBindViewHolderNavigationSelected(RecyclerView.ViewHolder holder, int position);

	public abstract void onBindViewHolderNavigationUnselected(RecyclerView.ViewHolder holder, int position);

}
