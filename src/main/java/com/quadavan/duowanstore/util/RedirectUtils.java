/*
 * Decides whether a URL can be routed and returns true when it counts as handled. The String form
 * parses to a Uri and hands off to the Uri form, which branches first on the oujAction query
 * parameter, then on the URL's prefix and host. Only the toExternalWebView action starts an
 * activity; the other accepted cases just return true.
 */
package com.quadavan.duowanstore.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class RedirectUtils {

    public static final String ACTION_URL = "url";

    final static String ACTION_ACTION = "oujAction";
    private static final String[] messageSupportUri = { "toPostDetail", "toReplyComments", "toUri" };

    /**
     * Null input, or input whose parsing throws, returns false.
     */
    public static boolean routeUrl(Context context, String url) {

        if (url != null) {
            try {
                return routeUrl(context, Uri.parse(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean routeUrl(Context context, Uri url) {

        if (url == null) {
            return false;
        }
        try {

            // Opaque URIs make getQueryParameter throw; the catch below then shows a toast and
            // returns false.
            String action = url.getQueryParameter(ACTION_ACTION);
            String host = url.getHost();

            if (!TextUtils.isEmpty(action)) {

                if (TextUtils.isEmpty(action)) {
                    return true;
                } else if ("toExternalWebView".equals(action)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK allows the activity to start from a non-activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(url);
                    context.startActivity(intent);
                    return true;
                }

            } else {
                // Without an action, URLs starting with hiyd pass only for host toPostDetail;
                // other URLs pass when they have any host.
                if (url.toString().startsWith("hiyd")) {
                    if (host.equals("toPostDetail")) {
                        return true;
                    }
                } else {
                    if (!TextUtils.isEmpty(host))
                        return true;
                }

            }
        } catch (Throwable ex) {
            ToastUtils.showToast("无法处理的消息类型.");
            ex.printStackTrace();
        }
        return false;
    }

}
