/*
 * Builds an image button whose background switches bitmaps by control state. Each loadImage call
 * reads one image from the app assets under sphybrid/us/images/, maps the requested State to a
 * state spec, adds that pair to a shared StateListDrawable and sets the list as the background
 * again. Call it once per state the button needs.
 */
package com.ralnevan.android.sphybrid.widgets;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageButton;

import java.io.IOException;
import java.io.InputStream;

public class WGFImageButton extends ImageButton {
	/**
	 * Grows with every loadImage call; the drawable shows the first entry added whose spec matches
	 * the current state.
	 */
	private StateListDrawable stateList = new StateListDrawable();

	public WGFImageButton(Context context) {
		super(context);
	}

	public void loadImage(String imageName, State state)
			throws UnsupportedStateException, IOException {
		InputStream is = this.getContext().getResources().getAssets()
				.open("sphybrid/us/images/" + imageName);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(
				BitmapFactory.decodeStream(is));
		int[] controlState = null;
		// Only Normal, Pressed and Disabled map to a spec; every other State throws, after the
		// asset has already been opened and decoded.
		switch (state) {
		case Normal:
			// Normal requires enabled and not pressed, so it does not hide the Pressed image while
			// the button is held.
			controlState = new int[] { android.R.attr.state_enabled,
					-android.R.attr.state_pressed };
			break;
		case Pressed:
			controlState = new int[] { android.R.attr.state_pressed };
			break;
		case Disabled:
			controlState = new int[] { -android.R.attr.state_enabled };
			break;
		default:
			throw new UnsupportedStateException(
					"unsupported control state" + state);
		}
		stateList.addState(controlState, bitmapDrawable);
		this.setBackgroundDrawable(stateList);
	}

	public enum State {
		Normal, Focused, Selected, Pressed, Checked, Custom, Disabled
	}

	public class UnsupportedStateException extends Exception {
		private static final long serialVersionUID = 273433377901363739L;

		public UnsupportedStateException(String string) {

		}

	}
}
