/*
 * Adds a reading after a surname whose first character appears in CHARACTER. CHARACTER and PINYIN
 * are paired by index.
 */
package com.dormenix.doorscontroller.utils;

import android.text.TextUtils;

/**
 * 多音字姓氏：在姓后标注读音
 */
public class PolyPhone {


    private static final String[] CHARACTER = new String[]{
            "单", // 善或单
    };

    private static final String[] PINYIN = new String[]{
            "[=shan4]",
    };

    public static String getPoly(String name) {
        if (TextUtils.isEmpty(name)) return name;

        // Only the first character is checked. For example, "单X" becomes "单[=shan4]X", and a
        // one-character name keeps an empty given name.
        String surname = name.substring(0, 1);
        String givenName = name.substring(1);

        for (int i = 0; i < CHARACTER.length; i++) {
            if (TextUtils.equals(surname, CHARACTER[i])) {
                return surname + PINYIN[i] + givenName;
            }
        }
        return name;
    }
}
