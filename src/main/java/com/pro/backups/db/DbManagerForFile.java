/*
 * Keeps a SQLite table of local file records (path, name, modification time, count and note)
 * behind one shared instance, which is built on the first getInstance call. Each method takes a
 * database from the OpenHelperForFile held in helper, writes ContentValues or runs a name-matched
 * query, and turns cursor rows into LocalFileBean objects. Lookups, updates and deletes match on
 * name, so every row sharing a name is affected together. getAllFile, by contrast, collapses rows
 * that share a path. The delete and update methods close the database after writing, and the
 * helper reopens it on the next get call.
 */
package com.pro.backups.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pro.backups.bean.LocalFileBean;
import com.pro.backups.utils.Configs;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地文件数据库
 */

public class DbManagerForFile {
    /**
     * The shared instance. getInstance sets it once and nothing resets it, so the Context passed
     * on the first call is the one the helper keeps; later Contexts are ignored.
     */
    private static DbManagerForFile mInstance;
    /**
     * Source of every readable and writable database handle used below. It is assigned only in the
     * constructor.
     */
    private OpenHelperForFile helper;

    private String TAG = "DbManagerForFile";

    // 初始化数据库
    public DbManagerForFile(Context context) {

        // 关闭和清空对象，重新写入
        close();
        // 创建帮助对象
        helper = new OpenHelperForFile(context, null, 1);

    }

    // 1. 单例模式，需要对外提供获取实例的静态方法
    //    1.1 在第一次调用的时候实例化自己
    //    1.2 含有一个该类的静态变量来保存这个实例
    public static DbManagerForFile getInstance(Context context) {


        // Double-checked locking. The outer test skips the lock once the instance exists. The
        // inner test stops two threads that both passed the outer test from each building an
        // instance.
        if (mInstance == null) {
            synchronized (DbManagerForFile.class) {
                if (mInstance == null) {
                    mInstance = new DbManagerForFile(context);
                }
            }
        }

        return mInstance;
    }

    // 关闭资源
    private synchronized void close() {
        // The guard makes this a no-op when no helper has been created yet.
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    /**
     * 添加新的文件
     */
    public boolean addFile(LocalFileBean fileItemFileBean) {
        // Inserts one row built from the bean's fields. The id column is not supplied, so it stays
        // NULL, and nothing here prevents a second row with the same name or path.
        Log.e(TAG, "添加本地文件>" + fileItemFileBean.toString());
        ContentValues values = new ContentValues();
        values.put("path", fileItemFileBean.getPath());
        values.put("name", fileItemFileBean.getName());
        values.put("lastModifiedTime", fileItemFileBean.getLastModifiedTime());
        values.put("num", fileItemFileBean.getNum());
        values.put("note", fileItemFileBean.getNote());
        // 打开数据库
        SQLiteDatabase writableDatabase = helper.getWritableDatabase();
        // insert returns the new row id, or -1 when SQLite rejects the row. -1 is the only case
        // this method reports as false.
        long insert = writableDatabase.insert(Configs.TABLE_NAME_FILE, null, values);
        if (insert != -1) {
            Log.e(TAG, "添加本地文件成功>");
            return true;
        } else {
            Log.e(TAG, "添加本地文件失败>");
            return false;
        }
    }


    /**
     * 按名称查询文件信息
     */
    public LocalFileBean searchFile(String name) {
        // Only the first readable row with this name becomes the result, and the bean takes its
        // name from the argument rather than from the cursor. If reading a row throws, the error
        // is printed and the next matching row is tried. The method returns null when no row is
        // read.
        SQLiteDatabase readableDatabase = helper.getReadableDatabase();
        Cursor cursor = readableDatabase.query(Configs.TABLE_NAME_FILE, null, "name = ?",
                new String[]{String.valueOf(name)}, null, null, null, null);
        while (cursor.moveToNext()) {
            try {
                String path = cursor.getString(cursor.getColumnIndex("path"));
                String lastModifiedTime = cursor.getString(cursor.getColumnIndex("lastModifiedTime"));
                int num = cursor.getInt(cursor.getColumnIndex("num"));
                String note = cursor.getString(cursor.getColumnIndex("note"));

                LocalFileBean localFileBean = new LocalFileBean();
                localFileBean.setPath(path);
                localFileBean.setName(name);
                localFileBean.setLastModifiedTime(lastModifiedTime);
                localFileBean.setNum(num);
                localFileBean.setNote(note);
                // The cursor is closed here because returning leaves the loop before the close at
                // the end is reached.
                cursor.close();
                return localFileBean;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return null;
    }


    /**
     * 查询所有文件数据
     */
    public List<LocalFileBean> getAllFile() {
        // Returns an empty list, never null, when the table has no rows. A row whose read throws
        // is printed and skipped.
        List<LocalFileBean> bookModels = new ArrayList<>();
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
        Cursor cursor = readableDatabase.query(Configs.TABLE_NAME_FILE, null, null, null, null, null, "lastModifiedTime desc", null);
        // Rows arrive newest first by lastModifiedTime. That column is text, so the order is
        // character by character: in descending order '9' sorts ahead of '10'.
        while (cursor.moveToNext()) {
            try {
                //读取集合对象
                String path = cursor.getString(cursor.getColumnIndex("path"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String lastModifiedTime = cursor.getString(cursor.getColumnIndex("lastModifiedTime"));
                int num = cursor.getInt(cursor.getColumnIndex("num"));
                String note = cursor.getString(cursor.getColumnIndex("note"));


                //存入本地
                LocalFileBean localFileBean = new LocalFileBean();
                localFileBean.setPath(path);
                localFileBean.setName(name);
                localFileBean.setLastModifiedTime(lastModifiedTime);
                localFileBean.setNum(num);
                localFileBean.setNote(note);

                //对重复路径的进行过滤
                boolean isRepeat=false;
                // This linear scan keeps only the first row seen for each path. Because of the
                // descending order, that is the row with the greatest lastModifiedTime text. For
                // example, rows ('/a','20') then ('/a','19') yield only the first.
                for ( int i=0;i<bookModels.size();i++){
                    if (bookModels.get(i).getPath().equals(path)){
                        isRepeat=true;
                        break;
                    }
                }
                if (!isRepeat)
                    bookModels.add(localFileBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return bookModels;
    }

    /**
     * 删除文件
     */
    public boolean delFile(String name) {
        // The existence query only decides whether the delete is attempted. When no row has this
        // name, the method returns false without deleting or closing anything.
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
        Cursor cursorQuery = readableDatabase.query(Configs.TABLE_NAME_FILE, null, "name = ?", new String[]{String.valueOf(name)}, null, null, null, null);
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
                int id = writableDatabase.delete(Configs.TABLE_NAME_FILE, "name = ?", new String[]{name});
                // delete returns the number of rows removed, which covers every row carrying that
                // name, not only one.
                if (id != -1) {
                    Log.e(TAG, "删除文件成功>");
                    // This closes the helper's shared database. The next getReadableDatabase or
                    // getWritableDatabase call opens it again.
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
        // Reached when no row matched the name or when the delete threw.
        return false;
    }

    /**
     * 删除所有文件
     */
    public void delAllFile() {
        // Walks every row and deletes by that row's name. The first row of a given name removes
        // all rows with that name, so later rows with the same name delete nothing. A failure on
        // one row is printed and the walk continues. The database is closed once, at the end.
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
        Cursor cursor = readableDatabase.query(Configs.TABLE_NAME_FILE, null, null, null, null, null, null, null);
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
                int id = writableDatabase.delete(Configs.TABLE_NAME_FILE, "name = ?", new String[]{name});

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        cursor.close();
        writableDatabase.close();
    }

    /**
     * 更新文件备注
     */
    public boolean updateNote(String name, String note) {
        // Reads path, time and count from the first row with this name. It then writes them back,
        // together with the new note, to every row of that name. As a result, rows sharing a name
        // all end up with the first row's path, time and count.
        Log.e(TAG, "updateNote>" + name + ">" + note);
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
        Cursor cursorQuery = readableDatabase.query(Configs.TABLE_NAME_FILE, null, "name = ?", new String[]{String.valueOf(name)}, null, null, null, null);
        if (cursorQuery.moveToNext()) {
            try {
                String path = cursorQuery.getString(cursorQuery.getColumnIndex("path"));
                String lastModifiedTime = cursorQuery.getString(cursorQuery.getColumnIndex("lastModifiedTime"));
                int num = cursorQuery.getInt(cursorQuery.getColumnIndex("num"));

                SQLiteDatabase writableDatabase = helper.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("path", path);
                values.put("name", name);
                values.put("lastModifiedTime", lastModifiedTime);
                values.put("num", num);
                values.put("note", note);
                /**
                 * 数据库修改
                 * 2,tableName:修改哪张表
                 * 3,values 内容Value
                 * 4,whereClause 条件
                 * 5,whereArgs 条件的值
                 */
                int updateId = writableDatabase.update(Configs.TABLE_NAME_FILE, values, "name=?", new String[]{name});
                // update returns the number of rows changed.
                if (updateId != -1) {
                    Log.e(TAG, "更新备注成功>");
                    writableDatabase.close();
                    return true;
                } else {
                    Log.e(TAG, "更新备注失败>");
                    writableDatabase.close();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "更新备注失败>" + e.getMessage());
                return false;
            } finally {
                // The cursor is closed on every exit from the try, whether it returns or throws.
                cursorQuery.close();
            }

        }
        // Only reached when no row matched. Every path through the try above returns after the
        // finally has closed the cursor.
        cursorQuery.close();
        Log.e(TAG, "未找到联系人");
        return false;
    }

    /**
     * 更新文件数目
     */
    public boolean updateNum(String name, int num) {
        // Same read-then-rewrite as updateNote, but it keeps the stored note and replaces the
        // count. For example, a row (path '/a', name 'x', time '20', num 3, note 'memo') called
        // with num 5 becomes ('/a', 'x', '20', 5, 'memo').
        Log.e(TAG, "updateNum>" + name + ">" + num);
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
        Cursor cursorQuery = readableDatabase.query(Configs.TABLE_NAME_FILE, null, "name = ?", new String[]{String.valueOf(name)}, null, null, null, null);
        if (cursorQuery.moveToNext()) {
            try {
                String path = cursorQuery.getString(cursorQuery.getColumnIndex("path"));
                String lastModifiedTime = cursorQuery.getString(cursorQuery.getColumnIndex("lastModifiedTime"));
                String note = cursorQuery.getString(cursorQuery.getColumnIndex("note"));

                SQLiteDatabase writableDatabase = helper.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("path", path);
                values.put("name", name);
                values.put("lastModifiedTime", lastModifiedTime);
                values.put("num", num);
                values.put("note", note);
                /**
                 * 数据库修改
                 * 2,tableName:修改哪张表
                 * 3,values 内容Value
                 * 4,whereClause 条件
                 * 5,whereArgs 条件的值
                 */
                int updateId = writableDatabase.update(Configs.TABLE_NAME_FILE, values, "name=?", new String[]{name});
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
        cursorQuery.close();
        Log.e(TAG, "未找到文件");
        return false;
    }


}
