/*
 * Starts the example activity under Robolectric, waits for the SDK badge and prints its texts.
 * When the apm.clickBadge property is true, it also taps the badge and prints the big badge. It
 * then draws the activity window, plus any showing dialog fragment, into one bitmap and saves it
 * as a PNG under target/. The idle calls give asynchronous loading time to finish before anything
 * is read.
 */
package com.evrara.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evrara.apm.Host;
import com.evrara.apm.fragment.APMRegisterFragment;
import com.evrara.apm.views.APMBadge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the example host app under Robolectric against the stand-in of stubs/ (started in this
 * JVM), lets the SDK load the program, prints what the badge (and, with -Dapm.clickBadge=true, the big
 * badge) shows and writes a screenshot of the window. Not part of the test suite: run it with
 * mvn -B -q test -Dtest=ExampleStart -Dsurefire.failIfNoSpecifiedTests=false [-Dapm.clickBadge=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleStart {

    @Test
    public void run() throws Exception {
        ExampleActivity activity = Host.start().get();
        APMBadge badge = Host.waitForBadge(activity, "");
        Host.idle(2000);
        System.out.println("Badge:\n" + Host.texts(badge));
        // Boolean.getBoolean reads a system property and is true only for the text "true" (any
        // case), so without -Dapm.clickBadge=true this branch is skipped.
        if (Boolean.getBoolean("apm.clickBadge")) {
            Host.tap(badge);
            Host.waitForScreen(activity, APMRegisterFragment.class);
            Host.idle(2000);
            System.out.println("Big badge:\n" + Host.texts(Host.bigBadge(activity).getView()));
        }

        // Drawing the decor view captures only the activity window; dialogs live in their own
        // windows and are drawn in the loop below.
        View window = activity.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshot);
        window.draw(canvas);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                View dialog = ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
                // save and restoreToCount undo the translation, so each dialog is positioned from
                // the same origin.
                int save = canvas.save();
                // Centres the dialog over the window, e.g. a 1080x1920 window and an 800x600
                // dialog give an offset of (140, 660).
                canvas.translate((window.getWidth() - dialog.getWidth()) / 2f, (window.getHeight() - dialog.getHeight()) / 2f);
                dialog.draw(canvas);
                canvas.restoreToCount(save);
            }
        }
        File file = new File("target/example-screenshot.png").getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(file);
        // The quality argument is ignored for PNG, which is lossless.
        screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file);
    }
}
