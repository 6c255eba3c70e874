/*
 * Stand-in for com.soundcloud.android.crop.CropUtil, the public image helpers of a customised
 * android-crop library, written from their callers.
 */
package com.soundcloud.android.crop;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class CropUtil {

    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable t) {
            // nothing to do
        }
    }

    /** Degrees the image at path must turn to stand upright; 0 when unknown. */
    public static int getExifRotation(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** The file path behind a file or media Uri; null when the provider names none. */
    public static String getFromMediaUri(Context context, ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (column != -1) {
                        return cursor.getString(column);
                    }
                }
            } catch (RuntimeException e) {
                // The provider has no file path to give.
            } finally {
                closeSilently(cursor);
            }
        }
        return null;
    }

    /** The image at uri as decoded, without EXIF rotation; null when it cannot be read. */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeSilently(in);
        }
    }

    /**
     * The size {width, height} of a srcWidth x srcHeight image fitted inside maxWidth x maxHeight
     * with its aspect kept; an image that already fits keeps its size.
     */
    public static int[] calculateAspectRatioFit(int srcWidth, int srcHeight, int maxWidth, int maxHeight) {
        float ratio = Math.min(1f, Math.min((float) maxWidth / srcWidth, (float) maxHeight / srcHeight));
        return new int[]{Math.max(1, Math.round(srcWidth * ratio)), Math.max(1, Math.round(srcHeight * ratio))};
    }

    /** Stamps text, one line per "\n", in white on a dark band at the bottom left of the image. */
    public static Bitmap drawTextOnBitmap(Context context, Bitmap bitmap, String text) {
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        String[] lines = text.split("\n");
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(Math.max(12f, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 24f));
        float lineHeight = paint.getFontSpacing();
        float padding = lineHeight / 2;

        Canvas canvas = new Canvas(bitmap);
        Paint band = new Paint();
        band.setColor(Color.argb(128, 0, 0, 0));
        float top = bitmap.getHeight() - lines.length * lineHeight - 2 * padding;
        canvas.drawRect(0, top, bitmap.getWidth(), bitmap.getHeight(), band);
        float baseline = top + padding - paint.ascent();
        for (String line : lines) {
            canvas.drawText(line.trim(), padding, baseline, paint);
            baseline += lineHeight;
        }
        return bitmap;
    }
}
