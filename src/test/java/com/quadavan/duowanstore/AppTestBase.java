/*
 * Gives every Robolectric test a fresh store server and prepared download hosting before it runs,
 * and releases that server after it, all on a fixed landscape tablet-sized configuration.
 * Subclasses call launch() to start whatever activity the package manager names as the launcher,
 * and it blocks until the home rank list has more than one row. follow() then builds the activity
 * that a given one started last. The static helpers reach into views: row() asks the layout
 * manager for a laid-out row, buttonText() reads a field by reflection, and tap() sends a touch-up
 * straight to a ProgressButton.
 */
package com.quadavan.duowanstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.quadavan.duowanstore.view.ProgressButton;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import storeserver.StoreServer;

/**
 * Runs each test against a fresh store server stand-in, with the host's part for downloads done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h640dp-land-mdpi")
public abstract class AppTestBase {

    protected StoreServer server;
    /** The launcher activity that launch() started. */
    protected ActivityController<? extends Activity> launched;

    @Before
    public void startHost() throws Exception {
        server = AppHost.startServer();
        AppHost.hostDownloads();
    }

    @After
    public void stopHost() {
        AppHost.release(server);
    }

    /** Starts the app's launcher activity, as the launcher does, and waits for the rank list. */
    protected Activity launch() throws Exception {
        Intent launch = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() drives the activity through its lifecycle up to visible, so its views are laid
        // out before waitFor polls them.
        launched = Robolectric.buildActivity(type, launch).setup();
        Activity activity = launched.get();
        RecyclerView rank = activity.findViewById(R.id.recyclerView);
        // More than one child, not just one, so at least two rank rows have bound before any test
        // reads them.
        AppHost.waitFor("the rank list", () -> rank.getChildCount() > 1);
        return activity;
    }

    /** Opens the activity that the given one started last. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the recorded intent, so asking twice for the same start
        // does not return it again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The rows of a list that show now, as laid out. */
    protected static View row(RecyclerView list, int position) {
        // Returns null for a position that is not laid out at the moment, for example one scrolled
        // out of view.
        return list.getLayoutManager().findViewByPosition(position);
    }

    protected static String buttonText(View button) {
        // Goes through field(), which searches up the class chain, so the label is read without
        // needing a getter.
        return (String) field(button, "text");
    }

    /** A finger lifted on the progress button. */
    protected static void tap(View button) {
        ((ProgressButton) button).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    protected static Object field(Object target, String name) {
        // Walks from the runtime class up through each superclass, so a field declared on a parent
        // is found. The first class that declares the name wins, so a subclass field hides a
        // parent field of the same name.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                // An access failure becomes a test failure at once, instead of the search going on
                // up the chain.
                throw new AssertionError(e);
            }
        }
        // Reached only when no class up to Object declares the name.
        throw new AssertionError("no field " + name);
    }
}
