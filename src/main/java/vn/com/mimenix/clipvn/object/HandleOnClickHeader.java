package vn.com.mimenix.clipvn.object;

/**
 * Header item callback that passes a single boolean, isShow.
 */
public interface HandleOnClickHeader {
    void OnClickItemHeader(boolean isShow);
}
