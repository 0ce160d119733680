/*
 * Download callbacks: start, two int progress methods, and failure.
 */
package com.dormenix.doorscontroller.ui.activity.view;

public interface DownLoadView {
    void startDownLoad();

    void updateProgress(int progress);

    void onProgress(int progress);

    void failDownLoad();
}
