package vn.com.mimenix.clipvn.object;

/**
 * List item click callback that receives the clicked position as an int.
 */
public interface HandleOnClickListItem {
    void OnClick(int positon);
}
