/*
 * Plain holder for one download task; toContentValues turns it into a database row whose keys name
 * the columns.
 */
package com.quadavan.duowanstore.download;

import android.content.ContentValues;

/**
 * One download task, as a row of the tasksmanger table.
 */
public class TasksManagerModel {

    /**
     * FileDownloader's task id, which TasksManager also uses as its lookup key.
     */
    private int id;
    private String name;
    private String url;
    private String path;
    private String icon;
    /**
     * The store's game id, kept in the game_id column.
     */
    private long gameId;
    private String packageName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getGameId() {
        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * id is written too, so the row carries the download id; gameId is the only field whose key,
     * game_id, differs from its name.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("name", name);
        cv.put("url", url);
        cv.put("path", path);
        cv.put("icon", icon);
        cv.put("game_id", gameId);
        cv.put("packageName", packageName);
        return cv;
    }
}
