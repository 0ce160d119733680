/*
 * Holds one process-wide map from names to float feature arrays. init() creates the single
 * instance using double-checked locking, and instance() throws until init() has run. add() stores
 * only non-null features under names not yet present, remove() and clear() drop entries, and
 * getMap() returns the live backing map itself.
 */
package com.dormenix.edus.base.utils;

import com.dormenix.parameter.util.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 视频比对结果集合
 */
public class BlackFeatureMap {

    /**
     * volatile makes the fully built instance visible to threads that read it without taking the
     * lock.
     */
    private static volatile BlackFeatureMap INSTANCE = null;

    private Map<String, float[]> mResults = new ConcurrentHashMap<>();

    public static BlackFeatureMap init() {
        LogUtil.d(BlackFeatureMap.class,"BlackFeatureMap.init");
        if (INSTANCE == null) {
            synchronized (BlackFeatureMap.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BlackFeatureMap();
                }
            }
        }
        return INSTANCE;
    }

    public static BlackFeatureMap instance() {
        if (INSTANCE == null) {
            throw new RuntimeException("resultmap not init.");
        }
        return INSTANCE;
    }

    public void add(String name, float[] feature) {
        // A name already present keeps its old feature rather than being replaced; a null name
        // throws from ConcurrentHashMap.containsKey.
        if (feature!=null && !contains(name)) {
            this.mResults.put(name, feature);
        } else {
            LogUtil.d(BlackFeatureMap.class,"已存在的元素,添加失败..." + name);
        }
    }

    public void remove(String resultOfRecognize) {
        this.mResults.remove(resultOfRecognize);
        LogUtil.d(BlackFeatureMap.class,"时间结束，移除元素..." + resultOfRecognize);
    }

    public void clear() {
        this.mResults.clear();
    }

    public boolean contains(String name) {
        return this.mResults.containsKey(name);
    }

    public Map<String, float[]> getMap() {
        return this.mResults;
    }
}
