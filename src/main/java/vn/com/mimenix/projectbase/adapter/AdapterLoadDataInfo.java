/*
 * Pairs an AdapterApiInfo with an object class and view type; isLoaded starts false on
 * construction.
 */
package vn.com.mimenix.projectbase.adapter;

public class AdapterLoadDataInfo {
    public boolean isLoaded;
    public AdapterApiInfo apiInfo;
    public Class<?> objectType;
    public int objectViewType;

    public AdapterLoadDataInfo(AdapterApiInfo apiInfo, Class<?> objectType, int objectViewType) {
        this.isLoaded = false;
        this.apiInfo = apiInfo;
        this.objectType = objectType;
        this.objectViewType = objectViewType;

    }
}
