/*
 * Thin wrapper over the Umeng MobclickAgent analytics API. The constants are the event ids it
 * reports, plus type values for a "type" attribute. onEvent sends a bare event id, onSearchEvent
 * sends the search event with the keyword, and onDownloadEvent sends any event id with one type
 * attribute.
 */
package com.quadavan.duowanstore;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计管理器
 */
public class StatisticsManager {

    /**
     * These strings go to MobclickAgent unchanged, so editing a value makes the event report under
     * a different id.
     */
    public static final String SEARCH_EVENT = "search";
    public static final String BANNER_EVENT = "banner";
    public static final String DOWNLOAD_HOME_EVENT = "download_home";
    public static final String MORE_HOME_EVENT = "more_home";
    public static final String LEFT_TAG_EVENT = "left_tag";
    public static final String MORE_TAG_EVENT = "more_tag";
    public static final String LEFT_GAME_BROWSE_EVENT = "left_game_browse";
    public static final String RANK_GAME_DOWNLOAD_EVENT = "rank_game_download";
    public static final String MORE_GAME_BROWSE_EVENT = "more_game_browse";
    public static final String MORE_GAME_DOWNLOAD_EVENT = "more_game_download";
    public static final String LEFT_GAME_DOWNLOAD_EVENT = "left_game_download";
    public static final String GAME_DOWNLOAD_EVENT = "game_download";
    public static final String GAME_BROWSE_EVENT = "game_browse";
    public static final String INFO_DOWNLOAD_EVENT = "info_download";
    public static final String INFO_MOBLIE_INSTALL_EVENT = "info_moblie_install";
    public static final String DOWNLOAD_GAME_OPEN_EVENT = "download_game_open";

    /**
     * For example, onDownloadEvent(ctx, DOWNLOAD_START_EVENT, DOWNLOAD_TYPE) sends
     * "download_start" with {type=download}.
     */
    public static final String DOWNLOAD_START_EVENT = "download_start";
    public static final String DOWNLOAD_PAUSE_EVENT = "download_pause";
    /**
     * Values meant for the type argument of onDownloadEvent rather than for event ids.
     */
    public static final String INSTALL_TYPE = "install";
    public static final String APPSTART_TYPE = "appstart";
    public static final String DOWNLOAD_TYPE = "download";


    /**
     * Sends the event with no attributes.
     */
    public static void onEvent(Context context,String event) {
        MobclickAgent.onEvent(context,event);
    }

    /**
     * The search text is sent under the "keyword" attribute.
     */
    public static void onSearchEvent(Context context, String keyword) {
        Map<String, String> map = new HashMap<>();
        map.put("keyword", keyword);
        MobclickAgent.onEvent(context, SEARCH_EVENT, map);
    }

    public static void onDownloadEvent(Context context, String event,String type) {
        // A fresh map per call holding exactly one entry, so each event carries only its type.
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        MobclickAgent.onEvent(context, event, map);
    }


}
