package com.zenlano.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.zenlano.lib.activities.LauncherActivity;
import com.zenlano.lib.activities.SchemeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.Backends;
import standin.StandInServer;

/**
 * The start command (see README): starts the stand-in servers and the app from LauncherActivity (or, with
 * -Dlink=goto:..., from SchemeActivity with that deep link in the app's scheme), follows the activities it
 * starts until a screen waits for the user (with -Dtap=TEXT[|TEXT…], taps each text in turn where it shows and follows on), prints that screen and writes target/start-screen.png.
 * Not a test: surefire runs it only when asked (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = Backends.start();
        try {
            String link = System.getProperty("link", "");
            Intent intent;
            if (link.isEmpty()) {
                intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
            } else {
                String scheme = App.getInstance().getValue("scheme");
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.startsWith(scheme) ? link : scheme + link));
                intent.setClass(RuntimeEnvironment.getApplication(), SchemeActivity.class);
            }
            Activity screen = AppDriver.follow(intent, 4000);
            // let the screen load its content
            AppDriver.runUntil(() -> false, 3000);
            for (String tap : System.getProperty("tap", "").split("\\|")) {
                if (tap.isEmpty()) continue;
                if (!AppDriver.tap(screen.getWindow().getDecorView(), tap)) throw new IllegalStateException("No \"" + tap + "\" to tap on " + screen);
                Intent next = AppDriver.nextStarted(4000);
                if (next != null && next.getComponent() == null) System.out.println("=== Another app: " + next.toUri(0));
                else if (next != null) screen = AppDriver.follow(next, 4000);
                AppDriver.runUntil(() -> false, 3000);
            }

            View root = screen.getWindow().getDecorView();
            System.out.println("=== Screen: " + screen.getClass().getName());
            for (String text : AppDriver.visibleTexts(root)) System.out.println("  " + text);

            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // a first draw starts the images' cross-fades, a second one after them shows the pictures
            root.draw(new Canvas(bitmap));
            AppDriver.runUntil(() -> false, 1000);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== Picture: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
