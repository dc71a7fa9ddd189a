/*
 * Exercises the game detail dialog, opened both from a channel row's icon and from a
 * StoreInfoDialog built directly. openDetail launches the home, waits for the first channel page
 * to bind, clicks the first row's icon, and then waits until the dialog's name field is filled,
 * because the detail arrives asynchronously. The tests check the dialog's fields, its album and
 * the phone-install QR code for game 1003. They also check the toasts shown when the game id is
 * unknown or the server has been stopped.
 */
package com.quadavan.duowanstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quadavan.duowanstore.info.StoreInfoAlbum;
import com.quadavan.duowanstore.info.StoreInfoDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DialogTest extends AppTestBase {

    /**
     * Assumes the id names a TextView in the dialog: any other view type fails with a
     * ClassCastException, and a missing view fails with a NullPointerException.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps the icon of the first game of the home's first channel. */
    private Dialog openDetail() throws Exception {
        Activity home = launch();
        ViewPager pager = home.findViewById(R.id.viewpager);
        // The two conditions are checked in this order so that getChildAt(0) is never called on an
        // empty pager.
        AppHost.waitFor("the channel page", () -> pager.getChildCount() > 0
                && ((RecyclerView) pager.getChildAt(0).findViewById(R.id.recyclerView)).getChildCount() > 1);
        row(pager.getChildAt(0).findViewById(R.id.recyclerView), 0).findViewById(R.id.icon).performClick();
        // The click shows the dialog, so the latest dialog is the detail. Its name fills in later,
        // hence the wait that follows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppHost.waitFor("the detail", () -> text(dialog, R.id.nameTv).length() > 0);
        return dialog;
    }

    @Test
    public void detailShowsTheGameAndReportsTheView() throws Exception {
        Dialog detail = openDetail();
        assertTrue(detail.isShowing());
        assertEquals("三国战记", text(detail, R.id.nameTv));
        LinearLayout tags = (LinearLayout) detail.findViewById(R.id.typeLy);
        // This game has two tag views, and only the first tag's text is checked.
        assertEquals(2, tags.getChildCount());
        assertEquals("角色扮演", ((TextView) tags.getChildAt(0)).getText());
        assertEquals("482.4K", text(detail, R.id.sizeTv));
        assertEquals("12.3万次下载", text(detail, R.id.countTxt));
        assertTrue(text(detail, R.id.versionTv).startsWith("版本号：1.2.2    更新时间：2023年"));
        assertTrue(text(detail, R.id.versionTv).endsWith("来源：应用宝"));
        assertTrue(text(detail, R.id.descTv).startsWith("三国战记：一款策略经营游戏。"));
        assertEquals(5, ((StoreInfoAlbum) detail.findViewById(R.id.album)).getmAlbumContainerLl().getChildCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fixTv).getVisibility());
        // Polled, because the view report reaches the server in the background after the dialog
        // shows.
        AppHost.waitFor("the view report", () -> server.browseCount(1003) == 1);

        detail.findViewById(R.id.close).performClick();
        assertFalse(detail.isShowing());
    }

    @Test
    public void phoneInstallShowsAQrCodeOfTheApk() throws Exception {
        Dialog detail = openDetail();
        detail.findViewById(R.id.fixMobileTv).performClick();
        Dialog phone = ShadowDialog.getLatestDialog();
        assertTrue(phone.isShowing());
        assertEquals("三国战记", text(phone, R.id.nameTv));
        assertEquals("482.4K", text(phone, R.id.sizeTv));
        Bitmap qr = ((BitmapDrawable) ((ImageView) phone.findViewById(R.id.imgIv)).getDrawable()).getBitmap();
        // getPixels fills ARGB ints row by row, which RGBLuminanceSource takes directly;
        // HybridBinarizer then turns them to black and white for QRCodeReader.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The expected link is built from the api_base_url resource plus the apk path for game
        // 1003, so changing the base URL does not break the test.
        assertEquals(AppHost.app().getString(R.string.api_base_url) + "apk/1003.apk", url);

        phone.findViewById(R.id.close).performClick();
        assertFalse(phone.isShowing());
        // Closing the phone dialog must leave the detail dialog beneath it still showing.
        assertTrue(detail.isShowing());
    }

    @Test
    public void unknownGameToastsItsErrorCode() throws Exception {
        // Built directly with an id the server does not know, so no home row is involved.
        new StoreInfoDialog(launch(), 9999).show();
        AppHost.waitFor("the error toast", () -> "错误码：404".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFailedViewReportToastsThroughResponseSubscriber() throws Exception {
        Activity home = launch();
        // The server is stopped after the home has loaded, and the field is nulled so that nothing
        // later in the test uses the stopped instance.
        server.stop();
        server = null;
        new StoreInfoDialog(home, 1003).show();
        // With no server, the view report fails, and the test expects this toast text as the
        // result.
        AppHost.waitFor("the network toast", () -> "网络超时".equals(ShadowToast.getTextOfLatestToast()));
    }
}
