package com.dc.tuer.util.pinyin;

import com.dc.tuer.bean.SortModel;

import java.util.Comparator;

/**
 *
 *         首字母拼音排序
 */

public class PinyinComparator implements Comparator<SortModel> {

    public int compare(SortModel o1, SortModel o2) {
        // "@" sorts before every other entry and "#" after every other entry; all other letters
        // compare as plain strings. Two entries with the same letter are equal.
        if (o1.getLetters().equals(o2.getLetters())) {
            return 0;
        } else if (o1.getLetters().equals("@")
                || o2.getLetters().equals("#")) {
            return -1;
        } else if (o1.getLetters().equals("#")
                || o2.getLetters().equals("@")) {
            return 1;
        } else {
            return o1.getLetters().compareTo(o2.getLetters());
        }
    }

}
