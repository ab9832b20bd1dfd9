/*
 * Uninstalls the chosen apps off the UI thread. A waiting view is shown first, then each AppBean's
 * package name is passed to RootCmd.unInstallApk in list order, and finally the view is closed and
 * the listener's delFinish is called.
 */
package com.pro.backups.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.pro.backups.bean.AppBean;

import java.util.List;

/**
 * @describe 描述：卸载所选应用
 */

public class DeleteApk extends AsyncTask {

    private Context context;
    private List<AppBean> beanList;
    private DeleteApkInterface apkInterface;

    public DeleteApk(Context context, DeleteApkInterface apkInterface,
                     List<AppBean> beanList) {
        this.context = context;
        this.apkInterface = apkInterface;
        this.beanList = beanList;
    }

    @Override
    protected void onPreExecute() {
        WaitingView.getInstance().showWaitingView(context);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        for (int i = 0; i < beanList.size(); i++) {
            //获取要删除的app的包名
            String apkPackageName = beanList.get(i).getApkPackageName();
            // Runs on the background thread, one package per bean, and the outcome is not checked.
            RootCmd.unInstallApk(apkPackageName);
        }
        return true;
    }

    @Override
    protected void onPostExecute(Object o) {
        WaitingView.getInstance().closeWaitingView();
        // Called once the loop has finished; the value returned by doInBackground is not used
        // here.
        apkInterface.delFinish();
    }

    public interface DeleteApkInterface {
        void delFinish();
    }
}
