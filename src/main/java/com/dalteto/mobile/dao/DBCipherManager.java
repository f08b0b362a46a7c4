/*
 * Shared access to the app's encrypted database: opens it through DatabaseHelper with a
 * reference count, and offers insert, update, delete and query helpers for the table classes.
 */
package com.dalteto.mobile.dao;

import android.content.ContentValues;
import android.content.Context;

import com.dalteto.mobile.service.FileOperationThreadPool;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class DBCipherManager {

	//创建数据库
	private static DatabaseHelper dbHelper = null;
	//数据库操作类
	private SQLiteDatabase database = null;
	private static DBCipherManager instance = null;
	private AtomicInteger openCount = new AtomicInteger(0);		//打开的数据库计数

	public DBCipherManager(Context context) {

	}

	/**
	 * 方法作用 得到DBCipherManager实例。
	 */
	public synchronized static DBCipherManager getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = DatabaseHelper.getInstance();
		}
		if (instance == null) {
			instance = new DBCipherManager(context);
		}
		return instance;
	}

	/**
	 * 打开数据库 方法作用
	 * 
	 * @return 可写的数据库
	 */
	public synchronized SQLiteDatabase openDatabase() {
		//openCount 计数 +1，只有计数由0变为1时才真正打开数据库
		if (openCount.incrementAndGet() == 1){
			try {
				database = dbHelper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
			} catch (RuntimeException e) {
				openCount.decrementAndGet();
				throw e;
			}
		}
		return database;
	}

	/**
	 * 关闭数据库 方法作用
	 */
	public synchronized void closeDatabase() {
		//openCount 计数 -1，计数减为0时关闭数据库
		if (openCount.decrementAndGet() == 0)
			database.close();
	}

	/**
	 * 打开数据库 方法作用
	 */
	public synchronized SQLiteDatabase onOpenDatabase() {
		if (database == null || !database.isOpen()){
			database = dbHelper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
		}
		return database;
	}
	/**
	 * 插入一行数据 方法作用
	 * 
	 * @param table
	 *            数据库表的名称
	 * @param args
	 *            插入的参数
	 */
	public void insertData(String table, ContentValues args) {
		try {
			this.openDatabase();
			if (!database.isOpen()){
				onOpenDatabase();
			}
			database.beginTransaction();
			database.insert(table, null, args);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			com.tencent.bugly.crashreport.CrashReport.postCatchedException(e);
			FileOperationThreadPool.getInstance().writeLog("DBCipherManager insertData:" + e.getMessage());
		} finally {
			if (database != null && database.inTransaction()){
				database.endTransaction();
			}
			if (database != null && database.isOpen()) {
				closeDatabase();
			}
		}
	}

	/**
	 * 插入多行数据 方法作用
	 *
	 * @param table
	 *            数据库表的名称
	 * @param valuesList
	 *            插入的数据集
	 */
	public void insertDatasByTransaction(String table, List<ContentValues> valuesList) {
		if (valuesList.size() == 0){
			return;
		}
		try {
			this.openDatabase();
			if (!database.isOpen()){
				onOpenDatabase();
			}
			database.beginTransaction();
			for (ContentValues args : valuesList){
				database.insert(table, null, args);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			com.tencent.bugly.crashreport.CrashReport.postCatchedException(e);
			FileOperationThreadPool.getInstance().writeLog("DBCipherManager insertDatasByTransaction:" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (database != null && database.inTransaction()){
				database.endTransaction();
			}
			if (database != null && database.isOpen()) {
				closeDatabase();
			}
		}
	}

	/**
	 * 方法作用: 删除某字段=某值的所有数据
	 *
	 * @param tableName
	 *            数据库表名
	 * @param whereField
	 *            删除数据时的where条件左边值
	 * @param whereValue
	 *            删除数据时的where条件右边值
	 */
	public void deleteWhereClauseData(String tableName, String whereField, String whereValue) {
		try {
			this.openDatabase();
			if (!database.isOpen()){
				onOpenDatabase();
			}
			StringBuffer whereClause = new StringBuffer()
					.append(whereField).append(" =?");
			database.delete(tableName, whereClause.toString(), new String[]{String.valueOf(whereValue)});
		} catch (Exception e) {
			e.printStackTrace();
			com.tencent.bugly.crashreport.CrashReport.postCatchedException(e);
			FileOperationThreadPool.getInstance().writeLog("DBCipherManager deleteWhereClauseData:" + e.getMessage());
		} finally {
			if (database != null && database.isOpen()) {
				closeDatabase();
			}
		}
	}

	/**
	 * 删除指定表数据
	 *
	 * @param tableName
	 *            数据库表名
	 */
	public void deleteTableData(String tableName) throws Exception {
		String sql = "delete from " + tableName;
		execSQL(sql);
	}

	/**
	 * 方法作用: 根据数据库表的字段和相应的值 更新其他表字段的值 某字段byValueField为某值byKeyValue的某字段updateField的值设为updateValue：例：表时testtable,
	 * 某字段byValueField为name,某值byKeyValue的为demo
	 * update(dbName).set(updatefield_name).Value(setfield_name)
	 * 
	 * @param dbName
	 *            数据库表名
	 * @param byValueField
	 *            内容对应的字段名
	 * @param byKeyValue
	 *            欲更新的数据对应的内容->where byValueFiled = byKeyValue
	 * @param setfield_name
	 *            欲更新的字段
	 * @param setValue
	 *            欲更新的内容
	 */
	public void updateData(String dbName, String byValueField, String byKeyValue,
			String setfield_name, String setValue) {
		try {
			this.openDatabase();
			if (!database.isOpen()){
				onOpenDatabase();
			}
			StringBuffer whereClause = new StringBuffer()
					.append(byValueField).append(" =?");
			ContentValues args = new ContentValues();
			args.put(setfield_name, setValue);

			database.update(dbName, args, whereClause.toString(), new String[]{String.valueOf(byKeyValue)});
		} catch (Exception e) {
			e.printStackTrace();
			com.tencent.bugly.crashreport.CrashReport.postCatchedException(e);
			FileOperationThreadPool.getInstance().writeLog("DBCipherManager updateData:" + e.getMessage());
		} finally {
			if (database != null && database.isOpen()) {
				closeDatabase();
			}
		}
	}

	/**
	 * 方法作用: 根据数据库表的字段和相应的值 更新其他表字段的值 某字段byValueField为某值byKeyValue的某字段updateField的值设为updateValue：例：表时testtable,
	 * 某字段byValueField为name,某值byKeyValue的为demo
	 * update(dbName).set(updatefield_name).Value(setfield_name)
	 * 
	 * @param dbName
	 *            数据库表名
	 * @param byValueField
	 *            内容对应的字段名
	 * @param byKeyValue
	 *            欲更新的数据对应的内容->where byValueFiled = byKeyValue
	 * @param setfield_name
	 *            欲更新的字段
	 * @param setValue
	 *            欲更新的内容
	 */
	public void updateIntData(String dbName, String byValueField, String byKeyValue,
							  String setfield_name, int setValue) {
		try {
			this.openDatabase();
			if (!database.isOpen()){
				onOpenDatabase();
			}
			StringBuffer whereClause = new StringBuffer()
					.append(byValueField).append(" =?");
			ContentValues args = new ContentValues();
			args.put(setfield_name, setValue);

			database.update(dbName, args, whereClause.toString(), new String[]{String.valueOf(byKeyValue)});
		} catch (Exception e) {
			e.printStackTrace();
			com.tencent.bugly.crashreport.CrashReport.postCatchedException(e);
			FileOperationThreadPool.getInstance().writeLog("DBCipherManager updateData:" + e.getMessage());
		} finally {
			if (database != null && database.isOpen()) {
				closeDatabase();
			}
		}
	}

	/**
	 * 方法作用: 根据ContentValues更新数据
	 * 
	 * @param dbName
	 *            数据库表名
	 * @param byValueField
	 *            欲更新的字段
	 * @param byKeyValue
	 *            欲更新的内容
	 * @param value
	 *            把更新的数据库对象传入
	 */
	public void updateSingleData(String dbName, String byValueField, String byKeyValue,
								 ContentValues value) {

		try {
			this.openDatabase();
			StringBuffer whereClause = new StringBuffer()
					.append(byValueField).append(" =?");
			if (!database.isOpen()){
				onOpenDatabase();
			}
			database.update(dbName, value, whereClause.toString(), new String[]{String.valueOf(byKeyValue)});
		} catch (Exception e) {
			e.printStackTrace();
			com.tencent.bugly.crashreport.CrashReport.postCatchedException(e);
			FileOperationThreadPool.getInstance().writeLog("DBCipherManager updateSingleData:" + e.getMessage());
		} finally {
			if (database != null && database.isOpen()) {
				closeDatabase();
			}
		}
	}

	/**
	 * 方法作用: 根据WHERE条件更新数据
	 *
	 * @param tableName
	 *            数据库表名
	 * @param whereClause
	 *            欲更新的条件
	 * @param value
	 *            把更新的数据库对象传入
	 */
	public void updateDataByWhere(String tableName, String whereClause, ContentValues value) {

		try {
			this.openDatabase();
			if (!database.isOpen()){
				onOpenDatabase();
			}
			database.update(tableName, value, whereClause.toString(), null);
		} catch (Exception e) {
			e.printStackTrace();
			com.tencent.bugly.crashreport.CrashReport.postCatchedException(e);
			FileOperationThreadPool.getInstance().writeLog("DBCipherManager updateData:" + e.getMessage());
		} finally {
			if (database != null && database.isOpen()) {
				closeDatabase();
			}
		}
	}

	/**
	 * 方法作用: 根据指定条件查询数据库
	 * 
	 * @param dbName
	 *            数据库表名
	 * @param whereValue
	 *            where条件
	 * @return Cursor 数据库Cursor对象
	 */
	public Cursor queryByWhere(SQLiteDatabase db, String dbName, String whereValue)
			throws Exception {
		Cursor cursor = db.query(dbName, null, whereValue.toString(), null, null, null, null);
		return cursor;

	}

	/**
	 * 方法作用: 按某字段中的某值 查询指定表
	 *
	 * @param fieldName
	 *            字段名
	 * @param keyValue
	 *            所查询的字段中应含有的内容即where fidldName = keyValue
	 */

	public Cursor queryByField(SQLiteDatabase db, String dbName, String fieldName, String keyValue) throws Exception {
		StringBuffer whereClause = new StringBuffer().append(fieldName).append(" =?");
		Cursor cursor = db.query(dbName, null, whereClause.toString(), new String[]{String.valueOf(keyValue)}, null, null, null);
		return cursor;
	}

	/**
	 * 方法作用: 按某字段中的某值 查询指定表，并按照指定字段排序
	 *
	 * @param fieldName
	 *            字段名
	 * @param keyValue
	 *            所查询的字段中应含有的内容即where fidldName = keyValue
	 * @param orderField
	 *            排序字段
	 */

	public Cursor queryByFieldOrder(SQLiteDatabase db, String dbName, String fieldName, String keyValue, String orderField) throws Exception {
		StringBuffer whereClause = new StringBuffer().append(fieldName).append(" =?");
		Cursor cursor = db.query(dbName, null, whereClause.toString(), new String[]{String.valueOf(keyValue)}, null, null, orderField);
		return cursor;
	}

	/**
	 * 方法作用: 按where条件 查询指定表，并按照指定字段排序
	 *
	 * @param dbName
	 * 			数据库表名
	 * @param whereClause         where 语句
	 * @param orderField
	 *            排序字段，按逗号分隔
	 */

	public Cursor queryWhereOrder(SQLiteDatabase db, String dbName, String whereClause, String orderField) throws Exception {
		Cursor cursor = db.query(dbName, null, whereClause, null, null, null, orderField);
		return cursor;
	}

	/**
	 * 直接转调SQLiteDatabase 类的query方法
	 */
	public Cursor query(SQLiteDatabase db, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	/**
	 * 方法作用: 按某字段中的某值 查询指定表，并按照指定字段排序
	 *
	 * @param fieldName
	 *            字段名
	 * @param keyValue
	 *            所查询的字段中应含有的内容即where fidldName = keyValue
	 * @param orderField
	 *            排序字段
	 */

	public Cursor queryByIntFieldOrder(SQLiteDatabase db, String dbName, String fieldName, int keyValue, String orderField) throws Exception {
		StringBuffer whereClause = new StringBuffer().append(fieldName).append(" =").append(keyValue);
		Cursor cursor = db.query(dbName, null, whereClause.toString(), null, null, null, orderField);
		return cursor;
	}

	/**
	 * 方法作用：查询某表指定字段值，去除重复
	 *
	 * @param columns
	 *            要查询的字段
	 * @param orderField
	 *            排序字段
	 * @throws Exception
	 */
	public Cursor queryDistinct(SQLiteDatabase db, String[] columns, String dbName, StringBuffer whereClause, String orderField) throws Exception {

		Cursor cursor = db.query(true, dbName, columns, whereClause.toString(), null, null, null, orderField, null);
		return cursor;

	}

	/**
	 * 方法作用: 按某字段中的某值 查询指定表
	 *
	 * @param fieldName
	 *            字段名
	 * @param keyValue
	 *            所查询的字段中应含有的内容即where fidldName = keyValue
	 */

	public Cursor queryByIntField(SQLiteDatabase db, String dbName, String fieldName, int keyValue) throws Exception {
		StringBuffer whereClause = new StringBuffer().append(fieldName).append(" =").append(keyValue);
		Cursor cursor = db.query(dbName, null, whereClause.toString(), null, null, null, null);
		return cursor;
	}

	/**
	 * 方法作用: 查询指定表的所有数据
	 *
	 * @param dbName
	 *            数据库表名
	 */

	public Cursor queryAll(SQLiteDatabase db, String dbName) throws Exception {
		Cursor cursor = db.query(dbName, null, null, null, null, null, null);
		return cursor;
	}

	/**
	 * 方法作用: 查询指定表的所有数据，并按指定字段排序
	 *
	 * @param dbName
	 *            数据库表名
	 * @param orderField
	 *            排序字段
	 */
	public Cursor queryAllOrdered(SQLiteDatabase db, String dbName, String orderField) throws Exception {
		Cursor cursor = db.query(dbName, null, null, null, null, null, orderField);
		return cursor;
	}

	/**
	 * 执行SQL 方法作用
	 * 
	 * @param sql
	 *            语句
	 */
	private void execSQL(String sql) throws Exception {
		try {
			this.openDatabase();
			if (!database.isOpen()){
				onOpenDatabase();
			}
			database.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			com.tencent.bugly.crashreport.CrashReport.postCatchedException(e);
			FileOperationThreadPool.getInstance().writeLog("DBCipherManager execSQL:" + e.getMessage());
		} finally {
			if (database != null && database.isOpen()) {
				closeDatabase();
			}
		}
	}
}
