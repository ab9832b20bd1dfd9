/*
 * Serializable base for list items indexed by pinyin: a subclass names the text to convert through
 * getTarget, and the converted pinyin and its index letter are stored in two plain fields.
 */
package com.pro.backups.utils.side;

import java.io.Serializable;

/**
 * 带拼音索引的数据基类：PinyinHelper 根据 getTarget() 填充 indexPinyin 和 indexTag
 */
public abstract class BaseIndexPinyinBean implements Serializable {

    private String indexPinyin; //拼音
    private String indexTag;    //首字母索引 A-Z 或 #

    public String getIndexPinyin() {
        return indexPinyin;
    }

    public void setIndexPinyin(String indexPinyin) {
        this.indexPinyin = indexPinyin;
    }

    public String getIndexTag() {
        return indexTag;
    }

    public void setIndexTag(String indexTag) {
        this.indexTag = indexTag;
    }

    /**
     * 需要转为拼音的字段
     */
    public abstract String getTarget();
}
