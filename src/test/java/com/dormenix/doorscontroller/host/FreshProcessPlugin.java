package com.dormenix.doorscontroller.host;

import com.squareup.leakcanary.internal.LeakCanaryInternals;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's part: on a device every start of the app is a new process, while Robolectric runs
 * every test's MyApplication in one JVM. Before each application is created, the per-process
 * state that would otherwise refuse a second start (LeakCanary's installed watcher) is cleared.
 */
public class FreshProcessPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        LeakCanaryInternals.installedRefWatcher = null;
    }
}
