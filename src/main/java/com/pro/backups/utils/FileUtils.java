/*
 * Static helpers for a phone-backup app: they export contact, SMS and call-log beans to .xls or
 * .vcf files in one backup folder on external storage, and read those files back into beans. They
 * also list files, audio, pictures, videos and user-installed apps through MediaStore and
 * PackageManager, and scan fixed chat-app folders. The export methods all write the shared static
 * fileName before building the full path, and each returns both the path and that name.
 * Spreadsheet readers expect the column order that the matching convertListListFor* method writes,
 * below one header row. The chat-app path fields are filled by getWeChatQQFile or isWeChatOrQQFile
 * and then reused by both, so the order of those calls decides which folders are matched.
 */
package com.pro.backups.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pro.backups.R;
import com.pro.backups.activity.PlayerActivity;
import com.pro.backups.bean.AppBean;
import com.pro.backups.bean.AudioBean;
import com.pro.backups.bean.CallBean;
import com.pro.backups.bean.ContactBean;
import com.pro.backups.bean.FileBean;
import com.pro.backups.bean.LocalFileBean;
import com.pro.backups.bean.PicBean;
import com.pro.backups.bean.SmsBean;
import com.pro.backups.bean.VideoBean;
import com.pro.backups.bean.WeChatQQBean;
import com.pro.backups.db.DbManagerForFile;
import com.pro.backups.utils.jxl.ExcelUtils;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

/**
 * Has no instance state; every member is static, and the static fields below are shared by all
 * callers.
 */
public class FileUtils {

    private static String TAG = "FileUtils";

    /**
     * Shared by all generate methods: each sets it from type and path, appends it to the backup
     * folder, and returns it as the second array element.
     */
    private static String fileName = "contact_local_";

    /**
     * Folder prefixes used by getWeChatQQFile and isWeChatOrQQFile; they start empty, and
     * isWeChatOrQQFile takes an empty WeChatPath01 to mean that none are set yet.
     */
    private static String WeChatPath01 = ""; //微信文件保存路径
    private static String WeChatPath02_01 = "";
    private static String WeChatPath02_02 = "";
    private static String WeChatPath03_01 = "";
    private static String WeChatPath03_02 = "";

    /**
     * Folder prefixes for files tagged 2; they are set together with the WeChatPath fields and are
     * matched with startsWith rather than contains.
     */
    private static String QQPath01 = ""; //QQ文件保存路径
    private static String QQPath02 = "";
    private static String QQPath03 = "";

    /**
     * 生成EXCEL文件 用于联系人
     */
    public static String[] generateExcelForContact(Context mContext, ExcelUtils.ExcelUtilsProgress mProgress, List<ContactBean> list, int type, String path) {
        Log.e(TAG, "文件路径>" + path);
        // type 1 is a local export: an empty path gives a timestamped name such as
        // contact_local_<millis>.xls, and any other path is used as the name and still appended to
        // the backup folder, so it must be relative to that folder. type 2 always gets a
        // timestamped contact_cloud_ name.
        if (type == 1) {
            if (path.equals("")) {
                fileName = "contact_local_" + System.currentTimeMillis() + ".xls";
            } else {
                fileName = path;
            }
        } else if (type == 2) {
            fileName = "contact_cloud_" + System.currentTimeMillis() + ".xls";
        }
        String[] title = {"姓名", "电话"};
        // getCacheFilePath ends with a slash, so plain concatenation gives the full file path.
        String path1 = getCacheFilePath() + fileName;
        Log.e(TAG, "文件保存路径>" + path1);
        File file = new File(path1);
        //创建前判断是否存在同名文件，存在则删除
        if (file.exists()) {
            // createNewFile does nothing and returns false when the file already exists, so the
            // delete is what makes each export start from a new empty file.
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "文件保存失败>" + e.getMessage());
            // A failed create returns two empty strings instead of throwing, so callers must check
            // the first element before using it.
            return new String[]{"", ""};
        }
        ExcelUtils poiExcel = new ExcelUtils();
        // The header titles go to initExcel first; each row from convertListListForContact then
        // has one value per title, name then phone.
        poiExcel.initExcel(path1, title, mProgress);
        poiExcel.writeObjListToExcel(convertListListForContact(list), path1, mContext);
        Log.e(TAG, "文件保存成功>" + path1);
        // Element 0 is the full path on disk, and element 1 is the name relative to the backup
        // folder.
        return new String[]{path1, fileName};
    }

    /**
     * 生成VCF文件 用于联系人
     */
    public static String[] generateVcardForContact(Context mContext, ExcelUtils.ExcelUtilsProgress mProgress, List<ContactBean> list, int type, String path) {
        Log.e(TAG, "文件路径>" + path);
        // Same naming rules as the spreadsheet export, but with a .vcf extension.
        if (type == 1) {
            if (path.equals("")) {
                fileName = "contact_local_" + System.currentTimeMillis() + ".vcf";
            } else {
                fileName = path;
            }
        } else if (type == 2) {
            fileName = "contact_cloud_" + System.currentTimeMillis() + ".vcf";
        }
        String path1 = getCacheFilePath() + fileName;
        Log.e(TAG, "文件保存路径>" + path1);
        File file = new File(path1);
        //创建前判断是否存在同名文件，存在则删除
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "文件保存失败>" + e.getMessage());
            return new String[]{"", ""};
        }

        // Each contact becomes one card, with its name stored as the TITLE property and its phone
        // as TEL. readVcardForContact reads the name back from the first TITLE, so the two methods
        // must change together.
        List<VCard> finalvcardList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            VCard vcard = new VCard();
            vcard.addTitle(list.get(i).getName());
            vcard.addTelephoneNumber(list.get(i).getPhone());
            finalvcardList.add(vcard);
        }

        try {
            // All cards go into one vCard 3.0 file. A write error returns empty strings, and the
            // empty file created above stays in place.
            Ezvcard.write(finalvcardList).version(VCardVersion.V3_0).go(file);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "文件保存失败>" + e.getMessage());
            return new String[]{"", ""};
        }

        Log.e(TAG, "文件保存成功>" + path1);
        return new String[]{path1, fileName};
    }

    /**
     * 生成EXCEL文件 用于短信
     */
    public static String[] generateExcelForSms(Context mContext, ExcelUtils.ExcelUtilsProgress mProgress, List<SmsBean> list, int type, String path) {

        for (int i = 0; i < list.size(); i++) {
            Log.e("herb", "获取短信上传到云端 " + list.get(i).toString());
        }

        Log.e(TAG, "文件路径>" + path);
        // The sms_local_ and sms_cloud_ prefixes follow the same type and path rules as the
        // contact export.
        if (type == 1) {
            if (path.equals("")) {
                fileName = "sms_local_" + System.currentTimeMillis() + ".xls";
            } else {
                fileName = path;
            }
        } else if (type == 2) {
            fileName = "sms_cloud_" + System.currentTimeMillis() + ".xls";
        }
        // Five columns, in the order convertListListForSms fills them. readExcelForSms reads by
        // these positions, so reordering one side breaks the other.
        String[] title = {"姓名", "电话", "内容", "日期", "类型"};
        String path1 = getCacheFilePath() + fileName;
        Log.e(TAG, "文件保存路径>" + path1);
        File file = new File(path1);
        //创建前判断是否存在同名文件，存在则删除
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "文件保存失败>" + e.getMessage());
            return new String[]{"", ""};
        }
        ExcelUtils poiExcel = new ExcelUtils();
        poiExcel.initExcel(path1, title, mProgress);
        poiExcel.writeObjListToExcel(convertListListForSms(list), path1, mContext);
        Log.e(TAG, "文件保存成功>" + path1);
        return new String[]{path1, fileName};
    }

    /**
     * 生成EXCEL文件 用于通话记录
     */
    public static String[] generateExcelForCall(Context mContext, ExcelUtils.ExcelUtilsProgress mProgress, List<CallBean> list, int type, String path) {
        Log.e(TAG, "文件路径>" + path);
        // The call_local_ and call_cloud_ prefixes follow the same type and path rules as the
        // other exports.
        if (type == 1) {
            if (path.equals("")) {
                fileName = "call_local_" + System.currentTimeMillis() + ".xls";
            } else {
                fileName = path;
            }
        } else if (type == 2) {
            fileName = "call_cloud_" + System.currentTimeMillis() + ".xls";
        }
        // The header for the call export, one title per column of convertListListForCall.
        String[] title = {"姓名", "号码", "日期", "时长", "类型", "归属地"};
        String path1 = getCacheFilePath() + fileName;
        Log.e(TAG, "文件保存路径>" + path1);
        File file = new File(path1);
        //创建前判断是否存在同名文件，存在则删除
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "文件保存失败>" + e.getMessage());
            return new String[]{"", ""};
        }
        ExcelUtils poiExcel = new ExcelUtils();
        poiExcel.initExcel(path1, title, mProgress);
        // readExcelForCall parses columns 2 to 4 as numbers, so those cells must stay plain digit
        // strings as String.valueOf makes them.
        poiExcel.writeObjListToExcel(convertListListForCall(list), path1, mContext);
        Log.e(TAG, "文件保存成功>" + path1);
        return new String[]{path1, fileName};
    }

    /**
     * 获取SD卡缓存路径
     */
    public static String getCacheFilePath() {
        String cachePath = null;
        try {
            // getCanonicalPath can throw IOException; the catch then only logs, and null is
            // returned to the caller.
            cachePath = Environment.getExternalStorageDirectory().getCanonicalPath() + "/PhoneBackups" + "/Backups/";
            File file = new File(cachePath);
            if (!file.exists()) {
                // mkdirs creates PhoneBackups and Backups in one call when they are missing. Its
                // result is not checked, so a failure only shows when a file is created later.
                file.mkdirs();
            }
        } catch (IOException e) {
            Log.e(TAG, "创建文件夹异常>" + e.getMessage());
            e.printStackTrace();
        }
        return cachePath;
    }

    /**
     * 获取图片缓存路径
     */
    public static String getPicFilePath() {
        // Returns the public Pictures folder with a trailing slash, creating it if needed so
        // callers can append a file name and write straight into it.
        String cachePath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/";
        File file = new File(cachePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        Log.e(TAG, "图片文件夹路径> " + cachePath);
        return cachePath;
    }

    /**
     * 联系人数据转换
     */
    private static ArrayList<ArrayList<String>> convertListListForContact(List<ContactBean> list) {
        // Builds one inner list per contact, in input order; null fields become empty strings, so
        // every row has exactly two cells.
        ArrayList<ArrayList<String>> valueList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ContactBean contactBean = list.get(i);
            ArrayList<String> inner = new ArrayList<>();
            inner.add(contactBean.getName() == null ? "" : contactBean.getName());
            inner.add(contactBean.getPhone() == null ? "" : contactBean.getPhone());
            valueList.add(inner);
        }
        return valueList;
    }

    /**
     * 短信数据转换
     */
    private static ArrayList<ArrayList<String>> convertListListForSms(List<SmsBean> list) {
        ArrayList<ArrayList<String>> valueList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            SmsBean contactBean = list.get(i);
            ArrayList<String> inner = new ArrayList<>();
            inner.add(contactBean.getName() == null ? "" : contactBean.getName());
            inner.add(contactBean.getPhoneNumber() == null ? "" : contactBean.getPhoneNumber());
            inner.add(contactBean.getSmsBody() == null ? "" : contactBean.getSmsBody());
            // A date of 0 is written as an empty cell and any other date as its decimal digits.
            // Type is always written as a number, so it is never empty.
            inner.add(contactBean.getDate() == 0 ? "" : String.valueOf(contactBean.getDate()));
            inner.add(String.valueOf(contactBean.getType()));
            valueList.add(inner);
        }
        return valueList;
    }

    /**
     * 通话记录数据转换
     */
    private static ArrayList<ArrayList<String>> convertListListForCall(List<CallBean> list) {
        ArrayList<ArrayList<String>> valueList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CallBean callBean = list.get(i);
            ArrayList<String> inner = new ArrayList<>();
            inner.add(callBean.getName() == null ? "" : callBean.getName());
            inner.add(callBean.getNumber() == null ? "" : callBean.getNumber());
            // Date 0 becomes an empty cell. Duration and type are always written as numbers, so a
            // duration of 65 becomes "65".
            inner.add(callBean.getDate() == 0 ? "" : String.valueOf(callBean.getDate()));
            inner.add(String.valueOf(callBean.getDuration()));
            inner.add(String.valueOf(callBean.getType()));
            inner.add(callBean.getAddress() == null ? "" : callBean.getAddress());
            valueList.add(inner);
        }
        return valueList;
    }


    /**
     * 创建二维码
     *
     * @param content      内容
     * @param width        宽度
     * @param height       高度
     * @param character_set 编码方式（一般使用UTF-8）
     * @param error_correction 容错率 L: 7%、M: 15%、Q: 25%、H: 35%
     * @param margin       空白边距（二维码与边框的空白区域，取值0~4）
     * @param color_black 黑色色块
     * @param color_white 白色色块
     * @return 生成的二维码
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height, String character_set, String error_correction, String margin, int color_black, int color_white) {
        // 字符串内容判空
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // 宽和高>=0
        if (width < 0 || height < 0) {
            // A width or height of zero passes this check; only negative sizes return null here.
            return null;
        }
        try {
            /** 1.设置二维码相关配置,生成BitMatrix(位矩阵)对象 */
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            // Each hint is added only when its argument is non-empty, so a null or empty argument
            // leaves that hint out and the encoder uses its own default.
            if (!TextUtils.isEmpty(character_set)) {
                // 字符转码格式设置
                hints.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            if (!TextUtils.isEmpty(error_correction)) {
                // 容错率设置
                hints.put(EncodeHintType.ERROR_CORRECTION, error_correction);
            }
            if (!TextUtils.isEmpty(margin)) {
                // 空白边距设置
                hints.put(EncodeHintType.MARGIN, margin);
            }
            /** 2.将配置参数传入到QRCodeWriter的encode方法生成BitMatrix(位矩阵)对象 */
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            /** 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值 */
            int[] pixels = new int[width * height];
            // Row-major fill: pixel (x, y) goes to index y * width + x, so with width 200 the
            // pixel (3, 2) lands at 403.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // bitMatrix.get(x,y)方法返回true是黑色色块，false是白色色块
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = color_black;// 黑色色块像素设置
                    } else {
                        pixels[y * width + x] = color_white;// 白色色块像素设置
                    }
                }
            }
            /** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,之后返回Bitmap对象 */
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // A stride equal to width copies the array row by row into the ARGB_8888 bitmap.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Reached only when encode throws WriterException, so the caller gets null just as it does
        // for bad input.
        return null;
    }

    /**
     * 获取本地备份文件
     */
    public static List<LocalFileBean> getLocalFileList(Context mContext, String fileName) {
        List<LocalFileBean> filelist = new ArrayList<>();
        String path = getCacheFilePath();
        File file = new File(path);
        // listFiles returns null when the folder is missing or unreadable; the loop condition then
        // stops at once and the name list stays empty.
        File[] subFile = file.listFiles();
        List<String> direectoryList = new ArrayList<>();
        for (int iFileLength = 0; subFile != null && iFileLength < subFile.length; iFileLength++) {
            direectoryList.add(subFile[iFileLength].getName());
        }

        // A database record is listed only if its name starts with the given prefix and a file
        // with that exact name is in the backup folder, so records whose files are gone are
        // dropped. Database order is kept.
        List<LocalFileBean> allFileList = DbManagerForFile.getInstance(mContext).getAllFile();
        for (int i = 0; i < allFileList.size(); i++) {
            if (allFileList.get(i).getName().startsWith(fileName) && direectoryList.contains(allFileList.get(i).getName())) {
                String folderPath = allFileList.get(i).getPath();
                LocalFileBean localFileBean = new LocalFileBean();
                localFileBean.setPath(folderPath);
                localFileBean.setName(allFileList.get(i).getName());
                // The time shown is read from the file at the stored path, not from the record.
                localFileBean.setLastModifiedTime(getFileLastModifiedTime(new File(allFileList.get(i).getPath())));
                localFileBean.setNum(allFileList.get(i).getNum());
                localFileBean.setNote(allFileList.get(i).getNote());
                // Every entry starts unselected.
                localFileBean.setSelect(false);
                filelist.add(localFileBean);
            }
        }
        return filelist;
    }



    /**
     * Formats the file's modification time as yyyy/MM/dd HH:mm:ss in the device's default time
     * zone. File.lastModified gives 0 for a missing file, so that case yields the start of the
     * epoch in local time.
     */
    public static String getFileLastModifiedTime(File f) {
        Calendar cal = Calendar.getInstance();
        long time = f.lastModified();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        cal.setTimeInMillis(time);
        return formatter.format(cal.getTime());
    }

    /**
     * 从EXCEL文件读取联系人
     */
    public static List<ContactBean> readExcelForContact(String path) {
        List<ContactBean> list = new ArrayList<>();
        Workbook book = null;
        FileInputStream inputStream = null;
        try {
            // Any failure to open or parse is swallowed; book stays null, and the check below
            // turns that into an empty list.
            inputStream = new FileInputStream(path);
            book = Workbook.getWorkbook(inputStream);
        } catch (Exception e) {
        } finally {
            // The stream is closed as soon as getWorkbook returns, before any sheet is read.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        if (book == null) {
            Log.e(TAG, "文件损坏");
            return list;
        }
        Sheet sheet = book.getSheet(0); //获取第一个工作表

        if (sheet == null) {
            Log.e(TAG, "文件没有行和列");
            return list;
        }
        Log.e(TAG, "列数>" + sheet.getColumns());
        Log.e(TAG, "行数>" + sheet.getRows());
        // Row 0 is skipped as the header. In each later row, column 0 is the name and column 1 is
        // the phone, so a sheet with only a header gives an empty list.
        for (int i = 1; i < sheet.getRows(); i++) {
            ContactBean b = new ContactBean();
            Cell cell_name = sheet.getCell(0, i);
            b.setName(cell_name == null ? "" : sheet.getCell(0, i).getContents());
            Cell cell_phone = sheet.getCell(1, i);
            b.setPhone(cell_phone == null ? "" : sheet.getCell(1, i).getContents());
            list.add(b);

            Log.e(TAG, "读到的一行>" + b.toString());
        }
        book.close();
        return list;
    }

    /**
     * 从VCF文件读取联系人
     */
    public static List<ContactBean> readVcardForContact(String path) {
        List<ContactBean> list = new ArrayList<>();
        File vcfFile = new File(path);
        try {
            // Ezvcard parses every card in the file; a read failure lands in the catch and an
            // empty list is returned.
            List<ezvcard.VCard> vcards = Ezvcard.parse(vcfFile).all();
            for (int i = 0; i < vcards.size(); i++) {
                ContactBean b = new ContactBean();
                // Only the first TITLE and the first TEL of each card are used, so extra numbers
                // on a card are not imported.
                if (vcards.get(i).getTitles() != null && vcards.get(i).getTitles().size() > 0) {
                    b.setName(vcards.get(i).getTitles().get(0).getValue());
                }
                if (vcards.get(i).getTelephoneNumbers() != null && vcards.get(i).getTelephoneNumbers().size() > 0) {
                    b.setPhone(vcards.get(i).getTelephoneNumbers().get(0).getText());
                }
                // A card is kept when its name or its phone is non-empty; cards with neither are
                // skipped.
                if (!b.getName().equals("") || !b.getPhone().equals("")) {
                    list.add(b);
                    Log.e(TAG, "读取到的联系人名称>" + b.getName());
                    Log.e(TAG, "读取到的联系人电话>" + b.getPhone());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 从EXCEL文件读取短信
     */
    public static List<SmsBean> readExcelForSms(String path) {
        List<SmsBean> list = new ArrayList<>();
        Workbook book = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            book = Workbook.getWorkbook(inputStream);
        } catch (Exception e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        if (book == null) {
            Log.e(TAG, "文件损坏");
            return list;
        }
        Sheet sheet = book.getSheet(0); //获取第一个工作表

        if (sheet == null) {
            Log.e(TAG, "文件没有行和列");
            return list;
        }
        Log.e(TAG, "列数>" + sheet.getColumns());
        Log.e(TAG, "行数>" + sheet.getRows());
        // Each row is parsed inside its own try, so a bad row is skipped and the rest still load.
        // Columns follow the export: name, phone, body, date, type.
        for (int i = 1; i < sheet.getRows(); i++) {
            try {
                SmsBean b = new SmsBean();
                Cell cell_name = sheet.getCell(0, i);
                b.setName(cell_name == null ? "" : sheet.getCell(0, i).getContents());
                Cell cell_phone = sheet.getCell(1, i);
                b.setPhoneNumber(cell_phone == null ? "" : sheet.getCell(1, i).getContents());
                Cell cell_content = sheet.getCell(2, i);
                b.setSmsBody(cell_content == null ? "" : sheet.getCell(2, i).getContents());
                Cell cell_date = sheet.getCell(3, i);
                // The date cell must hold a whole number. An empty cell, which the exporter writes
                // for date 0, makes parseLong throw, and that row is dropped by the catch.
                b.setDate(cell_date == null ? 0 : Long.parseLong(sheet.getCell(3, i).getContents()));
                Cell cell_type = sheet.getCell(4, i);
                // Type is parsed the same way, so a non-numeric type also drops the row.
                b.setType(cell_type == null ? 0 : Integer.parseInt(sheet.getCell(4, i).getContents()));
                list.add(b);

                Log.e(TAG, "读到的一行>" + b.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        book.close();
        return list;
    }

    /**
     * 从EXCEL文件读取通话记录
     */
    public static List<CallBean> readExcelForCall(String path) {
        List<CallBean> list = new ArrayList<>();
        Workbook book = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            book = Workbook.getWorkbook(inputStream);
        } catch (Exception e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        if (book == null) {
            Log.e(TAG, "文件损坏");
            return list;
        }
        Sheet sheet = book.getSheet(0); //获取第一个工作表

        if (sheet == null) {
            Log.e(TAG, "文件没有行和列");
            return list;
        }
        Log.e(TAG, "列数>" + sheet.getColumns());
        Log.e(TAG, "行数>" + sheet.getRows());
        // Columns are name, number, date, duration, type and address. Each row has its own try, so
        // a failing row is logged and skipped without stopping the rest.
        for (int i = 1; i < sheet.getRows(); i++) {
            try {
                CallBean b = new CallBean();
                Cell cell_name = sheet.getCell(0, i);
                b.setName(cell_name == null ? "" : sheet.getCell(0, i).getContents());
                Cell cell_number = sheet.getCell(1, i);
                b.setNumber(cell_number == null ? "" : sheet.getCell(1, i).getContents());
                Cell cell_date = sheet.getCell(2, i);
                // A non-numeric or empty date cell makes parseLong throw, so the row is skipped.
                b.setDate(cell_date == null ? 0 : Long.parseLong(sheet.getCell(2, i).getContents()));
                Cell cell_duration = sheet.getCell(3, i);
                // Duration and type have no numeric fallback: a missing or empty cell passes an
                // empty string to parseInt, which throws, so such rows are skipped.
                b.setDuration(Integer.parseInt(cell_duration == null ? "" : sheet.getCell(3, i).getContents()));
                Cell cell_type = sheet.getCell(4, i);
                b.setType(Integer.parseInt(cell_type == null ? "" : sheet.getCell(4, i).getContents()));
                Cell cell_address = sheet.getCell(5, i);
                b.setAddress(cell_address == null ? "" : sheet.getCell(5, i).getContents());
                list.add(b);
                Log.e(TAG, "读到的一行>" + b.toString());
            } catch (Exception e) {
                Log.e(TAG, "读取异常>" + e.getMessage());
                e.printStackTrace();
            }
        }
        book.close();
        return list;
    }

    /**
     * 获取除图片和视频外的所有文件
     */
    public static List<FileBean> getAllFile(Context context) {
        List<FileBean> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Queries every external MediaStore entry for id, path and size, with the most
            // recently modified first.
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.SIZE}, null, null, "date_modified DESC");
            // Column indexes are looked up once, before the loop, and reused for every row.
            int _dataColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            int _size = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(_dataColumn);
                // Pictures and videos are skipped by extension. This test does not lowercase the
                // path, so a name ending in .JPG is kept.
                if (filePath.endsWith(".bmp") || filePath.endsWith(".jpg") || filePath.endsWith(".jpeg") || filePath.endsWith(".png") || filePath.endsWith(".gif") ||
                        filePath.endsWith(".avi") || filePath.endsWith(".mov") || filePath.endsWith(".rmvb") || filePath.endsWith(".rm") || filePath.endsWith(".flv") ||
                        filePath.endsWith(".mp4") || filePath.endsWith(".3gp")) {
                    continue;
                }
                File file = new File(filePath);
                // Rows whose path no longer exists or is not a regular file are dropped, since the
                // index can still list removed files and folders.
                if (!file.exists()) {
                    continue;
                }
                if (!file.isFile()) {
                    continue;
                }
                long fileSize = cursor.getLong(_size);
                // Size comes from MediaStore, while icon, type and time are worked out from the
                // path and the file on disk.
                FileBean fileBean = new FileBean(filePath, file.getName(), getFileIconByPath(filePath), fileSize, getFileType(filePath), getFileLastModifiedTime(new File(filePath)));
                list.add(fileBean);
            }
        } catch (Exception e) {
            // Any exception, including one from a null cursor, ends the scan, and the files found
            // so far are returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 获取音频文件
     *
     * @param sequence 排序方式
     */
    public static List<AudioBean> getAudioFile(Context context, int sequence) {
        List<AudioBean> list = new ArrayList<AudioBean>();
        Cursor cursor = null;
        try {
            // sequence picks the sort order: 0 newest first, 1 oldest first, 2 name ascending, 3
            // name descending, 4 largest first, 5 smallest first. Any other value leaves cursor
            // null, so moveToNext throws and the catch returns an empty list.
            if (sequence == 0) {
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "date_modified DESC");
            } else if (sequence == 1) {
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "date_modified ASC");
            } else if (sequence == 2) {
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.DISPLAY_NAME + " ASC");
            } else if (sequence == 3) {
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.DISPLAY_NAME + " DESC");
            } else if (sequence == 4) {
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.SIZE + " DESC");
            } else if (sequence == 5) {
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.SIZE + " ASC");
            }
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                File file = new File(filePath);
                // Entries whose file is gone are skipped.
                if (!file.exists()) {
                    continue;
                }
                String audioName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));//歌曲名
                long audioSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)); // 歌曲的大小
                String lastModifiedTime = getFileLastModifiedTime(new File(filePath));
                // The size is MediaStore's value, and the time is read from the file itself.
                AudioBean audioBean = new AudioBean(filePath, audioName, audioSize, lastModifiedTime);
                list.add(audioBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 获取图片文件
     */
    public static List<PicBean> getPicFile(Context context) {
        List<PicBean> picBeanList = new ArrayList<PicBean>();
        // Unlike the other scans, this query and loop have no surrounding try, so their exceptions
        // reach the caller.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "date_modified DESC");
        while (cursor.moveToNext()) {
            String picName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));// 图片名

            // 路径以字节形式读取，去掉末尾的结束符
            byte[] blob = cursor.getBlob(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            // The bytes are decoded with the platform default charset.
            String picPath = new String(blob, 0, blob.length - 1);

            long dateTaken = 0;

            try {
                // date_modified is in seconds, and multiplying by 1000 gives milliseconds, so 5
                // becomes 5000. A missing or non-numeric value leaves 0.
                dateTaken = Long.parseLong(cursor.getString(cursor.getColumnIndex("date_modified"))) * 1000L;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // description may be null; it is passed on unchanged.
            String desc = cursor.getString(cursor.getColumnIndex("description"));
            PicBean storePic = new PicBean(picName, picPath, dateTaken, desc);
            picBeanList.add(storePic);
        }
        cursor.close();
        return picBeanList;
    }

    /**
     * 获取视频文件
     */
    public static List<VideoBean> getVideoFile(Context context) {
        List<VideoBean> list = new ArrayList<VideoBean>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, "date_modified DESC");
            while (cursor.moveToNext()) {
                // Entries whose file no longer exists are skipped.
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                File file = new File(filePath);
                if (!file.exists()) {
                    continue;
                }

                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));//视频的id
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));//视频名称
                String resolution = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));//分辨率
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)); // 大小
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)); // 时长
                // Converts seconds to milliseconds as in getPicFile. Here a parse failure is not
                // caught per row: it ends the whole scan through the outer catch, and only the
                // videos found before it are returned.
                long dateTaken = Long.parseLong(cursor.getString(cursor.getColumnIndex("date_modified"))) * 1000L; // 修改时间

                VideoBean video = new VideoBean(name, filePath, dateTaken);
                list.add(video);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 获取所有已安装的App
     */
    public static List<AppBean> getApps(Context context) {
        List<AppBean> apps = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        //Return a List of all packages that are installed on the device.
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            int flags = packageInfo.applicationInfo.flags;
            //非系统应用
            if ((flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                AppBean temp = new AppBean();
                temp.setVersionCode(packageInfo.versionCode);
                String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
                temp.setApkName(appName);
                temp.setApplicationInfo(packageInfo.applicationInfo);
                String packageName = packageInfo.packageName;
                temp.setApkPackageName(packageName);
                String sourceDir = packageInfo.applicationInfo.sourceDir;
                temp.setApkPath(sourceDir);
                long apkSize = new File(sourceDir).length();
                temp.setApkSize(apkSize);
                // Apps installed on external storage are marked setRom(false), and all other apps
                // are marked true.
                if ((flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                    // 表示安装到sdcard
                    temp.setRom(false);
                } else {
                    temp.setRom(true);
                }
                apps.add(temp);
                // Integer division floors the logged size, so 5,500,000 bytes is logged as 5M.
                Log.e(TAG, "程序的名字:" + appName + ">包名>"
                        + packageName + ">程序的大小:"
                        + (apkSize / 1024 / 1024) + "M>位置:" + sourceDir);
            }
        }
        return apps;
    }

    /**
     * 获取微信、QQ文件
     */
    public static List<WeChatQQBean> getWeChatQQFile(Context context) {
        List<WeChatQQBean> fileList = new ArrayList<WeChatQQBean>();
        try {
            // Each call rebuilds all eight folder paths into the shared static fields, which
            // isWeChatOrQQFile then reuses. Here WeChatPath01 ends in Download/, which is narrower
            // than the value isWeChatOrQQFile sets on its own.
            WeChatPath01 = Environment.getExternalStorageDirectory().getCanonicalPath() + "/Android" + Environment.getDataDirectory().getPath() + "/com.tencent.mm/MicroMsg/Download/";
            WeChatPath02_01 = Environment.getExternalStorageDirectory().getCanonicalPath() + "/" + Environment.DIRECTORY_PICTURES + "/WeiXin/";
            WeChatPath02_02 = Environment.getExternalStorageDirectory().getCanonicalPath() + "/" + Environment.DIRECTORY_PICTURES + "/weixin/";
            WeChatPath03_01 = Environment.getExternalStorageDirectory().getCanonicalPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/WeiXin/";
            WeChatPath03_02 = Environment.getExternalStorageDirectory().getCanonicalPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/weixin/";
            QQPath01 = Environment.getExternalStorageDirectory().getCanonicalPath() + "/Tencent/QQ_Images/";
            QQPath02 = Environment.getExternalStorageDirectory().getCanonicalPath() + "/Tencent/QQfile_recv/";
            QQPath03 = Environment.getExternalStorageDirectory().getCanonicalPath() + "/Android" + Environment.getDataDirectory().getPath() + "/com.tencent.mobileqq/Tencent/QQfile_recv/";
            // Folders are scanned in this fixed order: the first five are tagged 1 and the last
            // three are tagged 2. A missing folder adds nothing.
            fileList.addAll(FileUtils.getAllFiles(WeChatPath01, 1));
            fileList.addAll(FileUtils.getAllFiles(WeChatPath02_01, 1));
            fileList.addAll(FileUtils.getAllFiles(WeChatPath02_02, 1));
            fileList.addAll(FileUtils.getAllFiles(WeChatPath03_01, 1));
            fileList.addAll(FileUtils.getAllFiles(WeChatPath03_02, 1));
            fileList.addAll(FileUtils.getAllFiles(QQPath01, 2));
            fileList.addAll(FileUtils.getAllFiles(QQPath02, 2));
            fileList.addAll(FileUtils.getAllFiles(QQPath03, 2));
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("herb", "数据长度 " + fileList.size());
        // Comparator.comparing needs API 24. Below that the list keeps scan order; otherwise it is
        // sorted by getDate in descending order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Collections.sort(fileList, Comparator.comparing(WeChatQQBean::getDate).reversed());
        }
        return fileList;
    }

    /**
     * 判断是否为QQ或微信文件 列如：缓存文件、图片等
     *
     * @param filePath 文件路径
     * @return 0 都不是，1 微信文件，2 QQ文件
     */
    public static int isWeChatOrQQFile(String filePath) {
        int isTrue = 0;
        if (filePath == null) {
            return isTrue;
        }

        // The fields are filled only while WeChatPath01 is still empty. After getWeChatQQFile has
        // run, they keep its values, including its Download/ subfolder for WeChatPath01.
        if (WeChatPath01.equals("")) {
            try {
                WeChatPath01 = Environment.getExternalStorageDirectory().getCanonicalPath() + "/Android" + Environment.getDataDirectory().getPath() + "/com.tencent.mm/MicroMsg/";
                WeChatPath02_01 = Environment.getExternalStorageDirectory().getCanonicalPath() + "/" + Environment.DIRECTORY_PICTURES + "/WeiXin/";
                WeChatPath02_02 = Environment.getExternalStorageDirectory().getCanonicalPath() + "/" + Environment.DIRECTORY_PICTURES + "/weixin/";
                WeChatPath03_01 = Environment.getExternalStorageDirectory().getCanonicalPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/WeiXin/";
                WeChatPath03_02 = Environment.getExternalStorageDirectory().getCanonicalPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/weixin/";
                QQPath01 = Environment.getExternalStorageDirectory().getCanonicalPath() + "/Tencent/QQ_Images/";
                QQPath02 = Environment.getExternalStorageDirectory().getCanonicalPath() + "/Tencent/QQfile_recv/";
                QQPath03 = Environment.getExternalStorageDirectory().getCanonicalPath() + "/Android" + Environment.getDataDirectory().getPath() + "/com.tencent.mobileqq/Tencent/QQfile_recv/";
                Log.e("herb", "测试01 " + Environment.getExternalStorageDirectory().getCanonicalPath());
                Log.e("herb", "测试02 " + Environment.getDataDirectory().getPath());
                Log.e("herb", "微信路径01 " + WeChatPath01);
                Log.e("herb", "微信路径02 " + WeChatPath02_01);
                Log.e("herb", "微信路径03 " + WeChatPath02_02);
                Log.e("herb", "微信路径04 " + WeChatPath03_01);
                Log.e("herb", "微信路径05 " + WeChatPath03_02);
                Log.e("herb", "QQ路径01 " + QQPath01);
                Log.e("herb", "QQ路径02 " + QQPath02);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The first group matches anywhere in the path using contains and is checked first, so a
        // path under the Pictures WeiXin folder returns 1. The second group must match as a
        // prefix. An empty field is never matched, so if setup failed the result is 0.
        if ((!WeChatPath01.equals("") && filePath.contains(WeChatPath01))
                || (!WeChatPath02_01.equals("") && filePath.contains(WeChatPath02_01))
                || (!WeChatPath02_02.equals("") && filePath.contains(WeChatPath02_02))
                || (!WeChatPath03_01.equals("") && filePath.contains(WeChatPath03_01))
                || (!WeChatPath03_02.equals("") && filePath.contains(WeChatPath03_02))) {
            isTrue = 1;
        } else if ((!QQPath01.equals("") && filePath.startsWith(QQPath01)) || (!QQPath02.equals("") && filePath.startsWith(QQPath02)) || (!QQPath03.equals("") && filePath.startsWith(QQPath03))) {
            isTrue = 2;
        }
        return isTrue;
    }

    public static String getFileType(String filePath) {//根据文件路径获取文件类型
        String kind;
        // Lowercasing first makes the match case-insensitive, so a.PDF gives pdf. A name without
        // one of these extensions, or with no extension at all, gives unknow.
        String temp = filePath.toLowerCase();
        if (temp.endsWith(".xls") || temp.endsWith(".xlsx")) {
            kind = "xls";
        } else if (temp.endsWith(".doc") || temp.endsWith(".docx")) {
            kind = "doc";
        } else if (temp.endsWith(".ppt") || temp.endsWith(".pptx")) {
            kind = "ppt";
        } else if (temp.endsWith(".zip") || temp.endsWith(".rar") || temp.endsWith(".tar") || temp.endsWith(".gz")) {
            kind = "zip";
        } else if (temp.endsWith(".txt")) {
            kind = "txt";
        } else if (temp.endsWith(".pdf")) {
            kind = "pdf";
        } else {
            kind = "unknow";
        }
        return kind;
    }

    /**
     * 文件类型判断
     */
    public static String getFileTypeForWq(String filePath) {//根据文件路径获取文件类型
        String kind;
        // Groups files by media kind: picture and video extensions, and office and text files as
        // file. Archives fall through to unknow here, unlike in getFileType. openFile routes files
        // by the picture and video results.
        String temp = filePath.toLowerCase();
        if (temp.endsWith(".bmp") || temp.endsWith(".jpg") || temp.endsWith(".jpeg")
                || temp.endsWith(".png") || temp.endsWith(".gif")) {
            kind = "picture";
        } else if (temp.endsWith(".avi") || temp.endsWith(".mov") || temp.endsWith(".rmvb") || temp.endsWith(".rm")
                || temp.endsWith(".flv") || temp.endsWith(".mp4") || temp.endsWith(".3gp")) {
            kind = "video";
        } else if (temp.endsWith(".xls") || temp.endsWith(".xlsx") || temp.endsWith(".doc") ||
                temp.endsWith(".docx") || temp.endsWith(".ppt") || temp.endsWith(".pptx") ||
                temp.endsWith(".txt") || temp.endsWith("pdf")) {
            kind = "file";
        } else {
            kind = "unknow";
        }
        return kind;
    }

    public static int getFileIconByPath(String path) {
        int iconId;
        // Uses the same extension groups, in the same order, as getFileType and returns a drawable
        // id for each group. The two methods must change together to keep icons and type labels in
        // step.
        String temp = path.toLowerCase();
        if (temp.endsWith(".xls") || temp.endsWith(".xlsx")) {
            iconId = R.drawable.type_xls;
        } else if (temp.endsWith(".doc") || temp.endsWith(".docx")) {
            iconId = R.drawable.type_doc;
        } else if (temp.endsWith(".ppt") || temp.endsWith(".pptx")) {
            iconId = R.drawable.type_ppt;
        } else if (temp.endsWith(".zip") || temp.endsWith(".rar") || temp.endsWith(".tar") || temp.endsWith(".gz")) {
            iconId = R.drawable.type_zip;
        } else if (temp.endsWith(".txt")) {
            iconId = R.drawable.type_txt;
        } else if (temp.endsWith(".pdf")) {
            iconId = R.drawable.type_pdf;
        } else {
            iconId = R.drawable.type_unknow;
        }
        return iconId;
    }

    /**
     * 转换文件大小
     *
     * @param fileS 字节数
     * @return 带单位的大小
     */
    public static String fileSizeConvert(long fileS) {

        String wrongSize = "0B";
        // Zero returns 0B without going through the formatter.
        if (fileS == 0) {
            return wrongSize;
        }

        String fileSizeString;
        // The pattern #.00 always prints two decimals: 1536 bytes is 1536 / 1024 = 1.5, printed as
        // 1.50KB, and 512 bytes prints as 512.00B.
        DecimalFormat df = new DecimalFormat("#.00");
        // The bounds are powers of 1024: 1048576 is 1024 squared and 1073741824 is 1024 cubed.
        // Everything from there up stays in GB, so 2147483648 bytes gives 2.00GB.
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * 获取媒体文件的类型
     *
     * @param fileUrl 文件路径
     * @return MIME类型
     */
    public static String getMimeType(String fileUrl) {
        // text/plain is returned when fileUrl is null or setDataSource throws. extractMetadata
        // returns null when the file has no MIME type entry, and that null is passed back.
        String type = "text/plain";
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            if (fileUrl != null) {
                retr.setDataSource(fileUrl);
                type = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            }
        } catch (RuntimeException ex) {
        } finally {
            try {
                // release runs in every case, and its own failure is ignored, so the retriever is
                // always freed.
                retr.release();
            } catch (Exception e) {
            }
        }
        return type;
    }


    /**
     * 保存图片
     */
    public static void saveBitmap(Bitmap bitmap, String bitName) {
        File file;
        try {
            file = new File(bitName);
            // Missing parent folders are created before the file; an existing file is overwritten
            // by the stream.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // Compresses as JPEG at quality 100, whatever extension bitName has.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            // An IO failure logs and returns early, so the success log is written only after the
            // stream was flushed and closed.
            Log.e("herb", "saveBitmap: " + e.getMessage());
            return;
        }
        Log.i("herb", "saveBitmap success: " + file.getAbsolutePath());
    }

    /**
     * 打开文件
     *
     * @param context
     * @param path 文件路径
     */
    public static void openFile(Context context, String path) {
        // Pictures and videos, judged by extension, open in PlayerActivity with the path in the
        // PATH extra; everything else goes to the intent FileChooseUtil builds.
        if (getFileTypeForWq(path).equals("picture") || getFileTypeForWq(path).equals("video")) {
            Intent intent = new Intent(context, PlayerActivity.class);
            intent.putExtra("PATH", path);
            context.startActivity(intent);
        } else {
            Intent intent = FileChooseUtil.getInstance(context).openFile(path);
            // A null intent means nothing is launched. Otherwise read and write URI grants are
            // added so the receiving app can open the file.
            if (intent != null) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                context.startActivity(intent);
            }
        }
    }

    /**
     * 递归获取目录下所有文件
     *
     * @param path 目录路径
     * @param type 1 微信，2 QQ
     */
    public static List<WeChatQQBean> getAllFiles(String path, int type) {
        List<WeChatQQBean> files = new ArrayList<WeChatQQBean>();
        File realFile = new File(path);
        File[] subFiles = realFile.listFiles();
        // listFiles returns null for a missing path or a plain file, so that branch ends with an
        // empty list.
        if (subFiles == null) {
            return files;
        }
        // Depth-first: files in this folder are added in listFiles order, and each subfolder's
        // files are inserted where that subfolder appears. Everything is flattened into one list
        // with the same type tag.
        for (int i = 0; i < subFiles.length; i++) {
            if (subFiles[i].isFile()) {
                // Size comes from getFileSize and the date string from getFileLastModifiedTime.
                files.add(new WeChatQQBean(subFiles[i].getPath(), subFiles[i].getName(), getFileIconByPath(subFiles[i].getPath()), FileUtils.getFileSize(subFiles[i]),
                        getFileTypeForWq(subFiles[i].getPath()), FileUtils.getFileLastModifiedTime(new File(subFiles[i].getPath())), type));
            } else {
                List<WeChatQQBean> templete = getAllFiles(subFiles[i].getAbsolutePath(), type);
                for (int j = 0; j < templete.size(); j++) {
                    files.add(templete.get(j));
                }
            }
        }
        return files;
    }

    /**
     * 获取指定文件的大小
     */
    public static long getFileSize(File file) {
        long size = 0;
        FileChannel fc = null;
        try {
            // Missing files and directories give 0, and so does any exception while opening.
            if (file.exists() && file.isFile()) {
                FileInputStream fis = new FileInputStream(file);
                fc = fis.getChannel();
                // The size is read from the FileChannel of a newly opened stream.
                size = fc.size();
            } else {
                Log.e("herb", "文件不存在");
            }
        } catch (Exception e) {
            Log.e("herb", "获取文件大小异常 " + e.getMessage());
        } finally {
            // The channel is closed in finally whether or not size() succeeded; a failure while
            // closing is only logged.
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e) {
                    Log.e("herb", "获取文件大小关流异常 " + e.getMessage());
                }
            }
        }
        return size;
    }
}
