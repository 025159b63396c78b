/*
 * Holds the screen size and status bar height for the running device in static fields filled by
 * init. init takes metrics from a table of known models, or else from the default display. Models
 * are matched by substring of Build.MODEL, and for Nexus 7 also Build.PRODUCT. init then maps the
 * density bucket to a fixed status bar height. The getters read these fields, so init must run
 * first; convertRectsToScreenSize rescales named rectangles through WGFViewRect.
 */
package com.ralnevan.android.sphybrid.utils;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import com.ralnevan.android.sphybrid.widgets.WGFViewRect;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ScreenUtils {

	/**
	 * Status bar heights in pixels for each density bucket; any density outside the four buckets
	 * uses the medium value.
	 */
	private static final int XHIGH_DPI_STATUS_BAR_HEIGHT = 50;
	private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
	private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
	private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;

	/**
	 * Null until init; getScreenWidth and getScreenHeight throw NullPointerException before init
	 * runs.
	 */
	private static DisplayMetrics sDisplayMetrics;
	private static int statusBarHeight;
	/**
	 * Set only in the Nexus 9 branch and never cleared.
	 */
	private static boolean hasLeftPadding = false;

	/**
	 * Branches are tried in order and the first match wins. Listed models get fixed values instead
	 * of the display's reported metrics.
	 */
	private static DisplayMetrics getDisplayMetricsByModel(Activity activity) {
	    DisplayMetrics dm = new DisplayMetrics();
		String model = Build.MODEL;
		String product = Build.PRODUCT;

	    // specify actual metrics by model names
	    if(model.indexOf("GT-I9100") != -1) {
	      dm.densityDpi   = 240;
	      dm.widthPixels  = 480;
	      dm.heightPixels = 800;
	    }
	    else if( (model.indexOf("Nexus 7") != -1) && (product.indexOf("nakasi") != -1) ) {
	      // 213 is not one of the four buckets handled in init, so this tablet gets the medium
	      // status bar height of 25; the same holds for 323 below.
	      dm.densityDpi   = 213; // tvdpi
	      dm.widthPixels  = 800;
	      dm.heightPixels = 1205;
	    }
	    else if( (model.indexOf("Nexus 7") != -1) && (product.indexOf("razor") != -1) ) {
	      dm.densityDpi   = 323; // xhdpi
	      dm.widthPixels  = 1200;
	      dm.heightPixels = 1808;
	    }
	    else if(model.indexOf("Nexus 9") != -1) {
	    	hasLeftPadding = true;
	    	activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    }
		else if (model.indexOf("GT-N7000") != -1)
		{
			dm.densityDpi = 320; // xhdpi
			dm.widthPixels = 800;
			dm.heightPixels = 1280;
		}
		else if (model.indexOf("GT-N7100") != -1)
		{
			dm.densityDpi = 320; // xhdpi
			dm.widthPixels = 720;
			dm.heightPixels = 1280;
		}
	    else if(model.indexOf("KFTT") != -1) {
	      // densityDpi is not assigned here, so init picks the status bar height from the value a
	      // new DisplayMetrics holds.
	      dm.widthPixels  = 800;
	      dm.heightPixels = 1200;
	    }
	    else
	      activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

	    return dm;
	}
	
	
	public static void init(Activity activity) {

		// pick the status bar height from the display density
		sDisplayMetrics = getDisplayMetricsByModel(activity);
		// Example: GT-I9100 reports 240, which is DENSITY_HIGH, giving 38; GT-N7000 reports 320,
		// which is DENSITY_XHIGH, giving 50.
		switch (sDisplayMetrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			statusBarHeight = LOW_DPI_STATUS_BAR_HEIGHT;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			statusBarHeight = HIGH_DPI_STATUS_BAR_HEIGHT;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			statusBarHeight = XHIGH_DPI_STATUS_BAR_HEIGHT;
			break;
		default:
			statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
			break;
		}
	}

	public static int getScreenWidth() {
		return sDisplayMetrics.widthPixels;
	}

	public static int getScreenHeight() {
		return sDisplayMetrics.heightPixels;
	}
	
	public static int getStatusBarHeight() {
		return statusBarHeight;
	}
	
	public static boolean hasLeftPadding(){
		return hasLeftPadding;
	}

	/**
	 * Returns a new map with the same keys and leaves the input map unchanged. An empty map gives
	 * an empty map. A null value throws when convertWVGAtoScreenSize is called on it.
	 */
	public static HashMap<String, WGFViewRect> convertRectsToScreenSize(HashMap<String, WGFViewRect> rects) {

		HashMap<String, WGFViewRect> newRects = new HashMap<String, WGFViewRect>();
		Set<String> names = rects.keySet();
		for (Iterator<String> iter = names.iterator(); iter.hasNext();) {
			String name = iter.next();
			WGFViewRect oldRect = rects.get(name);
			WGFViewRect convertedRect = oldRect.convertWVGAtoScreenSize();
			newRects.put(name, convertedRect);
		}

		return newRects;

	}

}
