/*
 * Robolectric test of the avatar flow, with the fragment hosted in a TestScreens.Host activity and
 * pointed at a local TestServer. updateAvatar starts a content picker, and the picked PNG goes to
 * CropImageActivity, whose result is passed back to the host. The fragment then uploads the image
 * and reports the server's reply through onUploadAvarCallBack. The test polls for that reply and
 * checks the saved JPEG and the request body.
 */
package vn.com.mimenix.projectbase.uploadavatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.TestScreens;
import vn.com.mimenix.projectbase.TestServer;
import vn.com.mimenix.projectbase.network.VegaJson;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBase.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadAvarFragmentTest {
    public static class Avatar extends UploadAvarFragment {
        String url;
        VegaJson uploaded;

        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void initViewObject() {
        }

        @Override
        public String getUrlPostAvar(int width) {
            // The requested width is ignored; every upload goes to the test server's avatar path.
            return url;
        }

        @Override
        public void onUploadAvarCallBack(VegaJson response) {
            uploaded = response;
        }
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so RequestUtil's clearInstant is always called before the
        // next test.
        RequestUtil.clearInstant();
    }

    @Test
    public void picksCropsSquareAndUploadsTheAvatar() throws Exception {
        // ISO-8859-1 maps every byte to one char, so binary image bytes cannot break the search
        // for the multipart part named avatar. A body without that part gets code 2.
        TestServer server = new TestServer(s -> new String(s.lastBody, StandardCharsets.ISO_8859_1).contains("name=\"avatar\"")
                ? "{\"code\":0,\"message\":\"\",\"data\":\"http://127.0.0.1/avatar/1.jpeg\"}" : "{\"code\":2,\"message\":\"no file\"}");
        TestScreens.Host host = Robolectric.buildActivity(TestScreens.Host.class).setup().get();
        Avatar avatar = new Avatar();
        avatar.url = server.baseUrl() + "avatar";
        // commitNow attaches the fragment at once, before updateAvatar starts activities from it.
        host.getSupportFragmentManager().beginTransaction().add(avatar, "avatar").commitNow();
        File photo = new File(host.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity shadowHost = shadowOf(host);

        avatar.updateAvatar();
        Intent pick = shadowHost.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Feeds the PNG's file URI back as the picker's result; the fragment answers by starting
        // the crop activity.
        shadowHost.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowHost.getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        // The crop activity runs on the intent the fragment built, and its own result code and
        // data are passed back as the host's result.
        shadowHost.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        TestServer.waitFor(() -> avatar.uploaded != null);
        assertEquals("http://127.0.0.1/avatar/1.jpeg", avatar.uploaded.data);
        Bitmap sent = BitmapFactory.decodeStream(new FileInputStream(new File(host.getCacheDir(), "avatar.jpeg")));
        // From a 600x400 photo, the saved avatar.jpeg is expected to be a 300x300 square.
        assertEquals(300, sent.getWidth());
        assertEquals(300, sent.getHeight());
        assertTrue(server.lastBody.length > 300);
    }
}
