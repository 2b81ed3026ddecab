package jp.elnedor.smarttaskkiller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The stand-in phone of the tests. Test classes run with @LazyApplication(ON), so the installed
 * apps and the memory figures are set here before Android creates MainApplication.
 */
public final class TestDevice {
    public static final long MB = 1024L * 1024L;

    private TestDevice() {
    }

    /** The system's context: it exists before MainApplication does. */
    private static Context system() {
        return ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext();
    }

    public static void install(String pkg, int uid, String label, long lastUpdateMillis) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        info.processName = pkg;
        info.uid = uid;
        info.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.firstInstallTime = lastUpdateMillis;
        packageInfo.lastUpdateTime = lastUpdateMillis;
        packageInfo.applicationInfo = info;
        shadowOf(system().getPackageManager()).installPackage(packageInfo);
    }

    /** Makes pkg a home launcher. */
    public static void home(String pkg) {
        ComponentName launcher = new ComponentName(pkg, pkg + ".Home");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(system().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(system().getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    public static void memory(long total, long avail) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = total;
        info.availMem = avail;
        ActivityManager am = (ActivityManager) system()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(info);
    }

    /**
     * A phone with three single-package apps, one of them the home launcher, and 1000 MB of which
     * 250 MB are free. The two others are the kill targets, mail first.
     */
    public static void standard() {
        install("com.example.mail", 10001, "Mail", 3000000L);
        install("com.example.game", 10002, "Game", 2000000L);
        install("com.example.home", 10003, "Home", 1000000L);
        home("com.example.home");
        memory(1000 * MB, 250 * MB);
    }

    /** DBHelper keeps one database for the process; a test that starts afresh drops it. */
    public static void freshDatabase() throws Exception {
        Field db = DBHelper.class.getDeclaredField("db");
        db.setAccessible(true);
        db.set(null, null);
    }

    /** Writes a kill_log row, as a kill of the given mode on this 1000 MB phone would. */
    public static void addKillLog(long before, long after, int mode, long created) {
        ContentValues row = new ContentValues();
        row.put("total_mem", 1000 * MB);
        row.put("before_mem", before);
        row.put("after_mem", after);
        row.put("mode", mode);
        row.put("created", created);
        new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("kill_log", null, row);
    }

    public static long killLogRows() {
        return DatabaseUtils.queryNumEntries(
                new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase(), "kill_log");
    }

    /** Every kill_log row, oldest first, as total_mem, before_mem, after_mem and mode. */
    public static List<List<Long>> killLogs() {
        Cursor rows = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().rawQuery(
                "SELECT total_mem, before_mem, after_mem, mode FROM kill_log ORDER BY created", null);
        List<List<Long>> result = new ArrayList<List<Long>>();
        while (rows.moveToNext()) {
            result.add(List.of(rows.getLong(0), rows.getLong(1), rows.getLong(2), rows.getLong(3)));
        }
        rows.close();
        return result;
    }

    /**
     * Lets millis pass, in real time for the timers and background tasks and on the main looper's
     * clock for what they posted there.
     */
    public static void settle(long millis) throws InterruptedException {
        for (long passed = 0; passed < millis; passed += 20) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /** Holds the AsyncTasks started from here on until runBackground, so that a test picks the moment. */
    public static List<Runnable> holdBackground() {
        List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Runs the held tasks' background parts, then what they posted to the main thread. */
    public static void runBackground(List<Runnable> held) {
        while (!held.isEmpty()) {
            held.remove(0).run();
        }
        ShadowLooper.idleMainLooper();
    }

    /** The text shown by the TextView id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The menu that the window built for the activity's action bar. */
    public static Menu actionBarMenu(Activity activity) {
        Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
                ReflectionHelpers.ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL),
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        return ReflectionHelpers.getField(panel, "menu");
    }
}
