/*
 * Starts the app the way the launcher does, against a fresh store server, and waits until the rank
 * list, the channel tabs and the first channel page have data. It then prints the tab titles and
 * every text on screen and saves a PNG of the window. Native graphics mode makes drawing the decor
 * view onto a bitmap produce real pixels. The server is released in finally, so a timeout in any
 * wait still frees it.
 */
package com.quadavan.duowanstore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import storeserver.StoreServer;

/**
 * Starts the app from its launcher activity under Robolectric, against the store server
 * stand-in, then prints what the home screen shows and saves a screenshot as
 * target/start-screen.png. Not part of the test run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h640dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StoreServer server = AppHost.startServer();
        try {
            // Done before the activity starts, in the same order as AppTestBase.startHost.
            AppHost.hostDownloads();
            Intent launch = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            View root = activity.getWindow().getDecorView();
            RecyclerView rank = root.findViewById(R.id.recyclerView);
            TabLayout tabs = root.findViewById(R.id.tab);
            // Checks the adapter's item count rather than the laid-out children, and checks that
            // the pager holds a channel list at all before the second wait touches it.
            AppHost.waitFor("the home screen", () -> rank.getAdapter().getItemCount() > 1 && tabs.getTabCount() > 0
                    && ((RecyclerView) root.findViewById(R.id.viewpager).findViewById(R.id.recyclerView)) != null);
            AppHost.waitFor("the first channel's games", () -> {
                // Looked up again on each poll, so the check runs against whichever page list the
                // pager holds at that moment.
                RecyclerView page = root.findViewById(R.id.viewpager).findViewById(R.id.recyclerView);
                return page.getAdapter() != null && page.getAdapter().getItemCount() > 1 && page.getChildCount() > 0;
            });
            System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("[tab] " + tabs.getTabAt(i).getText());
            }
            for (String text : AppHost.texts(root)) {
                System.out.println(text);
            }
            // Sized from the laid-out decor view; ARGB_8888 keeps full colour for the PNG.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so the target folder must already
            // exist, or opening the stream throws.
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + png.getAbsolutePath());
        } finally {
            AppHost.release(server);
        }
    }
}
