/*
 * Starts the app once with this machine's memory figures and a list of packages taken from system
 * properties, opened from the launcher or as the quick kill shortcut. After setup it runs every
 * service start the app asked for, lets time pass and runs them again. It then taps the requested
 * tab and draws 50 frames so the pager reaches it. Last it prints each visible text, depth first,
 * and writes the screen as a PNG under target.
 */
package jp.elnedor.smarttaskkiller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.elnedor.smarttaskkiller.view.MainActivity;
import jp.elnedor.smarttaskkiller.view.QuickKillActivity;
import jp.elnedor.smarttaskkiller.view.SlidingTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric the way Android does and shows what is on the screen (see
 * README): -Dstart.screen=kill|log|apps|settings|quick, -Dstart.apps=package:Label,...
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * A name's index is its tab's position; "quick" is not listed and gives -1.
     */
    private static final String[] TABS = {"kill", "log", "apps", "settings"};

    @Test
    public void start() throws Exception {
        // the stand-in phone: this machine's memory and the apps named
        String meminfo = Utils.getFileText("/proc/meminfo");
        // /proc/meminfo gives kB, so the values are scaled by 1024 to bytes; a missing key becomes
        // 0.
        TestDevice.memory(kB(meminfo, "MemTotal") * 1024, kB(meminfo, "MemAvailable") * 1024);
        String apps = System.getProperty("start.apps",
                "com.example.mail:Mail,com.example.browser:Browser,com.example.game:Game,com.example.home:Home");
        // uid++ hands 10001 to the first app and leaves 10002, so that app's update time is
        // 10002000; each later app gets a larger uid and time.
        int uid = 10001;
        for (String app : apps.split(",")) {
            // Limit 2 keeps any further colons in the label; an entry without one uses the package
            // as its label.
            String[] parts = app.split(":", 2);
            TestDevice.install(parts[0], uid++, parts.length > 1 ? parts[1] : parts[0], uid * 1000L);
        }
        // The home package is registered as launcher even when start.apps leaves it out.
        TestDevice.home("com.example.home");

        Application app = RuntimeEnvironment.getApplication();
        String screen = System.getProperty("start.screen", "kill");
        Activity activity;
        if (screen.equals("quick")) {
            activity = Robolectric.buildActivity(QuickKillActivity.class,
                    Utils.makeQuickKillIntent("shortcut", app)).setup().get();
        } else {
            // The same MAIN and LAUNCHER intent a home screen sends.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(app, MainActivity.class);
            activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        }
        // Run before and after settling, since the app may start the service again while time
        // passes.
        runServices(app);
        // the quick kill closes itself 2 s after its kill: its screen is shown before that
        TestDevice.settle(screen.equals("quick") ? 1000 : 3000);
        runServices(app);

        int tab = java.util.Arrays.asList(TABS).indexOf(screen);
        // Tab 0, the kill tab, is already showing, and -1 means no tab to tap.
        if (tab > 0) {
            // a tap on the tab, as a person picks it
            SlidingTabLayout tabs = (SlidingTabLayout) activity.findViewById(R.id.sliding_tabs);
            tabs.getChildAt(tab).performClick();
        }

        View root = activity.getWindow().getDecorView();
        // the frames that a screen draws move the pager to the tapped page
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 50; i++) {
            root.draw(new Canvas(frame));
            TestDevice.settle(20);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only for quick, whose content sits in a dialog's window rather than the activity's.
        if (screen.equals("quick") && dialog != null) {
            root = dialog.getWindow().getDecorView();
        }
        System.out.println("=== " + screen + " screen ===");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // White underneath, so transparent parts come out white in the PNG.
        bitmap.eraseColor(0xFFFFFFFF);
        root.draw(new Canvas(bitmap));
        String png = "target/start-" + screen + ".png";
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== saved " + png + " ===");
    }

    private static long kB(String meminfo, String key) {
        // For example "MemTotal:  8000 kB" gives 8000.
        Matcher m = Pattern.compile(key + ":\\s*(\\d+)").matcher(meminfo);
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    /** Robolectric only records the services that the app starts: run them. */
    private static void runServices(Application app) {
        Intent intent;
        // Each recorded start gets its own MainService, created and given one start command;
        // starts made by those runs are picked up by the same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
        }
    }

    private static void printTexts(View view) {
        // A hidden view, or one with no visible area such as a page off screen, is skipped along
        // with all its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
