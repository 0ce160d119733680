/*
 * An ImageView that cycles through a list of advertisements. It loads each image with Glide from
 * its local file when that file exists, and from its URL otherwise. setData replaces the list and
 * shows the first item. When there are two or more items, it starts nextRunnable, which advances
 * the index and reposts itself every INTERVAL ms. The loop stops when the list is replaced or the
 * view is detached.
 */
package com.dormenix.doorscontroller.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dormenix.doorscontroller.dao.Advertisement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播：依次显示今日广告图片，每张停留 INTERVAL 毫秒。
 * 图片取下载到本地的文件（path），没有本地文件时取 url。
 */
public class Banner extends ImageView {
    private static final long INTERVAL = 5000;

    private final List<Advertisement> ads = new ArrayList<>();
    private int index = 0;

    private final Runnable nextRunnable = new Runnable() {
        @Override
        public void run() {
            // Wraps to 0 after the last item: with 3 ads the index goes 0, 1, 2, 0. This runnable
            // is posted only while the list holds at least two ads.
            index = (index + 1) % ads.size();
            showCurrent();
            postDelayed(this, INTERVAL);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setData(List<Advertisement> list) {
        // Cancels the pending advance before the list changes, so an old timer cannot step through
        // the new list or run alongside a second timer.
        removeCallbacks(nextRunnable);
        ads.clear();
        ads.addAll(list);
        index = 0;
        showCurrent();
        if (ads.size() > 1) {
            postDelayed(nextRunnable, INTERVAL);
        }
    }

    private void showCurrent() {
        if (ads.isEmpty()) {
            return;
        }
        Advertisement ad = ads.get(index);
        String path = ad.getPath();
        // Falls back to the URL when the path is empty or the file is not on disk.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            Glide.with(getContext()).load(new File(path)).into(this);
        } else {
            Glide.with(getContext()).load(ad.getUrl()).into(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting loop once the view leaves the window.
        removeCallbacks(nextRunnable);
        super.onDetachedFromWindow();
    }
}
