/*
 * Models the cloud file-list reply. The outer object holds data, data holds a total and a list of
 * rows, and each row is one stored file with its id, setting id, name, URL, path, creation time,
 * remark, item count and size. Only the row class is Serializable; the outer and data classes are
 * not, so only single rows, not the wrapper, can go through Java serialization.
 */
package com.pro.backups.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 云端备份文件列表（getUserFile）：code、msg、data {total, rows[]}，rows 按时间倒序。
 */
public class GetUserFileBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Stored apart from rows, so it is not recomputed from the list length here and can differ
         * from rows.size().
         */
        private int total;
        private List<RowsBean> rows;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<RowsBean> getRows() {
            return rows;
        }

        public void setRows(List<RowsBean> rows) {
            this.rows = rows;
        }

        /**
         * 一个云端文件。以 "BEAN" / "CLOUD_LIST" 在页面间传递，所以要可序列化。
         * createTime 为 "yyyy-MM-dd HH:mm:ss"；fileName 是上传时 URL 编码过的文件名；select 只在本地用。
         */
        public static class RowsBean implements Serializable {
            /**
             * Primitive, so it reads 0 when the value was never set.
             */
            private int id;
            private int settingId;
            /**
             * Because the name is still encoded as received, decode it before showing it or
             * comparing it with a local file name; for example, a space may arrive as %20 or +.
             */
            private String fileName;
            private String fileUrl;
            private String path;
            private String createTime;
            private String remark;
            private int dataNum;
            /**
             * A long, so sizes past the int range fit; it is a raw number with no unit conversion
             * in this class.
             */
            private long fileSize;
            private boolean select;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getSettingId() {
                return settingId;
            }

            public void setSettingId(int settingId) {
                this.settingId = settingId;
            }

            public String getFileName() {
                return fileName;
            }

            public void setFileName(String fileName) {
                this.fileName = fileName;
            }

            public String getFileUrl() {
                return fileUrl;
            }

            public void setFileUrl(String fileUrl) {
                this.fileUrl = fileUrl;
            }

            public String getPath() {
                return path;
            }

            public void setPath(String path) {
                this.path = path;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public int getDataNum() {
                return dataNum;
            }

            public void setDataNum(int dataNum) {
                this.dataNum = dataNum;
            }

            public long getFileSize() {
                return fileSize;
            }

            public void setFileSize(long fileSize) {
                this.fileSize = fileSize;
            }

            public boolean isSelect() {
                return select;
            }

            public void setSelect(boolean select) {
                this.select = select;
            }

            /**
             * Prints all ten fields, select included, with quotes around the string fields; long
             * URL or path values appear in full.
             */
            @Override
            public String toString() {
                return "RowsBean{" +
                        "id=" + id +
                        ", settingId=" + settingId +
                        ", fileName='" + fileName + '\'' +
                        ", fileUrl='" + fileUrl + '\'' +
                        ", path='" + path + '\'' +
                        ", createTime='" + createTime + '\'' +
                        ", remark='" + remark + '\'' +
                        ", dataNum=" + dataNum +
                        ", fileSize=" + fileSize +
                        ", select=" + select +
                        '}';
            }
        }
    }
}
