/*
 * Reads and restores SMS messages through the Telephony provider. getAllSms walks every message
 * newest first, resolves each number to a contact name through getContactName with a per-call
 * cache, and returns SmsBean objects. restoreSms inserts SmsBean objects back, stopping at the
 * first failure.
 */
package com.pro.backups.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.util.Log;

import com.pro.backups.bean.SmsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取本机短信、把备份的短信写回短信数据库
 */
public class SmsUtils {

    private static String TAG = "SmsUtils";

    /**
     * 读取所有短信，按日期倒序
     *
     * @param context context
     * @return 所有短信
     */
    public static List<SmsBean> getAllSms(Context context) {
        List<SmsBean> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            String[] projection = new String[]{Telephony.Sms.ADDRESS  // 电话号码
                    , Telephony.Sms.BODY                              // 短信内容
                    , Telephony.Sms.DATE                              // 日期
                    , Telephony.Sms.TYPE};                            // 类型
            // No selection is given, so messages of every type are returned, ordered by date
            // descending.
            cursor = cr.query(Telephony.Sms.CONTENT_URI, projection, null, null, Telephony.Sms.DATE + " DESC");
            if (cursor == null) {
                return list;
            }
            Log.i(TAG, "cursor count:" + cursor.getCount());
            //同一号码只查一次联系人名称
            Map<String, String> nameMap = new HashMap<>();
            while (cursor.moveToNext()) {
                // Column indexes are looked up on each row; a null address becomes "" so all such
                // messages share one cache entry and skip the contact lookup.
                String address = cursor.getString(cursor.getColumnIndex(Telephony.Sms.ADDRESS));
                String body = cursor.getString(cursor.getColumnIndex(Telephony.Sms.BODY));
                long date = cursor.getLong(cursor.getColumnIndex(Telephony.Sms.DATE));
                int type = cursor.getInt(cursor.getColumnIndex(Telephony.Sms.TYPE));
                if (address == null) {
                    address = "";
                }
                // Each distinct number costs one contacts query, e.g. 50 messages from one number
                // query once; a number with no contact caches the number itself, so it is not
                // queried again either.
                String name = nameMap.get(address);
                if (name == null) {
                    name = getContactName(context, address);
                    nameMap.put(address, name);
                }
                list.add(new SmsBean(name, address, body == null ? "" : body, date, type));
            }
        } catch (Exception ex) {
            Log.e(TAG, "读取短信异常>" + ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 根据号码查联系人名称，查不到时返回号码本身
     */
    private static String getContactName(Context context, String address) {
        // An empty address is returned directly since there is nothing to look up.
        if (address.equals("")) {
            return address;
        }
        Cursor cursor = null;
        try {
            // The number is encoded into the PhoneLookup filter path; only the first match's
            // display name is used, and a null or empty name falls back to the number.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
            cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                if (name != null && !name.equals("")) {
                    return name;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "查询联系人名称异常>" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return address;
    }

    /**
     * 恢复短信，需要本应用为默认短信应用
     *
     * @param context       context
     * @param restore_local 要恢复的短信
     * @return success?
     */
    public static boolean restoreSms(Context context, List<SmsBean> restore_local) {
        Log.e(TAG, "短信restoreSms " + restore_local.size());
        // The system honours writes to the SMS provider only from the default SMS app, so
        // otherwise the method returns false before inserting anything.
        if (!context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context))) {
            Log.e(TAG, "不是默认短信应用，无法写入短信");
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        // One ContentValues is reused and cleared per message so no field of the previous message
        // carries over.
        ContentValues values = new ContentValues();
        try {
            for (SmsBean smsBean : restore_local) {
                Log.e(TAG, "开始恢复 " + smsBean.toString());
                values.clear();
                values.put(Telephony.Sms.ADDRESS, smsBean.getPhoneNumber());
                values.put(Telephony.Sms.BODY, smsBean.getSmsBody());
                values.put(Telephony.Sms.DATE, smsBean.getDate());
                values.put(Telephony.Sms.TYPE, smsBean.getType());
                //标记为已读
                values.put(Telephony.Sms.READ, 1);
                values.put(Telephony.Sms.SEEN, 1);
                // A null Uri from insert stops the loop and returns false; messages inserted
                // before it stay in the database, so running the restore again can create
                // duplicates.
                if (resolver.insert(Telephony.Sms.CONTENT_URI, values) == null) {
                    Log.e(TAG, "恢复失败 " + smsBean.toString());
                    return false;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "恢复短信异常>" + e.getMessage());
            e.printStackTrace();
            // An exception also returns false and likewise keeps the messages already inserted.
            return false;
        }
        return true;
    }
}
