/*
 * A plain serializable data holder for one app entry. It carries a display name, a package name, a
 * local APK path, remote APK and icon URLs, numeric APK and icon ids, a creation time and a remark
 * kept as text, and two boolean flags. Each field is read and written only through a matching
 * getter and setter, with no validation or derived values. toString prints the whole state on one
 * line.
 */
package com.pro.backups.bean;

import java.io.Serializable;

public class AppCloudBean implements Serializable {

    /**
     * These fields have package visibility, so other classes in com.pro.backups.bean can read and
     * write them directly without the setters. The String fields start as null, the ints at 0 and
     * the flag at false.
     */
    String name;
    String packageName;
    String apkLocalPath;
    String apkFileUrl;
    String iconFileUrl;
    String createTime;
    String remark;
    int apkId;
    int iconId;
    boolean isSelect;

    /**
     * Unlike the fields above, this flag is private, so code outside the class can reach it only
     * through isInstall and setInstall.
     */
    private  boolean isInstall;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApkLocalPath() {
        return apkLocalPath;
    }

    public void setApkLocalPath(String apkLocalPath) {
        this.apkLocalPath = apkLocalPath;
    }

    public String getApkFileUrl() {
        return apkFileUrl;
    }

    public void setApkFileUrl(String apkFileUrl) {
        this.apkFileUrl = apkFileUrl;
    }

    public String getIconFileUrl() {
        return iconFileUrl;
    }

    public void setIconFileUrl(String iconFileUrl) {
        this.iconFileUrl = iconFileUrl;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isInstall() {
        return isInstall;
    }

    public void setInstall(boolean install) {
        isInstall = install;
    }

    public int getApkId() {
        return apkId;
    }

    public void setApkId(int apkId) {
        this.apkId = apkId;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    @Override
    public String toString() {
        // The int ids are wrapped in quotes like the strings, e.g. apkId='5', while the two flags
        // print bare, e.g. isSelect=false. A null string prints as name='null'.
        return "AppCloudBean{" +
                "name='" + name + '\'' +
                ", packageName='" + packageName + '\'' +
                ", apkLocalPath='" + apkLocalPath + '\'' +
                ", apkId='" + apkId + '\'' +
                ", iconId='" + iconId + '\'' +
                ", apkFileUrl='" + apkFileUrl + '\'' +
                ", iconFileUrl='" + iconFileUrl + '\'' +
                ", createTime='" + createTime + '\'' +
                ", remark='" + remark + '\'' +
                ", isSelect=" + isSelect +
                ", isInstall=" + isInstall +
                '}';
    }
}
