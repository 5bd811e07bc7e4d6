package com.dc.tuer.util.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese text to pinyin through pinyin4j. A character with several readings takes the first;
 * anything that is not a Chinese character is kept as it is.
 */
public class PinyinUtils {
    private static HanyuPinyinOutputFormat format() {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        return format;
    }

    private static String[] readings(char c, HanyuPinyinOutputFormat format) {
        try {
            return PinyinHelper.toHanyuPinyinStringArray(c, format);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    /**
     * Full pinyin without tones: "北京" gives "beijing".
     */
    public static String getPingYin(String chinese) {
        HanyuPinyinOutputFormat format = format();
        StringBuilder sb = new StringBuilder();
        for (char c : chinese.toCharArray()) {
            String[] r = readings(c, format);
            sb.append(r != null && r.length > 0 ? r[0] : String.valueOf(c));
        }
        return sb.toString();
    }

    /**
     * First letter of each character's pinyin: "北京" gives "bj".
     */
    public static String getFirstSpell(String chinese) {
        HanyuPinyinOutputFormat format = format();
        StringBuilder sb = new StringBuilder();
        for (char c : chinese.toCharArray()) {
            String[] r = readings(c, format);
            sb.append(r != null && r.length > 0 ? r[0].charAt(0) : c);
        }
        return sb.toString();
    }
}
