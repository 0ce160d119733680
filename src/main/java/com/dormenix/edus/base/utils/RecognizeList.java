/*
 * Holds at most one recognition token in a process-wide singleton. init() must be called once
 * before instance(), which throws if the singleton is still null. addToken ignores a token that is
 * already present; any other token clears the list first, so the newest token replaces the older
 * one.
 */
package com.dormenix.edus.base.utils;

import android.text.TextUtils;

import com.dormenix.parameter.util.LogUtil;

import java.util.ArrayList;

public class RecognizeList {

    private ArrayList<String> mLists;
    private static RecognizeList INSTANCE;

    public RecognizeList() {
        LogUtil.d(RecognizeList.class, "init RecognizeList");
        mLists = new ArrayList<>();
    }

    public static RecognizeList init() {
        if (INSTANCE == null) {
            synchronized (RecognizeList.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RecognizeList();
                }
            }
        }
        return INSTANCE;
    }

    public static RecognizeList instance() {
        if (INSTANCE == null) {
            throw new RuntimeException("RecognizeList not init.");
        }
        return INSTANCE;
    }

    public void addToken(String token) {
        if (mLists.contains(token)) {
            return;
        }
        removeAll();
        mLists.add(token);
    }

    /**
     * Returns the live internal list, not a copy, so changes made by the caller affect later
     * contain checks.
     */
    public ArrayList getRecognizeList() {
        return mLists;
    }


    public void removerToken(String token) {
        mLists.remove(token);
    }

    public void removeAll() {
        if (mLists.isEmpty()) {
            return;
        }
        mLists.clear();
    }

    /**
     * A null or empty sn always gives false, whatever the list holds.
     */
    public boolean contain(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return false;
        }
        return mLists.contains(sn);
    }

}
