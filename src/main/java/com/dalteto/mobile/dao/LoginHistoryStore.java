/*
 * Table of login history (table_login_history): saves a login name with its password, lists and
 * removes entries.
 */
package com.dalteto.mobile.dao;

import android.content.ContentValues;

import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.entity.LoginHistoryModel;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * The methods are instance methods, but the class has no fields. Every call goes through the
 * DBCipherManager singleton, so separate instances see the same table.
 */
public class LoginHistoryStore {

    /**
     * An unknown name is inserted as a new row. A stored name gets its password updated only when
     * the new one differs.
     */
    public void save(LoginHistoryModel loginInfoModel){
        LoginHistoryModel dbLoginInfoModel;
        // A failed lookup arrives as an exception, distinct from the null that means not found. On
        // failure the save is dropped, so no row is inserted for a name that may already exist.
        try {
            dbLoginInfoModel = queryLoginHistoryByName(loginInfoModel.loginName);
        } catch (RuntimeException e) {
            return;
        }
        if (dbLoginInfoModel != null){
            // Equal passwords mean there is nothing to write, so the table is left as it is.
            if (!dbLoginInfoModel.loginPassword.equals(loginInfoModel.loginPassword)){
                updateLoginPassword(loginInfoModel.loginName, loginInfoModel.loginPassword);
            }
        }else{
            ContentValues contentValues = new ContentValues();
            contentValues.put("LOGIN_NAME", loginInfoModel.loginName);
            contentValues.put("LOGIN_PASSWORD", loginInfoModel.loginPassword);
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).insertData("table_login_history", contentValues);
        }
    }

    /**
     * Delegates to deleteWhereClauseData with LOGIN_NAME as the column and loginName as the value.
     * Nothing is caught here, so errors reach the caller.
     */
    public void remove(String loginName){
        DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).deleteWhereClauseData("table_login_history", "LOGIN_NAME", loginName);
    }

    /**
     * 获取所有登录信息记录
     */
    public List<LoginHistoryModel> getAll(){
        List<LoginHistoryModel> loginHistoryModelList = new ArrayList<LoginHistoryModel>();
        SQLiteDatabase descDB = null;
        Cursor desc = null;
        try {
            descDB = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
            if (!descDB.isOpen()){
                descDB = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            }
            desc = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryAll(descDB, "table_login_history");
            LoginHistoryModel loginHistoryModel;
            if (desc != null) {
                while (desc.moveToNext()) {
                    loginHistoryModel = new LoginHistoryModel();
                    loginHistoryModel.loginName = desc.getString(desc.getColumnIndex("LOGIN_NAME"));
                    loginHistoryModel.loginPassword = desc.getString(desc.getColumnIndex("LOGIN_PASSWORD"));
                    loginHistoryModelList.add(loginHistoryModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (desc != null){
                desc.close();
            }
            if (descDB != null && descDB.isOpen()){
                DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
            }
        }
        return loginHistoryModelList;
    }

    /**
     * 通过用户名查询登录记录
     * @param name 用户名
     */
    public LoginHistoryModel queryLoginHistoryByName(String name){
        SQLiteDatabase descDB = null;
        Cursor desc = null;
        LoginHistoryModel loginHistoryModel = null;
        try {
            descDB = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
            if (!descDB.isOpen()){
                descDB = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            }
            desc = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByField(descDB, "table_login_history", "LOGIN_NAME", name);
            if (desc != null) {
                while (desc.moveToNext()) {
                    loginHistoryModel = new LoginHistoryModel();
                    loginHistoryModel.loginName = desc.getString(desc.getColumnIndex("LOGIN_NAME"));
                    loginHistoryModel.loginPassword = desc.getString(desc.getColumnIndex("LOGIN_PASSWORD"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown, unlike in the other readers, so that save can tell a failed lookup from an
            // absent name.
            throw new RuntimeException(e);
        } finally {
            if (desc != null){
                desc.close();
            }
            if (descDB != null && descDB.isOpen()){
                DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
            }
        }
        return loginHistoryModel;
    }

    /**
     * 更新登录用户的登录密码
     * @param name 用户名
     * @param password 新密码
     */
    public void updateLoginPassword(String name, String password){
        SQLiteDatabase descDB = null;
        try {
            descDB = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).openDatabase();
            if (!descDB.isOpen()){
                descDB = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).onOpenDatabase();
            }
            // updateData takes no database handle. Here descDB only decides whether closeDatabase
            // runs in the finally block.
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).updateData("table_login_history", "LOGIN_NAME", name, "LOGIN_PASSWORD", password);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (descDB != null && descDB.isOpen()){
                DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).closeDatabase();
            }
        }
    }

}
