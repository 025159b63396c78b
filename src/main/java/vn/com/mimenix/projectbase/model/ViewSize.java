/*
 * Mutable pixel size; resizeBase stays ALL until a caller sets another side.
 */
package vn.com.mimenix.projectbase.model;

/**
 * A width and height in pixels, and which side a resize should follow.
 */
public class ViewSize {
    public enum RESIZE_BASE {
        HEIGHT, WIDTH, ALL
    }

    public int width;
    public int height;
    public RESIZE_BASE resizeBase = RESIZE_BASE.ALL;

    public ViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
