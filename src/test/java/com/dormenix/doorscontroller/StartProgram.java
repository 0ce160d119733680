package com.dormenix.doorscontroller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.dormenix.edus.base.utils.SpBaseUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.android.service.MqttService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

/**
 * The start: Robolectric, the host, creates MyApplication from the manifest; this launches the
 * launcher activity, runs the main looper for start.seconds (10), prints the texts on screen and
 * writes its PNG to start.png (target/start.png). The host's part only: the device's PAD.xml on
 * its storage, its camera and Bluetooth LE, the bound Paho service, the user's yes to the
 * permission dialog, and the IoT address at start.broker (127.0.0.1:1883).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    /** The host's side of a device: provisioning file, camera, Bluetooth LE, bound Paho service. */
    public static void prepareDevice(Application app, String iotIp, String iotPort) throws Exception {
        Files.copy(new File("stubs/PAD.xml").toPath(), new File(Environment.getExternalStorageDirectory(), "PAD.xml").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // a device answers the Android id under System too (moved to Secure); Robolectric doesn't
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5c0e1d2f3a4b6c7d");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MqttService.class),   // Paho's intent only
                new ComponentName(app, MqttService.class), service.onBind(new Intent()));
        System.setProperty("robolectric.bindRealServices", "true");   // the others bind their own service, as on a device
        SpBaseUtils.saveKey("iotIp", iotIp);
        SpBaseUtils.saveKey("iotPort", iotPort);
    }

    /** Runs the main looper for the given time, the clock going with real time. */
    public static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** The user's yes to the permission dialog the activity asked for, if it asked. */
    public static void allowPermissions(Activity activity) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) return;
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The visible texts of every window, top window last. */
    public static List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        for (View root : windows()) collect(root, texts);
        return texts;
    }

    private static List<View> windows() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) roots.add(global.getRootView(name));
        return roots;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The screen as a PNG: each window drawn over the ones below, centred. */
    public static void writePng(Activity activity, File file) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : windows()) {
            if (root.getWidth() == 0 || !root.isShown()) continue;
            canvas.save();
            canvas.translate((screen.getWidth() - root.getWidth()) / 2f, (screen.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] broker = System.getProperty("start.broker", "127.0.0.1:1883").split(":");
        prepareDevice(app, broker[0], broker[1]);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch)
                .setup().get();
        run(1000);
        allowPermissions(activity);
        run(Long.getLong("start.seconds", 10) * 1000);

        System.out.println("SCREEN " + activity.getClass().getSimpleName() + ":");
        for (String text : visibleTexts()) System.out.println("  " + text);
        File png = new File(System.getProperty("start.png", "target/start.png"));
        writePng(activity, png);
        System.out.println("PNG: " + png.getAbsolutePath());
    }
}
