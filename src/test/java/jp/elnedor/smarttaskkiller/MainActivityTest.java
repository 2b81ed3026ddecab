/*
 * Robolectric tests of the main screen: its four tabs and their menu items, the shortcuts sent on
 * first open, the intents that pick a tab or start a kill, and the kill on open. Each test starts
 * from a fresh database and the standard device from TestDevice.
 */
package jp.elnedor.smarttaskkiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.elnedor.smarttaskkiller.view.KillFrangment;
import jp.elnedor.smarttaskkiller.view.MainActivity;
import jp.elnedor.smarttaskkiller.view.QuickKillActivity;
import jp.elnedor.smarttaskkiller.view.SlidingTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestDevice.freshDatabase();
        TestDevice.standard();
    }

    @Test
    public void mainScreenHasFourTabsAndSearchAndSortOnTheAppsTabOnly() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SlidingTabLayout tabs = (SlidingTabLayout) activity.findViewById(R.id.sliding_tabs);
        // The tabs are, in order: kill, log list, apps and preferences.
        int[] titles = {R.string.tab_kill, R.string.tab_loglist, R.string.tab_applist, R.string.tab_preference};
        assertEquals(4, tabs.getChildCount());
        for (int i = 0; i < 4; i++) {
            TextView title = (TextView) tabs.getChildAt(i).findViewById(R.id.tab_text);
            assertEquals(activity.getString(titles[i]), title.getText().toString());
        }

        // A tab tap turns the pager to that tab and selects it; the search and sort items are
        // visible only on tab 2, the apps list.
        for (int tab = 0; tab < 4; tab++) {
            tabs.getChildAt(tab).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(tab, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
            assertTrue(tabs.getChildAt(tab).isSelected());
            Menu menu = TestDevice.actionBarMenu(activity);
            assertEquals(tab == 2, menu.findItem(R.id.actionbar_appsearch).isVisible());
            assertEquals(tab == 2, menu.findItem(R.id.actionbar_appsort).isVisible());
        }
    }

    /**
     * Keeps only the broadcasts that ask the launcher to install a shortcut.
     */
    private static List<Intent> shortcuts(Application app) {
        List<Intent> result = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                result.add(intent);
            }
        }
        return result;
    }

    @Test
    public void theFirstOpenSendsBothShortcutsAndTheNextNone() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();

        List<Intent> sent = shortcuts(app);
        // The first open sends two shortcuts, "TaskKiller" for the main screen and "Quick Kill"
        // for QuickKillActivity, and stores a first-open time and a user number from 1 to
        // 100000000.
        assertEquals(2, sent.size());
        assertEquals("TaskKiller", sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(MainActivity.class.getName(), ((Intent) sent.get(0)
                .getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
        assertEquals("Quick Kill", sent.get(1).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(QuickKillActivity.class.getName(), ((Intent) sent.get(1)
                .getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("first_open_time", 0) > 0);
        int userNum = PreferenceManager.getDefaultSharedPreferences(app).getInt("user_num", 0);
        assertTrue(userNum >= 1 && userNum <= 100000000);

        // A second open sends none, so the total stays at 2.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, shortcuts(app).size());
    }

    @Test
    public void intentsOpenTheirTabOnceOnStartAndOnTheOpenScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                Utils.makeSettingIntent("notification", app)).setup();
        MainActivity activity = controller.get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        SlidingTabLayout tabs = (SlidingTabLayout) activity.findViewById(R.id.sliding_tabs);
        // The settings intent opens tab 3, the preferences.
        assertEquals(3, pager.getCurrentItem());

        // the same intent again does nothing
        tabs.getChildAt(1).performClick();
        // A resume with the same intent leaves the user's choice of tab 1 in place, so each intent
        // is acted on once.
        controller.pause().resume();
        TestDevice.settle(300);
        assertEquals(1, pager.getCurrentItem());

        // single top: a new intent reaches the open screen on another tab
        controller.pause().newIntent(Utils.makeKillIntent("widget", app)).resume();
        TestDevice.settle(300);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(1, TestDevice.killLogRows());
        tabs.getChildAt(2).performClick();
        TestDevice.settle(300);
        // The later settings intent moves to tab 3 and adds no kill row, so the kill intent is not
        // run again.
        controller.pause().newIntent(Utils.makeSettingIntent("notification", app)).resume();
        TestDevice.settle(300);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(1, TestDevice.killLogRows());
        int kills = 0;
        // Counts the kill pages among the activity's fragments; the new intents must not have
        // added a second one.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            kills += fragment instanceof KillFrangment ? 1 : 0;
        }
        assertEquals(1, kills);
    }

    @Test
    public void startingKillKillsOnOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With starting_kill set, opening the screen runs one kill, and isStartupKill reads false
        // after it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("starting_kill", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestDevice.settle(300);
        assertEquals(1, TestDevice.killLogRows());
        assertFalse(activity.isStartupKill());
    }
}
