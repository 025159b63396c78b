package vn.com.mimenix.clipvn.object;

/**
 * Click callback that passes an int parameter named itemCount.
 */
public interface OnClickListener {
	void onClick(int itemCount);
}
