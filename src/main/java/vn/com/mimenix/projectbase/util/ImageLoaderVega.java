package vn.com.mimenix.projectbase.util;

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
		// String.replace removes every occurrence of the prefix, not only the leading one, so
		// "blur:blur:x" becomes "x".
		if (!TextUtils.isEmpty(imageUri) && imageUri.startsWith(BLUR)) {
			stream = getStream(imageUri.replace(BLUR, ""), extra);

		} else if (!TextUtils.isEmpty(imageUri) && imageUri.startsWith(VIDEO_OFF_IMAGE)) {
			String url = imageUri.replace(VIDEO_OFF_IMAGE, "");
			Bitmap bitmapThumb = null;
			// The id must parse as an int: Integer.valueOf throws NumberFormatException for text
			// such as "12a", and that propagates out of this method.
			if (!TextUtils.isEmpty(url))
				bitmapThumb = getBitmapVideoOffline(context,
						Integer.valueOf(url));

			if (bitmapThumb != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bitmapThumb.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */, bos);
				byte[] bitmapdata = bos.toByteArray();
				stream = new ByteArrayInputStream(bitmapdata);
			} else {
				// A null stream is returned when the id is empty or no thumbnail exists.
				stream = null;
			}
		} else {
			stream = super.getStreamFromOtherSource(imageUri, extra);
		}

		return stream;
	}

	/**
	 * Asks MediaStore for the MINI_KIND thumbnail of a video id, decoded as ARGB_8888 with
	 * dithering off; the result may be null.
	 */
	public static Bitmap getBitmapVideoOffline(Context context, int videoid) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmapThumb = MediaStore.Video.Thumbnails.getThumbnail(
				context.getContentResolver(), videoid,
				MediaStore.Images.Thumbnails.MINI_KIND, options);
		return bitmapThumb;
	}
}
