/*
 * Local cache of the companies and projects the user can pick (table_company_project). Companies
 * are stored with an empty companyId, projects with the id of their company.
 */
package com.dalteto.mobile.dao;

import android.content.ContentValues;

import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.service.FileOperationThreadPool;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CompanyProjectCache {

    /**
     * Table created by DatabaseHelper.onCreate with the columns id, name, companyId and code next
     * to an autoincrement _id.
     */
    private static final String TABLE = "table_company_project";

    /**
     * One row of the table. Each field maps to the column of the same name, and companyId is empty
     * for a company and holds the owning company's id for a project.
     */
    public static class CompanyProjectItem {
        public String id;
        public String name;
        public String companyId;
        public String code;
    }

    /**
     * Deletes every row. Failures are printed and written to the log file rather than thrown, so
     * callers cannot tell whether the table was emptied.
     */
    public static void clearAll() {
        try {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).deleteTableData(TABLE);
        } catch (Exception e) {
            e.printStackTrace();
            FileOperationThreadPool.getInstance().writeLog("CompanyProjectCache clearAll:" + e.getMessage());
        }
    }

    /**
     * Appends one row per item through a single insertDatasByTransaction call. Nothing here
     * deletes first, so replacing the cached list needs clearAll before it. Unlike clearAll,
     * exceptions are not caught here and reach the caller.
     */
    public static void saveAll(List<CompanyProjectItem> items) {
        List<ContentValues> valuesList = new ArrayList<>();
        for (CompanyProjectItem item : items) {
            ContentValues cv = new ContentValues();
            cv.put("id", item.id);
            cv.put("name", item.name);
            cv.put("companyId", item.companyId);
            cv.put("code", item.code);
            valuesList.add(cv);
        }
        DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).insertDatasByTransaction(TABLE, valuesList);
    }

    // companyId "" gives the companies, a company's id gives its projects
    public static List<CompanyProjectItem> queryByCompanyId(String companyId) {
        return query("companyId = ?", new String[]{companyId});
    }

    // projects whose name contains the search text ("" gives all projects)
    public static List<CompanyProjectItem> queryProjects(String name) {
        // The text is wrapped in % on both sides, so "ab" matches both "xab" and "aby". A % or _
        // inside the search text itself also acts as a wildcard.
        return query("companyId != '' and name like ?", new String[]{"%" + name + "%"});
    }

    /**
     * Shared by both public queries. It reads every matching row by column name into a new item.
     * On any exception it logs and returns the rows read so far, which is an empty list if opening
     * or the query failed.
     */
    private static List<CompanyProjectItem> query(String selection, String[] selectionArgs) {
        List<CompanyProjectItem> items = new ArrayList<>();
        DBCipherManager manager = DBCipherManager.getInstance(BaseApplication.getInstance().getContext());
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = manager.openDatabase();
            cursor = manager.query(db, TABLE, null, selection, selectionArgs, null, null, null, null);
            while (cursor.moveToNext()) {
                CompanyProjectItem item = new CompanyProjectItem();
                item.id = cursor.getString(cursor.getColumnIndex("id"));
                item.name = cursor.getString(cursor.getColumnIndex("name"));
                item.companyId = cursor.getString(cursor.getColumnIndex("companyId"));
                item.code = cursor.getString(cursor.getColumnIndex("code"));
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileOperationThreadPool.getInstance().writeLog("CompanyProjectCache query:" + e.getMessage());
        } finally {
            // The cursor is closed before the database, and closeDatabase runs only if a handle
            // was obtained and is still open.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                manager.closeDatabase();
            }
        }
        return items;
    }
}
