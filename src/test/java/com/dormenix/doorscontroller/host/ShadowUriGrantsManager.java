package com.dormenix.doorscontroller.host;

import android.app.IUriGrantsManager;
import android.app.UriGrantsManager;
import android.content.pm.ParceledListSlice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.Collections;

/**
 * The host's part: the system's URI grants service, which Robolectric lacks, as a device with no
 * persisted URI grants answers it.
 */
@Implements(value = UriGrantsManager.class, isInAndroidSdk = false)
public class ShadowUriGrantsManager {

    @Implementation
    protected static IUriGrantsManager getService() {
        return (IUriGrantsManager) Proxy.newProxyInstance(IUriGrantsManager.class.getClassLoader(),
                new Class<?>[]{IUriGrantsManager.class},
                (proxy, method, args) -> method.getReturnType() == ParceledListSlice.class
                        ? new ParceledListSlice<>(Collections.emptyList()) : null);
    }
}
