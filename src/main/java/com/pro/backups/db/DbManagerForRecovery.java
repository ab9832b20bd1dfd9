/*
 * Stores restore records (path, name, modification time, type and size) in a SQLite table. Access
 * goes through one shared instance backed by OpenHelperForRecovery, built on the first getInstance
 * call. Methods take a database from the helper, query or write rows, and turn cursor rows into
 * RecoveryBean objects. The existence check, the rename and the single delete match on path, while
 * searchRecovery and delAllRecovery match on name. The update and delete methods close the
 * database after writing, and the helper reopens it on the next get call.
 */
package com.pro.backups.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pro.backups.bean.RecoveryBean;
import com.pro.backups.utils.Configs;

import java.util.ArrayList;
import java.util.List;

/**
 * 恢复档案数据库
 */

public class DbManagerForRecovery {
    /**
     * The shared instance. Once it is set, later getInstance calls ignore the Context they pass.
     */
    private static DbManagerForRecovery mInstance;
    private OpenHelperForRecovery helper;

    private String TAG = "DbManagerForRecovery";

    // 初始化数据库
    public DbManagerForRecovery(Context context) {

        // 关闭和清空对象，重新写入
        close();
        // 创建帮助对象
        helper = new OpenHelperForRecovery(context, null, 1);

    }

    // 1. 单例模式，需要对外提供获取实例的静态方法
    //    1.1 在第一次调用的时候实例化自己
    //    1.2 含有一个该类的静态变量来保存这个实例
    public static DbManagerForRecovery getInstance(Context context) {


        // Double-checked locking. The inner test keeps two threads that both saw null from
        // creating two instances.
        if (mInstance == null) {
            synchronized (DbManagerForRecovery.class) {
                if (mInstance == null) {
                    mInstance = new DbManagerForRecovery(context);
                }
            }
        }

        return mInstance;
    }

    // 关闭资源
    private synchronized void close() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }



    /**
     * 添加恢复记录
     */
    public boolean addRecoveryBean(RecoveryBean recoveryBean) {
        // Inserts one row per call with no duplicate check. Callers that want a single row per
        // path must check isExistRecovery first. Returns false only when insert yields -1.
        Log.e(TAG, "添加恢复记录>" + recoveryBean.toString());
        ContentValues values = new ContentValues();
        values.put("path", recoveryBean.getPath());
        values.put("name", recoveryBean.getName());
        values.put("lastModifiedTime", recoveryBean.getLastModifiedTime());
        values.put("type", recoveryBean.getType());
        values.put("size", recoveryBean.getSize());
        // 打开数据库
        SQLiteDatabase writableDatabase = helper.getWritableDatabase();
        long insert = writableDatabase.insert(Configs.TABLE_NAME_RECOVERY, null, values);
        if (insert != -1) {
            Log.e(TAG, "添加恢复记录成功>");
            return true;
        } else {
            Log.e(TAG, "添加恢复记录失败>");
            return false;
        }
    }

    /**
     * 查询是否存在
     */
    public boolean isExistRecovery(String path) {
        // True when at least one row has exactly this path. It counts the cursor's rows without
        // reading any column.
        SQLiteDatabase readableDatabase = helper.getReadableDatabase();
        Cursor cursor = readableDatabase.query(Configs.TABLE_NAME_RECOVERY, null, "path = ?",
                new String[]{String.valueOf(path)}, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        if (count>0)
            return true;
        return false;
    }
    /**
     * 按名称查询恢复记录
     */
    public RecoveryBean searchRecovery(String name) {
        // Returns the first readable row with this name, or null when there is none. size is read
        // as text and type as an int; the bean's name comes from the argument.
        SQLiteDatabase readableDatabase = helper.getReadableDatabase();
        Cursor cursor = readableDatabase.query(Configs.TABLE_NAME_RECOVERY, null, "name = ?",
                new String[]{String.valueOf(name)}, null, null, null, null);
        while (cursor.moveToNext()) {
            try {
                String path = cursor.getString(cursor.getColumnIndex("path"));
                String lastModifiedTime = cursor.getString(cursor.getColumnIndex("lastModifiedTime"));
                String size = cursor.getString(cursor.getColumnIndex("size"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));

                RecoveryBean recoveryBean = new RecoveryBean();
                recoveryBean.setPath(path);
                recoveryBean.setName(name);
                recoveryBean.setLastModifiedTime(lastModifiedTime);
                recoveryBean.setSize(size);
                recoveryBean.setType(type);
                // The cursor is closed here because returning skips the close after the loop.
                cursor.close();
                return recoveryBean;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return null;
    }



    /**
     * 查询所有恢复记录数据
     */
    public List<RecoveryBean> getAllRecovery() {
        // Unlike getAllFile, this keeps rows with repeated paths. It returns an empty list when
        // the table is empty, but null when the query or any row read throws, so callers must test
        // for null.
        List<RecoveryBean> bookModels = new ArrayList<>();
        try {
            SQLiteDatabase readableDatabase = helper.getReadableDatabase();
            /**
             *   查询数据
             * 2,table:你要操作哪张表
             * 3,columns 你要查询的列
             * 4,selection 查询的条件
             * 5,selectionArgs 查询的条件的值
             * 6,groupBy 分组
             * 7,having 对分组继续判断
             * 8,orderBy 排序
             */
            Cursor cursor = readableDatabase.query(Configs.TABLE_NAME_RECOVERY, null, null, null, null, null, "lastModifiedTime desc", null);
            // Rows arrive newest first by lastModifiedTime, compared as text.
            while (cursor.moveToNext()) {

                //读取集合对象
                String path = cursor.getString(cursor.getColumnIndex("path"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String lastModifiedTime = cursor.getString(cursor.getColumnIndex("lastModifiedTime"));
                String size = cursor.getString(cursor.getColumnIndex("size"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));

                //存入本地
                RecoveryBean recoveryBean = new RecoveryBean();
                recoveryBean.setPath(path);
                recoveryBean.setName(name);
                recoveryBean.setLastModifiedTime(lastModifiedTime);
                recoveryBean.setSize(size);
                recoveryBean.setType(type);

                bookModels.add(recoveryBean);
                Log.e("herb", "查询到的数据 " + recoveryBean.toString());
            }
            cursor.close();
            Log.e(TAG, "查询数据长度 " + bookModels.size());
           return bookModels;

        } catch (Exception e) {
            Log.e(TAG, "查询全部异常 " + e.getMessage());

            e.printStackTrace();
            return null;
        }
    }

    /**
     * 更新恢复记录名称
     */
    public boolean updateName(String path, String name) {

        // Finds the first row with this path and copies its time, size and type. It then rewrites
        // every row with that path using the new name. Returns false when the path is absent or
        // the write throws.
        SQLiteDatabase readableDatabase = helper.getReadableDatabase();
        /**
         *   查询数据
         * 2,table:你要操作哪张表
         * 3,columns 你要查询的列
         * 4,selection 查询的条件
         * 5,selectionArgs 查询的条件的值
         * 6,groupBy 分组
         * 7,having 对分组继续判断
         * 8,orderBy 排序
         */
        Cursor cursorQuery = readableDatabase.query(Configs.TABLE_NAME_RECOVERY, null, "path = ?", new String[]{String.valueOf(path)}, null, null, null, null);
        if (cursorQuery.moveToNext()) {
            try {
                String lastModifiedTime = cursorQuery.getString(cursorQuery.getColumnIndex("lastModifiedTime"));
                String size = cursorQuery.getString(cursorQuery.getColumnIndex("size"));
                int type = cursorQuery.getInt(cursorQuery.getColumnIndex("type"));

                SQLiteDatabase writableDatabase = helper.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("path", path);
                values.put("name", name);
                values.put("lastModifiedTime", lastModifiedTime);
                values.put("size", size);
                values.put("type", type);
                /**
                 * 数据库修改
                 * 2,tableName:修改哪张表
                 * 3,values 内容Value
                 * 4,whereClause 条件
                 * 5,whereArgs 条件的值
                 */
                int updateId = writableDatabase.update(Configs.TABLE_NAME_RECOVERY, values, "path=?", new String[]{path});
                // update returns the number of rows changed.
                if (updateId != -1) {
                    Log.e(TAG, "更新数目成功>");
                    writableDatabase.close();
                    return true;
                } else {
                    Log.e(TAG, "更新数目失败>");
                    writableDatabase.close();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "更新数目失败>" + e.getMessage());
                return false;
            } finally {
                cursorQuery.close();
            }

        }
        // Only reached when no row has the path. The found branch always returns after the finally
        // has closed the cursor.
        cursorQuery.close();
        Log.e(TAG, "未找到恢复记录");
        return false;
    }

    /**
     * 删除恢复记录
     */
    public boolean delRecovery(String path) {
        // Deletes every row with this path. The lookup only decides whether the delete is
        // attempted. When nothing matches, false is returned and the database is left open.
        SQLiteDatabase writableDatabase = helper.getWritableDatabase();
        SQLiteDatabase readableDatabase = helper.getReadableDatabase();
        /**
         *   查询数据
         * 2,table:你要操作哪张表
         * 3,columns 你要查询的列
         * 4,selection 查询的条件
         * 5,selectionArgs 查询的条件的值
         * 6,groupBy 分组
         * 7,having 对分组继续判断
         * 8,orderBy 排序
         */
        Cursor cursorQuery = readableDatabase.query(Configs.TABLE_NAME_RECOVERY, null, "path = ?", new String[]{String.valueOf(path)}, null, null, null, null);
        boolean found = cursorQuery.moveToNext();
        cursorQuery.close();
        if (found) {
            try {

                /**
                 * 数据库删除
                 * 2,tableName:删除哪张表
                 * 3,whereClause 删除的条件
                 * 4,whereArgs 条件的值
                 *
                 * 影响的行数
                 */
                int id = writableDatabase.delete(Configs.TABLE_NAME_RECOVERY, "path = ?", new String[]{path});
                if (id != -1) {
                    Log.e(TAG, "删除文件成功>");
                    // Closing the shared database here means the next helper get call reopens it.
                    writableDatabase.close();
                    return true;
                } else {
                    Log.e(TAG, "删除文件失败>");
                    writableDatabase.close();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        // Reached when the path is absent or the delete threw.
        return false;
    }

    /**
     * 删除所有恢复记录
     */
    public void delAllRecovery() {
        // Deletes row by row using each row's name rather than its path, so the first row of a
        // name removes every row sharing that name. Failures on a row are printed and skipped, and
        // the database closes after the walk.
        SQLiteDatabase writableDatabase = helper.getWritableDatabase();
        SQLiteDatabase readableDatabase = helper.getReadableDatabase();
        /**
         *   查询数据
         * 2,table:你要操作哪张表
         * 3,columns 你要查询的列
         * 4,selection 查询的条件
         * 5,selectionArgs 查询的条件的值
         * 6,groupBy 分组
         * 7,having 对分组继续判断
         * 8,orderBy 排序
         */
        Cursor cursor = readableDatabase.query(Configs.TABLE_NAME_RECOVERY, null, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            try {
                String name = cursor.getString(cursor.getColumnIndex("name"));

                /**
                 * 数据库删除
                 * 2,tableName:删除哪张表
                 * 3,whereClause 删除的条件
                 * 4,whereArgs 条件的值
                 *
                 * 影响的行数
                 */
                int id = writableDatabase.delete(Configs.TABLE_NAME_RECOVERY, "name = ?", new String[]{name});

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        cursor.close();
        writableDatabase.close();
    }


}
