/*
 * Process-wide static state; APP_UID and APP_TOKEN stay null until some code assigns them, and the
 * flags are not final.
 */
package com.quadavan.duowanstore.base;

import android.app.Application;

import com.quadavan.duowanstore.BuildConfig;

/**
 * Holds the app-wide flags and the signed-in user's id and token.
 */
public class BaseApplication extends Application {
    public static boolean APP_DEBUG = BuildConfig.DEBUG;
    public static boolean APP_PRODUCTION = BuildConfig.PRO;
    public static String APP_UID;
    public static String APP_TOKEN;
}
