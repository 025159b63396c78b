/*
 * A single callback that applies the action bar padding; it takes no view argument.
 */
package vn.com.mimenix.clipvn.base;

/**
 * How a screen's root view makes room for the action bar (see SDKUtils.getActionbarNomal).
 */
public interface ActionbarStyle {
    void setActionbarPadding();
}
