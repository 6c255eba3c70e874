/*
 * Stand-in for com.soundcloud.android.crop.Crop, the builder of a customised android-crop
 * library, written from its callers: it packs the options into the Intent that opens
 * CropImageActivity and reads that activity's answer.
 */
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

public class Crop {

    /** Callers compare these with the literals 6709 and 404. */
    public static final int REQUEST_CROP = 6709;
    public static final int RESULT_ERROR = 404;

    static final String EXTRA_ASPECT_X = "aspect_x";
    static final String EXTRA_ASPECT_Y = "aspect_y";
    static final String EXTRA_MAX_X = "max_x";
    static final String EXTRA_MAX_Y = "max_y";
    static final String EXTRA_QUALITY = "quality";
    static final String EXTRA_OVERLAY_TEXT = "overlay_text";
    static final String EXTRA_CROP_ENABLE = "crop_enable";
    static final String EXTRA_ERROR = "error";

    private final Intent cropIntent = new Intent();

    private Crop(Uri source, Uri destination) {
        cropIntent.setData(source);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    /** The image at source is read; the result is written as a JPEG to destination. */
    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    public Crop withAspect(int x, int y) {
        cropIntent.putExtra(EXTRA_ASPECT_X, x);
        cropIntent.putExtra(EXTRA_ASPECT_Y, y);
        return this;
    }

    public Crop withMaxSize(int width, int height) {
        cropIntent.putExtra(EXTRA_MAX_X, width);
        cropIntent.putExtra(EXTRA_MAX_Y, height);
        return this;
    }

    /** JPEG quality, 0 to 100. */
    public Crop withImageQuality(int quality) {
        cropIntent.putExtra(EXTRA_QUALITY, quality);
        return this;
    }

    /** Text stamped on the image, one line per "\n". */
    public Crop withOverlayText(String text) {
        cropIntent.putExtra(EXTRA_OVERLAY_TEXT, text);
        return this;
    }

    /** false keeps the whole picture instead of cutting it to the aspect. */
    public Crop withIsCropEnable(boolean cropEnable) {
        cropIntent.putExtra(EXTRA_CROP_ENABLE, cropEnable);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(getIntent(activity), REQUEST_CROP);
    }

    /** The result comes back to the fragment's onActivityResult. */
    public void start(Context context, Fragment fragment) {
        fragment.startActivityForResult(getIntent(context), REQUEST_CROP);
    }

    private Intent getIntent(Context context) {
        cropIntent.setClass(context, CropImageActivity.class);
        return cropIntent;
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }
}
