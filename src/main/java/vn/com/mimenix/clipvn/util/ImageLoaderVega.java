package vn.com.mimenix.clipvn.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageLoaderVega extends BaseImageDownloader {

    public static final String BLUR = "blur:";
    public static final String VIDEO_OFF_IMAGE = "VIDEO_OFF://";

    public ImageLoaderVega(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        InputStream stream;
        if (!TextUtils.isEmpty(imageUri) && imageUri.startsWith(BLUR)) {
            stream = getStream(imageUri.replace(BLUR, ""), extra);
        } else if (!TextUtils.isEmpty(imageUri) && imageUri.startsWith(VIDEO_OFF_IMAGE)) {
            String url = imageUri.replace(VIDEO_OFF_IMAGE, "");
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(url)) {
                bitmap = getBitmapVideoOffline(context, Integer.valueOf(url));
            }
            if (bitmap != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
                byte[] bitmapdata = bos.toByteArray();
                stream = new ByteArrayInputStream(bitmapdata);
            } else {
                // Null when the id part is empty or no thumbnail exists.
                stream = null;
            }
        } else {
            stream = super.getStreamFromOtherSource(imageUri, extra);
        }
        return stream;
    }

    public static Bitmap getBitmapVideoOffline(Context context, int videoid) {
        Bitmap bitmapThumb = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmapThumb = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), videoid, MediaStore.Video.Thumbnails.MINI_KIND, options);
        return bitmapThumb;
    }
}
