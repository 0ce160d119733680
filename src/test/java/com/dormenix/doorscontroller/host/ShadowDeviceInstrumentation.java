package com.dormenix.doorscontroller.host;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The host's part: as on a device, binding to a service of a package that isn't installed fails
 * (Robolectric would connect it with a null binder, which libraries such as Baidu's statistics
 * SDK then use).
 */
@Implements(Instrumentation.class)
public class ShadowDeviceInstrumentation extends ShadowInstrumentation {

    @Override
    @Implementation
    protected boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
        String pkg = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        if (pkg != null) {
            try {
                RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return super.bindService(intent, serviceConnection, i);
    }
}
