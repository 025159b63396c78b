// Stand-in for android-crop's CropImageActivity: crops the image's centre (square if asked), scales it to the max size and writes a JPEG.
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            InputStream in = "file".equals(intent.getData().getScheme())
                    ? new FileInputStream(intent.getData().getPath()) : getContentResolver().openInputStream(intent.getData());
            // The bitmap is used as stored, with no EXIF rotation applied, while android-crop
            // reads the orientation and rotates the image.
            Bitmap source = BitmapFactory.decodeStream(in);
            in.close();
            if (source == null) {
                throw new IllegalArgumentException("Not an image: " + intent.getData());
            }
            int width = source.getWidth(), height = source.getHeight();
            if (intent.getBooleanExtra(Crop.EXTRA_ASPECT_SQUARE, false)) {
                width = height = Math.min(width, height);
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                    (source.getHeight() - height) / 2, width, height);
            int maxX = intent.getIntExtra(Crop.EXTRA_MAX_X, 0), maxY = intent.getIntExtra(Crop.EXTRA_MAX_Y, 0);
            if (maxX > 0 && maxY > 0 && (width > maxX || height > maxY)) {
                float scale = Math.min((float) maxX / width, (float) maxY / height);
                cropped = Bitmap.createScaledBitmap(cropped, Math.round(width * scale), Math.round(height * scale), true);
            }
            OutputStream out = "file".equals(output.getScheme())
                    ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        } catch (Exception e) {
            // The error extra holds the message string here, where android-crop puts the Throwable
            // itself.
            setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e.getMessage()));
        }
        finish();
    }
}
