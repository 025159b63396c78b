/*
 * Base model for media items whose text and thumbnail fields are filled by Gson. It also carries
 * list-rendering hooks for the view type, view holder and layout id, which subclasses override.
 * The default view type is derived from the runtime class name and cached per class in a static
 * map shared by all subclasses.
 */
package vn.com.mimenix.projectbase.model;

import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.homescreen.HomeActivityBase;

public class VegaMediaObject extends VegaObject {
    @SerializedName(value = "description")
    public String description;

    @SerializedName(value = "vegaContent")
    public String vegaContent;

    @SerializedName(value = "thumbUrl")
    protected String thumbUrl;

    @SerializedName(value = "title")
    public String title;

    // Start: Some function help generate item view
    // Singleton create hashmap always be a problem in MultiThread in java
    protected static HashMap<String, Integer> mapDefaultType;
    /**
     * Zero means unset, so the first getViewType() call replaces it with the class default.
     */
    private int viewType;

    /**
     * Lazily takes the class default unless setViewType already stored a non-zero value. Setting 0
     * makes the next call recompute the default.
     */
    public int getViewType() {
        if (viewType == 0) {
            synchronized (getClass()) {
                if (viewType == 0) {
                    viewType = getTypeDefault();
                }
            }
        }
        return viewType;
    }

    /**
     * Creates the shared map on first use, then computes and stores the current class's default
     * once, under a lock on that class.
     */
    public int getTypeDefault() {
        if (mapDefaultType == null) {
            synchronized (VegaMediaObject.class) {
                if (mapDefaultType == null) {
                    mapDefaultType = new HashMap<>();
                }
            }
        }

        if (!mapDefaultType.containsKey(getClass().getName())) {
            synchronized (getClass()) {
                if (!mapDefaultType.containsKey(getClass().getName())) {
                    String className = getClass().getName();
                    int typeDefault = 0;
                    // The default is the sum of the name's char codes. For a class named "ab" it
                    // is 97 + 98 = 195.
                    for (int i = 0; i < className.length(); i++) {
                        typeDefault += className.charAt(i);
                    }

                    mapDefaultType.put(getClass().getName(), typeDefault);
                }
            }
        }

        return mapDefaultType.get(getClass().getName());
    }

    public VegaMediaObject setViewType(int viewType) {
        this.viewType = viewType;
        return this;
    }

    /**
     * The default builds no view holder. Subclasses that appear in lists override this.
     */
    public BaseViewHolder<?> getViewItemViewHolder(int viewtype, ViewGroup viewGroup) {
        return null;
    }

    public int getItemLayoutId(int viewType) {
        return 0;
    }
    // End: Some function help generate item view

    public String getThumb() {
        return thumbUrl;
    }

    /**
     * Banner and poster both fall back to the thumbnail unless a subclass overrides them.
     */
    public String getBanner() {
        return getThumb();
    }

    public String getPoster() {
        return getThumb();
    }

    public void showDetail(HomeActivityBase homeActivity) {
    }

    public void showDetail(vn.com.mimenix.projectbase.homescreenV1.HomeActivityBase homeActivity) {
    }
}
