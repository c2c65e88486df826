/*
 * Downloads an image from a URL on an AsyncTask background thread and hands the decoded Bitmap to
 * a callback on the UI thread; doInBackground fills the field, and onPostExecute forwards whatever
 * it returned.
 */
package com.ixvora.ixvora.campaign;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.ixvora.ixvora.IRInterfaces.BitmapCallback;

import java.io.InputStream;
import java.net.URL;

public class BitmapLoader extends AsyncTask<String, Void, Bitmap> {

    private BitmapCallback callback;
    private Bitmap bitmap;


    public BitmapLoader(BitmapCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        String url = params[0];
        try {
            URL urlConnection = new URL(url);
            InputStream in = urlConnection.openStream();

            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-BIT", "Error1 = " + e,1);
        }

        // If opening or decoding throws, the field is still null, so the callback receives null.
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap image) {
        callback.handleBitmap(image);
    }


}
