/*
 * Drives the settings activities end to end under Robolectric: each test builds a real activity,
 * seeds the database or shared prefs, taps views, then checks toasts, pref values, adapter counts
 * and the next started activity. setUp empties the database, routes RxJava's computation scheduler
 * to a TestScheduler so countdowns move only when a test advances it, clears device state and
 * re-enables ButterKnife's click debouncer. Helpers walk layouts to reach views (keyboard rows,
 * the list inside the pull layout), fill popups and press save, and idle the main looper so posted
 * work and delayed list results land before assertions. tearDown resets the RxJava hooks so the
 * scheduler swap does not carry into other tests.
 */
package com.dormenix.doorscontroller.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.dormenix.doorscontroller.R;
import com.dormenix.doorscontroller.dao.BlackPerson;
import com.dormenix.doorscontroller.dao.History;
import com.dormenix.doorscontroller.dao.Student;
import com.dormenix.doorscontroller.dao.StudentParent;
import com.dormenix.doorscontroller.dao.Teacher;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.doorscontroller.ui.widget.pullloadrecyclerview.SwipeRefreshLayoutOnRefresh;
import com.dormenix.doorscontroller.ui.widget.pullloadrecyclerview.UpDownPullRecyclerView;
import com.dormenix.doorscontroller.ui.activity.presenter.ThresholdPresenter;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.edus.device.DeviceState;
import com.dormenix.widget.numberkey.NumberKeyboardView;

import com.dormenix.edus.base.entity.DownLoadResponse;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.greenrobot.eventbus.EventBus;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screens as the program joins them: activities built by Robolectric,
 * the database and prefs under them, taps on their views.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /** The factory default: a fresh device's settings open with it. */
    private static final String PASSWORD = "12345678";
    /**
     * Timers created on the computation scheduler after setUp run on this clock, so the password
     * gate's countdown moves only through advanceTimeBy, letting a test jump 31 seconds instantly.
     */
    private final TestScheduler clock = new TestScheduler();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The database must be initialised with the application before clearAllDb can run;
        // clearing gives each test empty tables, so counts such as 25 rows or 11 matches are
        // exact.
        DatabaseImpl.getInstance().init(app);
        DatabaseImpl.getInstance().clearAllDb();
        // The handler ignores the scheduler it is given and returns the test clock for every
        // Schedulers.computation() lookup made from here on.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        DeviceState.clear();
        // Without this, a click debounced in an earlier test could leave the static flag off and
        // swallow this test's first tap.
        rearmTaps();
    }

    /** ButterKnife's tap debouncer re-arms through the main looper, which each test starts afresh. */
    static void rearmTaps() {
        try {
            // The flag is a private static field, so it is read by reflection and set with a null
            // target.
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails loudly here rather than leaving taps silently
            // disabled.
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDown() {
        // Clears every RxJava plugin hook, including the scheduler handler, so code run later gets
        // the real schedulers.
        RxJavaPlugins.reset();
    }

    @Test
    public void a9_settingsGate_rightPasswordOpensSettings_wrongOneToasts_timeOutLeaves() {
        PwdActivity pwd = Robolectric.buildActivity(PwdActivity.class).setup().get();
        NumberKeyboardView keyboard = pwd.findViewById(R.id.keyboard);
        // Only the last digit differs from the default password, so the check fails: a toast and
        // no new screen.
        type(keyboard, "12345670");
        assertEquals(app.getString(R.string.check_password_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The wrong entry stays in the field, so deleting its last digit and typing the right one
        // completes the correct password with no retyping.
        type(keyboard, "删除");
        type(keyboard, "8");
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pwd.isFinishing());

        // nobody types: after 30 s back to the licence check (not online), or to recognition (online, licensed)
        PwdActivity idle = Robolectric.buildActivity(PwdActivity.class).setup().get();
        // Ten of the thirty seconds pass; idling the looper lets the tick reach the label, which
        // then reads 30 − 10 = 20 seconds left.
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals(String.format(app.getString(R.string.input_password_left_time), 20L),
                ((TextView) idle.findViewById(R.id.toolbar_tv)).getText().toString());
        // 10 + 21 = 31 seconds passes the 30-second limit, so the gate gives up and leaves.
        clock.advanceTimeBy(21, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals(AuthActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(idle.isFinishing());

        // Both prefs set, being online with a non-empty authCode, change the time-out target from
        // the licence check to recognition.
        SpUtils.saveKey("is_online", true);
        SpUtils.saveKey("authCode", "1");
        PwdActivity online = Robolectric.buildActivity(PwdActivity.class).setup().get();
        clock.advanceTimeBy(31, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals(RecognizeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(online.isFinishing());
    }

    @Test
    public void a10_personLists_pageSearchRefreshAndLoadMore() {
        DatabaseImpl db = (DatabaseImpl) DatabaseImpl.getInstance();
        // Zero-padded numbers ("00".."24") make names such as "Student 07" unique substrings, so
        // each search below matches one row.
        for (int i = 0; i < 25; i++) {
            String n = String.format("%02d", i);
            db.insertStudent(new Student("s" + n, "Student " + n, "k1", "Class 1", "", "", "", "", 0));
            // A parent row carries its student's name, which is why the parent list is searched by
            // a student name.
            db.insertParent(new StudentParent("s" + n + "p", "s" + n, "Student " + n, "p" + n, "k1", "Class 1", "", 1));
            db.insertTeacher(new Teacher("t" + n, "Teacher " + n, "", 0, "138" + n, ""));
            db.insertBlackPerson(new BlackPerson("b" + n, "Black " + n, 1, "tok" + n, "", "", "", "", "", 0));
        }
        checkList(StudentListActivity.class, R.string.studentList, "Student 07");
        checkList(UserListActivity.class, R.string.parentList, "Student 07");
        checkList(TeacherListActivity.class, R.string.teacherList, "Teacher 07");
        checkList(BlackListActivity.class, R.string.blackList, "Black 07");
    }

    /**
     * Shared by the four list screens; with 25 seeded rows and pages of 20 the expected counts go
     * 20, then 25 after loading more, 20 after refresh, 1 after search and 20 after closing the
     * search.
     */
    private void checkList(Class<? extends Activity> screen, int title, String oneName) {
        Activity list = Robolectric.buildActivity(screen).setup().get();
        // The list view wraps the real RecyclerView, which the helper digs out so its adapter can
        // be counted.
        RecyclerView rows = rows(list.findViewById(R.id.recyler));
        settle();
        // The title shows the total in the table, 25, not the 20 rows on the first page.
        assertEquals(getTitle(title) + " ( 25 )", ((TextView) list.findViewById(R.id.toolbar_tv)).getText().toString());
        assertEquals(20, rows.getAdapter().getItemCount());
        // scrolled to the end: the next page is appended
        rows.scrollBy(0, 100000);
        settle();
        assertEquals(25, rows.getAdapter().getItemCount());
        // pulled down: page 0 again
        new SwipeRefreshLayoutOnRefresh(list.findViewById(R.id.recyler)).onRefresh();
        settle();
        assertEquals(20, rows.getAdapter().getItemCount());
        // search by name
        list.findViewById(R.id.toolbar_sear_img).performClick();
        ((SearchView) list.findViewById(R.id.searchview)).setQuery(oneName, true);
        settle();
        assertEquals(1, rows.getAdapter().getItemCount());
        // back closes the search and shows the whole list, a second back leaves for the menu
        list.findViewById(R.id.toolbar_img).performClick();
        settle();
        assertEquals(20, rows.getAdapter().getItemCount());
        list.findViewById(R.id.toolbar_img).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void a11_history_searchRoleFilterAndPaging() {
        long now = System.currentTimeMillis();
        // Distinct timestamps give each record its own position in time order; 23 of role "3" plus
        // one each of roles "1" and "2" make 25.
        for (int i = 0; i < 23; i++) {
            history("Pupil " + i, "3", now + i);
        }
        history("Mr Wang", "1", now + 100);
        history("Mrs Li", "2", now + 101);
        HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView rows = rows(screen.findViewById(R.id.recyler));
        settle();
        assertEquals(20, rows.getAdapter().getItemCount());
        // 25 records load as a page of 20 and a second page of 5.
        rows.scrollBy(0, 100000);
        settle();
        assertEquals(25, rows.getAdapter().getItemCount());

        // The teacher filter leaves one of the 25 records; the student filter leaves 23, shown as
        // a first page of 20.
        screen.findViewById(R.id.rb_teacher).performClick();
        settle();
        assertEquals(1, rows.getAdapter().getItemCount());
        screen.findViewById(R.id.rb_student).performClick();
        settle();
        assertEquals(20, rows.getAdapter().getItemCount());
        screen.findViewById(R.id.toolbar_search).performClick();
        ((SearchView) screen.findViewById(R.id.searchview)).setQuery("Pupil 1", true);
        settle();
        // Pupil 1 and Pupil 10..19
        assertEquals(11, rows.getAdapter().getItemCount());
        ((SearchView) screen.findViewById(R.id.searchview)).setQuery("Nobody", true);
        settle();
        assertEquals(0, rows.getAdapter().getItemCount());
        // An empty result shows the no-data view instead of an empty list.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_nodata).getVisibility());
        screen.findViewById(R.id.rb_all).performClick();
        ((SearchView) screen.findViewById(R.id.searchview)).setQuery("", false);
        settle();
        assertEquals(20, rows.getAdapter().getItemCount());
    }

    @Test
    public void a12_passwordChange_fourResultCodes() {
        PwdSettingActivity screen = Robolectric.buildActivity(PwdSettingActivity.class).setup().get();
        // Each case is rejected for one reason: a wrong old password, a new one of seven digits,
        // and a confirmation that differs.
        assertEquals(R.string.old_password_not_correct, change(screen, "00000000", "24681357", "24681357"));
        assertEquals(R.string.new_pwd_length_not_match, change(screen, PASSWORD, "2468135", "2468135"));
        assertEquals(R.string.new_password_not_identical, change(screen, PASSWORD, "24681357", "24681358"));
        // After the three rejections the stored password is still the default and no screen has
        // opened.
        assertEquals(PASSWORD, SpUtils.getKey("pwd"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // A valid change stores the new password and returns to the settings menu.
        assertEquals(R.string.change_password_success, change(screen, PASSWORD, "24681357", "24681357"));
        assertEquals("24681357", SpUtils.getKey("pwd"));
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // the gate takes the new one
        PwdActivity gate = Robolectric.buildActivity(PwdActivity.class).setup().get();
        type(gate.findViewById(R.id.keyboard), "24681357");
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Fills the three fields, submits and maps the latest toast back to one of the four expected
     * string ids, returning 0 when the toast matches none, so the assertEquals shows 0.
     */
    private int change(PwdSettingActivity screen, String old, String newOne, String confirm) {
        ((EditText) screen.findViewById(R.id.et_oldpwd)).setText(old);
        ((EditText) screen.findViewById(R.id.et_newpwd)).setText(newOne);
        ((EditText) screen.findViewById(R.id.et_confimpwd)).setText(confirm);
        screen.findViewById(R.id.but_submit).performClick();
        // The toast appears only after the main looper runs the submit's posted work.
        ShadowLooper.idleMainLooper();
        String toast = ShadowToast.getTextOfLatestToast();
        for (int id : new int[]{R.string.old_password_not_correct, R.string.new_pwd_length_not_match,
                R.string.new_password_not_identical, R.string.change_password_success}) {
            if (app.getString(id).equals(toast)) {
                return id;
            }
        }
        return 0;
    }

    @Test
    public void a13_thresholdRows_checkEachValueAndSaveGoodOnes() {
        ThresholdActivity screen = Robolectric.buildActivity(ThresholdActivity.class).setup().get();
        // The stored value is kept so the rejected entries below can be shown to leave it
        // untouched.
        float threshold = (float) SpUtils.getKey("threshold");
        // face threshold: 0 < x <= 100
        assertEquals(app.getString(R.string.limit_face_threshold_greater), edit(screen, R.id.setting_face_contrast_threshold, "100.5"));
        assertEquals(app.getString(R.string.limit_face_threshold_less), edit(screen, R.id.setting_face_contrast_threshold, "0"));
        // The empty-input message is a literal text, not a string resource, so it is compared as
        // written.
        assertEquals("输入字符不能为空", edit(screen, R.id.setting_face_contrast_threshold, ""));
        // Three rejected entries ("100.5", "0", empty) leave the saved threshold as it was.
        assertEquals(threshold, (float) SpUtils.getKey("threshold"), 0f);
        edit(screen, R.id.setting_face_contrast_threshold, "90.5");
        assertEquals(90.5f, (float) SpUtils.getKey("threshold"), 0f);
        // the popup opens on the value in use
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.setting_face_contrast_threshold).performClick();
        PopupWindow again = shadowOf(app).getLatestPopupWindow();
        // The reopened popup is filled from the saved value, so it shows "90.5" rather than the
        // default.
        assertEquals("90.5", ((EditText) again.getContentView().findViewById(R.id.edit_text)).getText().toString());
        again.dismiss();
        // liveness: 0 < x <= 3
        assertEquals(app.getString(R.string.limit_silent_threshold_greater), edit(screen, R.id.setting_silent_recognition_threshold, "3.5"));
        edit(screen, R.id.setting_silent_recognition_threshold, "0.5");
        assertEquals(0.5f, (float) SpUtils.getKey("livebody"), 0f);
        // minimum face: 64..480
        assertEquals("最小人脸不能小于64", edit(screen, R.id.setting_smallest_face_threshold, "63"));
        edit(screen, R.id.setting_smallest_face_threshold, "100");
        assertEquals(100, (int) SpUtils.getKey("minimumFace"));
        // temperature threshold, shown once the temperature switch is on; a sign is dropped
        edit(screen, R.id.setting_temperature_threshold, "-38");
        assertEquals(38f, (float) SpUtils.getKey("temperature_threshold"), 0.001f);
        edit(screen, R.id.setting_temperature_threshold, "37.8");
        assertEquals(37.8f, (float) SpUtils.getKey("temperature_threshold"), 0.001f);
        // pick-up display address
        edit(screen, R.id.setting_pickup, "127.0.0.1");
        assertEquals("127.0.0.1", SpUtils.getKey("pickupIp"));
        // The row label ends with the saved address, so the new value shows without reopening the
        // screen.
        assertTrue(((TextView) screen.findViewById(R.id.tvPickupIp)).getText().toString().endsWith("127.0.0.1"));

        // the pickers: open time (a string), screen, camera idle and log keep times (ints)
        pick(screen, R.id.setting_open_the_door_time, 7);
        // The door open time is stored as a String, unlike the other picker values, which are
        // ints.
        assertEquals("7", SpUtils.getKey("opentime"));
        pick(screen, R.id.setting_entering_the_screen_time, 9);
        assertEquals(9, (int) SpUtils.getKey("enterScreen"));
        pick(screen, R.id.setting_camera_idle_time, 11);
        assertEquals(11, (int) SpUtils.getKey("cameratime"));
        pick(screen, R.id.setting_log_reservation_time, 15);
        assertEquals(15, (int) SpUtils.getKey("saveTime"));
        // door mode: face/card + temperature
        pick(screen, R.id.tv_door_open, 2);
        assertEquals(2, (int) SpUtils.getKey("door_open_condition"));
        assertEquals(app.getString(R.string.setting_open_door_mode2), ((TextView) screen.findViewById(R.id.tv_door_open)).getText().toString());
        // plan task: every 3 days at 4 o'clock
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.setting_plan_task).performClick();
        PopupWindow plan = shadowOf(app).getLatestPopupWindow();
        ((NumberPicker) plan.getContentView().findViewById(R.id.number_first)).setValue(3);
        ((NumberPicker) plan.getContentView().findViewById(R.id.number_second)).setValue(4);
        plan.getContentView().findViewById(R.id.bt_save).performClick();
        // The first picker gives the day interval and the second the hour, saved as "week" and
        // "hour".
        assertEquals(3, (int) SpUtils.getKey("week"));
        assertEquals(4, (int) SpUtils.getKey("hour"));
        // the presenter's save keeps the screen time an int, which its own read and recognition expect
        ThresholdPresenter presenter = new ThresholdPresenter(null, app);
        presenter.saveSetting("90.5", "7", "0.5", (boolean) SpUtils.getKey("openLive"), 3, "4", "15", "11", "9", "Dormenix");
        presenter.readSetting();
        assertEquals(9, (int) SpUtils.getKey("enterScreen"));

        // the switches
        int[] switches = {R.id.setting_face_silent_recognition, R.id.setting_detect_face, R.id.setting_compress_pic,
                R.id.setting_led, R.id.student_recognize, R.id.setting_pickup_switch, R.id.setting_screen_saver_switch};
        String[] keys = {"openLive", "openDetectFace", "openCompressPic", "setting_led", "setStudentRecognize",
                "setting_pickup", "setting_screen_saver_switch"};
        for (int i = 0; i < switches.length; i++) {
            boolean before = (boolean) SpUtils.getKey(keys[i]);
            screen.findViewById(switches[i]).performClick();
            // Each tap must flip the stored boolean; the key name in the message says which switch
            // failed.
            assertEquals(keys[i], !before, SpUtils.getKey(keys[i]));
        }
        screen.findViewById(R.id.setting_face_engine).performClick();
        // face_engine is read with a default of false, so this passes only once the tap has
        // written true.
        assertEquals(true, SpUtils.get("face_engine", false));

        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.toolbar_back_btn).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // the platform pushes persons: recognition takes over and syncs
        assertSyncHandedOn(Robolectric.buildActivity(ThresholdActivity.class).setup().get());
    }

    /** A DownLoadResponse (persons pushed) sends the screen to recognition with actionType "sync". */
    private void assertSyncHandedOn(Activity screen) {
        // An empty DownLoadResponse is enough; the screen reacts to the event type.
        EventBus.getDefault().post(new DownLoadResponse());
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        Intent started;
        // Starts from earlier steps may still be queued, so each is popped until recognition turns
        // up or the queue is empty.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (RecognizeActivity.class.getName().equals(started.getComponent().getClassName())) {
                assertEquals("sync", started.getStringExtra("actionType"));
                return;
            }
        }
        throw new AssertionError("recognition not started");
    }

    /**
     * Returns the toast text for this save, or null when none was shown, since the toast record is
     * reset first.
     */
    private String edit(Activity screen, int row, String value) {
        ShadowToast.reset();
        // Lets the debouncer re-arm so the row tap is not swallowed after an earlier click.
        ShadowLooper.idleMainLooper();
        screen.findViewById(row).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        EditText text = popup.getContentView().findViewById(R.id.edit_text);
        text.setText(value);
        popup.getContentView().findViewById(R.id.bt_save).performClick();
        // The popup closes on save whether the value is accepted or refused; the toast tells them
        // apart.
        assertFalse(popup.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Same flow as edit, but for single-picker popups, and it returns nothing, so callers check
     * the pref directly.
     */
    private void pick(Activity screen, int row, int value) {
        ShadowLooper.idleMainLooper();
        screen.findViewById(row).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ((NumberPicker) popup.getContentView().findViewById(R.id.number_single)).setValue(value);
        popup.getContentView().findViewById(R.id.bt_save).performClick();
    }

    @Test
    public void a16_logList_listsTheLogFiles() throws Exception {
        // The log folder may not exist in a fresh test environment, so it is created before
        // writing the two files.
        LogListActivity.FILE.mkdirs();
        File a = new File(LogListActivity.FILE, "2026-12-14.log");
        File b = new File(LogListActivity.FILE, "2026-12-15.log");
        Files.write(a.toPath(), "x".getBytes());
        Files.write(b.toPath(), "y".getBytes());
        try {
            SettingActivity menu = Robolectric.buildActivity(SettingActivity.class).setup().get();
            menu.findViewById(R.id.log_ll).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(LogListActivity.class.getName(), started.getComponent().getClassName());
            LogListActivity logs = Robolectric.buildActivity(LogListActivity.class, started).setup().get();
            RecyclerView rows = logs.findViewById(R.id.recycler_view);
            ShadowLooper.idleMainLooper();
            // The count is taken from the folder itself, since it may also hold files other than
            // the two written here.
            int files = LogListActivity.FILE.listFiles().length;
            assertEquals(files, rows.getAdapter().getItemCount());
            StringBuilder names = new StringBuilder();
            // Only rows attached to the RecyclerView have views, so names are read from those
            // children.
            for (int i = 0; i < rows.getChildCount(); i++) {
                names.append(((TextView) rows.getChildAt(i).findViewById(R.id.name_tv)).getText()).append(' ');
            }
            assertTrue(names.toString(), names.toString().contains("2026-12-15.log"));
            // a tapped log opens in a text viewer through the app's file provider
            rows.getChildAt(0).performClick();
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals("content", view.getData().getScheme());
            // Masking isolates the read-grant bit; the intent may carry other flags too.
            assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
            assertSyncHandedOn(logs);
        } finally {
            a.delete();
            b.delete();
        }
    }

    @Test
    public void a17_settingsMenu_opensEachScreen_restartsAndGoesHome() throws Exception {
        int[] rows = {R.id.userList_ll, R.id.studentList_ll, R.id.teacherList_ll, R.id.blacklist_ll, R.id.history_ll,
                R.id.pwd_ll, R.id.threshold_ll, R.id.net_ll, R.id.about_ll};
        Class<?>[] screens = {UserListActivity.class, StudentListActivity.class, TeacherListActivity.class,
                BlackListActivity.class, HistoryActivity.class, PwdSettingActivity.class, ThresholdActivity.class,
                NetActivity.class, AboutActivity.class};
        // Each menu row finishes the menu, so a new menu is built for every row.
        for (int i = 0; i < rows.length; i++) {
            SettingActivity menu = Robolectric.buildActivity(SettingActivity.class).setup().get();
            menu.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertTrue(menu.isFinishing());
        }
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity menu = controller.get();
        menu.findViewById(R.id.gohome_ll).performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // restart asks first; cancel does nothing, confirm reboots the device (its stand-in)
        File reboot = new File(DeviceState.DIR, "reboot");
        ShadowLooper.idleMainLooper();
        menu.findViewById(R.id.dialog_restart_scene_ll).performClick();
        // The delete button cancels the dialog, so no reboot file is written.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.bt_delete).performClick();
        assertFalse(reboot.exists());
        ShadowLooper.idleMainLooper();
        menu.findViewById(R.id.dialog_restart_scene_ll).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.bt_save).performClick();
        assertTrue(new String(Files.readAllBytes(reboot.toPath())).contains("reboot"));

        // "update" asks the platform for the persons: with the network up but no platform connection it says so
        ShadowLooper.idleMainLooper();
        // With no connection to the platform, confirming the update ends in the iot_code_error
        // toast.
        menu.findViewById(R.id.update_ll).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.bt_save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.iot_code_error), ShadowToast.getTextOfLatestToast());

        // back: to the licence check unless online and licensed
        ShadowLooper.idleMainLooper();
        // Nothing set is_online in this test, so back goes to the licence check.
        menu.findViewById(R.id.toolbar_img).performClick();
        assertEquals(AuthActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        controller.destroy();
    }

    /**
     * Inserts one history record; only name, role and timestamp vary, and the timestamp drives the
     * order.
     */
    private void history(String name, String role, long timestamp) {
        History history = new History();
        history.setName(name);
        history.setRoleTypeId(role);
        history.setTimestamp(String.valueOf(timestamp));
        history.setTime("2026-12-16 08:00:00");
        history.setSimilarity("88.5");
        DatabaseImpl.getInstance().insertHistory(history);
    }

    private String getTitle(int id) {
        return app.getString(id);
    }

    /**
     * The pull view's first child is a layout holding the list; its first RecyclerView child is
     * returned.
     */
    private static RecyclerView rows(UpDownPullRecyclerView view) {
        ViewGroup swipe = (ViewGroup) view.getChildAt(0);
        for (int i = 0; ; i++) {
            if (swipe.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) swipe.getChildAt(i);
            }
        }
    }

    /** Results reach the adapter 500 ms after the query. */
    private static void settle() {
        // 600 ms covers the 500 ms delay with room to spare.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /** Taps the keys with these labels ("删除" is the delete key). */
    private static void type(NumberKeyboardView keyboard, String keys) {
        // The delete label is tapped as one key; any other string is split into single characters,
        // one tap each.
        for (String key : "删除".equals(keys) ? new String[]{keys} : keys.split("")) {
            boolean found = false;
            for (int r = 0; r < keyboard.getChildCount() && !found; r++) {
                ViewGroup row = (ViewGroup) keyboard.getChildAt(r);
                for (int c = 0; c < row.getChildCount() && !found; c++) {
                    Button button = (Button) row.getChildAt(c);
                    if (button.getText().toString().equals(key)) {
                        button.performClick();
                        found = true;
                    }
                }
            }
            // Fails naming the key when no button carries that label.
            assertTrue(key, found);
        }
        ShadowLooper.idleMainLooper();
    }
}
