/*
 * Serializable record of one installed app for the app-backup list. Version, name, package, path,
 * size and location are set through setters. isSelect and isBackup are UI flags that start false.
 */
package com.pro.backups.bean;

import android.content.pm.ApplicationInfo;

import java.io.Serializable;

/**
 * 本机已安装应用实体类（FileUtils.getApps 生成，供应用备份页使用）
 */
public class AppBean implements Serializable {

    private int versionCode;        //版本号
    private String apkName;         //应用名称
    private transient ApplicationInfo applicationInfo; //用于加载图标，不参与序列化
    private String apkPackageName;  //包名
    private String apkPath;         //安装包路径 sourceDir
    private long apkSize;           //安装包大小 字节
    private boolean rom;            //true 安装在内部存储，false 安装在sdcard
    private boolean isSelect;       //是否勾选
    private boolean isBackup;       //云端是否已备份（apk和图标都有）

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    /**
     * Returns null on an instance restored by deserialization, because the field is transient; it
     * must be set again before loading the icon.
     */
    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    public String getApkPackageName() {
        return apkPackageName;
    }

    public void setApkPackageName(String apkPackageName) {
        this.apkPackageName = apkPackageName;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public long getApkSize() {
        return apkSize;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public boolean isRom() {
        return rom;
    }

    public void setRom(boolean rom) {
        this.rom = rom;
    }

    /**
     * Selection state toggled by the list; it is serialized along with the app data.
     */
    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isBackup() {
        return isBackup;
    }

    public void setBackup(boolean backup) {
        isBackup = backup;
    }
}
