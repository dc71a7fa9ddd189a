/*
 * Sets up process-wide state when the app starts. It stores itself and a main-looper Handler in
 * static fields for getInstance and getHandler, initializes Fresco and FileDownloader, and enables
 * analytics debug mode when BaseApplication.APP_DEBUG is set.
 */
package com.quadavan.duowanstore;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.liulishuo.filedownloader.FileDownloader;
import com.quadavan.duowanstore.base.BaseApplication;
import com.quadavan.duowanstore.event.OnForegroundEvent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class DuoWanApplication extends BaseApplication {
    public static final String APP_ID = "duowanstore";
    /**
     * Both statics stay null until onCreate has run.
     */
    private static DuoWanApplication instance = null;
    private static Handler uiHandler = null;
    private File cache;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Lets any thread post work to the UI thread through getHandler.
        uiHandler = new Handler(Looper.getMainLooper());

        Fresco.initialize(this);
        FileDownloader.init(this);
        if(BaseApplication.APP_DEBUG) {
            MobclickAgent.setDebugMode(true);
        }
    }

    public static DuoWanApplication getInstance(){
        return instance;
    }

    public static Handler getHandler() {
        return uiHandler;
    }

    public static boolean hasUid() {
        // A uid of "0" counts as absent, and the token must also be non-empty.
        return !TextUtils.isEmpty(APP_UID) && !"0".equals(APP_UID) && !TextUtils.isEmpty(APP_TOKEN);
    }

    public void onEvent(OnForegroundEvent event) {

    }

}
