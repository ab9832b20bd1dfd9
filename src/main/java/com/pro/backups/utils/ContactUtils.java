/*
 * Reads, adds, updates and removes phone contacts through the Android contacts provider, with
 * ContactBean carrying id, name and phone. getAllContacts joins the contacts table with the phone
 * data table by contact id and strips spaces, "-" and "+86" from numbers, and delContacts compares
 * numbers after the same stripping. updateContacts deletes the matching aggregate contact and then
 * calls addContacts to insert it again under the new name. addContactsList inserts many contacts
 * in one batch, and both writers create, for each contact, a raw contact plus one name row and one
 * phone row.
 */
package com.pro.backups.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import com.pro.backups.bean.ContactBean;

import java.util.ArrayList;
import java.util.List;

public class ContactUtils {

    /**
     * Used by the update and add paths; getAllContacts logs under a separate literal tag.
     */
    private static String TAG = "ContactUtils";

    /**
     * 获取所有联系人
     *
     * @param context context
     * @return 所有联系人的集合
     */
    public static List<ContactBean> getAllContacts(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Both cursors are opened up front, phones here and all contacts below, and each is read
        // fully and closed before the join.
        Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                , null, null, null, null);
        Log.e("herb", "\u83b7\u53d6\u672c\u673a\u5168\u90e8\u7535\u8bdd\u53f7\u7801\u6570\u91cf " + phones.getCount());
        Cursor allName = context.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        Log.e("herb", "\u83b7\u53d6\u83b7\u53d6\u672c\u673a\u5168\u90e8\u8054\u7cfb\u4eba\u6570\u91cf " + allName.getCount());
        // One bean per aggregate contact, holding its id and display name; phones are attached
        // during the join.
        List<ContactBean> nameList = new ArrayList<>();
        while (allName.moveToNext()) {
            String id = allName.getString(allName.getColumnIndex(ContactsContract.Contacts._ID));
            String name = allName.getString(allName.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            ContactBean contactBean = new ContactBean();
            contactBean.setId(id);
            contactBean.setName(name);
            nameList.add(contactBean);
        }
        allName.close();

        //得到手机号码
        List<ContactBean> phoneList = new ArrayList<>();
        while (phones.moveToNext()) {
            //得到手机号码
            String phoneNumber = phones.getString(phones.getColumnIndex
                    (ContactsContract.CommonDataKinds.Phone.NUMBER));
            // 当手机通讯录联系人里面的NUMBER栏位中有 " "，"-"，"+86" 这些符号时，替换为""
            String phoneNumberTmp = phoneNumber.replace(" ", "").replace("-", "").replace("+86", "");
            String peopleId = phones.getString(phones.getColumnIndex
                    (ContactsContract.CommonDataKinds.Phone.CONTACT_ID));// 获取联系人ID
            // Each phone row gets its own bean keyed by its contact id, so a contact with three
            // numbers yields three entries here.
            ContactBean contactBean = new ContactBean();
            contactBean.setId(peopleId);
            contactBean.setPhone(phoneNumberTmp);
            phoneList.add(contactBean);
        }
        phones.close();

        // The nested search makes up to contacts × phone rows comparisons; the break keeps only
        // the first phone row found for each contact, so that contact's later numbers are dropped.
        for (int i = 0; i < nameList.size(); i++) {
            for (int k = 0; k < phoneList.size(); k++) {
                String id = nameList.get(i).getId();
                String id2 = phoneList.get(k).getId();
                if (id.equals(id2)) {
                    nameList.get(i).setPhone(phoneList.get(k).getPhone());
                    // A contact with no display name takes its number as its name, so it survives
                    // the removal check below.
                    if (nameList.get(i).getName() == null) {
                        nameList.get(i).setName(nameList.get(i).getPhone());
                    }
                    break;
                }
            }
            // Only contacts still without a name are removed, which means unnamed contacts with no
            // phone row; a named contact without a phone stays, with its phone unset.
            if (nameList.get(i).getName() == null) {
                //可能存在有电话号码显示，但是姓名显示为空的情况，此时不需要添加到联系人中
                nameList.remove(i);
                // After remove, the next element has moved into index i; decrementing makes the
                // loop look at it instead of skipping it.
                i--;
            }
        }
        return nameList;
    }

    /**
     * 添加联系人列表
     *
     * @param context       context
     * @param restore_local 联系人列表
     */
    public static void addContactsList(Context context, List<ContactBean> restore_local) {
        // Both are null, so each raw contact is inserted with no account type or account name.
        String accountType = null;
        String accountName = null;
        ArrayList<ContentProviderOperation> operation = new ArrayList<>();

        for (ContactBean contactBean : restore_local) {
            // Index of this contact's raw-contact insert within the batch, taken before it is
            // added; the name and phone rows refer back to it. Example: the second contact's raw
            // insert sits at index 3, after the first contact's three operations.
            int rawContactInsertIndex = operation.size();

            //插入raw_contacts表，并获取_id属性
            operation.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                    .withYieldAllowed(true)
                    .build());

            //插入data表，并将raw_contacts._id 复制给data.raw_contact_id
            // 向联系人URI添加联系人名字
            operation.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE) // 内容类型
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contactBean.getName())  // 联系人名字
                    .withYieldAllowed(true)
                    .build());

            // 向联系人电话号码URI添加电话号码
            operation.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactBean.getPhone()) // 联系人的电话号码
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) // 电话类型
                    .withValue(ContactsContract.CommonDataKinds.Phone.LABEL, "")  // 备注名
                    .withYieldAllowed(true)
                    .build());
        }
        //执行ArrayList里的添加操作
        try {
            // The whole list goes to the provider in one applyBatch call, with every operation
            // allowing a yield. Errors are printed and not rethrown, so the caller cannot tell
            // whether any contact was added.
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operation);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除联系人
     *
     * @param context context
     * @param fromLc  联系人信息
     */
    public static void delContacts(Context context, ContactBean fromLc) {
        ContentResolver resolver = context.getContentResolver();
        // Finds the raw contacts holding this name and this phone number (compared the way
        // getAllContacts strips it). Only when there are two or more is one copy deleted, so the
        // other fields and same-name contacts with other numbers are kept.
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + "=?", new String[]{fromLc.getName()}, null);
        // Holds each raw contact id once; one raw contact can carry the same number in several
        // phone rows, and the contains check stops it being counted twice.
        List<Long> rawIds = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Columns are read by position, matching the two-column projection: raw contact id
            // first, then number.
            long rawId = cursor.getLong(0);
            String number = cursor.getString(1);
            if (number != null && number.replace(" ", "").replace("-", "").replace("+86", "").equals(fromLc.getPhone())
                    && !rawIds.contains(rawId)) {
                rawIds.add(rawId);
            }
        }
        cursor.close();
        // Example: ids [12, 15] found gives raw contact 15, the last in cursor order, deleted;
        // with only [12], nothing is deleted.
        if (rawIds.size() > 1) {
            //删除重复的一个联系人
            resolver.delete(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawIds.get(rawIds.size() - 1)), null, null);
        }
    }

    /**
     * 更新联系人的信息
     *
     * @param context context
     * @param fromLc  原联系人的信息
     * @param newName 修改后的名字
     */
    public static void updateContacts(Context context, ContactBean fromLc, String newName) {

        Log.e(TAG, "\u66f4\u65b0\u53f7\u7801\u4e3a " + fromLc.getPhone() + " \u7684\u8054\u7cfb\u4eba> " + fromLc.getName() + " >\u4e3a " + newName);

        //通过电话号码查出同名的联系人并删除，然后以新名字重新添加
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(fromLc.getPhone()));

        // PhoneLookup returns rows for every contact that carries the given number; the name check
        // below narrows them.
        Cursor cur = context.getContentResolver().query(uri, null, null, null, null);
        boolean deleted = false;
        try {
            if (cur.moveToFirst()) {
                do {
                    String id = cur.getString(
                            cur.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                    // The name comparison ignores case, and every matching row deletes its
                    // contact, so two contacts with this number and name are both removed.
                    if (id != null && id.equalsIgnoreCase(fromLc.getName())) {
                        String lookupKey = cur.getString(
                                cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                        // Deleting through the lookup URI removes the whole aggregate contact,
                        // with all its raw contacts and other numbers, not only this phone row.
                        Uri uri0 = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                        context.getContentResolver().delete(uri0, null, null);
                        // Set once any delete has run, so a later exception still leads on to
                        // re-adding.
                        deleted = true;
                    }
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "\u5220\u9664\u53f7\u7801\u4e3a " + fromLc.getPhone() + " \u5931\u8d25");
            // Nothing deleted: keep the old contact rather than add a second one.
            if (!deleted) return;
        } finally {
            // Also runs on the early return, so the cursor is closed on every path.
            cur.close();
        }

        Log.e(TAG, "\u5220\u9664\u53f7\u7801\u4e3a " + fromLc.getPhone() + " \u6210\u529f");

        // Changes the caller's bean in place, so afterwards it holds newName. When no row matched,
        // nothing was deleted and the contact is still added under the new name.
        fromLc.setName(newName);
        addContacts(context, fromLc);
    }

    /**
     * 添加联系人
     *
     * @param context    context
     * @param contactBean 添加的联系人信息
     */
    public static void addContacts(Context context, ContactBean contactBean) {
        // Logged before any insert has run.
        Log.e(TAG, "\u6dfb\u52a0\u8054\u7cfb\u4eba " + contactBean.toString() + " \u6210\u529f");
        ContentValues values = new ContentValues();
        // The empty ContentValues inserts a raw contact with default values only; its id is parsed
        // from the returned URI and tied to both data rows below.
        Uri rawContactUri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
        long rawContactId = ContentUris.parseId(rawContactUri);
        values.clear();

        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        // The name goes in as GIVEN_NAME, whereas addContactsList writes DISPLAY_NAME; unlike that
        // batch, no phone TYPE is set here either.
        values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contactBean.getName());
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, contactBean.getPhone());
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

        values.clear();
    }
}
