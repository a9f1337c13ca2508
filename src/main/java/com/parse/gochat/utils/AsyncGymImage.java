package com.parse.gochat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.parse.gochat.R;
import com.parse.gochat.activities.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * An AsyncTask to retrive an image asynchronously of a given gym's image.
 */
public class AsyncGymImage extends AsyncTask<Object, Void, Bitmap>
{

    ImageView imageView;
    protected RelativeLayout imageContainer;
    /**
     * These views use the static activity as their context, so it must be set before the task is
     * constructed.
     */
    RelativeLayout loadingContainer = new RelativeLayout(MainActivity.thisActivity);
    RelativeLayout.LayoutParams loadingContainerParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    ProgressBar loadingBar = new ProgressBar(MainActivity.thisActivity);

    public AsyncGymImage(RelativeLayout container)
    {
        imageContainer = container;

        loadingContainer.removeAllViews();

        if (imageContainer != null)
        {
            imageContainer.setBackgroundResource(R.color.background_gray);
            loadingContainer.setGravity(Gravity.CENTER);
            loadingContainer.setLayoutParams(loadingContainerParameters);
            // The spinner container copies the container's current size. Before layout this is 0 x
            // 0.
            loadingContainer.getLayoutParams().width = imageContainer.getWidth();
            loadingContainer.getLayoutParams().height = imageContainer.getHeight();
            loadingContainer.addView(loadingBar);
            imageContainer.addView(loadingContainer);
        }
    }

    @Override
    protected Bitmap doInBackground(Object... params)
    {
        // params[0] is the image URL string and params[1] is the ImageView to fill.
        String link = (String) params[0];
        imageView = (ImageView) params[1];
        URL url;
        try
        {
            //Set url connection
            url = new URL(link);
            // A bad URL, an I/O error or an undecodable stream yields null. The image is then set
            // to a null bitmap.
            try (InputStream stream = url.openConnection().getInputStream())
            {
                return BitmapFactory.decodeStream(stream);
            }
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap result)
    {
        if (imageContainer != null && loadingContainer != null)
        {
            // The spinner is removed whether or not the download succeeded.
            imageContainer.removeView(loadingContainer);
        }

        if (imageView != null)
        {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(result);
        }
    }
}
