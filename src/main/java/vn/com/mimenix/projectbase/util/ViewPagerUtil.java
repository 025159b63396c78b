/*
 * Finds the fragment a FragmentPagerAdapter has already attached for a page by rebuilding its
 * "android:switcher:<viewId>:<itemId>" tag.
 */
package vn.com.mimenix.projectbase.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

public class ViewPagerUtil {
	public static Fragment getActiveFragment(ViewPager container,
			long position, FragmentManager fm) {
		if (container.getAdapter() == null) {
			return null;
		}
		long itemId = position;
		// With a FragmentPagerAdapter the item id may differ from the position; other adapters use
		// the position as the id.
		if (container.getAdapter() instanceof FragmentPagerAdapter) {
			itemId = ((FragmentPagerAdapter) container.getAdapter())
					.getItemId((int) position);
		}
		String name = makeFragmentName(container.getId(), itemId);
		// Returns null if that page's fragment has not been created yet.
		Fragment fragment = fm.findFragmentByTag(name);
		return fragment;
	}

	public static String makeFragmentName(int viewId, long itemId) {
		return "android:switcher:" + viewId + ":" + itemId;
	}
}
