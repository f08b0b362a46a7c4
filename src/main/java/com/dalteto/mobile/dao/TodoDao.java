/*
 * Table of to-do items (table_todo_info): saves the server list, finds locally modified items and
 * items whose offline data still has to be downloaded, pages and updates items.
 */
package com.dalteto.mobile.dao;

import android.content.ContentValues;

import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.entity.TodoInfo;
import com.dalteto.mobile.util.DateUtils;
import com.dalteto.mobile.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class TodoDao {


    /**
     * The shared instance; it stays null until getInstance is first called.
     */
    private static TodoDao instance ;
    /**
     * Returns the shared instance, creating it on the first call; later calls return that same
     * object.
     */
    public static TodoDao getInstance(){

        if (instance == null)
            instance = new TodoDao();

        return instance;
    }

    public TodoDao()
    {

    }

    // 转义单引号,避免拼接 SQL 时出错
    private static String escapeSql( String value )
    {
        // Doubles each single quote so the value can sit inside a quoted SQL literal: it's becomes
        // it''s. A null stays null, and StringBuffer.append then writes the four letters null into
        // the condition.
        return value == null ? null : value.replace( "'", "''" );
    }

    /**
     * Maps each item to one ContentValues row, using the column names that init creates, and hands
     * the whole list to insertDatasByTransaction in one call. A null list does nothing, and any
     * exception is only logged, so the caller gets no signal that the save failed.
     */
    public synchronized void saveAll( List<TodoInfo> todoInfoList)
    {
        if ( todoInfoList != null )
        {
            try {
                List<ContentValues> valuesList = new ArrayList<>();
                for (TodoInfo todoInfo : todoInfoList ) {
                    ContentValues values = new ContentValues();
                    values.put("Id", todoInfo.id);
                    values.put("Thirdpartykey", todoInfo.Thirdpartykey);
                    values.put("APPID", todoInfo.appID);
                    values.put("Description", todoInfo.description );
                    values.put("Title", todoInfo.title);
                    values.put("IsModify", todoInfo.isModify);
                    values.put("ModifyDatetime", todoInfo.ModifyDatetime);
                    values.put("SendDatetime", todoInfo.SendDatetime);
                    values.put("Status", todoInfo.Status);
                    values.put("offlineDataUrl", todoInfo.offlineDataUrl);
                    values.put("downloadDataVersion", todoInfo.downloadDataVersion);
                    values.put("toString", todoInfo.toString);
                    valuesList.add( values );
                }

                // The schema that init creates has no unique constraint on Id, so this batch does
                // not replace older rows with the same Id at table level. Calling clearAll before
                // a full reload keeps one row per item.
                DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).insertDatasByTransaction("table_todo_info", valuesList );
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.writeLog("TodoTableOperation insertList:" + e.getMessage());
            }
        }
    }

    /**
     * Returns one page of items with the given Status whose Title contains title, newest
     * SendDatetime first; page counts from 1. The list is never null: on an exception it holds the
     * rows read so far, possibly none.
     */
    public synchronized List<TodoInfo> queryPage(int page, int pageSize, String title, int status)
    {
        List<TodoInfo> todoInfoList = new ArrayList();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {
            // If openDatabase hands back a handle that is not open, onOpenDatabase is asked for a
            // usable one instead.
            db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
            if (!db.isOpen())
            {
                db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            }

            // 查询条件
            StringBuffer selection = new StringBuffer();
            // title is wrapped in a LIKE '%...%' pattern. An empty title gives '%%' and matches
            // every non-null Title; % and _ inside title still act as wildcards; a null title
            // becomes the text null.
            selection.append( "Title" ).append( " like " ).append( "'%" ).append( escapeSql( title ) ).append( "%' " ).append( "and " );
            // status is an int, so it is appended without quotes.
            selection.append( "Status" ).append( " = " ).append( status );

            // 设置排序方式
            StringBuffer sortOrder = new StringBuffer();
            sortOrder.append( "SendDatetime" ).append( " desc" );
            // 设置读取个数
            StringBuffer num = new StringBuffer();
            // Builds the limit text as offset,count. Page 1 with pageSize 20 gives 0,20, and page
            // 3 gives 40,20, which skips 40 rows and returns the next 20.
            num.append( (page-1) * pageSize ).append( "," ).append( pageSize );

            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).query( db
                    , "table_todo_info", null, selection.toString(), null, null, null
                    , sortOrder.toString(), num.toString() );

            while (cursor.moveToNext())
            {
                TodoInfo todoInfo = new TodoInfo();
                todoInfo.appID = cursor.getString( cursor.getColumnIndex( "APPID" ) );
                todoInfo.description = cursor.getString( cursor.getColumnIndex( "Description" ));
                todoInfo.id = cursor.getString( cursor.getColumnIndex( "Id" ));
                todoInfo.ModifyDatetime = cursor.getString( cursor.getColumnIndex( "ModifyDatetime" ));
                todoInfo.SendDatetime = cursor.getString( cursor.getColumnIndex( "SendDatetime" ));
                todoInfo.Status = cursor.getInt( cursor.getColumnIndex( "Status" ));
                todoInfo.isModify = cursor.getInt( cursor.getColumnIndex( "IsModify" ));
                todoInfo.Thirdpartykey = cursor.getString( cursor.getColumnIndex( "Thirdpartykey" ));
                todoInfo.title = cursor.getString( cursor.getColumnIndex( "Title" ));
                todoInfo.offlineDataUrl = cursor.getString( cursor.getColumnIndex( "offlineDataUrl" ));
                todoInfo.downloadDataVersion = cursor.getString( cursor.getColumnIndex( "downloadDataVersion" ));
                todoInfo.toString = cursor.getString( cursor.getColumnIndex( "toString" ));
                todoInfoList.add( todoInfo );
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            LogUtils.writeLog( "getTodoInfoList error:" + e.toString() );
        }
        finally
        {
            // Closes the cursor even when reading failed.
            if ( cursor != null )
            {
                cursor.close();
            }
        }
        // The database is closed only after the cursor. This sits after the finally block, but it
        // still runs after a caught Exception because the catch above takes every Exception.
        if (db != null && db.isOpen())
        {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
        }
        return todoInfoList;
    }

    /**
     * Despite its name, this returns only rows whose IsModify is 1, the flag that updateStatus
     * sets, so it yields the items changed on this device. Rows saved by saveAll with any other
     * IsModify value are left out.
     */
    public synchronized List<TodoInfo> getAll()
    {
        List<TodoInfo> todoInfoList = new ArrayList();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {
            db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
            if (!db.isOpen())
            {
                db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            }


            // Asks queryByIntField for the rows of table_todo_info whose IsModify field is 1. The
            // row mapping below is the same as in queryPage.
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByIntField( db
                    , "table_todo_info","IsModify",1);

            while (cursor.moveToNext())
            {
                TodoInfo todoInfo = new TodoInfo();
                todoInfo.appID = cursor.getString( cursor.getColumnIndex( "APPID" ) );
                todoInfo.description = cursor.getString( cursor.getColumnIndex( "Description" ));
                todoInfo.id = cursor.getString( cursor.getColumnIndex( "Id" ));
                todoInfo.ModifyDatetime = cursor.getString( cursor.getColumnIndex( "ModifyDatetime" ));
                todoInfo.SendDatetime = cursor.getString( cursor.getColumnIndex( "SendDatetime" ));
                todoInfo.Status = cursor.getInt( cursor.getColumnIndex( "Status" ));
                todoInfo.isModify = cursor.getInt( cursor.getColumnIndex( "IsModify" ));
                todoInfo.downloadDataVersion = cursor.getString( cursor.getColumnIndex( "downloadDataVersion" ));
                todoInfo.Thirdpartykey = cursor.getString( cursor.getColumnIndex( "Thirdpartykey" ));
                todoInfo.title = cursor.getString( cursor.getColumnIndex( "Title" ));
                todoInfo.offlineDataUrl = cursor.getString( cursor.getColumnIndex( "offlineDataUrl" ));
                todoInfo.toString = cursor.getString( cursor.getColumnIndex( "toString" ));
                todoInfoList.add( todoInfo );
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            LogUtils.writeLog( "getTodoInfoList error:" + e.toString() );
        }
        finally
        {
            if ( cursor != null )
            {
                cursor.close();
            }
        }
        if (db != null && db.isOpen())
        {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
        }
        return todoInfoList;
    }

    /**
     * Returns the items that have an offlineDataUrl but whose downloadDataVersion is still the
     * empty string. updateModifyDatetime takes an item out of this set by writing a non-empty
     * version.
     */
    public synchronized List<TodoInfo> getPendingDownload()
    {
        List<TodoInfo> todoInfoList = new ArrayList();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {
            db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
            if (!db.isOpen())
            {
                db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            }
            // 查询条件
            StringBuffer queryStr = new StringBuffer();
            // SQL comparisons with NULL are never true, so a row with NULL in either column is not
            // selected. A url x with version '' matches, while a url x with version NULL does not.
            queryStr.append( "offlineDataUrl" ).append( " != '' and " );
            queryStr.append( "downloadDataVersion" ).append( " == ''" );

            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByWhere( db
                    , "table_todo_info", queryStr.toString());

            while (cursor.moveToNext())
            {
                TodoInfo todoInfo = new TodoInfo();
                todoInfo.appID = cursor.getString( cursor.getColumnIndex( "APPID" ) );
                todoInfo.description = cursor.getString( cursor.getColumnIndex( "Description" ));
                todoInfo.id = cursor.getString( cursor.getColumnIndex( "Id" ));
                todoInfo.ModifyDatetime = cursor.getString( cursor.getColumnIndex( "ModifyDatetime" ));
                todoInfo.SendDatetime = cursor.getString( cursor.getColumnIndex( "SendDatetime" ));
                todoInfo.Status = cursor.getInt( cursor.getColumnIndex( "Status" ));
                todoInfo.downloadDataVersion = cursor.getString( cursor.getColumnIndex( "downloadDataVersion" ));
                todoInfo.isModify = cursor.getInt( cursor.getColumnIndex( "IsModify" ));
                todoInfo.Thirdpartykey = cursor.getString( cursor.getColumnIndex( "Thirdpartykey" ));
                todoInfo.title = cursor.getString( cursor.getColumnIndex( "Title" ));
                todoInfo.offlineDataUrl = cursor.getString( cursor.getColumnIndex( "offlineDataUrl" ));
                todoInfo.toString = cursor.getString( cursor.getColumnIndex( "toString" ));
                todoInfoList.add( todoInfo );
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            LogUtils.writeLog( "getTodoInfoList error:" + e.toString() );
        }
        finally
        {
            if ( cursor != null )
            {
                cursor.close();
            }
        }
        if (db != null && db.isOpen())
        {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
        }
        return todoInfoList;
    }


    /**
     * Returns the item with this Id only if its downloadDataVersion is non-empty, so an item that
     * is not yet downloaded gives null. Null is also returned when nothing matches or the read
     * fails.
     */
    public synchronized TodoInfo findById(String Id)
    {
        TodoInfo todoInfo1 = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {
            db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
            if (!db.isOpen())
            {
                db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            }
            // 查询条件
            StringBuffer queryStr = new StringBuffer();
            queryStr.append( "downloadDataVersion" ).append( " != '' and " );
            // Id is quoted and escaped; the == here is SQLite's equality operator, the same as =.
            queryStr.append( "Id" ).append( " ==" ).append( "'" ).append( escapeSql( Id ) ).append("'");

            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByWhere( db
                    , "table_todo_info", queryStr.toString());

            while (cursor.moveToNext())
            {
                TodoInfo todoInfo = new TodoInfo();
                todoInfo.appID = cursor.getString( cursor.getColumnIndex( "APPID" ) );
                todoInfo.description = cursor.getString( cursor.getColumnIndex( "Description" ));
                todoInfo.id = cursor.getString( cursor.getColumnIndex( "Id" ));
                todoInfo.ModifyDatetime = cursor.getString( cursor.getColumnIndex( "ModifyDatetime" ));
                todoInfo.SendDatetime = cursor.getString( cursor.getColumnIndex( "SendDatetime" ));
                todoInfo.Status = cursor.getInt( cursor.getColumnIndex( "Status" ));
                todoInfo.downloadDataVersion = cursor.getString( cursor.getColumnIndex( "downloadDataVersion" ));
                todoInfo.isModify = cursor.getInt( cursor.getColumnIndex( "IsModify" ));
                todoInfo.Thirdpartykey = cursor.getString( cursor.getColumnIndex( "Thirdpartykey" ));
                todoInfo.title = cursor.getString( cursor.getColumnIndex( "Title" ));
                todoInfo.offlineDataUrl = cursor.getString( cursor.getColumnIndex( "offlineDataUrl" ));
                todoInfo.toString = cursor.getString( cursor.getColumnIndex( "toString" ));
                // This is overwritten on each row, so with several matching rows the last one read
                // is returned.
                todoInfo1 = todoInfo;
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            LogUtils.writeLog( "getTodoInfoList error:" + e.toString() );
        }
        finally
        {
            if ( cursor != null )
            {
                cursor.close();
            }
        }
        if (db != null && db.isOpen())
        {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
        }
        return todoInfo1;
    }


    /**
     * Counts every row in the table by opening a cursor over all of it and taking getCount. It
     * returns 0 if opening or querying fails.
     */
    public synchronized int count()
    {
        SQLiteDatabase db = null;
        int count = 0;
        Cursor cursor = null;

        try
        {
            db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
            if ( !db.isOpen() )
            {
                db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            }

            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryAll( db, "table_todo_info" );
            count = cursor.getCount();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            LogUtils.writeLog( "getTodoInfoList error:" + e.toString() );
        }
        finally
        {
            if ( cursor != null )
            {
                cursor.close();
            }
        }
        if ( db != null && db.isOpen() )
        {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
        }

        return count;
    }

    public synchronized boolean updateStatus(String todoKey,int status)
    {
        try {
            ContentValues values = new ContentValues();
            values.put("Status", status );
            values.put("IsModify", 1 );
            values.put("ModifyDatetime", DateUtils.formatDate( new Date(), "yyyy/MM/dd HH:mm:ss"
            ) );

            StringBuffer selection = new StringBuffer();
            selection.append( "Thirdpartykey" ).append( " = " ).append("'").append( escapeSql( todoKey ) ).append( "'" );

            // The update result is not read, so true only means no exception was thrown. It does
            // not report how many rows changed.
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).updateDataByWhere( "table_todo_info", selection.toString(), values );
            return true;
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            LogUtils.writeLog( "updateTodoStatus Error:" + e.toString() );
            return false;
        }
    }

    /**
     * Despite the name, this writes only downloadDataVersion on the rows with this Thirdpartykey;
     * ModifyDatetime and IsModify stay as they are. A non-empty version removes the rows from
     * getPendingDownload and lets findById return them. A null or empty version leaves findById
     * returning null for them.
     */
    public synchronized boolean updateModifyDatetime(String todoKey,String downloadVersion)
    {
        try {
            ContentValues values = new ContentValues();
            values.put("downloadDataVersion", downloadVersion );

            StringBuffer selection = new StringBuffer();
            selection.append( "Thirdpartykey" ).append( " = " ).append("'").append( escapeSql( todoKey ) ).append( "'" );

            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).updateDataByWhere( "table_todo_info", selection.toString(), values );
            return true;
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            LogUtils.writeLog( "updateTodoStatus Error:" + e.toString() );
            return false;
        }
    }

    /**
     * Deletes every row but keeps the table and its columns; a failure is only logged.
     */
    public synchronized void clearAll()
    {
        try
        {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).deleteTableData( "table_todo_info" );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            LogUtils.writeLog( "todo table delete" );
        }
    }

    /**
     * Creates table_todo_info if it is missing. Every query and write in this class assumes these
     * columns exist, so it has to run before them.
     */
    public void init()
    {
        SQLiteDatabase db = null;
        String sqlCommand = "";

        try
        {
            db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
            if (!db.isOpen())
            {
                db = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            }

            // The column names here must match the keys used by saveAll and the readers. _id is a
            // separate autoincrement key, and no column is declared unique, so Id and
            // Thirdpartykey can repeat.
            StringBuffer command = new StringBuffer();
            // 表名
            command.append( "create table if not exists " ).append( "table_todo_info" ).append( " (" );
            // 主键
            command.append( "_id integer primary key autoincrement, " );
            // app id
            command.append( "APPID" ).append( " text, " );
            // 描述
            command.append( "Description" ).append( " text, " );
            // 状态
            command.append( "Status" ).append( " integer, " );
            // 修改标志位
            command.append( "IsModify" ).append( " integer, " );
            // 下载版本
            command.append( "downloadDataVersion" ).append( " text, " );
            // 发送日期
            command.append( "SendDatetime" ).append( " text, " );
            // 修改日期
            command.append( "ModifyDatetime" ).append( " text, " );
            // ID
            command.append( "Id" ).append( " text, " );
            // 离线数据地址
            command.append( "offlineDataUrl" ).append( " text, " );
            // 第三方标识
            command.append( "Thirdpartykey" ).append( " text, " );
            // toString
            command.append( "toString" ).append( " text, " );
            // 标题
            command.append( "Title" ).append( " text" );
            command.append( ");" );

            sqlCommand = command.toString();
            // Because of if not exists, repeat calls do not fail on a table that already exists.
            // Such a table is not altered, so a column added to this command would not reach an
            // existing table.
            db.execSQL( sqlCommand );
        }
        catch ( Exception e )
        {
            // The exception is only printed, not logged or rethrown, so a failed create first
            // shows up as failing queries later.
            e.printStackTrace();
        }
        finally
        {
            // Closes the database in finally, so it is closed even when execSQL throws.
            if ( db != null && db.isOpen() )
            {
                DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
            }
        }
    }

}
