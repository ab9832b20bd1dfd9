/*
 * SQLiteOpenHelper for the database named by Configs.SQ_LITE_FILE. On first open it creates the
 * file table with id, path, name, lastModifiedTime, num and note columns. SQLite's type affinity
 * makes each varchar(20) plain text with no length limit. The empty upgrade hook leaves the schema
 * as it is.
 */
package com.pro.backups.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pro.backups.utils.Configs;

/**
 * 本地文件数据库
 */
public class OpenHelperForFile extends SQLiteOpenHelper {


    // 构造方法
    public OpenHelperForFile(Context context, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, Configs.SQ_LITE_FILE, factory, version);

    }

    // 创建表
    @Override
    public void onCreate(SQLiteDatabase db) {
        // id path name lastModifiedTime num note
        db.execSQL("CREATE TABLE " + Configs.TABLE_NAME_FILE + "(id int(11) DEFAULT NULL, path varchar(20),name varchar(20),lastModifiedTime varchar(20),num int(11),note varchar(20))");
    }

    // 升级表
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
