/*
 * Stand-in for com.soundcloud.android.crop.CropImageActivity, the crop screen of a customised
 * android-crop library, written from the callers of Crop. It shows no crop frame: it turns the
 * picture upright, cuts the centred part of the requested aspect (unless cropping is off),
 * shrinks it to the maximum size, stamps the overlay text, writes the JPEG and finishes with the
 * output Uri, or with Crop.RESULT_ERROR and the error.
 */
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    /**
     * All the work happens here, and the activity finishes before it shows anything.
     * android-crop's screen instead waits for the user to move a crop frame and tap Done or
     * Cancel, so this stub never answers RESULT_CANCELED.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            writeJpeg(process(intent), output, intent.getIntExtra(Crop.EXTRA_QUALITY, 100));
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        } catch (Exception e) {
            e.printStackTrace();
            setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
        }
        finish();
    }

    private Bitmap process(Intent intent) throws IOException {
        Uri source = intent.getData();
        // The picture is decoded at full size, where android-crop samples a large image down
        // before cropping it.
        Bitmap bitmap = CropUtil.getBitmapFromUri(this, source);
        if (bitmap == null) {
            throw new IOException("Cannot read the image " + source);
        }

        int rotation = CropUtil.getExifRotation(CropUtil.getFromMediaUri(this, getContentResolver(), source));
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        int aspectX = intent.getIntExtra(Crop.EXTRA_ASPECT_X, 0);
        int aspectY = intent.getIntExtra(Crop.EXTRA_ASPECT_Y, 0);
        if (intent.getBooleanExtra(Crop.EXTRA_CROP_ENABLE, true) && aspectX > 0 && aspectY > 0) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if ((long) width * aspectY > (long) height * aspectX) {
                width = Math.max(1, height * aspectX / aspectY);
            } else {
                height = Math.max(1, width * aspectY / aspectX);
            }
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        }

        int maxX = intent.getIntExtra(Crop.EXTRA_MAX_X, 0);
        int maxY = intent.getIntExtra(Crop.EXTRA_MAX_Y, 0);
        if (maxX > 0 && maxY > 0) {
            int[] size = CropUtil.calculateAspectRatioFit(bitmap.getWidth(), bitmap.getHeight(), maxX, maxY);
            bitmap = Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
        }

        String overlayText = intent.getStringExtra(Crop.EXTRA_OVERLAY_TEXT);
        if (!TextUtils.isEmpty(overlayText)) {
            bitmap = CropUtil.drawTextOnBitmap(this, bitmap, overlayText);
        }
        return bitmap;
    }

    private void writeJpeg(Bitmap bitmap, Uri output, int quality) throws IOException {
        OutputStream out = null;
        try {
            out = getContentResolver().openOutputStream(output);
            if (out == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("Cannot write the image " + output);
            }
        } finally {
            CropUtil.closeSilently(out);
        }
    }
}
