/*
 * Table of completed upload tasks (table_complete_upload_task_info): records finished uploads
 * and lists them, all or by agent id and task entry id.
 */
package com.dalteto.mobile.dao;

import android.content.ContentValues;

import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.entity.UploadCompleteTaskInfo;
import com.dalteto.mobile.service.FileOperationThreadPool;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 上传表操作类
 *
 */
public class UploadCompleteTaskDatabase {
    /**
     * The shared instance, created by the first getInstance call. Being public, it can also be
     * read or replaced directly by other code.
     */
    public static UploadCompleteTaskDatabase instance;

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static UploadCompleteTaskDatabase getInstance() {
        if (instance == null)
            instance = new UploadCompleteTaskDatabase();
        return instance;
    }

    /**
     * 查询代办id下的任务
     * **/
    public List<UploadCompleteTaskInfo> queryTasksByAgentId(String agenId) {
        // Unlike the other readers, this method is not synchronized and calls db.query directly
        // with GROUP BY TASK_ENTER_ID. It therefore returns one record per TASK_ENTER_ID among
        // this agent's records for the signed-in user, and SQLite does not fix which record of a
        // group supplies the other columns.
        List<UploadCompleteTaskInfo> taskPoints = new ArrayList<UploadCompleteTaskInfo>();
        Cursor mCursor = null;
        SQLiteDatabase db = null;
        try {
            db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
            if (!db.isOpen()) {
                db = DBCipherManager.getInstance(BaseApplication.getInstance().
                        getContext()).onOpenDatabase();
            }
            // 单引号转义，防止拼接的条件被篡改
            StringBuffer sb = new StringBuffer();
            // String.valueOf turns a null agenId or user name into the text null, which then
            // matches only rows that store that literal. agenId A1 and user u give AGENT_ID ='A1'
            // and USER_NAME ='u'.
            sb.append("AGENT_ID").append(" =").append("'").append(String.valueOf(agenId).replace("'", "''"))
                    .append("'").append(" and ")
                    .append("USER_NAME").append(" =")
                    .append("'").append(String.valueOf(UserBaseInfo.getInstance().getUserName()).replace("'", "''")).append("'");
            // The arguments after the where clause are no selection args, GROUP BY TASK_ENTER_ID,
            // no HAVING, and ORDER BY UPLOAD_DATE desc. UPLOAD_DATE is read as text, so the order
            // follows string comparison of the stored dates.
            mCursor = db.query("table_complete_upload_task_info", null, sb.toString(),
                    null, "TASK_ENTER_ID", null, "UPLOAD_DATE desc");
            while (mCursor.moveToNext()) {
                UploadCompleteTaskInfo taskInfo = new UploadCompleteTaskInfo();
                taskInfo.taskId = mCursor.getString(mCursor.getColumnIndex("TASK_ID"));
                taskInfo.title = mCursor.getString(mCursor.getColumnIndex("TITLE"));
                taskInfo.filePath = mCursor.getString(mCursor.getColumnIndex("FILE_PATH"));
                // insert stores FILE_SIZE as text, and it is parsed back here. A null or
                // non-numeric value throws, which ends the loop and returns only the rows read
                // before it.
                taskInfo.fileSize = Long.parseLong(mCursor.getString(mCursor.getColumnIndex
                        ("FILE_SIZE")));
                taskInfo.AgentId = mCursor.getString(mCursor.getColumnIndex("AGENT_ID"));
                taskInfo.UploadDate = mCursor.getString(mCursor.getColumnIndex
                        ("UPLOAD_DATE"));
                taskInfo.strTip = mCursor.getString(mCursor.getColumnIndex
                        ("STR_TIP"));
                taskInfo.userName = mCursor.getString(mCursor.getColumnIndex("USER_NAME"));
                taskInfo.status = mCursor.getString(mCursor.getColumnIndex
                        ("STATUS"));
                taskInfo.taskEnterId = mCursor.getString(mCursor.getColumnIndex
                        ("TASK_ENTER_ID"));
                taskInfo.taskExtensionField = mCursor.getString(mCursor.getColumnIndex
                        ("TASK_EXTENSION_FIELD"));
                taskPoints.add(taskInfo);
            }
        } catch (Exception e) {
            // The failure goes to Bugly and to the app log, and the method still returns the
            // partial list.
            e.printStackTrace();
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(e);
            FileOperationThreadPool.getInstance().writeLog("UploadCompleteTaskDatabase queryAllTaskTable:" + e.getMessage());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            // In finally, so the cursor and the database are closed whether or not reading failed.
            if (db != null && db.isOpen()) {
                DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
            }
        }
        return taskPoints;
    }
    /**
     * 查询所有本地记录
     */
    public synchronized List<UploadCompleteTaskInfo> queryAll() {
        // Returns every stored record for all users, newest UPLOAD_DATE first.
        List<UploadCompleteTaskInfo> taskPoints = new ArrayList<UploadCompleteTaskInfo>();
        Cursor mCursor = null;
        SQLiteDatabase db = null;
        try {
            db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
            if (!db.isOpen()) {
                db = DBCipherManager.getInstance(BaseApplication.getInstance().
                        getContext()).onOpenDatabase();
            }
            // queryAllOrdered receives the table and the order clause; the row mapping below is
            // the same as in the agent-id readers.
            mCursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryAllOrdered(db, "table_complete_upload_task_info"
                    , "UPLOAD_DATE desc");
            while (mCursor.moveToNext()) {
                UploadCompleteTaskInfo taskInfo = new UploadCompleteTaskInfo();
                taskInfo.taskId = mCursor.getString(mCursor.getColumnIndex("TASK_ID"));
                taskInfo.title = mCursor.getString(mCursor.getColumnIndex("TITLE"));
                taskInfo.filePath = mCursor.getString(mCursor.getColumnIndex("FILE_PATH"));
                taskInfo.fileSize = Long.parseLong(mCursor.getString(mCursor.getColumnIndex
                        ("FILE_SIZE")));
                taskInfo.AgentId = mCursor.getString(mCursor.getColumnIndex("AGENT_ID"));
                taskInfo.UploadDate = mCursor.getString(mCursor.getColumnIndex
                        ("UPLOAD_DATE"));
                taskInfo.strTip = mCursor.getString(mCursor.getColumnIndex("STR_TIP"));
                taskInfo.userName = mCursor.getString(mCursor.getColumnIndex("USER_NAME"));
                taskInfo.status = mCursor.getString(mCursor.getColumnIndex
                        ("STATUS"));
                taskInfo.taskEnterId = mCursor.getString(mCursor.getColumnIndex
                        ("TASK_ENTER_ID"));
                taskInfo.taskExtensionField = mCursor.getString(mCursor.getColumnIndex
                        ("TASK_EXTENSION_FIELD"));
                taskPoints.add(taskInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(e);
            FileOperationThreadPool.getInstance().writeLog("UploadCompleteTaskDatabase queryAllTaskTable:" + e.getMessage());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            if (db != null && db.isOpen()) {
                DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
            }
        }
        return taskPoints;
    }
    /***
     * 根据taskEnterId查询本地记录
     * **/
    public synchronized List<UploadCompleteTaskInfo> queryTasksByTaskEnterId(String taskEnterId) {
        // Returns all records for one TASK_ENTER_ID, with no user filter. They are ordered by
        // UPLOAD_DATE, and no desc is passed, unlike queryAll.
        List<UploadCompleteTaskInfo> taskPoints = new ArrayList<UploadCompleteTaskInfo>();
        Cursor mCursor = null;
        SQLiteDatabase db = null;
        try {
            db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
            if (!db.isOpen()) {
                db = DBCipherManager.getInstance(BaseApplication.getInstance().
                        getContext()).onOpenDatabase();
            }
            mCursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByFieldOrder(db, "table_complete_upload_task_info"
                    , "TASK_ENTER_ID", taskEnterId, "UPLOAD_DATE");
            while (mCursor.moveToNext()) {
                UploadCompleteTaskInfo taskInfo = new UploadCompleteTaskInfo();
                taskInfo.taskId = mCursor.getString(mCursor.getColumnIndex("TASK_ID"));
                taskInfo.title = mCursor.getString(mCursor.getColumnIndex("TITLE"));
                taskInfo.filePath = mCursor.getString(mCursor.getColumnIndex("FILE_PATH"));
                taskInfo.fileSize = Long.parseLong(mCursor.getString(mCursor.getColumnIndex
                        ("FILE_SIZE")));
                taskInfo.AgentId = mCursor.getString(mCursor.getColumnIndex("AGENT_ID"));
                taskInfo.UploadDate = mCursor.getString(mCursor.getColumnIndex
                        ("UPLOAD_DATE"));
                taskInfo.strTip = mCursor.getString(mCursor.getColumnIndex("STR_TIP"));
                taskInfo.status = mCursor.getString(mCursor.getColumnIndex
                        ("STATUS"));
                taskInfo.userName = mCursor.getString(mCursor.getColumnIndex
                        ("USER_NAME"));
                taskInfo.taskEnterId = mCursor.getString(mCursor.getColumnIndex
                        ("TASK_ENTER_ID"));
                taskInfo.taskExtensionField = mCursor.getString(mCursor.getColumnIndex
                        ("TASK_EXTENSION_FIELD"));
                taskPoints.add(taskInfo);
            }
        } catch (Exception e) {
            // The exception is only printed here; unlike the agent-id readers, it is not sent to
            // Bugly or the log file.
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            if (db != null && db.isOpen()) {
                DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
            }
        }
        return taskPoints;
    }
    /**
     * 根据taskId查询本地记录
     */
    public synchronized UploadCompleteTaskInfo queryTaskById(String taskId) {
        // Returns the record whose TASK_ID equals taskId, or null when there is none. With several
        // rows, the last one in UPLOAD_DATE order is kept.
        UploadCompleteTaskInfo taskInfo = null;
        Cursor mCursor = null;
        SQLiteDatabase db = null;
        try {
            db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
            if (!db.isOpen()) {
                db = DBCipherManager.getInstance(BaseApplication.getInstance().
                        getContext()).onOpenDatabase();
            }
            mCursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByFieldOrder(db, "table_complete_upload_task_info"
                    , "TASK_ID", taskId, "UPLOAD_DATE");
            while (mCursor.moveToNext()) {
                // The object is created before its fields are parsed. If FILE_SIZE fails to parse,
                // this half-filled object is still returned rather than null, and insert then
                // treats the task as already stored.
                taskInfo = new UploadCompleteTaskInfo();
                taskInfo.taskId = mCursor.getString(mCursor.getColumnIndex("TASK_ID"));
                taskInfo.title = mCursor.getString(mCursor.getColumnIndex("TITLE"));
                taskInfo.filePath = mCursor.getString(mCursor.getColumnIndex("FILE_PATH"));
                taskInfo.fileSize = Long.parseLong(mCursor.getString(mCursor.getColumnIndex
                        ("FILE_SIZE")));
                taskInfo.AgentId = mCursor.getString(mCursor.getColumnIndex("AGENT_ID"));
                taskInfo.UploadDate = mCursor.getString(mCursor.getColumnIndex
                        ("UPLOAD_DATE"));
                taskInfo.strTip = mCursor.getString(mCursor.getColumnIndex("STR_TIP"));
                taskInfo.status = mCursor.getString(mCursor.getColumnIndex
                        ("STATUS"));
                taskInfo.userName = mCursor.getString(mCursor.getColumnIndex
                        ("USER_NAME"));
                taskInfo.taskEnterId = mCursor.getString(mCursor.getColumnIndex
                        ("TASK_ENTER_ID"));
                taskInfo.taskExtensionField = mCursor.getString(mCursor.getColumnIndex
                        ("TASK_EXTENSION_FIELD"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            if (db != null && db.isOpen()) {
                DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
            }

        }
        return taskInfo;
    }

    /**
     * 查询当前账号下代办任务所有上传记录信息
     */
    public synchronized List<UploadCompleteTaskInfo> queryTaskInfoByAgentId(String agenId) {
        // Uses the same agent and user filter as queryTasksByAgentId but without grouping, so
        // every upload record of this agent for the signed-in user is returned, newest first.
        List<UploadCompleteTaskInfo> taskPoints = new ArrayList<UploadCompleteTaskInfo>();
        Cursor mCursor = null;
        SQLiteDatabase db = null;
        try {
            db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
            if (!db.isOpen()) {
                db = DBCipherManager.getInstance(BaseApplication.getInstance().
                        getContext()).onOpenDatabase();
            }
            // 单引号转义，防止拼接的条件被篡改
            StringBuffer sb = new StringBuffer();
            sb.append("AGENT_ID").append(" =").append("'").append(String.valueOf(agenId).replace("'", "''"))
                    .append("'").append(" and ")
                    .append("USER_NAME").append(" =")
                    .append("'").append(String.valueOf(UserBaseInfo.getInstance().getUserName()).replace("'", "''")).append("'");
            // queryWhereOrder receives the escaped condition and the order clause for this table.
            mCursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryWhereOrder
                    (db, "table_complete_upload_task_info", sb.toString(), "UPLOAD_DATE desc");
            while (mCursor.moveToNext()) {
                UploadCompleteTaskInfo taskInfo = new UploadCompleteTaskInfo();
                taskInfo.taskId = mCursor.getString(mCursor.getColumnIndex("TASK_ID"));
                taskInfo.title = mCursor.getString(mCursor.getColumnIndex("TITLE"));
                taskInfo.filePath = mCursor.getString(mCursor.getColumnIndex("FILE_PATH"));
                taskInfo.fileSize = Long.parseLong(mCursor.getString(mCursor.getColumnIndex
                        ("FILE_SIZE")));
                taskInfo.AgentId = mCursor.getString(mCursor.getColumnIndex("AGENT_ID"));
                taskInfo.UploadDate = mCursor.getString(mCursor.getColumnIndex
                        ("UPLOAD_DATE"));
                taskInfo.status = mCursor.getString(mCursor.getColumnIndex
                        ("STATUS"));
                taskInfo.strTip = mCursor.getString(mCursor.getColumnIndex
                        ("STR_TIP"));
                taskInfo.userName = mCursor.getString(mCursor.getColumnIndex
                        ("USER_NAME"));
                taskInfo.taskEnterId = mCursor.getString(mCursor.getColumnIndex
                        ("TASK_ENTER_ID"));
                taskInfo.taskExtensionField = mCursor.getString(mCursor.getColumnIndex
                        ("TASK_EXTENSION_FIELD"));
                taskPoints.add(taskInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(e);
            FileOperationThreadPool.getInstance().writeLog("UploadCompleteTaskDatabase queryTaskInfoAgenId:" + e.getMessage());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            if (db != null && db.isOpen()) {
                DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
            }
        }
        return taskPoints;
    }

    /**
     * 保存本地任务数据
     */
    public synchronized void insert(UploadCompleteTaskInfo info) {
        try {
            // Skips the insert when a record with the same taskId already exists, so this path
            // stores each TASK_ID once. The lookup opens and closes the database on its own before
            // insertData runs. A null info throws NullPointerException here, which the catch below
            // reports.
            if (queryTaskById(info.taskId) != null) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("TASK_ID", info.taskId);
            values.put("TITLE", info.title);
            values.put("FILE_PATH", info.filePath);
            // FILE_SIZE is written as text, and the readers parse it back with Long.parseLong:
            // 1048576 is stored as the string 1048576 and read back as the same long.
            values.put("FILE_SIZE", String.valueOf(info.fileSize));
            values.put("AGENT_ID", info.AgentId);
            values.put("UPLOAD_DATE", info.UploadDate);
            values.put("STATUS", info.status);
            values.put("USER_NAME", info.userName);
            values.put("STR_TIP", info.strTip);
            values.put("TASK_ENTER_ID", info.taskEnterId);
            values.put("TASK_EXTENSION_FIELD", info.taskExtensionField);
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).insertData("table_complete_upload_task_info", values);
        } catch (Exception e) {
            e.printStackTrace();
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(e);
            // The error goes to Bugly and the app log; the caller is not told the record was not
            // saved.
            FileOperationThreadPool.getInstance().writeLog("UploadCompleteTaskDatabase insertData:" + e.getMessage());
        }
    }

    /**
     * 根据taskEnterId删除本地数据
     */
    public synchronized void deleteTaskInfo(String taskEnterId) {
        try {
            // Deletes every record with this TASK_ENTER_ID for all users, since no USER_NAME
            // condition is passed.
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).deleteWhereClauseData
                    ("table_complete_upload_task_info", "TASK_ENTER_ID", taskEnterId);
        } catch (Exception e) {
            e.printStackTrace();
            com.tencent.bugly.crashreport.CrashReport.postCatchedException(e);
            FileOperationThreadPool.getInstance().writeLog("UploadCompleteTaskDatabase deleteTaskInfo:" + e.getMessage());
        }
    }
}
