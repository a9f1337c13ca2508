/*
 * Starts the app from its launcher screen and follows each activity it starts until one settles,
 * expecting the tutorial screen on a fresh run. It then prints that screen's texts and renders its
 * view tree into a 480 by 800 PNG file, using Robolectric's native graphics mode so that drawing
 * produces real pixels.
 */
package com.parse.gochat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.parse.gochat.activities.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;

/**
 * The app's start: the launcher screen passes on through dispatch to registration on a first run.
 * Also the README's start command: prints the first screen's texts and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void freshStartLandsOnRegistration() throws Exception {
        // AppDriver.follow walks past the launcher and dispatch screens to the screen that stays
        // open.
        Activity screen = AppDriver.follow(AppDriver.launch());
        assertTrue(screen instanceof TutorialActivity);

        View root = screen.getWindow().getDecorView();
        String texts = AppDriver.texts(root, new StringBuilder()).toString();
        System.out.println("First screen: " + screen.getClass().getSimpleName() + "\n" + texts);
        assertTrue(texts.contains(screen.getString(R.string.welcome_message)));

        // The decor view is measured and laid out at exactly 480 by 800 so that draw has sizes to
        // use; the bitmap has the same size so nothing is cut off.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException; try-with-resources closes the file even when compress fails.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so Android ignores the quality value 100 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
