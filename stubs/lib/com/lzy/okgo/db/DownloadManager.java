/*
 * Stand-in for OkGo's DownloadManager (com.lzy.okgo.db), which no registry serves: the download
 * records (Progress), one row per tag in table "download" of the database okgo.db, each record
 * stored serialized, so tasks can be restored (OkDownload.restore) after the app restarts.
 */
package com.lzy.okgo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

    private static final String TABLE = "download";
    private static DownloadManager instance;

    private final Context context;
    private final SQLiteOpenHelper helper;

    private DownloadManager(Context context) {
        this.context = context;
        helper = new SQLiteOpenHelper(context, "okgo.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (tag TEXT PRIMARY KEY, date INTEGER, status INTEGER, progress BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * The records of the application last given to OkGo.getInstance().init(app).
     */
    public static synchronized DownloadManager getInstance() {
        Context context = OkGo.getInstance().getContext();
        // Unlike OkGo, which keeps one manager for the whole process, this stub builds a new one
        // whenever OkGo's context has changed since the last call.
        if (instance == null || instance.context != context) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public List<Progress> getAll() {
        return query(null, null);
    }

    public List<Progress> getFinished() {
        return query("status = ?", new String[]{String.valueOf(Progress.FINISH)});
    }

    public List<Progress> getDownloading() {
        return query("status <> ?", new String[]{String.valueOf(Progress.FINISH)});
    }

    /**
     * Inserts the record, or replaces the one with the same tag.
     */
    public synchronized void replace(Progress progress) {
        helper.getWritableDatabase().replace(TABLE, null, toValues(progress));
    }

    /**
     * Writes the record only if its tag is still stored (a deleted record stays deleted).
     */
    public synchronized void update(Progress progress) {
        helper.getWritableDatabase().update(TABLE, toValues(progress), "tag = ?", new String[]{progress.tag});
    }

    public synchronized void delete(String tag) {
        helper.getWritableDatabase().delete(TABLE, "tag = ?", new String[]{tag});
    }

    public synchronized void clear() {
        helper.getWritableDatabase().delete(TABLE, null, null);
    }

    private synchronized List<Progress> query(String selection, String[] selectionArgs) {
        List<Progress> list = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"progress"}, selection, selectionArgs,
                null, null, "date ASC");
        try {
            while (cursor.moveToNext()) {
                try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)))) {
                    list.add((Progress) in.readObject());
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static ContentValues toValues(Progress progress) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(progress);
        } catch (IOException e) {
            throw new IllegalArgumentException("download record " + progress.tag + " cannot be stored", e);
        }
        ContentValues values = new ContentValues();
        values.put("tag", progress.tag);
        values.put("date", progress.date);
        values.put("status", progress.status);
        values.put("progress", bytes.toByteArray());
        return values;
    }
}
