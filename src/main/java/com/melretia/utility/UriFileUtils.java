/*
 * Looks up a Uri's display name, MIME type and file path through the content resolver and caches
 * them for the getters. The query runs once, in the constructor, and only the first row is read.
 * Any failure is printed and leaves the fields null. The getters add fallbacks: getFilePath falls
 * back to the Uri's own path, and getFileDisplay_Name falls back to the last path segment of
 * getFilePath.
 */
package com.melretia.utility;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

public class UriFileUtils {

    private Uri FileUri = null;
    private String FileDisplay_Name = null;
    private String FileMime_Type = null;
    private String FilePath = null;

    public UriFileUtils(Context contx, Uri mediauri) {

        this.FileUri = mediauri;

        //just for retrieve the generic information about file
        if (this.FileUri != null) {
            try {
                // getColumnIndexOrThrow below throws if one of these columns is absent from the
                // result; the outer catch absorbs that and leaves the remaining fields null.
                final String[] proj = {MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATA};
                Cursor cursor = contx.getContentResolver().query(FileUri, proj, null, null, null);

                // When the resolver returns no cursor, the constructor ends with all three fields
                // still null, and the getters rely on their fallbacks.
                if (cursor == null)
                    return;

                try {
                    // An empty result set skips the copy, which has the same effect as a null
                    // cursor.
                    if (cursor.moveToFirst()) {
                        FileDisplay_Name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                        FileMime_Type = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
                        FilePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                } finally {
                    // Runs even when a column lookup throws, so the cursor is released before the
                    // outer catch.
                    if (!cursor.isClosed())
                        cursor.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getFileDisplay_Name() {
        try {
            // Example: with no DISPLAY_NAME and a path "/sdcard/DCIM/a.jpg", lastIndexOf gives 12
            // and the result is "a.jpg".
            if (TextUtils.isEmpty(FileDisplay_Name) && !TextUtils.isEmpty(getFilePath())) {
                int fileNameIndex = getFilePath().lastIndexOf("/");

                if (fileNameIndex >= 0)
                    return getFilePath().substring(fileNameIndex + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return FileDisplay_Name;
    }

    public String getFileMime_Type() {
        return FileMime_Type;
    }

    public String getFilePath() {
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to Uri.getPath(),
        // which for a content Uri is the Uri's path part.
        if (TextUtils.isEmpty(FilePath) && FileUri != null) {
            return FileUri.getPath();
        }
        return FilePath;
    }
}
