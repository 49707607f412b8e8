/*
 * Downloads an image from a URL and stores it in the "cbg_ad" folder under the app's files
 * directory. The file is named by the MD5 of the URL, so isFileExist and getAdImage can find it
 * again from the same URL. A single shared instance holds the Activity whose files directory is
 * used. The downloading flag blocks new runs until onFinish clears it. The saving flag guards the
 * write in onSuccess. deleteFileInDir is called on the folder before each write.
 */
package com.netease.cbg.util;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.netease.cbgbase.utils.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;

public class AdImageDownloader
{
    private Activity activity;
    /**
     * Set when a request starts and cleared only in onFinish, so each instance has at most one
     * request in flight.
     */
    private boolean downloading = false;
    private boolean saving = false;

    private static AdImageDownloader instance = null;

    private AdImageDownloader(Activity activity)
    {
        this.activity = activity;
    }

    public void run(final String url)
    {
        // A call made while a request is pending is dropped, together with its url, and is not
        // queued.
        if (downloading)
            return;

        downloading = true;
        AsyncHttpClient client = new AsyncHttpClient();
        // The handler is built with only the PNG and JPEG content types as allowed types.
        client.get(url, new BinaryHttpResponseHandler(
                new String[]{"image/png", "image/jpeg"})
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData)
            {
                if (!saving)
                {
                    saving = true;
                    File dir = new File(activity.getFilesDir() + "/cbg_ad");
                    // The result of mkdir is ignored, so an existing folder is not an error.
                    dir.mkdir();
                    com.netease.cbgbase.utils.FileUtil.deleteFileInDir(dir);

                    String name;
                    try
                    {
                        // The name is the MD5 of the URL bytes in the default charset. isFileExist
                        // and getAdImage derive the name the same way, so all three agree on the
                        // path.
                        name = MD5Util.getMd5(url.getBytes());
                    }
                    catch (NoSuchAlgorithmException e)
                    {
                        // The flag is reset here because this early return skips the finally block
                        // below.
                        saving = false;
                        return;
                    }
                    File file = new File(activity.getFilesDir() + "/cbg_ad/" + name);
                    try
                    {
                        file.createNewFile();
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        try
                        {
                            fileOutputStream.write(binaryData);
                        }
                        finally
                        {
                            fileOutputStream.close();
                        }
                    }
                    catch (IOException e)
                    {
                        // Removes a partly written file so that isFileExist does not report a
                        // truncated image. The outer finally still resets saving after this
                        // return.
                        file.delete();
                        return;
                    }
                    finally
                    {
                        saving = false;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error)
            {
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
                // onFinish follows both success and failure, so a failed download still unblocks
                // later run calls.
                downloading = false;
            }
        });
    }

    public boolean isFileExist(String url)
    {
        String name;
        try
        {
            name = MD5Util.getMd5(url.getBytes());
        }
        catch (NoSuchAlgorithmException e)
        {
            return false;
        }
        File file = new File(activity.getFilesDir() + "/cbg_ad/" + name);
        return file.exists();
    }

    public File getAdImage(String url)
    {
        File file;
        String name;
        try
        {
            name = MD5Util.getMd5(url.getBytes());
        }
        catch (NoSuchAlgorithmException e)
        {
            return null;
        }
        file = new File(activity.getFilesDir() + "/cbg_ad/" + name);
        // Returns null both when hashing fails and when nothing has been saved for this URL.
        return file.exists() ? file : null;
    }

    /**
     * Only the Activity from the first call is kept. The argument is ignored on every later call.
     */
    public static AdImageDownloader getInstance(Activity activity)
    {
        if (instance == null)
            instance = new AdImageDownloader(activity);
        return instance;
    }
}
