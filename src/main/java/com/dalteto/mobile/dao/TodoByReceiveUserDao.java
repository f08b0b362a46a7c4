/*
 * Table of to-do items by receiving user (table_todo_receive): saves the server list, finds an
 * item and the locally modified items, and clears them.
 */
package com.dalteto.mobile.dao;

import android.content.ContentValues;

import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.entity.TodoByReceiveUser;
import com.dalteto.mobile.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Data access for table_todo_receive. Every method is synchronized on the instance, and each read
 * method opens and closes the database within its own call.
 */
public class TodoByReceiveUserDao {
    /**
     * Built lazily by getInstance and reused afterwards.
     */
    private static TodoByReceiveUserDao instance;

    public static TodoByReceiveUserDao getInstance() {
        if (instance == null) {
            instance = new TodoByReceiveUserDao();
        }
        return instance;
    }


    public synchronized void saveAll(List<TodoByReceiveUser> list) {
        if (list == null) {
            return;
        }
        try {
            List<ContentValues> data = new ArrayList<ContentValues>();
            for (TodoByReceiveUser entity : list) {
                ContentValues cv = new ContentValues();
                cv.put("todo_id", entity.Id);
                cv.put("TenantId", entity.TenantId);
                cv.put("BusinessType", entity.BusinessType);
                cv.put("DataKey", entity.DataKey);
                cv.put("Title", entity.Title);
                cv.put("isModify", entity.isModify);
                cv.put("BusinessStatus", entity.BusinessStatus);
                cv.put("ReceiveUserId", entity.ReceiveUserId);
                cv.put("ReceiveUserName", entity.ReceiveUserName);
                cv.put("SendTime", entity.SendTime);
                // true is stored as 1 and false as 0; the read methods map only 1 back to true.
                int isCompleted = entity.IsCompleted ? 1 : 0;
                cv.put("Is_completed", isCompleted);
                cv.put("CompleteTime", entity.CompleteTime);
                cv.put("Notification", entity.Notification);
                cv.put("offlineDataUrl", entity.offlineDataUrl);
                cv.put("downloadDataVersion", entity.downloadDataVersion);
                cv.put("toString", entity.toString);
                data.add(cv);
            }
            // Nothing is written until every item has been converted, so an exception inside the
            // loop leaves the table unchanged.
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).insertDatasByTransaction("table_todo_receive", data);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("TodoTableOperation insertList:" + e.getMessage());
        }
    }

    /**
     * Although it returns a list, it selects only the rows whose isModify equals 1 and maps every
     * stored column back onto the entity.
     */
    public synchronized List<TodoByReceiveUser> getAll() {
        SQLiteDatabase mDB = null;
        List<TodoByReceiveUser> list = new ArrayList<>();
        net.sqlcipher.Cursor cursor = null;
        try {
            mDB = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
            if (!mDB.isOpen())
                mDB = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            // queryByIntField filters on isModify = 1, so rows with any other value are never
            // returned by this method.
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByIntField(mDB, "table_todo_receive", "isModify", 1);
            while (cursor.moveToNext()) {
                TodoByReceiveUser result = new TodoByReceiveUser();
                result.Id = cursor.getString(cursor.getColumnIndex("todo_id"));
                result.TenantId = cursor.getString(cursor.getColumnIndex("TenantId"));
                result.BusinessType = cursor.getString(cursor.getColumnIndex("BusinessType"));
                result.DataKey = cursor.getString(cursor.getColumnIndex("DataKey"));
                result.BusinessStatus = cursor.getString(cursor.getColumnIndex("BusinessStatus"));
                // Is_completed is read as an integer, and only 1 counts as true, matching the 1 or
                // 0 that saveAll writes.
                int isCompleted = cursor.getInt(cursor.getColumnIndex("Is_completed"));
                result.IsCompleted = isCompleted == 1;
                result.isModify = cursor.getInt(cursor.getColumnIndex("isModify"));
                result.ReceiveUserId = cursor.getString(cursor.getColumnIndex("ReceiveUserId"));
                result.ReceiveUserName = cursor.getString(cursor.getColumnIndex("ReceiveUserName"));
                result.SendTime = cursor.getString(cursor.getColumnIndex("SendTime"));
                result.CompleteTime = cursor.getString(cursor.getColumnIndex("CompleteTime"));
                result.Notification = cursor.getString(cursor.getColumnIndex("Notification"));
                result.Title = cursor.getString(cursor.getColumnIndex("Title"));
                result.offlineDataUrl = cursor.getString(cursor.getColumnIndex("offlineDataUrl"));
                result.downloadDataVersion = cursor.getString(cursor.getColumnIndex("downloadDataVersion"));
                result.toString = cursor.getString(cursor.getColumnIndex("toString"));
                list.add(result);
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("getTodoByReceiveUserList error:" + e.toString());
        } finally {
            // The cursor is closed in finally, while the database close below runs after the try
            // block. Because every Exception is caught, that close is still reached after a failed
            // query.
            if (cursor != null)
                cursor.close();
        }
        if (mDB != null && mDB.isOpen())
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
        return list;
    }

    public synchronized TodoByReceiveUser findById(String id) {
        SQLiteDatabase mDB = null;
        TodoByReceiveUser result = null;
        net.sqlcipher.Cursor cursor = null;
        try {
            mDB = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
            if (!mDB.isOpen())
                mDB = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            StringBuffer whereArgs = new StringBuffer();
            whereArgs.append("downloadDataVersion").append(" != '' and ").append("todo_id").append(" =='").append(escapeSqlValue(id)).append
                    ("'");
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByWhere(mDB, "table_todo_receive", whereArgs
                    .toString());
            while (cursor.moveToNext()) {
                result = new TodoByReceiveUser();
                result.Id = cursor.getString(cursor.getColumnIndex("todo_id"));
                result.TenantId = cursor.getString(cursor.getColumnIndex("TenantId"));
                result.BusinessType = cursor.getString(cursor.getColumnIndex("BusinessType"));
                result.DataKey = cursor.getString(cursor.getColumnIndex("DataKey"));
                result.BusinessStatus = cursor.getString(cursor.getColumnIndex("BusinessStatus"));
                int isCompleted = cursor.getInt(cursor.getColumnIndex("Is_completed"));
                result.IsCompleted = isCompleted == 1;
                result.isModify = cursor.getInt(cursor.getColumnIndex("isModify"));
                result.ReceiveUserId = cursor.getString(cursor.getColumnIndex("ReceiveUserId"));
                result.ReceiveUserName = cursor.getString(cursor.getColumnIndex("ReceiveUserName"));
                result.SendTime = cursor.getString(cursor.getColumnIndex("SendTime"));
                result.CompleteTime = cursor.getString(cursor.getColumnIndex("CompleteTime"));
                result.Notification = cursor.getString(cursor.getColumnIndex("Notification"));
                result.Title = cursor.getString(cursor.getColumnIndex("Title"));
                result.offlineDataUrl = cursor.getString(cursor.getColumnIndex("offlineDataUrl"));
                result.downloadDataVersion = cursor.getString(cursor.getColumnIndex("downloadDataVersion"));
                result.toString = cursor.getString(cursor.getColumnIndex("toString"));
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("getTodoByReceiveUserList error:" + e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Closes the database outside the finally block, and only if it was opened and is still
        // open.
        if (mDB != null && mDB.isOpen())
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
        return result;
    }

    /**
     * Deletes every row of table_todo_receive. On failure the stack trace is printed and only a
     * fixed message is logged, without the exception text.
     */
    public synchronized void clearAll() {
        try {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).deleteTableData("table_todo_receive");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("todo table delete");
        }
    }

    // Doubles single quotes so a value cannot break out of its quoted SQL literal
    private static String escapeSqlValue(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
