/*
 * Positions child views at fixed pixel coordinates instead of computing a layout from their
 * content. Each child is recorded in a set through the hierarchy listener, and a nested layout of
 * this type also registers itself with the layout above it. On layout, nested layouts of this type
 * keep their current bounds, children with this class's LayoutParams are placed at the stored
 * left/top/width/height, and any other child fills the whole layout. setFrame_2 moves the view
 * first and then sizes and lays it out at that origin.
 */
package com.ralnevan.android.sphybrid.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevan.android.sphybrid.utils.Log;

import java.util.HashSet;

public class WGFAbsoluteLayout extends ViewGroup implements
		ViewGroup.OnHierarchyChangeListener {
	private static String TAG = "WGFAbsoluteLayout";
	/**
	 * Hash set, so duplicate registrations collapse to one entry and children are visited in no
	 * fixed order.
	 */
	private HashSet<View> mLayoutChildren = new HashSet<View>();
	/**
	 * Last origin given to setOrigin; setSize uses mX/mY as the left and top of the bounds it
	 * applies.
	 */
	protected int mX;
	protected int mY;

	public WGFAbsoluteLayout(Context context) {
		super(context);
		this.setOnHierarchyChangeListener(this);
	}

	public WGFAbsoluteLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnHierarchyChangeListener(this);
	}

	/**
	 * Order matters because setSize lays out at mX/mY; for example, setFrame_2(10, 20, 100, 50)
	 * ends in layout(10, 20, 110, 70).
	 */
	public void setFrame_2(int left, int top, int width, int height) {
		Log.v(TAG, "setFrame " + left + ":" + top + ":" + width + ":" + height);
		this.setOrigin(left, top);
		this.setSize(width, height);
	}

	public void setSize(int width, int height) {
		this.setMeasuredDimension(width, height);
		this.layout(mX, mY, mX + width, mY + height);
		Log.v(TAG, "setSize layout " + mX + ":" + mY + ":" + (mX + width) + ":"
				+ (mY + height));
	}

	/**
	 * Shifts the view by the difference from the stored origin, for example from mX 10 to left 30
	 * by 20 pixels, so it relies on mX matching the view's current left edge.
	 */
	public void setOrigin(int left, int top) {
		if (mX != left) {
			this.offsetLeftAndRight(left - mX);
		}
		if (mY != top) {
			this.offsetTopAndBottom(top - mY);
		}
		mX = left;
		mY = top;
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (!mLayoutChildren.isEmpty()) {
			for (View v : mLayoutChildren) {
				if (v instanceof WGFAbsoluteLayout) {
					// Re-applies the existing bounds so the nested layout's own onLayout runs for
					// its children.
					v.layout(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());
				} else {
					if (v.getLayoutParams() instanceof LayoutParams) {
						LayoutParams lp = (LayoutParams) v.getLayoutParams();
						v.layout(lp.left, lp.top, lp.left + lp.width, lp.top
								+ lp.height);
					} else {
						// Fallback fills the whole layout, sized from the bounds this view was
						// given.
						v.layout(0, 0, r - l, b - t);
					}
				}
			}
		}
	}

	/**
	 * Only a first-time add (add returns true) climbs to the parent, so repeated registrations
	 * stop there.
	 */
	public void addLayoutChild(View v) {
		if (mLayoutChildren.add(v)) {
			if (this.getParent() instanceof WGFAbsoluteLayout) {
				WGFAbsoluteLayout parent = (WGFAbsoluteLayout) this.getParent();
				parent.addLayoutChild(this);
			}
		}
	}

	/**
	 * Once the set is empty, this layout deregisters from its parent, which may cascade further
	 * up.
	 */
	public void removeLayoutChild(View v) {
		mLayoutChildren.remove(v);
		if (mLayoutChildren.isEmpty()) {
			if (this.getParent() instanceof WGFAbsoluteLayout) {
				WGFAbsoluteLayout parent = (WGFAbsoluteLayout) this.getParent();
				parent.removeLayoutChild(this);
			}
		}
	}

	/**
	 * Both constructors register this listener, so addView and removeView keep the set in step.
	 */
	public void onChildViewAdded(View parent, View child) {
		this.addLayoutChild(child);
	}

	public void onChildViewRemoved(View parent, View child) {
		this.removeLayoutChild(child);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!mLayoutChildren.isEmpty()) {
			for (View v : mLayoutChildren) {
				// WGFAbsoluteLayout does not need to re-set the measured size
				// of this since
				// the child size is set
				// at "layout" time above
				// Simplly perform a measure so that the child widget knows what
				// its size is
				this.measureChild(v, widthMeasureSpec, heightMeasureSpec);
			}
		}
		// The children were measured only so each knows its size; super.onMeasure sets this view's
		// own measured size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
		// Any params are accepted because onLayout handles non-LayoutParams children by filling
		// the layout.
		return true;
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {

		/**
		 * Position in pixels relative to the parent; width and height come from the superclass.
		 */
		public int left = 0;
		public int top = 0;

		public LayoutParams(int left, int top, int width, int height) {
			super(width, height);
			this.left = left;
			this.top = top;
		}

	}

}
