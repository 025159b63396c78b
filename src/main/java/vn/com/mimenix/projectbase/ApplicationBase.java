/*
 * Application class that fills static globals in onCreate for the rest of the app to read. It
 * stores itself first, then initializes network status, error codes and both request layers' base
 * fields. Next it reads the heap class, the package name, the base URL and the methods exempt from
 * timeout handling. Device classification must run before initImageLoader, because the image cache
 * sizes depend on both maxHeap and isLowDevice. attachBaseContext installs MultiDex before any of
 * this runs.
 */
package vn.com.mimenix.projectbase;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.facebook.device.yearclass.YearClass;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.Map;

import vn.com.mimenix.clipvn.base.NativeNetworkStatusReceiver;
import vn.com.mimenix.projectbase.adapterV1.VegaRequestV1;
import vn.com.mimenix.projectbase.network.ErrorCode;
import vn.com.mimenix.projectbase.network.VegaRequest;
import vn.com.mimenix.projectbase.network.api.NewApiBase;
import vn.com.mimenix.projectbase.util.ConstantBase;
import vn.com.mimenix.projectbase.util.ImageLoaderVega;
import vn.com.mimenix.projectbase.util.VegaImageDecoder;

public class ApplicationBase extends MultiDexApplication {
    public static ApplicationBase instantBase;
    /**
     * Defaults to 32 until onCreate replaces it with ActivityManager's memory class, in megabytes.
     */
    public static int maxHeap = 32;
    /**
     * Set by initDeviceType; it stays false unless the device's year class falls in the middle
     * band.
     */
    public static boolean isLowDevice = false;
    public static String packageName;
    public static String baseUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        instantBase = this;
        NativeNetworkStatusReceiver.getNetworkStatus(this);
        ErrorCode.initErrorCode(this);
        VegaRequestV1.initBaseField(this);
        VegaRequest.initBaseField(this);

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        maxHeap = am.getMemoryClass();
        packageName = getApplicationContext().getPackageName();
        baseUrl = getString(R.string.base_url);
        NewApiBase.initMethodNotListenTimeout(this);
        initDeviceType();
        initImageLoader();
    }
    protected boolean isEnableCrashlytic() {
		return true;
	}
    public static ApplicationBase getApplicationInstant(){
        return instantBase;
    }

    public boolean isMethod401And0isSame(String api, Map<String, String> param) {
        return false;
    }

    protected void initSomeConstant() {
        // Appends the package name to the shared key, so the APP_IS_KILLED key differs per
        // application package.
        ConstantBase.APP_IS_KILLED += getPackageName( );
    }

    private void initDeviceType() {
        int deviceYear = YearClass.get(getApplicationContext());
        // A year class of 2013 or later is not low-end and 2011 or 2012 is low-end. A year of 2010
        // or earlier leaves isLowDevice unchanged, which is false by default.
        if (deviceYear >= 2013) {
            isLowDevice = false;
        } else if (deviceYear > 2010) {
            isLowDevice = true;
        }
    }
    protected int getHeapDefault() {
        return 64;
    }

    protected void initImageLoader() {

        // Integer division gives the scale, clamped to at least 1. With the default of 64 and a 32
        // MB heap the scale is 2, so the disk cache is 25 MB; a 128 MB heap gives 0, which becomes
        // 1.
        int scale = getHeapDefault() / maxHeap;
        if (scale < 1) {
            scale = 1;
        }

        File cacheDir = StorageUtils.getCacheDirectory(this);
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
        .imageDecoder(new VegaImageDecoder(false))
        .threadPoolSize(3)
        .threadPriority(Thread.NORM_PRIORITY - 1)
        .tasksProcessingOrder(QueueProcessingType.FIFO)
        .imageDownloader(new ImageLoaderVega(this))
        .denyCacheImageMultipleSizesInMemory()
        .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
        .memoryCacheSize(2 * 1024 * 1024)
        .memoryCacheSizePercentage(13)
        .diskCache(DefaultConfigurationFactory.createDiskCache(this, new HashCodeFileNameGenerator(),
                50 * 1024 * 1024 / scale, 100))
        .diskCacheSize(50 * 1024 * 1024 / scale)
        .diskCacheFileCount(100);
        // Low-end devices also cap decoded image sizes, for example 240 by 400 pixels when the
        // scale is 2.
        if (isLowDevice) {
	        builder
	        .memoryCacheExtraOptions(480 / scale, 800 / scale)
	        .diskCacheExtraOptions(480 / scale, 800 / scale, null);
        }

        ImageLoader.getInstance().init(builder.build());
        // Universal Image Loader's debug and regular logging are both turned off.
        L.writeDebugLogs(false);
        L.writeLogs(false);
    }

    @Override
   	protected void attachBaseContext(Context base) {
   		super.attachBaseContext(base);
   		MultiDex.install(this);
   	}
}
