package com.parse.gochat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.parse.gochat.activities.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Asynchronously retrieve images of gyms for a list.
 */
public class AsyncGymListImage extends AsyncTask<Object, Void, Bitmap>
{

    ImageView imageView;
    protected RelativeLayout imageContainer;
    RelativeLayout loadingContainer = new RelativeLayout(MainActivity.thisActivity);
    RelativeLayout.LayoutParams loadingContainerParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Small-style spinner, sized for list rows.
     */
    ProgressBar loadingBar = new ProgressBar(MainActivity.thisActivity, null, android.R.attr.progressBarStyleSmall);

    public AsyncGymListImage(RelativeLayout imageContainerParam)
    {
        imageContainer = imageContainerParam;

        if (imageContainer != null)
        {
            loadingContainer.setGravity(Gravity.CENTER);
            loadingContainer.setBottom(10);
            loadingContainer.setLayoutParams(loadingContainerParameters);
            // A fixed 400 x 400 pixel spinner area, regardless of the container size.
            loadingContainer.getLayoutParams().width = 400;
            loadingContainer.getLayoutParams().height = 400;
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
            // A bad URL, an I/O error or an undecodable stream yields null.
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

        // imageView is only assigned in doInBackground, from params[1].
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(result);
    }
}
