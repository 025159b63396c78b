package vn.com.mimenix.clipvn.object;

/**
 * Selection callback that passes the selected item as a plain string.
 */
public interface HandleSelectItemListener {
    public void onItemSelected(String str);
}
