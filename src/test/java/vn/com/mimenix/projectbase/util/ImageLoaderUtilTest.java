/*
 * Checks that ImageLoaderUtil's sample size and display options make the shared ImageLoader decode
 * a local file at reduced size.
 */
package vn.com.mimenix.projectbase.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.R;
import vn.com.mimenix.projectbase.model.ViewSize;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBase.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderUtilTest {
    @Test
    public void loadsLocalImageThroughTheAppLoaderAtTheComputedSampleSize() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        // Sampling 400x200 down to 100x50 is expected to give 4, since each side shrinks fourfold.
        decode.inSampleSize = ImageLoaderUtil.calculateInSampleSize(new ViewSize(400, 200), new ViewSize(100, 50));

        // The URI is ImageLoaderVega.BLUR followed by a file URI. The options carry the decode
        // settings, so the image is decoded with inSampleSize 4 and comes back 100x50.
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(ImageLoaderVega.BLUR + "file://" + file.getPath(),
                ImageLoaderUtil.genDisplayImageOptions(R.drawable.drawable_plate_holder, RuntimeEnvironment.getApplication(), decode));

        assertEquals(4, decode.inSampleSize);
        assertEquals(100, bitmap.getWidth());
        assertEquals(50, bitmap.getHeight());
    }
}
