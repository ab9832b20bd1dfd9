/*
 * Reads the device call log into CallBean objects and writes such objects back into it. getAllCall
 * queries five columns newest first and uses the number when no cached name exists. restoreCall
 * inserts one call-log row per bean, so the two methods carry the same five fields, with restored
 * rows also marked as not new.
 */
package com.pro.backups.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.util.Log;

import com.pro.backups.bean.CallBean;

import java.util.ArrayList;
import java.util.List;

public class CallUtils {

    /**
     * Tag for the Log calls in both methods.
     */
    private static String TAG = "CallUtils";

    /**
     * 读取所有通话记录
     *
     * @param context context
     * @return 所有通话记录
     */
    public static List<CallBean> getAllCall(Context context) {
        // Created before the try, so a failure partway returns the rows already read, and a
        // failure in the query itself returns an empty list.
        List<CallBean> list = new ArrayList<>();
        try {

            ContentResolver cr = context.getContentResolver();
            String[] projection = new String[]{CallLog.Calls.CACHED_NAME     // 通话记录的联系人
                    , CallLog.Calls.NUMBER                                  // 通话记录的电话号码
                    , CallLog.Calls.DATE                                    // 通话记录的日期
                    , CallLog.Calls.DURATION                                // 通话时长
                    , CallLog.Calls.TYPE,};                                 // 通话类型
            // Sorts on the raw "date" column, so the first bean is the most recent call.
            String order = "date DESC";

            Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI, projection, null, null, order);
            Log.i(TAG, "cursor count:" + cursor.getCount());
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
                int duration = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION));
                int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));

                Log.e(TAG, "\u901a\u8bdd\u8bb0\u5f55\u7c7b\u578btype " + type);


                // A null or empty cached name is replaced by the number, so a call from "5551234"
                // with no saved contact gets "5551234" as its name.
                if (name == null || name.equals("")) {
                    name = number;
                }
                CallBean callBean = new CallBean(name
                        , number, date, duration, type);
                list.add(callBean);
            }
            cursor.close();
        } catch (Exception ex) {
            // Any exception from the query or the cursor reads ends here: the trace is printed and
            // the method still returns the list.
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * 恢复通话记录
     *
     * @param context       context
     * @param restore_local 要恢复的通话记录
     * @return success?
     */
    public static boolean restoreCall(Context context, List<CallBean> restore_local) {
        Log.e(TAG, "\u901a\u8bdd\u8bb0\u5f55restoreCall " + restore_local.size());
        // One ContentValues object is reused for every bean; clearing it at the start of each pass
        // keeps no field from the previous call.
        ContentValues values = new ContentValues();
        for (CallBean callBean : restore_local) {
            Log.e(TAG, "\u5f00\u59cb\u6062\u590d " + callBean.toString());
            values.clear();
            values.put(CallLog.Calls.CACHED_NAME, callBean.getName());
            values.put(CallLog.Calls.NUMBER, callBean.getNumber());
            values.put(CallLog.Calls.TYPE, callBean.getType());
            values.put(CallLog.Calls.DATE, callBean.getDate());
            values.put(CallLog.Calls.DURATION, callBean.getDuration());
            //标记为已读
            values.put(CallLog.Calls.NEW, "0");
            // Each bean becomes a new row; no existing row is checked, so restoring the same list
            // twice inserts every call twice.
            context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
        }
        // Always true; a failing insert throws out of the method instead of changing the return
        // value.
        return true;
    }

}
