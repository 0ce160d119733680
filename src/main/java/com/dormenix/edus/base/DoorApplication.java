/*
 * Process-wide Application that stores itself in a static field for getApp and, in onCreate,
 * initializes the feature maps, recognize list and NV21 converter.
 */
package com.dormenix.edus.base;

import android.app.Application;

import com.dormenix.edus.base.utils.BlackFeatureMap;
import com.dormenix.edus.base.utils.FeatureMap;
import com.dormenix.edus.base.utils.NV21ToBitmap;
import com.dormenix.edus.base.utils.RecognizeList;

public class DoorApplication extends Application {
    private static DoorApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        // getApp returns null until this assignment has run.
        app = this;
        FeatureMap.init();
        BlackFeatureMap.init();
        RecognizeList.init();
        NV21ToBitmap.getInstance().init();
    }

    public static DoorApplication getApp() {
        return app;
    }
}
