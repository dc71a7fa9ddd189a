/*
 * Keeps download tasks in an SQLite table. The constructor opens a writable database through
 * TasksManagerDBOpenHelper. addTask builds a TasksManagerModel, with an id derived from url and
 * path, and inserts it. getAllTasks maps every row back to models, and deleteTask removes a row by
 * that id.
 */
package com.quadavan.duowanstore.download;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.quadavan.duowanstore.DuoWanApplication;

import java.util.ArrayList;
import java.util.List;

public class TasksManagerDBController {

    public static final String TABLE_NAME = "tasksmanger";

    private final SQLiteDatabase db;

    public TasksManagerDBController() {
        final TasksManagerDBOpenHelper helper = new TasksManagerDBOpenHelper(DuoWanApplication.getInstance());
        db = helper.getWritableDatabase();
    }


    /**
     * 获取所有的下载任务, 按插入顺序倒序返回.
     */
    public List<TasksManagerModel> getAllTasks() {
        // Same table as TABLE_NAME; with no WHERE clause every row is read.
        String sql = "SELECT * FROM tasksmanger";
        final Cursor c = db.rawQuery(sql, null);

        List<TasksManagerModel> list = new ArrayList<>();
        try {
            // Reading from the last row back to the first reverses the cursor order; an empty
            // table returns the empty list, and the finally block still closes the cursor.
            if (!c.moveToLast()) {
                return list;
            }

            do {
                TasksManagerModel model = new TasksManagerModel();
                model.setId(c.getInt(c.getColumnIndex("id")));
                model.setName(c.getString(c.getColumnIndex("name")));
                model.setUrl(c.getString(c.getColumnIndex("url")));
                model.setPath(c.getString(c.getColumnIndex("path")));
                model.setIcon(c.getString(c.getColumnIndex("icon")));
                model.setGameId(c.getLong(c.getColumnIndex("game_id")));
                model.setPackageName(c.getString(c.getColumnIndex("packageName")));
                list.add(model);

            } while (c.moveToPrevious());

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return list;
    }

    /**
     * 拿url 和 path 生成的 id,然后插入到数据库来.
     */
    public TasksManagerModel addTask(final String url, final String path, String name, String icon,long gameId,String packageName) {
        // An empty or null url or path yields null and writes nothing.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path))
            return null;


        // The same url and path always give the same id, so a repeat insert hits the primary key,
        // insert returns -1 and the method returns null.
        final int id = FileDownloadUtils.generateId(url, path);

        TasksManagerModel model = new TasksManagerModel();
        model.setId(id);
        model.setName(name);
        model.setUrl(url);
        model.setPath(path);
        model.setIcon(icon);
        model.setGameId(gameId);
        model.setPackageName(packageName);

        if (db.insert(TABLE_NAME, null, model.toContentValues()) != -1) {
            return model;
        }

        return null;
    }


    /**
     * Returns the number of rows removed, 0 when no row has that id.
     */
    public int deleteTask(int downloadId) {
        String ids[] = {String.valueOf(downloadId)};
        return db.delete(TABLE_NAME, "id=?", ids);
    }
}
