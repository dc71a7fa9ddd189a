/*
 * Drives downloads end to end. Taps on ProgressButtons in the home rank list, the detail dialog
 * and the download manager start, pause, resume and finish transfers from the store server, and
 * the finished file is compared byte by byte with what the server serves. install() registers a
 * package and a launcher activity in Robolectric's package manager, so the app's install, update
 * and launch states, and the launch itself, can be checked. Package added and removed broadcasts
 * go through AppHost, and the main looper is then idled so the receivers run before the
 * assertions. TasksManager and TasksManagerDBController are read to see the tasks the app keeps in
 * memory and in its database.
 */
package com.quadavan.duowanstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quadavan.duowanstore.download.DownloadActivity_;
import com.quadavan.duowanstore.download.TasksManager;
import com.quadavan.duowanstore.download.TasksManagerDBController;
import com.quadavan.duowanstore.download.TasksManagerModel;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

import storeserver.StoreServer;

public class DownloadTest extends AppTestBase {

    /**
     * Package of the game in the first rank row, used to find its task and to register it as
     * installed.
     */
    private static final String SWORD_HERO = "com.stubgames.swordhero";

    /** Installs a package at a version, with an activity to launch it. */
    private static void install(String packageName, int versionCode) {
        // Only the package name and version code are set. The versions chosen by callers are what
        // decide between the launch and update labels.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(AppHost.app().getPackageManager()).installPackage(info);
        // Answers a launcher intent limited to the package, so a launch intent for it can be
        // resolved and tapping the launch label has an activity to start.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }

    private static Intent waitForStart(String what) {
        // Peeks first, because getNextStartedActivity removes the intent. The start can come after
        // the tap returns, so it is polled for.
        AppHost.waitFor(what, () -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    @Test
    public void rowButtonDownloadsPausesResumesAndInstalls() throws Exception {
        // A delay between chunks slows the transfer, so progress can be seen and the pause lands
        // partway through the file.
        server.setChunkDelayMillis(15);
        Activity home = launch();
        View button = row((RecyclerView) home.findViewById(R.id.recyclerView), 0).findViewById(R.id.downloadBtn);
        tap(button);
        // Waits until the label is past 0%, so some bytes have arrived before the pause.
        AppHost.waitFor("the progress", () -> buttonText(button).endsWith("%") && !buttonText(button).equals("0%"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.downloadTip).getVisibility());
        TasksManagerModel task = TasksManager.getImpl().getTaskByPackageName(SWORD_HERO);
        assertNotNull(task);
        // The download report reaches the server on its own schedule, so it is polled for rather
        // than asserted.
        AppHost.waitFor("the download report", () -> server.downloadCount(1007) == 450001);

        tap(button);
        AppHost.waitFor("the pause", () -> buttonText(button).equals("暂停中"));
        // a tap before the download service has let go of the task would only be warned of
        AppHost.waitFor("the service to stop", () -> TasksManager.getImpl().getStatus(task.getId(), task.getUrl()) == -2);
        long soFar = TasksManager.getImpl().getSoFar(task.getId());
        // The count must lie strictly between zero and the full 882000 bytes, which shows the
        // pause left a partial file.
        assertTrue(soFar > 0 && soFar < 882000);

        // The third tap resumes. The rest of the file is fetched, and the app then starts the
        // installer.
        tap(button);
        Intent installer = waitForStart("the installer");
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer gets the very path TasksManager builds for the task's URL, so the file
        // that was saved is the one handed over.
        assertEquals(TasksManager.getImpl().createPath(task.getUrl()), installer.getData().getPath());
        assertEquals("启动", buttonText(button));
        try (RandomAccessFile apk = new RandomAccessFile(installer.getData().getPath(), "r")) {
            assertEquals(882000, apk.length());
            // Checks the first byte, the bytes on each side of the pause point and the last byte.
            // A resume that skipped, repeated or shifted data at soFar would therefore fail here.
            for (long pos : new long[] {0, soFar - 1, soFar, 881999}) {
                apk.seek(pos);
                assertEquals(StoreServer.apkByte(1007, pos), apk.readByte());
            }
        }
        // one report a task, not one a start
        assertEquals(450001, server.downloadCount(1007));
    }

    @Test
    public void installedGamesShowLaunchOrUpdate() throws Exception {
        // Row order comes from the rank list: row 0 is this game at the store's version, row 2 is
        // the game installed below it, and row 1 is not installed at all.
        install(SWORD_HERO, 5);
        install("com.stubgames.threekingdoms", 4);
        Activity home = launch();
        RecyclerView rank = home.findViewById(R.id.recyclerView);
        View launchButton = row(rank, 0).findViewById(R.id.downloadBtn);
        assertEquals("启动", buttonText(launchButton));
        // the store has version 5 of 三国战记
        assertEquals("更新", buttonText(row(rank, 2).findViewById(R.id.downloadBtn)));
        // The game that is not installed shows the install label.
        assertEquals("安装", buttonText(row(rank, 1).findViewById(R.id.downloadBtn)));

        tap(launchButton);
        // Tapping the launch label starts the launcher activity that install() registered for the
        // package.
        assertEquals(SWORD_HERO, waitForStart("the game").getComponent().getPackageName());
    }

    @Test
    public void downloadManagerListsTheTasksLiveAndNewestFirst() throws Exception {
        server.setChunkDelayMillis(15);
        Activity home = launch();
        RecyclerView rank = home.findViewById(R.id.recyclerView);
        // Row 1 starts from the list and row 0 starts from its detail dialog below, so two tasks
        // exist, from two entry points.
        tap(row(rank, 1).findViewById(R.id.downloadBtn));
        // the detail dialog's button starts a download too
        row(rank, 0).findViewById(R.id.icon).performClick();
        android.app.Dialog detail = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // fixTv becomes visible only once the detail has loaded.
        AppHost.waitFor("the detail", () -> detail.findViewById(R.id.fixTv).getVisibility() == View.VISIBLE);
        tap(detail.findViewById(R.id.fixTv));
        AppHost.waitFor("the dialog's progress", () -> buttonText(detail.findViewById(R.id.fixTv)).endsWith("%"));
        // The dialog is dismissed while its download is still running, and the home badge must
        // still appear.
        detail.dismiss();
        AppHost.waitFor("the badge", () -> home.findViewById(R.id.downloadTip).getVisibility() == View.VISIBLE);

        home.findViewById(R.id.downloadManager).performClick();
        // Opening the manager hides the badge at once.
        assertEquals(View.GONE, home.findViewById(R.id.downloadTip).getVisibility());
        DownloadActivity_ manager = follow(home, DownloadActivity_.class);
        RecyclerView tasks = (RecyclerView) manager.findViewById(R.id.recyclerView);
        // Exactly two rows, one for each task started above.
        AppHost.waitFor("the task rows", () -> tasks.getChildCount() == 2);
        // The dialog's download began after row 1's, so newest-first ordering puts it at the top.
        assertEquals("剑侠情缘", ((TextView) row(tasks, 0).findViewById(R.id.desc)).getText());
        assertEquals("忍者跑酷", ((TextView) row(tasks, 1).findViewById(R.id.desc)).getText());
        View button = row(tasks, 0).findViewById(R.id.downloadBtn);
        // The row binds to the task that is already running, so its button shows a percentage
        // without being tapped.
        AppHost.waitFor("the live progress", () -> buttonText(button).endsWith("%"));
        tap(button);
        AppHost.waitFor("the pause", () -> buttonText(button).equals("暂停中"));
        // kept for the next start of the app
        assertEquals(2, new TasksManagerDBController().getAllTasks().size());
    }

    @Test
    public void updatesListOnlyGamesInstalledAtAnOlderVersion() throws Exception {
        // One game is installed below the store's version and one at it; row 0 of the updates list
        // must be the older one, with the update label.
        install("com.stubgames.threekingdoms", 4);
        install(SWORD_HERO, 5);
        DownloadActivity_ manager = org.robolectric.Robolectric.buildActivity(DownloadActivity_.class).setup().get();
        View updates = manager.findViewById(R.id.updateList);
        AppHost.waitFor("the updates", () -> ((RecyclerView) updates.findViewById(R.id.recyclerView)).getChildCount() == 2);
        View row = row((RecyclerView) updates.findViewById(R.id.recyclerView), 0);
        assertEquals("三国战记", ((TextView) row.findViewById(R.id.desc)).getText());
        assertEquals("更新", buttonText(row.findViewById(R.id.downloadBtn)));
        // When there is something to show, the list's error image stays hidden.
        assertEquals(View.GONE, updates.findViewById(R.id.errorImg).getVisibility());
    }

    @Test
    public void noUpdatesShowsTheErrorImage() {
        // Only a game already at the store's version is installed, so the updates list has nothing
        // to show and shows its error image.
        install(SWORD_HERO, 5);
        DownloadActivity_ manager = org.robolectric.Robolectric.buildActivity(DownloadActivity_.class).setup().get();
        View errorImg = manager.findViewById(R.id.updateList).findViewById(R.id.errorImg);
        AppHost.waitFor("the error image", () -> errorImg.getVisibility() == View.VISIBLE);
    }

    @Test
    public void leavingBeforeTheUpdatesAnswerRunsNothingOfTheClosedList() {
        install("com.stubgames.threekingdoms", 4);
        // The manager is created and destroyed straight away, with an older package installed so
        // the updates request has an answer to give. errorsAfterLeaving must return an empty list.
        assertEquals(java.util.List.of(), AppHost.errorsAfterLeaving(() ->
                org.robolectric.Robolectric.buildActivity(DownloadActivity_.class).create().start().resume()
                        .pause().stop().destroy()));
    }

    @Test
    public void removedPackageLosesItsTaskAndFile() throws Exception {
        Activity home = launch();
        View button = row((RecyclerView) home.findViewById(R.id.recyclerView), 0).findViewById(R.id.downloadBtn);
        tap(button);
        // Without a chunk delay the download runs to the end and opens the installer; the file
        // path is taken from the installer intent.
        File apk = new File(waitForStart("the installer").getData().getPath());
        assertTrue(apk.exists());

        // Removing the package must drop its task from memory and from the database, delete the
        // file, and reset the row's label.
        AppHost.sendPackageBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + SWORD_HERO)));
        // Idling the main looper runs the receiver and the row update before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(TasksManager.getImpl().getTaskByPackageName(SWORD_HERO));
        assertTrue(new TasksManagerDBController().getAllTasks().isEmpty());
        assertFalse(apk.exists());
        assertEquals("安装", buttonText(button));
    }

    @Test
    public void addedPackageTurnsItsRankRowToLaunch() throws Exception {
        Activity home = launch();
        View button = row((RecyclerView) home.findViewById(R.id.recyclerView), 0).findViewById(R.id.downloadBtn);
        assertEquals("安装", buttonText(button));
        // The package is registered first, so that when the added broadcast is handled the app
        // finds it installed.
        install(SWORD_HERO, 5);
        AppHost.sendPackageBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + SWORD_HERO)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("启动", buttonText(button));
    }
}
