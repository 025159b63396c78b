/*
 * A mutable integer rectangle (left, top, width, height) used to divide screen areas and place
 * views. inset and the slice methods change the rectangle in place, and each slice returns the
 * piece it cut off. The convert methods scale coordinates from a 480x800 or 320x480 reference
 * frame to real pixels, and getLayoutParams turns the rectangle into params for WGFAbsoluteLayout.
 */
package com.ralnevan.android.sphybrid.widgets;

import com.ralnevan.android.sphybrid.utils.ScreenUtils;

import jp.obtarel.dot.Dot;
import jp.obtarel.dot.DotBootController;

public class WGFViewRect implements Cloneable {
	public int left;
	public int top;
	public int width;
	public int height;

	public WGFViewRect() {
		this.left = 0;
		this.top = 0;
		this.width = 0;
		this.height = 0;
	}

	public WGFViewRect(int l, int t, int w, int h) {
		this.left = l;
		this.top = t;
		this.width = w;
		this.height = h;
	}

	/**
	 * Casting truncates toward zero, so 10.9f becomes 10 and -0.5f becomes 0.
	 */
	public WGFViewRect(float l, float t, float w, float h) {
		this.left = (int) l;
		this.top = (int) t;
		this.width = (int) w;
		this.height = (int) h;
	}

	public WGFViewRect clone() {
		WGFViewRect r = null;
		try {
			r = (WGFViewRect) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		r.setFrame(left, top, width, height);
		return r;
	}

	public void setFrame(int l, int t, int w, int h) {
		this.left = l;
		this.top = t;
		this.width = w;
		this.height = h;
	}

	public Float[] getRectWithFloatArray() {
		return new Float[] { (float) this.left, (float) this.top,
				(float) this.width, (float) this.height };
	}

	/**
	 * Arguments run top, right, bottom, left; for (0, 0, 100, 200), inset(10, 5, 10, 5) gives left
	 * 5, top 10, width 90, height 180.
	 */
	public WGFViewRect inset(float top, float right, float bottom, float left) {
		this.top += top;
		this.height -= (top + bottom);
		this.left += left;
		this.width -= (left + right);
		return this;
	}

	/**
	 * A positive height cuts from the top: with top 0 and height 100, slicing 30 returns top 0,
	 * height 30 and leaves top 30, height 70. A negative height cuts from the bottom: slicing -30
	 * leaves height 70 and returns top 70, height 30.
	 */
	public WGFViewRect sliceVertical(int height) {
		WGFViewRect newRect = this.clone();
		if (height < 0) {
			newRect.height = -height;
			this.height += height;
			newRect.top += this.height;
		} else {
			newRect.height = height;
			this.top += height;
			this.height -= height;
		}
		return newRect;
	}

	public WGFAbsoluteLayout.LayoutParams getLayoutParams() {
		return new WGFAbsoluteLayout.LayoutParams(this.left, this.top,
				this.width, this.height);
	}

	/**
	 * Same cutting rule as sliceVertical along the x axis; a positive width comes off the left
	 * edge and a negative width off the right edge.
	 */
	public WGFViewRect sliceHorizontal(int width) {
		WGFViewRect newRect = this.clone();
		if (width < 0) {
			newRect.width = -width;
			this.width += width;
			newRect.left += this.width;
		} else {
			newRect.width = width;
			this.left += width;
			this.width -= width;
		}
		return newRect;
	}

	public WGFViewRect convertWVGAtoScreenSize() {
		int screenWidth = ScreenUtils.getScreenWidth();
		int screenHeight = ScreenUtils.getScreenHeight();
		// Scales from a 480x800 reference, rounding down; on a 720x1280 screen the factors are 1.5
		// and 1.6, so left 100 becomes 150.
		float widthScale = ((float) screenWidth) / 480.0f;
		float heightScale = ((float) screenHeight) / 800.0f;
		this.left = (int) Math.floor(this.left * widthScale);
		this.top = (int) Math.floor(this.top * heightScale);
		this.width = (int) Math.floor(this.width * widthScale);
		this.height = (int) Math.floor(this.height * heightScale);
		return this;
	}

	public WGFViewRect convertDOTtoScreenSize() {
		Dot.AutofitFrame autoFrame = DotBootController.getAutofitFrame();
		int screenWidth = autoFrame.viewRect.width;
		int screenHeight = autoFrame.viewRect.height;
		// Scales against the autofit frame's size relative to 320x480. top always gets the frame's
		// top offset, but left gets its offset only when ScreenUtils reports left padding.
		float widthScale = ((float) screenWidth) / 320.0f;
		float heightScale = ((float) screenHeight) / 480.0f;
		this.left = (int) Math.floor(this.left * widthScale);
		if (ScreenUtils.hasLeftPadding()) {
			this.left += autoFrame.viewRect.left;
		}
		this.top = (int) Math.floor(this.top * heightScale) + autoFrame.viewRect.top;
		this.width = (int) Math.floor(this.width * widthScale);
		this.height = (int) Math.floor(this.height * heightScale);
		return this;
	}

	@Override
	public String toString() {
		return "WGFViewRect (" + left + "," + top + "-" + width + "," + height
				+ ")";
	}

}
