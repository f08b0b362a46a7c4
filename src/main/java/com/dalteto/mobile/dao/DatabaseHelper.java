/*
 * Opens the app's encrypted database file (pjcd.ydzj_database) and creates the tables that the
 * DAO classes of this package read and write.
 */
package com.dalteto.mobile.dao;

import com.dalteto.mobile.base.BaseApplication;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Name of the database file the helper opens.
     */
    private static final String DATABASE_NAME = "pjcd.ydzj_database";
    /**
     * Stays 1, so SQLiteOpenHelper never invokes onUpgrade. A table or column added to onCreate
     * reaches an already created file only if this number is raised and onUpgrade handles the
     * change.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Created lazily by getInstance and kept for the life of the process, so all callers share one
     * helper.
     */
    private static DatabaseHelper instance;

    /**
     * Private, so instances come only from getInstance. The context comes from BaseApplication, so
     * that application object must exist before the first call.
     */
    private DatabaseHelper() {
        super(BaseApplication.getInstance().getContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that two threads making the first call at the same time cannot each build a
     * helper.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        return instance;
    }

    /**
     * SQLiteOpenHelper calls this only when the file is first created. The "if not exists" clauses
     * keep a repeated run from failing or dropping existing data.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table gets an autoincrement _id. Text columns such as Id, APP_ID or id are
        // separate keys with no unique constraint, so the same value can appear in several rows.
        db.execSQL("create table if not exists table_application_menu (_id integer primary key autoincrement, "
                + "APP_ID text, APP_LOGO text, APP_NAME text, APP_ORDER integer, APP_TYPE integer, ICON_ETAG text, "
                + "UPDATE_ICON integer, IS_SHOW_NAV text, OFFLINE_URL text, ONLINE_URL text, APP_GROUPNAME text, "
                + "Id text, PACKAGE_NAME text, PACKAGE_VERSION text, PACKAGE_OLD_VERSION text, "
                + "IS_PACKAGE_UPDATE integer, isoffline text, offlineDataPacketUrl text)");
        // TOTAL_LENGTH is text. DownloadedAppManager writes a long into it as a string and parses
        // it back with Long.parseLong.
        db.execSQL("create table if not exists table_downloaded_app (_id integer primary key autoincrement, "
                + "FILE_NAME text, URL_PATH text, FILE_PATH text, PACKAGE_ETAG text, TOTAL_LENGTH text, "
                + "STR_FILE_SIZE text)");
        // LOGIN_NAME and LOGIN_PASSWORD are the only columns LoginHistoryStore reads and writes
        // here.
        db.execSQL("create table if not exists table_login_history (_id integer primary key autoincrement, "
                + "LOGIN_NAME text, LOGIN_PASSWORD text)");
        // Holds nothing but the _id key column.
        db.execSQL("create table if not exists table_offline_message (_id integer primary key autoincrement)");
        db.execSQL("create table if not exists table_offline_group (_id integer primary key autoincrement, "
                + "GROUP_ID integer, GROUP_NAME text, GROUP_ORDER integer)");
        db.execSQL("create table if not exists tab_offline_package_info (_id integer primary key autoincrement, "
                + "APP_GROUP_ID integer, APP_ID text, APP_NAME text, APP_ORDER integer, PACKAGE_ETAG text, "
                + "PACKAGE_SIZE text, PACKAGE_ID text, IS_DOWNLOADED integer)");
        db.execSQL("create table if not exists table_project_data (_id integer primary key autoincrement, "
                + "projectID text, appID text, appName text, downloadDate text, offlineDataPacketUrl text, "
                + "updateState integer)");
        db.execSQL("create table if not exists table_todo_info (_id integer primary key autoincrement, "
                + "APPID text, Description text, Status integer, IsModify integer, downloadDataVersion text, "
                + "SendDatetime text, ModifyDatetime text, Id text, offlineDataUrl text, Thirdpartykey text, "
                + "toString text, Title text)");
        db.execSQL("create table if not exists table_todo_receive (_id integer primary key autoincrement, "
                + "todo_id text, TenantId text, BusinessType text, DataKey text, Title text, isModify integer, "
                + "BusinessStatus text, ReceiveUserId text, ReceiveUserName text, SendTime text, "
                + "Is_completed integer, CompleteTime text, Notification text, offlineDataUrl text, "
                + "downloadDataVersion text, toString text)");
        db.execSQL("create table if not exists table_complete_upload_task_info (_id integer primary key autoincrement, "
                + "TASK_ID text, TITLE text, FILE_PATH text, FILE_SIZE text, AGENT_ID text, UPLOAD_DATE text, "
                + "STATUS text, USER_NAME text, STR_TIP text, TASK_ENTER_ID text, TASK_EXTENSION_FIELD text)");
        db.execSQL("create table if not exists table_upload_task_info (_id integer primary key autoincrement, "
                + "TASK_ID text, TITLE text, FILE_PATH text, FILE_SIZE text, FILE_SPEED text, FINISHED text, "
                + "AGENT_ID text, BLOCK_SIZE text, STATUS text, CREATE_DATE text, LOGIN_NAME text, MESSAGE text, "
                + "TASK_ENTER_ID text, TASK_EXTENSION_FIELD text)");
        // These column names must match the strings CompanyProjectCache passes to ContentValues
        // and getColumnIndex. After a rename, getColumnIndex returns -1 and reading that column
        // fails.
        db.execSQL("create table if not exists table_company_project (_id integer primary key autoincrement, "
                + "id text, name text, companyId text, code text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
