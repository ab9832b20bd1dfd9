package com.pro.backups.utils;

import android.util.Log;

/**
 * @describe 描述：通过 root 权限执行命令（静默卸载应用）
 */
public class RootCmd {

    private static final String TAG = "RootCmd";

    /**
     * 以 root 身份执行 pm uninstall 卸载应用
     *
     * @param packageName 包名
     * @return true 卸载成功；没有 root 权限或命令失败返回 false
     */
    public static boolean unInstallApk(String packageName) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"su", "-c", "pm uninstall " + packageName});
            int code = process.waitFor();
            Log.e(TAG, "卸载 " + packageName + " 结果>" + code);
            return code == 0;
        } catch (Exception e) {
            Log.e(TAG, "卸载 " + packageName + " 失败>" + e.getMessage());
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
