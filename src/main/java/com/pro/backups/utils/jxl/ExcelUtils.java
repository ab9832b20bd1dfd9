/*
 * Builds a .xls export in two calls that must come in this order. initExcel creates the file with
 * a header row on the first sheet and stores the progress callback. writeObjListToExcel then
 * reopens that file into a writable copy over the same path, appends the data rows and reports
 * percent progress. Both methods log and swallow failures, so a caller sees no exception, only a
 * missing or incomplete file.
 */
package com.pro.backups.utils.jxl;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * 使用jxl生成.xls文件：initExcel 写表头（第0行），writeObjListToExcel 从第1行起写数据，单元格均为文本
 */
public class ExcelUtils {

    private static final String TAG = "ExcelUtils";
    private static final String UTF8_ENCODING = "UTF-8";

    /**
     * Set by initExcel and read by writeObjListToExcel, so progress is reported only after
     * initExcel got a non-null callback, and it stays attached for later exports on the same
     * instance.
     */
    private ExcelUtilsProgress mProgress;

    /**
     * 生成excel的进度回调
     */
    public interface ExcelUtilsProgress {
        void updateProgress(int progress);
    }

    public ExcelUtils() {
    }

    /**
     * 初始化Excel，写入表头
     *
     * @param filePath excel文件路径
     * @param colName  表头
     * @param progress 进度回调，可为null
     */
    public void initExcel(String filePath, String[] colName, ExcelUtilsProgress progress) {
        mProgress = progress;
        WritableWorkbook workbook = null;
        try {
            File file = new File(filePath);
            // An existing file is not preserved: the workbook written below replaces its contents
            // with just the header row.
            if (!file.exists()) {
                file.createNewFile();
            }
            workbook = Workbook.createWorkbook(file, getSettings());
            WritableSheet sheet = workbook.createSheet("sheet1", 0);
            // Header i goes to column i of row 0, e.g. {"Name", "Number"} fills A1 and B1.
            for (int col = 0; col < colName.length; col++) {
                sheet.addCell(new Label(col, 0, colName[col]));
            }
            workbook.write();
        } catch (Exception e) {
            Log.e(TAG, "初始化excel失败>" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (workbook != null) {
                try {
                    workbook.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将数据写入Excel，第i条数据写在第i+1行
     *
     * @param objList  数据，每一行为一个字符串列表
     * @param fileName excel文件路径
     * @param c        context
     */
    public void writeObjListToExcel(List<ArrayList<String>> objList, String fileName, Context c) {
        if (objList == null) {
            return;
        }
        WritableWorkbook writebook = null;
        Workbook workbook = null;
        try {
            // 读和写各用一份设置：读取时jxl会把文件里的写入者信息存进设置，再写出时会出错
            workbook = Workbook.getWorkbook(new File(fileName), getSettings());
            // The workbook read from the file is copied into a writable one aimed at the same
            // path, so the header row survives and the data goes after it.
            writebook = Workbook.createWorkbook(new File(fileName), workbook, getSettings());
            WritableSheet sheet = writebook.getSheet(0);
            int size = objList.size();
            for (int j = 0; j < size; j++) {
                ArrayList<String> list = objList.get(j);
                for (int i = 0; i < list.size(); i++) {
                    // Row j lands in sheet row j + 1 below the header; rows may differ in length
                    // and every cell is a text Label.
                    sheet.addCell(new Label(i, j + 1, list.get(i)));
                }
                if (mProgress != null) {
                    // Multiplying before dividing gives e.g. 33, 66, 100 for three rows, so the
                    // last row always reports 100; an empty list reports nothing and rewrites only
                    // the header.
                    mProgress.updateProgress((j + 1) * 100 / size);
                }
            }
            writebook.write();
            Log.e(TAG, "导出excel成功>" + fileName);
        } catch (Exception e) {
            Log.e(TAG, "导出excel失败>" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (writebook != null) {
                try {
                    writebook.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The writable copy is closed first so it is written out, then the source workbook is
            // closed.
            if (workbook != null) {
                workbook.close();
            }
        }
    }

    /**
     * Each call builds fresh UTF-8 settings, so reading and writing never share one object.
     */
    private WorkbookSettings getSettings() {
        WorkbookSettings setting = new WorkbookSettings();
        setting.setEncoding(UTF8_ENCODING);
        return setting;
    }
}
