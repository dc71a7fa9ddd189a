package com.quadavan.duowanstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quadavan.duowanstore.apiservice.ResponseSubscriber;
import com.quadavan.duowanstore.base.BoxAlertDialog;
import com.quadavan.duowanstore.util.RedirectUtils;
import com.quadavan.duowanstore.util.SerializableUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void boxAlertDialogShowsItsTextsAndReportsTheButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> clicks = new ArrayList<>();
        DialogInterface.OnClickListener listener = (dialog, which) -> clicks.add(which);
        BoxAlertDialog box = new BoxAlertDialog(activity).setTitle("提示").setMessage("确定删除？")
                .setOkBtnText("删除").setCancelBtnText("保留").setOnClickListener(listener);
        box.show();
        Dialog dialog = box.getDialog();
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.box_alert_dialog_title_tv)).getText());
        assertEquals("确定删除？", ((TextView) dialog.findViewById(R.id.box_alert_dialog_message_tv)).getText().toString());
        assertEquals("删除", ((TextView) dialog.findViewById(R.id.box_alert_dialog_ok_btn)).getText());
        dialog.findViewById(R.id.box_alert_dialog_cannel_btn).performClick();
        assertFalse(box.isShowing());

        box.setMessage("").setOnlyOkBtn(true).show();
        assertEquals(View.GONE, dialog.findViewById(R.id.box_alert_dialog_cannel_btn).getVisibility());
        // an empty message leaves the last one
        assertEquals("确定删除？", ((TextView) dialog.findViewById(R.id.box_alert_dialog_message_tv)).getText().toString());
        dialog.findViewById(R.id.box_alert_dialog_ok_btn).performClick();
        assertEquals(List.of(BoxAlertDialog.OP_CANCEL, BoxAlertDialog.OP_OK), clicks);
    }

    @Test
    public void serializableUtilsKeepsObjectsUnderSerial() {
        ArrayList<String> names = new ArrayList<>(List.of("a", "b"));
        String path = SerializableUtils.output(AppHost.app(), "names", names);
        assertEquals(new File(new File(AppHost.app().getFilesDir(), "serial"), "names").getAbsolutePath(), path);
        assertEquals(names, SerializableUtils.load(AppHost.app(), "names", ArrayList.class));
        assertNull(SerializableUtils.load(AppHost.app(), "missing", ArrayList.class));
        // not serializable: nothing written
        assertNull(SerializableUtils.output(AppHost.app(), "thread", new Thread()));
    }

    @Test
    public void redirectUtilsRoutesByActionThenHost() {
        assertTrue(RedirectUtils.routeUrl(AppHost.app(), "http://example.test/page?oujAction=toExternalWebView"));
        Intent web = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://example.test/page?oujAction=toExternalWebView", web.getDataString());
        assertFalse(RedirectUtils.routeUrl(AppHost.app(), "http://example.test/?oujAction=other"));
        assertTrue(RedirectUtils.routeUrl(AppHost.app(), "hiyd://toPostDetail?id=1"));
        assertFalse(RedirectUtils.routeUrl(AppHost.app(), "hiyd://toUri"));
        assertTrue(RedirectUtils.routeUrl(AppHost.app(), "myapp://anyhost"));
        assertFalse(RedirectUtils.routeUrl(AppHost.app(), "nohost"));
        assertFalse(RedirectUtils.routeUrl(AppHost.app(), (String) null));
    }

    @Test
    public void responseSubscriberNamesTheFailure() {
        ResponseSubscriber.handle(new IOException("reset"));
        assertEquals("网络超时", AppHost.latestToast());
        ResponseSubscriber.handle(new HttpException(Response.error(502, ResponseBody.create(MediaType.parse("text/plain"), ""))));
        assertEquals("连接服务器出错：502", AppHost.latestToast());
        ResponseSubscriber.handle(new IllegalStateException("坏数据"));
        assertEquals("坏数据", AppHost.latestToast());
    }

    @Test
    public void statisticsReachTheAnalyticsSdk() {
        StatisticsManager.onEvent(AppHost.app(), StatisticsManager.BANNER_EVENT);
        StatisticsManager.onSearchEvent(AppHost.app(), "三国");
        StatisticsManager.onDownloadEvent(AppHost.app(), StatisticsManager.GAME_DOWNLOAD_EVENT, StatisticsManager.DOWNLOAD_TYPE);
    }
}
