package vn.com.mimenix.clipvn.object;

/**
 * Screen change callback that passes whether this is the first load.
 */
public interface OnScreenChangeListener {
    public void onChange(boolean isLoadFirst);
}
