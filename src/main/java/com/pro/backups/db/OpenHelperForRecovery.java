/*
 * SQLiteOpenHelper for the database named by Configs.SQ_LITE_RECOVERY. On first open it creates
 * the restore table with id, path, name, lastModifiedTime, type and size columns. The id column is
 * not a primary key, and the shown inserts never set it. The empty upgrade hook leaves the schema
 * unchanged.
 */
package com.pro.backups.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pro.backups.utils.Configs;

/**
 * 恢复记录数据库
 */
public class OpenHelperForRecovery extends SQLiteOpenHelper {



    // 构造方法
    public OpenHelperForRecovery(Context context, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, Configs.SQ_LITE_RECOVERY, factory, version);

    }

    // 创建表
    @Override
    public void onCreate(SQLiteDatabase db) {
        // id path name lastModifiedTime type size
        db.execSQL("CREATE TABLE " + Configs.TABLE_NAME_RECOVERY + "(id int(11) DEFAULT NULL, path varchar(20),name varchar(20),lastModifiedTime varchar(20),type int(11),size varchar(20))");
    }

    // 升级表
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
