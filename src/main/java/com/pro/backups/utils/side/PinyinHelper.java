/*
 * Prepares a list of index beans for an alphabetical contact list with letter sections.
 * sortSourceData is the usual entry point: it runs convert to build an uppercase pinyin string for
 * each bean, then fillIndexTag to derive a one-letter section tag from it, then sorts by that
 * pinyin with "#" entries placed last. getSortedIndexData then collects the distinct tags in list
 * order, which after sorting gives the section letters in display order. The beans are changed in
 * place and the list is reordered in place.
 */
package com.pro.backups.utils.side;

import com.github.promeg.pinyinhelper.Pinyin;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PinyinHelper {

    /**
     * TargetString转为拼音字母
     *
     * @param sourceDatas
     */
    public void convert(List<? extends BaseIndexPinyinBean> sourceDatas) {
        if (sourceDatas == null || sourceDatas.isEmpty()) {
            return;
        }

        int size = sourceDatas.size();

        for (int i = 0; i < size; i++) {
            BaseIndexPinyinBean indexModel = sourceDatas.get(i);
            StringBuilder pinyin = new StringBuilder();
            String target = indexModel.getTarget();
            for (int i1 = 0; i1 < target.length(); i1++) {
                //汉字转为拼音
                pinyin.append(Pinyin.toPinyin(target.charAt(i1)).toUpperCase());
            }
            // Each character's pinyin is uppercased and concatenated, so later tag checks and
            // sorting work on uppercase strings.
            indexModel.setIndexPinyin(pinyin.toString());

    }
}

    /**
     * 填充拼音首字母
     *
     * @param sourceDatas
     */
    public void fillIndexTag(List<? extends BaseIndexPinyinBean> sourceDatas) {
        if (sourceDatas == null || sourceDatas.isEmpty()) {
            return;
        }
        int size = sourceDatas.size();

        for (int i = 0; i < size; i++) {
            BaseIndexPinyinBean indexModel = sourceDatas.get(i);

            if (indexModel.getIndexPinyin() != null) {
                String tagString = indexModel.getIndexPinyin();
                // Strings shorter than two characters are kept whole: "B" stays "B", while an
                // empty string later fails the letter check and becomes "#".
                if (tagString.length() < 2) {
                    tagString = indexModel.getIndexPinyin();
                } else {
                    tagString = indexModel.getIndexPinyin().substring(0, 1);
                }
                // Only a single uppercase Latin letter counts as a section tag; anything else,
                // such as "1", falls into "#".
                if (tagString.matches("[A-Z]")) {
                    indexModel.setIndexTag(tagString);
                } else {
                    indexModel.setIndexTag("#");
                }
            } else {
                indexModel.setIndexTag("#");
            }
        }
    }

    public void sortSourceData(List<? extends BaseIndexPinyinBean> sourceDatas) {
        if (sourceDatas == null || sourceDatas.isEmpty()) {
            return;
        }
        // convert must run first because fillIndexTag derives the tag from the pinyin it sets.
        convert(sourceDatas);
        fillIndexTag(sourceDatas);

            try {
                // entries tagged "#" are sorted to the end
                Collections.sort(sourceDatas, new Comparator<BaseIndexPinyinBean>() {
                    @Override
                    public int compare(BaseIndexPinyinBean o1, BaseIndexPinyinBean o2) {
                        // Two "#" entries compare equal, and Collections.sort is stable, so they
                        // keep their relative order at the end.
                        if (o1.getIndexTag().equals("#")) {
                            return o2.getIndexTag().equals("#") ? 0 : 1;
                        } else if (o2.getIndexTag().equals("#")) {
                            return -1;
                        } else {
                            // Orders lettered entries by their full pinyin, so "LI" sorts before
                            // "LIU".
                            return o1.getIndexPinyin().compareTo(o2.getIndexPinyin());
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }

    }

    /**
     * 获得源数据中的索引Inices
     *
     * @param sourceDatas
     * @param indices
     */
    public void getSortedIndexData(List<? extends BaseIndexPinyinBean> sourceDatas, List<String> indices) {
        if (sourceDatas == null || sourceDatas.isEmpty()) {
            return ;
        }
        int size = sourceDatas.size();

        for (int i = 0; i < size; i++) {
            String tagString = sourceDatas.get(i).getIndexTag();
            // Adds each tag once, in the order first seen. For sorted tags A, A, B, # this appends
            // A, B and #; tags already in indices are not added again.
            if (!indices.contains(tagString))
                indices.add(tagString);
        }
    }

}
