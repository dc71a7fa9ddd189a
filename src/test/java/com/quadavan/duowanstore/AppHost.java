/*
 * Static helpers a test calls around each run: startServer and hostDownloads before the app works,
 * release at the end, and between them waitFor to drive the main looper while other threads
 * answer. waitFor alternates idling the looper with real sleeps, and errorsAfterLeaving and
 * latestToast build on the same looper; texts reads what a screen shows.
 */
package com.quadavan.duowanstore;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.quadavan.duowanstore.download.TasksManager;
import com.quadavan.duowanstore.download.TasksManagerModel;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import rx.plugins.RxJavaErrorHandler;
import rx.plugins.RxJavaPlugins;

import storeserver.StoreServer;

/**
 * The host's part that Robolectric lacks, for the start launcher and the tests: the store server
 * stand-in at the app's api_base_url, FileDownloader's service binding and free space, and a
 * main looper that is pumped while background requests answer.
 */
public final class AppHost {

    /**
     * Only static members; never built.
     */
    private AppHost() {
    }

    public static DuoWanApplication app() {
        // Throws ClassCastException when the test's application is some other class.
        return (DuoWanApplication) RuntimeEnvironment.getApplication();
    }

    /** Starts the store server stand-in on the port of the app's api_base_url. */
    public static StoreServer startServer() throws Exception {
        // Uri.getPort gives -1 when the URL names no port, so the string must carry one.
        StoreServer server = new StoreServer(Uri.parse(app().getString(R.string.api_base_url)).getPort());
        server.start();
        return server;
    }

    /** FileDownloader's download service, bound as a device binds it, and free space to save to. */
    public static void hostDownloads() {
        // Reports 1,048,576 total, free and available blocks for paths under the root.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        Class<FileDownloadService.SeparateProcessService> type = FileDownloadService.SeparateProcessService.class;
        // The service runs in its own process on a device, with its own message flow; here the
        // flow is shared, so the app's receiver of it stays the app's.
        Object appReceiver = ReflectionHelpers.getField(MessageSnapshotFlow.getImpl(), "receiver");
        FileDownloadService service = Robolectric.buildService(type).create().get();
        // Null means the app had set none, and then the service's receiver stays.
        if (appReceiver != null) {
            MessageSnapshotFlow.getImpl().setReceiver((MessageSnapshotFlow.MessageReceiver) appReceiver);
        }
        // bindService for this component then gets this binder directly, so FileDownloader
        // connects in-process.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), type),
                service.onBind(new Intent(app(), type)));
    }

    /**
     * A package broadcast, as a device sends it to the manifest's receivers. Robolectric registers
     * those without their data scheme, so an intent with package data would match none of them.
     */
    public static void sendPackageBroadcast(Intent intent) {
        // Only the action is matched, and each matching receiver runs at once on the calling
        // thread, in list order.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
            if (wrapper.intentFilter.hasAction(intent.getAction())) {
                wrapper.broadcastReceiver.onReceive(app(), intent);
            }
        }
    }

    /** Ends what a run left going: downloads, the service binding and the server. */
    public static void release(StoreServer server) {
        // one by one: pauseAll leaves a marker file that would pause the next run's downloads too
        for (TasksManagerModel task : TasksManager.getImpl().getAllTasks()) {
            FileDownloader.getImpl().pause(task.getId());
        }
        // Only after every task was asked to pause.
        FileDownloader.getImpl().unBindService();
        // FileDownloader hands its callbacks to the main thread in batches: let the last ones
        // through, or they would wait there for the next run
        for (int i = 0; i < 20; i++) {
            // 20 rounds of 20 ms looper time and 5 ms real sleep: 400 ms on the looper's clock,
            // about 100 ms of wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Null is allowed for a run that started no server.
        if (server != null) {
            server.stop();
        }
        // a new process starts with no subscribers
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** Runs the main looper, as a device does, until the condition holds (10 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Wall-clock deadline; the looper's own clock moves 10 ms per round regardless.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // The looper is pumped before the first check, so even a condition already true costs
            // one round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition met in the last round still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // Real time for the server and download threads to answer between pumps.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * What failed in RxJava's hands while a screen was left and the answers to the requests it
     * made came in afterwards: a closed screen's code that still runs on them fails there.
     */
    public static List<Throwable> errorsAfterLeaving(Runnable leave) {
        // The handler may be called from other threads, so the list takes concurrent adds.
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        // RxJava 1 lets only one error handler be registered until reset, so any earlier one is
        // cleared first.
        RxJavaPlugins.getInstance().reset();
        RxJavaPlugins.getInstance().registerErrorHandler(new RxJavaErrorHandler() {
            @Override
            public void handleError(Throwable e) {
                errors.add(e);
            }
        });
        try {
            leave.run();
            long end = System.currentTimeMillis() + 500;
            // True only after the deadline, so this always pumps about 500 ms, well under
            // waitFor's 10 s limit.
            waitFor("the late answers", () -> System.currentTimeMillis() > end);
        } finally {
            // In finally, so the handler stops collecting even if leave throws.
            RxJavaPlugins.getInstance().reset();
        }
        return errors;
    }

    /** The text of the last toast shown (toasts are posted to the main thread). */
    public static String latestToast() {
        // Runs the posted Runnables, such as ToastUtils', so their toasts exist before the read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the text views under root that show on screen, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view, one under a hidden ancestor or one fully clipped off screen is skipped
        // with all its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // EditText and Button are TextViews too; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Depth first, a parent's text before its children's, children in index order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
