/*
 * Builds Universal Image Loader display options, reads bitmaps from its memory cache, and picks
 * power-of-two decode sample sizes. setViewBackgroundFromResource ties these together: it reads a
 * drawable's bounds, derives inSampleSize for the target ViewSize, builds options from it, and
 * loads the drawable asynchronously into an ImageView or a view background. The sample-size
 * helpers are pure, and the heap-based default in genDisplayImageOptions reads
 * ApplicationBase.maxHeap.
 */
package vn.com.mimenix.projectbase.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.model.ViewSize;

public class ImageLoaderUtil {
    public static DisplayImageOptions genDisplayImageOptions(int resDefault, final Context ctx) {
        // Delegates with no decode options, so the heap-based sampling default applies.
        return genDisplayImageOptions(resDefault, ctx, null);
    }

    public static DisplayImageOptions genDisplayImageOptions(int resDefault, final Context ctx,
                                                             BitmapFactory.Options decodeOption) {
        // A caller-supplied options object is used unchanged; only a null one gets the heap-based
        // default.
        if (decodeOption == null) {
            decodeOption = new BitmapFactory.Options();
            if (ApplicationBase.maxHeap < 64) {
                // This is integer division: maxHeap 16 gives 4, while 48 gives 1, which the next
                // check raises to 2, so any heap under 64 samples by at least 2.
                decodeOption.inSampleSize = 64 / ApplicationBase.maxHeap;
            }
            if (ApplicationBase.maxHeap < 64 && decodeOption.inSampleSize < 2) {
                decodeOption.inSampleSize = 2;
            }
        }
        // Uses the same placeholder for empty, failed and in-progress loads, fades in over 200 ms,
        // keeps the decoded size, caches on disk and decodes as RGB_565 at two bytes per pixel;
        // memory caching is not requested here.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new FadeInBitmapDisplayer(200))
                .showImageForEmptyUri(resDefault).showImageOnFail(resDefault)
                .showImageOnLoading(resDefault).decodingOptions(decodeOption)
                .imageScaleType(ImageScaleType.NONE).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        return options;
    }

    public static DisplayImageOptions genDisplayImageOptionsWithRouds(int resDefault, final Context ctx) {
        return genDisplayImageOptionsWithRouds(resDefault, ctx, 20);
    }

    public static DisplayImageOptions genDisplayImageOptionsWithRouds(int resDefault, final Context ctx, int cornerRadiusPixels) {
        // Requests memory caching but not disk caching, and passes no decoding options.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(cornerRadiusPixels)).showImageForEmptyUri(resDefault)
                .showImageOnFail(resDefault).showImageOnLoading(resDefault)
                .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        return options;
    }

    public static Bitmap getImageCaheForUrlNoWait(String url) {
        // Returns the first cached bitmap for the URL only if it exists and is not recycled;
        // otherwise it returns null without loading anything.
        List<Bitmap> listCache = MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache());
        return (listCache != null && listCache.size() > 0 && listCache.get(0) != null && !listCache.get(0).isRecycled()) ? listCache.get(0)
                : null;
    }

    public static Bitmap getImageCaheForUrl(String url) {
        List<Bitmap> listCache = MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache());
        // Uses the same cache check, but on a miss falls back to loadImageSync, which blocks the
        // calling thread until the image is loaded.
        return (listCache != null && listCache.size() > 0 && listCache.get(0) != null && !listCache.get(0).isRecycled()) ? listCache.get(0) : ImageLoader.getInstance().loadImageSync(url);
    }

    private static int calculateInSampleSizeBaseHeight(ViewSize sourceSize, ViewSize targetSize) {
        int inSampleSize;
        // A zero target height would keep the doubling loop below from ending, so a fixed sample
        // size of 32 is used instead.
        if (targetSize.height == 0) {
            inSampleSize = (int) Math.pow(2, 5);
        } else {
            inSampleSize = 1;
            if (sourceSize.height > targetSize.height) {
                // Doubles until target times sample reaches the source, then halves on overshoot,
                // giving the largest power of two that keeps the result at least target tall. For
                // example, source 1000 and target 300 double to 4 (1200), then halve to 2; source
                // 1200 gives 4, and a source no taller than the target gives 1.
                while (sourceSize.height > targetSize.height * inSampleSize) {
                    inSampleSize *= 2;
                }
                if (targetSize.height * inSampleSize > sourceSize.height) {
                    inSampleSize = inSampleSize / 2;
                }
            }
        }
        return inSampleSize;
    }

    private static int calculateInSampleSizeBaseWidth(ViewSize sourceSize, ViewSize targetSize) {
        int inSampleSize;
        if (targetSize.width == 0) {
            inSampleSize = (int) Math.pow(2, 5);
        } else {
            inSampleSize = 1;
            if (sourceSize.width > targetSize.width) {
                // Same doubling and halving as the height version, applied to widths, with 32 used
                // for a zero target width.
                while (sourceSize.width > targetSize.width * inSampleSize) {
                    inSampleSize *= 2;
                }
                if (targetSize.width * inSampleSize > sourceSize.width) {
                    inSampleSize = inSampleSize / 2;
                }
            }
        }
        return inSampleSize;
    }

    /**
     * calculate insamplesize for bitmapfactory option decode base on target size
     *
     * @param sourceSize size of the source bitmap
     * @param targetSize new size want to calculate
     * @return
     */
    public static int calculateInSampleSize(ViewSize sourceSize, ViewSize targetSize) {
        int inSampleSize;

        switch (targetSize.resizeBase) {
            case HEIGHT:
                inSampleSize = calculateInSampleSizeBaseHeight(sourceSize,targetSize);
                break;
            case WIDTH:

                inSampleSize = calculateInSampleSizeBaseWidth(sourceSize, targetSize);
                break;
            default:
                // For any other base the smaller of the two sizes is taken, so the image is not
                // sampled below its target in either dimension.
                inSampleSize = Math.min(calculateInSampleSizeBaseHeight(sourceSize,targetSize), calculateInSampleSizeBaseWidth(sourceSize,targetSize));
                break;
        }


        return inSampleSize;
    }

    public static void setViewBackgroundFromResource(final int resId, final View view, final Context ctx, final ViewSize targetSize) {
        BitmapFactory.Options optionsDecode = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        optionsDecode.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(ctx.getResources(), resId, optionsDecode);
        // HEIGHT and WIDTH are kept as they are; any other value on the caller's ViewSize is
        // overwritten with ALL.
        switch (targetSize.resizeBase) {
            case HEIGHT:
                targetSize.resizeBase = ViewSize.RESIZE_BASE.HEIGHT;
                break;
            case WIDTH:
                targetSize.resizeBase = ViewSize.RESIZE_BASE.WIDTH;
                break;
            default:
                targetSize.resizeBase = ViewSize.RESIZE_BASE.ALL;
                break;
        }

        optionsDecode.inSampleSize = calculateInSampleSize(new ViewSize(optionsDecode.outWidth, optionsDecode.outHeight), targetSize);
        optionsDecode.inJustDecodeBounds = false;
        DisplayImageOptions options = genDisplayImageOptions(0,
                ctx, optionsDecode);
        ImageLoader.getInstance().loadImage("drawable://" + resId,
                options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View loadedView) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View loadedView, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri,
                                                  View loadedView, Bitmap loadedBitmap) {

                        if (loadedBitmap != null) {
                            // An ImageView gets the bitmap as its image; any other view gets it as
                            // its background, built without the context's resources.
                            if (view instanceof ImageView) {
                                ((ImageView) view).setImageDrawable(new BitmapDrawable(
                                        ctx.getResources(), loadedBitmap));
                            } else {
                                view.setBackgroundDrawable(new BitmapDrawable(
                                        loadedBitmap));
                            }
                        } else {
                            Log.e("BITMAP", "null");
                        }

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri,
                                                   View loadedView) {

                    }
                });
    }

}
