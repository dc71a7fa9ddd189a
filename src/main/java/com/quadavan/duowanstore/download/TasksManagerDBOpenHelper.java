/*
 * Creates the download task table and rebuilds it when the version changes. onCreate makes the
 * table with an integer primary key id plus the columns the controller reads. onUpgrade runs when
 * the stored version is below DATABASE_VERSION; it deletes every row, drops the table and calls
 * onCreate, so stored tasks do not survive an upgrade.
 */
package com.quadavan.duowanstore.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TasksManagerDBOpenHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 7;
    public static final String DATABASE_NAME = "tasksmanager.db";

    public TasksManagerDBOpenHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + TasksManagerDBController.TABLE_NAME +
                        String.format("(%s INTEGER PRIMARY KEY, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s INTEGER, %s VARCHAR )",
                                "id", "name", "url",
                                "path","icon","game_id","packageName")
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.delete(TasksManagerDBController.TABLE_NAME,null,null);

        String sql = "DROP TABLE " + TasksManagerDBController.TABLE_NAME;

        db.execSQL(sql);
        onCreate(db);
    }

}
