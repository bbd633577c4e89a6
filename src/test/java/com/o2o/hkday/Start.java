/*
 * Runs the app's first screens on Robolectric against the backend replacement and reports what
 * ends up shown. The launcher is built from the launcher intent. Once it finishes or raises a
 * dialog, any activity it started is built in its place. The visible texts of that screen are then
 * printed by a depth-first walk of its views, and its decor view is drawn into a PNG file.
 */
package com.o2o.hkday;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the backend replacement, runs the launcher as a first start would, lets it
 * settle, prints the activity on screen and the texts of its visible views, and writes a PNG screenshot of it.
 * Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Backend.start();
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class, AppTest.launcherIntent()).setup().get();
        // A second name for the launcher, because the lambda below needs a variable that is never
        // reassigned and screen is reassigned.
        Activity launcher = screen;
        AppTest.waitFor("the launcher to hand on", () -> launcher.isFinishing() || AppTest.shownDialog() != null);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // Null when the launcher stopped at a dialog without starting anything; the launcher
        // itself is then the screen reported.
        if (next != null) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            AppTest.waitFor("the screen to settle", () -> true);
        }

        System.out.println("Activity on screen: " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());

        View root = screen.getWindow().getDecorView();
        // Bitmap.createBitmap throws for a zero width or height, so a view that was never laid out
        // still gets a 1 by 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path can be set with the start.screenshot system property; a relative path resolves
        // against the working directory.
        File png = new File(System.getProperty("start.screenshot", "target/start-screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
        assertNotNull(screen);
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree, so the walk stops here without visiting the
        // children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint in parentheses; a view with neither text nor
            // hint prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.isEmpty()) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
