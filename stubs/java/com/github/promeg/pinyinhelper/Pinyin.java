/*
 * Stands in for com.github.promeg.pinyinhelper.Pinyin from TinyPinyin, which no registry serves.
 * A small replacement that hands on to pinyin4j (com.belerweb:pinyin4j): a Chinese character becomes
 * its first pinyin reading, upper case, without tone (ü written V, as TinyPinyin does); any other
 * character is returned as it is.
 */
package com.github.promeg.pinyinhelper;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class Pinyin {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private Pinyin() {
    }

    public static String toPinyin(char c) {
        try {
            String[] readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            if (readings != null && readings.length > 0) {
                return readings[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // UPPERCASE, WITHOUT_TONE and WITH_V are a valid combination.
        }
        return String.valueOf(c);
    }
}
