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

    private static final String SWORD_HERO = "com.stubgames.swordhero";

    /** Installs a package at a version, with an activity to launch it. */
    private static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(AppHost.app().getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }

    private static Intent waitForStart(String what) {
        AppHost.waitFor(what, () -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    @Test
    public void rowButtonDownloadsPausesResumesAndInstalls() throws Exception {
        server.setChunkDelayMillis(15);
        Activity home = launch();
        View button = row((RecyclerView) home.findViewById(R.id.recyclerView), 0).findViewById(R.id.downloadBtn);
        tap(button);
        AppHost.waitFor("the progress", () -> buttonText(button).endsWith("%") && !buttonText(button).equals("0%"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.downloadTip).getVisibility());
        TasksManagerModel task = TasksManager.getImpl().getTaskByPackageName(SWORD_HERO);
        assertNotNull(task);
        AppHost.waitFor("the download report", () -> server.downloadCount(1007) == 450001);

        tap(button);
        AppHost.waitFor("the pause", () -> buttonText(button).equals("暂停中"));
        long soFar = TasksManager.getImpl().getSoFar(task.getId());
        assertTrue(soFar > 0 && soFar < 882000);

        tap(button);
        Intent installer = waitForStart("the installer");
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(TasksManager.getImpl().createPath(task.getUrl()), installer.getData().getPath());
        assertEquals("启动", buttonText(button));
        try (RandomAccessFile apk = new RandomAccessFile(installer.getData().getPath(), "r")) {
            assertEquals(882000, apk.length());
            for (long pos : new long[] {0, soFar - 1, soFar, 881999}) {
                apk.seek(pos);
                assertEquals(StoreServer.apkByte(1007, pos), apk.readByte());
            }
        }
        // one report a task, not one a start
        assertEquals(450001, server.downloadCount(1007));
    }
}
