/*
 * Builds and runs the game screen. The constructor puts a web view, a top-right community button
 * and a centred progress overlay into one absolute-layout frame. It then posts layoutWidgets so
 * the autofit geometry places them once the frame's queue runs. Show and hide methods change the
 * visibility of these children and of an optional mask that swallows touches. The balance button
 * and balance label arrive asynchronously through PlatformProxy callbacks and are added to the
 * same frame; the label also registers one static observer that redraws it on each balance update.
 * destroy tears down the web view and sets webView to null.
 */
package com.ralnevan.android.sphybrid;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.Base64;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnevan.android.sphybrid.utils.Log;
import com.ralnevan.android.sphybrid.widgets.WGFAbsoluteLayout;
import com.ralnevan.android.sphybrid.widgets.WGFImageButton;
import com.ralnevan.android.sphybrid.widgets.WGFViewRect;
import com.ralnevan.android.sphybrid.widgets.WGFWebView;

import java.io.IOException;

import jp.obtarel.dot.Dot;
import jp.obtarel.dot.NetworkUtil;
import jp.obtarel.platform.PlatformBalanceButton;
import jp.obtarel.platform.PlatformError;
import jp.obtarel.platform.PlatformProxy;
import jp.obtarel.platform.PlatformSuccessCallback;

/**
 * Owns the game's root frame view, which stacks the game web view, the top-right Ralnevan button,
 * the progress overlay and, when added, a touch-blocking mask view. It also shows and hides the
 * balance button and balance label.
 */
public class GameViewController {

	private static String TAG = "DashboardViewController";
	
	private Dot activity;
	private WGFAbsoluteLayout frameView;
	private WGFAbsoluteLayout maskView;
	private WGFAbsoluteLayout progressView;
	private ProgressBar progressBar;
	private Dialog popupDialog;
	private WGFWebView webView;
	private WGFWebViewClient webViewClient;
	private WGFImageButton ralnevanButtonTopRight;
	private PlatformBalanceButton balanceButton;
	private ImageView balanceLabel;
	/**
	 * Static, so one observer reference is shared by every controller instance; while it is
	 * non-null, addPlatformBalanceObserver registers nothing new.
	 */
	private static PlatformSuccessCallback balanceListener;
	private Dialog offerwall;
	/**
	 * Edge length in pixels of the square community button, set by setupRalnevanButtons and used
	 * by layoutWidgets to place the button at the frame's top-right corner.
	 */
	private int iconSize;
	private ImageView imageView;
	private TextView textView;

	/*
	 * CornerType is used to specify the location of the Ralnevan button on screen:
	 * TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT or BOTTOM_RIGHT.
	 */
	public enum CornerType {
		TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
	}
	
	/**
	 * The order of children is the drawing order: web view first, then the Ralnevan button, then the
	 * progress view on top. The mask view is built here but only attached by addMaskView.
	 */
	public GameViewController(Dot activity, Dot.AutofitFrame autofit) {
		this.activity = activity;
		//create a absolute layout
		this.frameView = new WGFAbsoluteLayout(activity);
		
		//creating webview to load game pages
		this.webView = new WGFWebView(activity);
		WebChromeClient webChromeClient = new WebChromeClient();
		webView.setWebChromeClient(webChromeClient);
		
		webViewClient = new WGFWebViewClient(activity);
		webView.setWebViewClient(webViewClient);
		webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		frameView.addView(webView);
		
		setupRalnevanButtons(activity, frameView);
		
		progressView = new WGFAbsoluteLayout(activity);
		frameView.addView(progressView);
		
		//progress bar
		progressBar = new ProgressBar(activity, null,
				android.R.attr.progressBarStyleLarge);
		progressView.addView(progressBar);
		GradientDrawable drawer = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0x66000000, 0x66000000 });
		drawer.setCornerRadius(4);
		progressView.setBackgroundDrawable(drawer);
		
		// Layout is deferred to the frame's message queue, so it runs after the constructor has
		// returned, using the autofit captured by this runnable.
		frameView.post(new Runnable() {
			@Override
			public void run() {
				layoutWidgets(autofit);
			}
		});
		
		// Built now but not attached; once addMaskView adds it after the existing children, the
		// semi-transparent layer draws over the frame area.
		maskView = new WGFAbsoluteLayout(activity);
		maskView.setBackgroundColor(0x99000000);
		maskView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so views under the mask get no input while
				// it is attached.
				return true;
			}
		});
	}
	
	protected WGFWebViewClient createWebViewClient() {
		return new WGFWebViewClient(activity);
	}
	
	/**
	 * Sizes the icon to 11.875% of the screen's shorter side. For example, a 1080x1920 portrait
	 * screen gives (int)(1080*0.11875)=128, which picks the 128 set, because only sizes above 128
	 * switch to the 192 set.
	 */
	protected void setupRalnevanButtons(Context context, WGFAbsoluteLayout _frameView) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		if (screenWidth > screenHeight) {
			iconSize = (int)((float)screenHeight*0.11875);
		} else {
			iconSize = (int)((float)screenWidth*0.11875);
		}
		
		// Asset folder is chosen by icon size: up to 64 uses the 64 set, 65 to 128 the 128 set,
		// and above 128 the 192 set.
		String BUTTON_PATH_PREFIX = "CommunityBtn-64-LowRez/";
		if (iconSize > 64) {
			BUTTON_PATH_PREFIX = "CommunityBtn-128-MedRez/";
		}
		if (iconSize > 128) {
			BUTTON_PATH_PREFIX = "CommunityBtn-192-HiRez/";
		}
		ralnevanButtonTopRight = new WGFImageButton(context);
		// A failure to load either image is only printed; the button is still created, wired and
		// added to the frame.
		try {
			ralnevanButtonTopRight.loadImage(BUTTON_PATH_PREFIX + "top-right.png", WGFImageButton.State.Normal);
			ralnevanButtonTopRight.loadImage(BUTTON_PATH_PREFIX + "top-right-down.png", WGFImageButton.State.Pressed);
		} catch (WGFImageButton.UnsupportedStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ralnevanButtonTopRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCommunityUI();
			}
		});
		_frameView.addView(ralnevanButtonTopRight);
		// The button starts hidden and only appears through showRalnevanButton(TOP_RIGHT).
		hideRalnevanButton();
	}

	/**
	 * Layout/position mask view, web view and progress view based on 
	 * autofit params from web
	 * @param autofit params from web
	 */
	public void layoutWidgets(Dot.AutofitFrame autofit) {
		//set frame of game view
		int L = autofit.viewRect.left;//of each frame
		int T = autofit.viewRect.top;
		int W = autofit.viewRect.width;
		int H = autofit.viewRect.height;
		
		// The frame and the mask both take the autofit rectangle, and the web view gets the same
		// L, T, W, H as its params inside the frame. The null check lets this still run after
		// destroy has cleared webView.
		frameView.setFrame_2(L, T, W, H);
		maskView.setFrame_2(L, T, W, H);
		if (webView != null) {
			webView.setLayoutParams(new WGFAbsoluteLayout.LayoutParams(L, T, W, H));
		}	
		// The progress overlay is a 60-pixel square centred in the rect: with L=0 and W=320 its
		// left is (320-60)/2=130. The bar sits inside it with a 4-pixel inset at 52 by 52.
		int progressViewSize = 60;
		int progressViewLeft = L + (W-progressViewSize)/2;
		int progressViewTop = T + (H-progressViewSize)/2;
		
		progressView.setFrame_2(progressViewLeft, progressViewTop, progressViewSize, progressViewSize);
		int inset = 4;
		progressBar.setLayoutParams(new WGFAbsoluteLayout.LayoutParams(inset, inset, progressViewSize-8, progressViewSize-8));
		
		// The button's right edge meets the rect's right edge: with L=0, W=320 and iconSize 38,
		// its left is 282 and its top is the rect's top.
		int ralnevanButtonLeft = L + W - iconSize;
		int ralnevanButtonTop = T;
		ralnevanButtonTopRight.setLayoutParams(
				new WGFViewRect(ralnevanButtonLeft, ralnevanButtonTop, 
						iconSize, iconSize).getLayoutParams());
	}
	
	/*
	 * return the webview
	 */
	public WGFWebView getWebView() {
		return webView;
	}
	
	public void showProgressView() {
		progressBar.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * INVISIBLE hides both views but keeps their space in the layout.
	 */
	public void hideProgressView() {
		progressBar.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.INVISIBLE);
	}
	
	public void loadURL(String url) {
		webView.loadUrl(url);
	}
	
	public WGFWebViewClient getWebViewClient() {
		return webViewClient;
	}
	
	public WGFAbsoluteLayout getFrameView() {
		return frameView;
	}
	
	public Dialog getPopupDialog() {
		return popupDialog;
	}
	
	public void setPopupDialog(Dialog popupDialog) {
		this.popupDialog = popupDialog;
	}
	

	public Dialog getOfferwall() {
		return offerwall;
	}

	public void setOfferwall(Dialog offerwall) {
		this.offerwall = offerwall;
	}

	public void showBalanceButton(final WGFViewRect viewRect) {
		// The rect is converted in place, so the caller's object changes. The same converted rect
		// supplies layout params both here and inside the callback.
		viewRect.convertDOTtoScreenSize();
		// The first call requests the button asynchronously and adds it to the frame in onSuccess,
		// above the children already there. Later calls only re-show it and move it to the new
		// rect.
		if (balanceButton == null) {
			PlatformProxy.getBalanceButton(activity, viewRect,
					new PlatformSuccessCallback() {
	
						@Override
						public void onSuccess(PlatformBalanceButton button) {
							balanceButton = button;
							balanceButton.setLayoutParams(viewRect
									.getLayoutParams());
							frameView.addView(balanceButton.Button);
						}
	
						@Override
						public void onSuccess() {
							
						}
	
						@Override
						public void onError(PlatformError error) {
						}
					});
		} else {
			balanceButton.setVisibility(View.VISIBLE);
			balanceButton.setLayoutParams(viewRect.getLayoutParams());
		}
	}
	
	public void hideBalanceButton() {
		if (balanceButton != null) {
			balanceButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Refreshes only when a button exists and the device reports a network that is connected or
	 * connecting; otherwise it does nothing.
	 */
	public void updateBalanceButton() {
		if (balanceButton != null 
				&& NetworkUtil.isNetworkConnectedOrConnecting(activity)) {
			balanceButton.update();
		}
	}
	
	/**
	 * Decodes the image from the text after the "base64," marker, draws it into a bitmap the size
	 * of viewRect, and adds balanceLabel to the frame with the rect's params. The caller must
	 * already have created balanceLabel and taken it out of the frame.
	 */
	private void drawBalanceLabel(String base64ImgStr, final WGFViewRect viewRect,
			float textColorAlpha, float textColorR, float textColorG,
			float textColorB, String align) {
		
		byte[] encodeByte = Base64.decode(
				base64ImgStr.substring(base64ImgStr.indexOf("base64,") + 7),
				Base64.DEFAULT);
		Bitmap balanceImgBmp = BitmapFactory.decodeByteArray(encodeByte, 0,
				encodeByte.length);
		// When the image is narrower than the rect, align sets the x offset: with a 200-wide rect
		// and a 120-wide image, "left" gives 0, "center" 40, and any other value 80.
		int diffWidth = viewRect.width - balanceImgBmp.getWidth();
		int x = 0;
		if (diffWidth > 0) {
			if (align.equals("left")) {
				x = 0;
			} else if (align.equals("center")) {
				x = (int) (diffWidth / 2f);
			} else {
				x = diffWidth;
			}
		} else {
			// the image was too large, scale it first
			float scalingFactor = 1;
			// Otherwise the image is scaled uniformly to the rect's width and drawn at x 0: a
			// 400x80 image in a 200-wide rect becomes 200x40. The zero-width check keeps the
			// factor at 1.
			if (balanceImgBmp.getWidth() != 0) {
				scalingFactor = ((float) viewRect.width)
						/ balanceImgBmp.getWidth();
			}
			balanceImgBmp = Bitmap.createScaledBitmap(balanceImgBmp,
					(int) (balanceImgBmp.getWidth() * scalingFactor),
					(int) (balanceImgBmp.getHeight() * scalingFactor), true);

		}
		Bitmap bitmap = Bitmap.createBitmap(viewRect.width, viewRect.height, Bitmap.Config.ARGB_8888);
		// A LightingColorFilter with an add value of 0 multiplies each pixel's channels by the
		// given color.
		Paint textColor = new Paint();
		
		// tint the label image with the requested text color
		textColor.setColorFilter(new LightingColorFilter(Color.argb(
				(int) textColorAlpha * 255, (int) textColorR,
				(int) textColorG, (int) textColorB), 0));
		// The image is centred vertically, so a 40-high image in a 50-high rect is drawn at y 5.
		Canvas c = new Canvas(bitmap);
		
		// draw image to local canvas
		c.drawBitmap(balanceImgBmp, x, (int)((viewRect.height - balanceImgBmp.getHeight())/2f), textColor);
		balanceLabel.setImageBitmap(bitmap);
		frameView.addView(balanceLabel, viewRect.getLayoutParams());
	}

	/**
	 * Registers only once. While balanceListener is set, later calls keep the first observer,
	 * whose captured rect, colors and align are reused to call showBalanceLabel on every balance
	 * update.
	 */
	private void addPlatformBalanceObserver(final WGFViewRect viewRect,
			final float textColorAlpha, final float textColorR,
			final float textColorG, final float textColorB, final String align) {
		
		if (balanceListener == null) {
			balanceListener = new PlatformSuccessCallback() {

				@Override
				public void onSuccess() {
					showBalanceLabel(viewRect, textColorAlpha, textColorR,
							textColorG, textColorB, align);

				}

			};
			PlatformProxy.addPlatformBalanceUpdateObserver(balanceListener);
		}
	}
	
	/**
	 * Converts a clone so the caller's rect keeps its original units. The observer keeps the
	 * unconverted rect, so each redraw converts a fresh clone rather than converting twice.
	 */
	public void showBalanceLabel(final WGFViewRect viewRect,
			final float textColorAlpha, final float textColorR,
			final float textColorG, final float textColorB, final String align) {
		final WGFViewRect clonedViewRect = viewRect.clone();
		clonedViewRect.convertDOTtoScreenSize();
		// get the base64 representation of the image label
		PlatformProxy.getBalanceLabel(activity, clonedViewRect,
				new PlatformSuccessCallback() {
					@Override
					public void onSuccess(String base64ImgStr) {

						// The existing label view is reused but removed first, because
						// drawBalanceLabel adds it to the frame again.
						if (balanceLabel == null) {
							balanceLabel = new ImageView(activity);
						} else {
							frameView.removeView(balanceLabel);
						}
						drawBalanceLabel(base64ImgStr, clonedViewRect,
								textColorAlpha, textColorR, textColorG,
								textColorB, align);
						// add platform balance observer, update balance label
						// everytime a balance update is triggered
						addPlatformBalanceObserver(viewRect, textColorAlpha,
								textColorR, textColorG, textColorB, align);
					}

					@Override
					public void onSuccess() {
					}

					@Override
					public void onError(PlatformError error) {
						// Clearing the static reference lets a later successful call register a
						// new observer.
						if (balanceListener != null) {
							balanceListener = null;
						}
					}
				});
	}
	
	/**
	 * Unregisters the platform observer, hides the label and drops both references, so the next
	 * showBalanceLabel builds a new label view and registers a new observer.
	 */
	public void hideBalanceLabel() {
		PlatformProxy.removePlatformBalanceUpdateObserver();
		if (balanceLabel != null) {
			balanceLabel.setVisibility(View.INVISIBLE);
			balanceLabel = null;
		}
		
		if (balanceListener != null) {
			balanceListener = null;
		}
	}

	public void showRalnevanButton(CornerType corner) {
		// Only TOP_RIGHT has a button; the other corners do nothing.
		switch (corner) {
		case TOP_RIGHT:
			if (ralnevanButtonTopRight != null) {
				ralnevanButtonTopRight.setVisibility(View.VISIBLE);
			}
			break;
		default:
		}
	}
	
	public void hideRalnevanButton() {
		if (ralnevanButtonTopRight != null) {
			ralnevanButtonTopRight.setVisibility(View.INVISIBLE);
		}
	}
	
	public void addMaskView() {
		// indexOfChild keeps the mask from being added twice.
		if (frameView.indexOfChild(maskView) == -1) {
			frameView.addView(maskView);
		}
	}

	public void removeMaskView() {
		if (frameView.indexOfChild(maskView) != -1) {
			frameView.removeView(maskView);
		}
	}

	/**
	 * The callbacks only log, and only when debug logging is enabled.
	 */
	public void openCommunityUI() {
		PlatformProxy.showCommunity(activity, 
				new PlatformSuccessCallback() {
					@Override
					public void onSuccess() {
						if (Log.isShowDebugLog()) {
							Log.i(TAG, "Success");
						}
					}
					
					@Override
					public void onDismiss() {
						if (Log.isShowDebugLog()) {
							Log.i(TAG, "Dismissed");
						}
					}

					@Override
					public void onError(PlatformError error) {
						if (Log.isShowDebugLog()) {
							Log.i(TAG, error.getDescription());
						}
					}

		});
	}

	public void openBankDialog() {
		PlatformProxy.openBankDialog(activity,
				new PlatformSuccessCallback() {

					@Override
					public void onSuccess() {
					}

					@Override
					public void onDismiss() {
						if (Log.isShowDebugLog()) {
							Log.i(TAG, "Dismissed");
						}
					}
				});
	}
	
	/**
	 * Detaches both clients and removes the web view from the frame before destroying it. Any
	 * exception is logged only in debug mode, and in that case webView may stay non-null.
	 */
	public void destroy() {
		try {
			webView.stopLoading();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			frameView.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		} catch (Exception e) {
			if (Log.isShowDebugLog()) {
				Log.e(TAG, "failed in setting progress: " + e.getMessage());
			}
		}
	}
}
