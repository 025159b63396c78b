/*
 * Decoder that keeps a caller-requested subsample factor when it is larger than 2 instead of the
 * value the base decoder computes.
 */
package vn.com.mimenix.projectbase.util;

import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

public class VegaImageDecoder extends BaseImageDecoder {
    public VegaImageDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    @Override
    protected BitmapFactory.Options prepareDecodingOptions(ImageSize imageView, ImageDecodingInfo decodingInfo) {
        // Read from the caller's options: if the caller asks for 4 and the base computes 2, the
        // result uses 4; if the caller asks for 2, the base value stays.
        int inSampleSize = decodingInfo.getDecodingOptions().inSampleSize;
        BitmapFactory.Options decodingOptions = super.prepareDecodingOptions(imageView, decodingInfo);
        if(inSampleSize > 2) {
            decodingOptions.inSampleSize = inSampleSize;
        }

        return decodingOptions;
    }
}
