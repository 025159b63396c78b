/*
 * Builds a splash screen by inflating the game_splash layout into a WGFAbsoluteLayout container,
 * which getView hands to callers. Its background image comes from a drawable resource or an asset
 * file. Before a new image is set, the previous bitmap is detached and recycled. The progress area
 * is shown or hidden by toggling its visibility. The constructor inflates the layout, so every
 * later call can look views up inside it.
 */
package com.ralnevan.android.sphybrid;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevan.android.sphybrid.widgets.WGFAbsoluteLayout;

import java.io.IOException;
import java.io.InputStream;

public class GameSplashScreen {
    private Activity activity;
    private ViewGroup baseView;
    private View splashView;

    public GameSplashScreen(Activity activity, ViewGroup.LayoutParams layoutParam) {
        this.activity = activity;
        // Inflation happens here, so the views looked up by id exist before any background or
        // progress call.
        loadView(layoutParam);
    }

    public View getView() {
        // Returns the wrapping container, not the inflated splash layout itself.
        return this.baseView;
    }

    public void loadBackground(int resourceId) {
        Bitmap bitmap = BitmapFactory.decodeResource(this.activity.getResources(), resourceId);
        setBitmapBackground(bitmap);
    }

    public void loadBackground(String stringInAsset) {
        try {
            AssetManager asset = this.activity.getResources().getAssets();
            // If the asset is missing the IOException is only printed and the current background
            // stays as it is.
            InputStream is = asset.open(stringInAsset);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            setBitmapBackground(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void unloadBackground() {
        // Leaves the splash image view with no background and its bitmap recycled.
        disposeBitmapBackground();
    }

    public void showProgressView() {
        // 0 is View.VISIBLE.
        getProgressView().setVisibility(0);
    }

    public void hideProgressView() {
        // 4 is View.INVISIBLE, which hides the area but still keeps its space in the layout.
        getProgressView().setVisibility(4);
    }

    private void loadView(ViewGroup.LayoutParams layoutParam) {
        this.baseView = new WGFAbsoluteLayout(this.activity);
        int gameSplashId = this.activity.getResources().getIdentifier("game_splash", "layout", this.activity.getPackageName());
        // Inflating with no parent yields no layout params, so they are set explicitly on the next
        // line.
        this.splashView = this.activity.getLayoutInflater().inflate(gameSplashId, null);
        this.splashView.setLayoutParams(layoutParam);
        this.baseView.addView(this.splashView);
    }

    private View getSplashImageView() {
        int splashBgId = this.activity.getResources().getIdentifier("gamesplashbg", "id", this.activity.getPackageName());
        return this.splashView.findViewById(splashBgId);
    }

    private View getProgressView() {
        int progressId = this.activity.getResources().getIdentifier("BootProgressArea", "id", this.activity.getPackageName());
        return this.splashView.findViewById(progressId);
    }

    private void setBitmapBackground(Bitmap bitmap) {
        // Freeing the old bitmap first means each background swap releases the previous one
        // instead of leaving it to the collector.
        disposeBitmapBackground();
        View splashImageView = getSplashImageView();
        Drawable drawable = new BitmapDrawable(bitmap);
        splashImageView.setBackgroundDrawable(drawable);
    }

    // Detaches the current background and frees its bitmap
    private void disposeBitmapBackground() {
        View splashImageView = getSplashImageView();
        // The cast means the background must be a BitmapDrawable or null; any other drawable
        // throws ClassCastException.
        BitmapDrawable drawable = (BitmapDrawable) splashImageView.getBackground();
        if (drawable != null) {
            // The drawable is detached before its bitmap is recycled, so the view never draws a
            // recycled bitmap.
            splashImageView.setBackgroundDrawable(null);
            Bitmap bitmap = drawable.getBitmap();
            bitmap.recycle();
        }
    }
}
