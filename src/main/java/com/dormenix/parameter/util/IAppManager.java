package com.dormenix.parameter.util;

/**
 * What the crash handlers ask of the application after a crash.
 */
public interface IAppManager {

    void restartApp();

    void exitApp();
}
