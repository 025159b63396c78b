// Stand-in for the android-crop library (com.soundcloud.android.crop): pick an image, crop it square, hand back the output.
package com.soundcloud.android.crop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

public class Crop {
    public static final int REQUEST_PICK = 1301;
    public static final int REQUEST_CROP = 1302;
    public static final int RESULT_ERROR = 1303;
    static final String EXTRA_ASPECT_SQUARE = "aspect_square";
    static final String EXTRA_MAX_X = "max_x";
    static final String EXTRA_MAX_Y = "max_y";
    static final String EXTRA_ERROR = "error";

    private final Intent cropIntent = new Intent();

    private Crop(Uri source, Uri destination) {
        cropIntent.setData(source);
        cropIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, destination);
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    public Crop asSquare() {
        cropIntent.putExtra(EXTRA_ASPECT_SQUARE, true);
        return this;
    }

    public Crop withMaxSize(int width, int height) {
        cropIntent.putExtra(EXTRA_MAX_X, width);
        cropIntent.putExtra(EXTRA_MAX_Y, height);
        return this;
    }

    public void start(Context context, Fragment fragment) {
        cropIntent.setClass(context, CropImageActivity.class);
        fragment.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
    }

    public static void pickImage(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // android-crop catches ActivityNotFoundException here and shows an error toast; in this
        // stub a device with no image picker makes the call throw.
        fragment.startActivityForResult(intent, REQUEST_PICK);
    }
}
