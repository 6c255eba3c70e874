/*
 * Two static file-system helpers: one checks whether external storage is mounted, and one writes a
 * string to a file path, reporting success as a boolean instead of throwing. Both are static
 * synchronized, so they share the Config class lock and never run at the same time as each other.
 */
package com.zendeto.configuration;

import android.os.Environment;
import android.support.bugfender.MyBugfender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class Config
{
    private static final String TAG = Config.class.getName() ;

    public static final synchronized boolean MemoryCardCheck()
    {
        // Only MEDIA_MOUNTED counts, so read-only, removed or absent storage returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static final synchronized boolean WriteString(String FilePath, String Text)
    {
        boolean flag = true;
        FileOutputStream mFileOutputStream = null;
        try
        {
            File mFile = new File(FilePath);
            mFileOutputStream = new FileOutputStream(mFile);
            OutputStreamWriter mOutputStreamWriter = new OutputStreamWriter(mFileOutputStream);

            mOutputStreamWriter.write(Text);
            mOutputStreamWriter.flush();
            mOutputStreamWriter.close();
            mFileOutputStream.close();
            MyBugfender.Log.d(TAG,"File Store Sucessfully.");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            flag = false;
        }
        finally
        {
            // Closes the stream again in case the write failed before the close inside the try.
            // Closing an already closed FileOutputStream has no further effect.
            if (mFileOutputStream != null)
            {
                try
                {
                    mFileOutputStream.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return flag;
    }
}
