/*
 * Manual run, separate from the tests: starts the backend, launches LoginActivity, runs the
 * main-thread work it queued, and saves what is drawn as PNG files. NATIVE graphics mode is what
 * makes the Canvas drawing produce real pixels rather than blank bitmaps.
 */
package com.elriza.legal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import backend.Backend;

import com.elriza.legal.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start (README): the backend stand-in on the API host, then the launcher activity under
 * Robolectric, with a PNG of each window that shows under target/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        Backend.start();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs the queued main-thread work, such as layout and the consent dialog, before anything
        // is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        write(activity.getWindow().getDecorView(), "target/start-login.png");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no dialog showing, only the activity image is written.
        if (dialog != null) {
            write(dialog.getWindow().getDecorView(), "target/start-dialog.png");
        }
    }

    private static void write(View view, String file) throws IOException {
        // createBitmap fails on a zero width or height, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target folder must exist, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] wrote " + file);
    }
}
