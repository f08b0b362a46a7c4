/*
 * Table of pending upload tasks (table_upload_task_info): adds, updates, deletes and lists them.
 */
package com.dalteto.mobile.dao;

import android.content.ContentValues;

import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.entity.UploadTaskInfo;
import com.dalteto.mobile.service.FileOperationThreadPool;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 上传下载任务信息表
 */
public class UploadTaskDao {


    /**
     * Single shared instance, created lazily by getInstance and kept for the life of the process.
     * Every public method below is synchronized on the instance, so callers are serialized only
     * while they go through this one object.
     */
    private static UploadTaskDao instance;

    /**
     * Returns the shared instance, building it on the first call. Later calls get the same object,
     * so all callers share its lock.
     */
    public static UploadTaskDao getInstance() {

        if (instance == null) {
            instance = new UploadTaskDao();
        }

        return instance;
    }

    /**
     * 查询所有的任务
     *
     * @return List<UploadTaskInfo>
     */
    public synchronized List<UploadTaskInfo> queryAll() {

        // The list stays empty when the table has no rows. If a row fails to parse, the rows added
        // before it are kept and returned, and the rest are skipped.
        List<UploadTaskInfo> taskInfolist = new ArrayList<>();
        UploadTaskInfo taskInfo = null;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            // The handle comes from DBCipherManager. If the one it returns is not open,
            // onOpenDatabase supplies another, so the query below always gets a handle that
            // reported itself open.
            database = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();

            if (!database.isOpen()) {
                database = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            }
            // Every row of the table is read, sorted by the stored CREATE_DATE values in ascending
            // order, so the oldest tasks come first in the list.
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryAllOrdered(database, "table_upload_task_info",
                    "CREATE_DATE asc");

            while (cursor.moveToNext()) {
                taskInfo = new UploadTaskInfo();

                taskInfo.taskId = cursor.getString(cursor
                        .getColumnIndex("TASK_ID"));
                taskInfo.title = cursor.getString(cursor
                        .getColumnIndex("TITLE"));
                taskInfo.filePath = cursor.getString(cursor
                        .getColumnIndex("FILE_PATH"));
                // Numeric columns are stored as text, because the insert and update methods write
                // them through String.valueOf, and are parsed back here. For example, FILE_SIZE
                // "1048576" becomes 1048576L. A null or non-numeric value throws, which ends the
                // loop and jumps to the catch.
                taskInfo.fileSize = Long.parseLong(cursor.getString(cursor
                        .getColumnIndex("FILE_SIZE")));
                taskInfo.speed = Long.parseLong(cursor.getString(cursor
                        .getColumnIndex("FILE_SPEED")));
                taskInfo.finished = Long.parseLong(cursor.getString(cursor
                        .getColumnIndex("FINISHED")));
                taskInfo.blockSize = Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("BLOCK_SIZE")));
                // Columns are looked up by name, so the order of these reads does not matter. A
                // column missing from the cursor gives index -1, and the read then throws.
                taskInfo.AgentId = cursor.getString(cursor
                        .getColumnIndex("AGENT_ID"));
                taskInfo.createDate = cursor.getString(cursor
                        .getColumnIndex("CREATE_DATE"));
                taskInfo.status = cursor.getString(cursor
                        .getColumnIndex("STATUS"));
                taskInfo.userName = cursor.getString(cursor
                        .getColumnIndex("LOGIN_NAME"));
                taskInfo.message = cursor.getString(cursor
                        .getColumnIndex("MESSAGE"));
                taskInfo.taskEnterID = cursor.getString(cursor
                        .getColumnIndex("TASK_ENTER_ID"));
                taskInfo.extensionField = cursor.getString(cursor
                        .getColumnIndex("TASK_EXTENSION_FIELD"));

                taskInfolist.add(taskInfo);
            }
        } catch (Exception e) {

            // A failure is printed, reported through CrashReport and written to the file log. The
            // method still returns normally with whatever rows were collected.
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            FileOperationThreadPool.getInstance().writeLog(
                    "UploadTaskDao queryAllTaskTable:" + e.getMessage());
        } finally {
            // The cursor is closed first because it reads from the database that is closed next.
            if (cursor != null) {
                cursor.close();
            }

            if (database != null) {
                // Closing goes through DBCipherManager.closeDatabase rather than the local handle.
                // The isOpen check skips that call when the handle is already closed.
                if (database.isOpen()) {
                    DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
                }
            }
        }

        // Never null. An empty list means no rows, or that the first row failed.
        return taskInfolist;
    }

    /**
     *  根据 TaskId 查询
     */
    public synchronized UploadTaskInfo queryTaskInfoById(String taskId) {

        // Stays null when no row has this TASK_ID.
        UploadTaskInfo taskInfo = null;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();

            if (!database.isOpen()) {
                database = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            }
            // The rows are selected by TASK_ID equal to taskId. If more than one row matches, each
            // overwrites taskInfo, so the last row the cursor yields is returned.
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByField(database, "table_upload_task_info",
                    "TASK_ID", taskId);

            while (cursor.moveToNext()) {
                taskInfo = new UploadTaskInfo();

                taskInfo.taskId = cursor.getString(cursor
                        .getColumnIndex("TASK_ID"));
                taskInfo.title = cursor.getString(cursor
                        .getColumnIndex("TITLE"));
                taskInfo.filePath = cursor.getString(cursor
                        .getColumnIndex("FILE_PATH"));
                taskInfo.fileSize = Long.parseLong(cursor.getString(cursor
                        .getColumnIndex("FILE_SIZE")));
                taskInfo.speed = Long.parseLong(cursor.getString(cursor
                        .getColumnIndex("FILE_SPEED")));
                taskInfo.finished = Long.parseLong(cursor.getString(cursor
                        .getColumnIndex("FINISHED")));
                taskInfo.blockSize = Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("BLOCK_SIZE")));
                taskInfo.createDate = cursor.getString(cursor
                        .getColumnIndex("CREATE_DATE"));
                taskInfo.AgentId = cursor.getString(cursor
                        .getColumnIndex("AGENT_ID"));
                taskInfo.status = cursor.getString(cursor
                        .getColumnIndex("STATUS"));
                taskInfo.userName = cursor.getString(cursor
                        .getColumnIndex("LOGIN_NAME"));
                taskInfo.message = cursor.getString(cursor
                        .getColumnIndex("MESSAGE"));
                taskInfo.taskEnterID = cursor.getString(cursor
                        .getColumnIndex("TASK_ENTER_ID"));
                taskInfo.extensionField = cursor.getString(cursor
                        .getColumnIndex("TASK_EXTENSION_FIELD"));
            }
        } catch (Exception e) {

            // Errors here are only printed, not reported or logged. The caller gets whatever
            // taskInfo holds at that point: null if no row was reached, otherwise the object as
            // filled so far.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (database != null) {
                if (database.isOpen()) {
                    DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
                }
            }
        }

        // Null means no match, or a failure before the first row.
        return taskInfo;
    }

    /**
     * 根据AgentId查询任务
     *
     * @return List<UploadTaskInfo>
     */
    public synchronized List<UploadTaskInfo> queryTaskInfoByAgentId(String AgentId) {

        // Same reading and failure rules as queryAll, limited to one AgentId. The list is empty
        // when no task has it.
        List<UploadTaskInfo> taskInfolist = new ArrayList<UploadTaskInfo>();
        UploadTaskInfo taskInfo = null;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();

            if (!database.isOpen()) {
                database = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            }
            // The rows are selected by AGENT_ID equal to AgentId and sorted by CREATE_DATE
            // ascending, so the agent's oldest tasks come first.
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByFieldOrder(database, "table_upload_task_info",
                    "AGENT_ID", AgentId, "CREATE_DATE asc");

            while (cursor.moveToNext()) {
                taskInfo = new UploadTaskInfo();

                taskInfo.taskId = cursor.getString(cursor
                        .getColumnIndex("TASK_ID"));
                taskInfo.title = cursor.getString(cursor
                        .getColumnIndex("TITLE"));
                taskInfo.filePath = cursor.getString(cursor
                        .getColumnIndex("FILE_PATH"));
                taskInfo.fileSize = Long.parseLong(cursor.getString(cursor
                        .getColumnIndex("FILE_SIZE")));
                taskInfo.speed = Long.parseLong(cursor.getString(cursor
                        .getColumnIndex("FILE_SPEED")));
                taskInfo.finished = Long.parseLong(cursor.getString(cursor
                        .getColumnIndex("FINISHED")));
                taskInfo.blockSize = Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("BLOCK_SIZE")));
                taskInfo.createDate = cursor.getString(cursor
                        .getColumnIndex("CREATE_DATE"));
                taskInfo.AgentId = cursor.getString(cursor
                        .getColumnIndex("AGENT_ID"));
                taskInfo.status = cursor.getString(cursor
                        .getColumnIndex("STATUS"));
                taskInfo.userName = cursor.getString(cursor
                        .getColumnIndex("LOGIN_NAME"));
                taskInfo.message = cursor.getString(cursor
                        .getColumnIndex("MESSAGE"));
                taskInfo.taskEnterID = cursor.getString(cursor
                        .getColumnIndex("TASK_ENTER_ID"));
                taskInfo.extensionField = cursor.getString(cursor
                        .getColumnIndex("TASK_EXTENSION_FIELD"));

                taskInfolist.add(taskInfo);
            }
        } catch (Exception e) {

            e.printStackTrace();
            // Reported and logged like queryAll. Rows parsed before the failure are still
            // returned.
            CrashReport.postCatchedException(e);
            FileOperationThreadPool.getInstance().writeLog(
                    "UploadTaskDao queryTaskInfoAgenId:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (database != null) {
                if (database.isOpen()) {
                    DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
                }
            }
        }

        // Never null, even when the query fails.
        return taskInfolist;
    }

    /**
     * 添加传输任务记录数据
     */
    public synchronized void insertTaskInfo(UploadTaskInfo taskInfo) {

        try {
            // Every column is filled from taskInfo. Numeric fields become decimal strings through
            // String.valueOf, the form the query methods parse back; for example, blockSize 512 is
            // stored as "512". Null object fields are stored as null.
            ContentValues cValue = new ContentValues();
            cValue.put("TASK_ID", taskInfo.taskId);
            cValue.put("TITLE", taskInfo.title);
            cValue.put("FILE_PATH",
                    taskInfo.filePath);
            cValue.put("FILE_SIZE",
                    String.valueOf(taskInfo.fileSize));
            cValue.put("FILE_SPEED", String.valueOf(taskInfo.speed));
            cValue.put("FINISHED", String.valueOf(taskInfo.finished));
            cValue.put("AGENT_ID", taskInfo.AgentId);
            cValue.put("BLOCK_SIZE", String.valueOf(taskInfo.blockSize));
            cValue.put("STATUS", taskInfo.status);
            cValue.put("CREATE_DATE", taskInfo.createDate);
            cValue.put("LOGIN_NAME", taskInfo.userName);
            cValue.put("MESSAGE", taskInfo.message);
            cValue.put("TASK_ENTER_ID", taskInfo.taskEnterID);
            cValue.put("TASK_EXTENSION_FIELD", taskInfo.extensionField);
            // This method does not open or close the database itself. It hands the table name and
            // values to insertData.
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).insertData("table_upload_task_info", cValue);
        } catch (Exception e) {
            // Failures are reported and logged, then swallowed. The caller gets no signal that the
            // insert did not happen.
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            FileOperationThreadPool.getInstance().writeLog("UploadTaskDao insertData:" + e.getMessage());
        }
    }

    /**
     * 更新传输任务记录数据
     */
    public synchronized void updateTaskInfo(UploadTaskInfo taskInfo) {

        try {

            // All columns are rewritten from taskInfo, so this is a full overwrite: a field left
            // null on taskInfo clears the stored value, and a numeric field left at 0 stores "0".
            // To change one field, read the task first, change it, then pass the whole object.
            ContentValues cValue = new ContentValues();
            cValue.put("TASK_ID", taskInfo.taskId);
            cValue.put("TITLE", taskInfo.title);
            cValue.put("FILE_PATH",
                    taskInfo.filePath);
            cValue.put("FILE_SIZE",
                    String.valueOf(taskInfo.fileSize));
            cValue.put("FILE_SPEED", String.valueOf(taskInfo.speed));
            cValue.put("FINISHED", String.valueOf(taskInfo.finished));
            cValue.put("AGENT_ID", taskInfo.AgentId);
            cValue.put("BLOCK_SIZE", String.valueOf(taskInfo.blockSize));
            cValue.put("STATUS", taskInfo.status);
            cValue.put("CREATE_DATE", taskInfo.createDate);
            cValue.put("LOGIN_NAME", taskInfo.userName);
            cValue.put("MESSAGE", taskInfo.message);
            cValue.put("TASK_ENTER_ID", taskInfo.taskEnterID);
            cValue.put("TASK_EXTENSION_FIELD", taskInfo.extensionField);
            // The row to change is the one whose TASK_ID equals taskInfo.taskId. TASK_ID is also
            // put in the values, with the same value, so the key stays unchanged.
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).updateSingleData("table_upload_task_info", "TASK_ID", taskInfo.taskId, cValue);
        } catch (Exception e) {
            // As with insert, a failed update is only reported and logged. The caller cannot tell
            // it failed.
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            FileOperationThreadPool.getInstance().writeLog("UploadTaskDao updateTaskInfo:" + e.getMessage());
        }
    }

    /**
     * 删除传输任务记录数据
     */
    public synchronized void deleteTask(String taskId) {

        try {

            // Removes the rows whose TASK_ID equals taskId. A taskId that matches nothing leaves
            // the table unchanged.
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).deleteWhereClauseData("table_upload_task_info", "TASK_ID", taskId);
        } catch (Exception e) {

            // Failures are reported and logged, then swallowed.
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            FileOperationThreadPool.getInstance().writeLog(
                    "UploadTaskDao deleteTaskInfo:" + e.getMessage());
        }
    }

    /**
     * 删除所有传输任务记录数据
     */
    public synchronized void clearAll() {

        try {

            // Deletes every row of table_upload_task_info, whatever their AGENT_ID or LOGIN_NAME
            // values.
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).deleteTableData("table_upload_task_info");
        } catch (Exception e) {

            // Failures are reported and logged, then swallowed. After a failure the table may
            // still hold its rows.
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            FileOperationThreadPool.getInstance().writeLog(
                    "UploadTaskDao deleteAllInfo:" + e.getMessage());
        }
    }
}
