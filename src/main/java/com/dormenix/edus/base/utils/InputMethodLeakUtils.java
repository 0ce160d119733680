/*
 * Registers activity lifecycle callbacks on the Application the first time fixFocusedViewLeak
 * runs. Their only work is in onActivityDestroyed. There, the callback reads three
 * InputMethodManager fields by reflection and nulls each one whose value is a View with the
 * destroyed activity as its Context.
 */
package com.dormenix.edus.base.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * InputMethodManager keeps the last focused views of a destroyed activity; this clears them when
 * an activity is destroyed.
 */
public class InputMethodLeakUtils {
    /**
     * Read and set inside the synchronized method, so repeated calls register the callbacks only
     * once.
     */
    private static boolean registered;

    public static synchronized void fixFocusedViewLeak(Application application) {
        if (registered) {
            return;
        }
        registered = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm == null) {
                    return;
                }
                // Internal InputMethodManager field names. A missing or inaccessible one throws,
                // and the catch moves on to the next name.
                for (String name : new String[]{"mCurRootView", "mServedView", "mNextServedView"}) {
                    try {
                        Field field = InputMethodManager.class.getDeclaredField(name);
                        field.setAccessible(true);
                        Object view = field.get(imm);
                        // Clears only views of this activity; a view of another activity stays. A
                        // null field fails the instanceof check.
                        if (view instanceof android.view.View && ((android.view.View) view).getContext() == activity) {
                            field.set(imm, null);
                        }
                    } catch (Exception ignored) {
                        // the field is not there on this Android version
                    }
                }
            }

            // The other lifecycle callbacks have nothing to do.
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        });
    }
}
