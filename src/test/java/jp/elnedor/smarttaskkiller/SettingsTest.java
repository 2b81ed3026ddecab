/*
 * Opens MainActivity on its settings tab over a database of six logged kills and checks the
 * preferences and what they do: stored defaults and list values, the kill tab's reading of a
 * changed setting, the shortcut broadcast, confirmed log deletion, the info and debug dialogs, and
 * the answers and conditions of ReviewDialogFragment. setUp finds the settings fragment by the tag
 * the pager adapter gives page 3. tap clicks a preference and idles the main looper so its dialog
 * or toast exists before a test reads it. Dialogs are read back as the latest one shown, so each
 * check follows right after the step that opens it.
 */
package jp.elnedor.smarttaskkiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.elnedor.smarttaskkiller.dialog.ReviewDialogFragment;
import jp.elnedor.smarttaskkiller.view.MainActivity;
import jp.elnedor.smarttaskkiller.view.SlidingTabLayout;
import jp.elnedor.smarttaskkiller.view.TabPreferenceFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsTest {
    /**
     * Bytes in a megabyte, the unit the kill_log memory columns take.
     */
    private static final long MB = TestDevice.MB;
    private MainActivity activity;
    private TabPreferenceFragment settings;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestDevice.freshDatabase();
        TestDevice.standard();
        // Seconds, matching the created column and the seconds-based times in the preferences.
        long now = System.currentTimeMillis() / 1000;
        // Six rows, 100 to 600 seconds old, each with before_mem 250 MB, after_mem 500 MB and mode
        // 0; the log deletion test counts on six.
        for (int i = 0; i < 6; i++) {
            TestDevice.addKillLog(250 * MB, 500 * MB, 0, now - 100 * (i + 1));
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((SlidingTabLayout) activity.findViewById(R.id.sliding_tabs)).getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        // The tag is "android:switcher:" plus the pager's id and the position, as
        // FragmentPagerAdapter names each page's fragment.
        settings = (TabPreferenceFragment) activity.getFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":3");
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private void tap(String key) {
        // performClick with the preference screen runs the preference's click handling as a tap in
        // the list would.
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void everySettingTheCodeReadsIsThereWithItsDefaultAndValuesItParses() {
        // prefs.getAll() must already hold each default, so the values have been stored, not only
        // shown by the preference.
        Map<String, ?> defaults = Map.of("notification", true, "notification_design", "4",
                "notification_killtype", "quick", "numtext_type", "used", "widget_design", "2",
                "widget_killtype", "quick", "autokill", true, "autokill_interval", "120",
                "autokill_display", true, "starting_kill", false);
        for (Map.Entry<String, ?> setting : defaults.entrySet()) {
            assertNotNull(setting.getKey(), settings.findPreference(setting.getKey()));
            // Map.of holds boxed values, so a boolean default stored as a string would fail this
            // comparison.
            assertEquals(setting.getKey(), setting.getValue(), prefs.getAll().get(setting.getKey()));
        }
        Map<String, List<String>> words = Map.of("notification_killtype", List.of("quick", "app"),
                "widget_killtype", List.of("quick", "app"), "numtext_type", List.of("used", "free"));
        // Design entry values must run 1, 2, 3 in list order, e.g. the third entry's value is "3".
        Map<String, Integer> designs = Map.of("notification_design", 4, "widget_design", 8);
        for (String key : new String[] {"notification_design", "widget_design", "autokill_interval",
                "notification_killtype", "widget_killtype", "numtext_type"}) {
            ListPreference list = (ListPreference) settings.findPreference(key);
            // Each shown entry needs a stored value at the same index.
            assertEquals(key, list.getEntries().length, list.getEntryValues().length);
            for (int i = 0; i < list.getEntryValues().length; i++) {
                String value = list.getEntryValues()[i].toString();
                if (designs.containsKey(key)) {
                    assertEquals(key, i + 1, Integer.parseInt(value));
                } else if (words.containsKey(key)) {
                    assertEquals(key, words.get(key).get(i), value);
                } else {
                    // Interval values must parse as positive whole numbers.
                    assertTrue(key, Long.parseLong(value) > 0);
                }
            }
        }
    }

    @Test
    public void aChangedListSettingIsWhatTheKillTabReads() throws Exception {
        ((ListPreference) settings.findPreference("numtext_type")).setValue("free");
        // The kill tab reads the new value on its next refresh, which 600 ms of settling allows;
        // 250 of 1000 MB free shows as "Free 25%".
        TestDevice.settle(600);
        View kill = activity.getMainFragment().getKillFrangment().getView();
        assertEquals("Free 25%", ((TextView) kill.findViewById(R.id.main_num_text)).getText().toString());
    }

    @Test
    public void theShortcutItemSendsTheQuickKillShortcut() {
        tap("quickkill_shortcut");
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The shortcut goes out as the launcher's install broadcast; the last broadcast is taken
        // since others may come before it.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", last.getAction());
        assertEquals("Quick Kill", last.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(activity.getString(R.string.pref_quickkill_shortcut_finish), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logDeleteEmptiesTheLogOnlyWhenConfirmed() {
        tap("log_delete");
        // Cancelling must leave both the activity's list and the table at six rows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(6, activity.getLogDataList().size());
        assertEquals(6, TestDevice.killLogRows());

        tap("log_delete");
        // Confirming empties both, and only then is the toast checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, activity.getLogDataList().size());
        assertEquals(0, TestDevice.killLogRows());
        assertEquals(activity.getString(R.string.pref_log_delete_dialog_finish), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoShowsTheVersionAndDatesAndLeadsToTheDebugAndReviewDialogs() {
        tap("info");
        Dialog info = ShadowDialog.getLatestDialog();
        String text = ((TextView) info.findViewById(R.id.text)).getText().toString();
        // Only the start of the info text is checked, so further lines may follow.
        assertTrue(text, text.startsWith("Version : 1.0 (code:1, db:1)\nUpdate : 2026/12/17\nRelease : 2026/12/17"));

        // A long press on the info dialog's image opens the debug dialog listing the stored
        // preferences.
        info.findViewById(R.id.image).performLongClick();
        ShadowLooper.idleMainLooper();
        AlertDialog debug = ShadowAlertDialog.getLatestAlertDialog();
        String all = shadowOf(debug).getMessage().toString();
        // first_open_time has to be listed before not_kill_targets, and each entry is key, colon
        // and value ending in a newline, e.g. "numtext_type:used".
        assertTrue(all, all.indexOf("first_open_time:") < all.indexOf("not_kill_targets:"));
        assertTrue(all, all.contains("numtext_type:used\n"));

        // The debug dialog's neutral button leads on to the dialog of ReviewDialogFragment, found
        // by its review_text view.
        debug.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.review_text));
    }

    private Dialog review() {
        ReviewDialogFragment.newInstance().show(activity.getFragmentManager(), "review");
        // Idling runs the fragment transaction, so the dialog exists when it is returned.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void eachReviewButtonSavesItsAnswer() throws Exception {
        // Each button stores its own user_reviewed code: cancel 1 with a skip time, never 2, ok 3
        // with the time answered.
        review().findViewById(R.id.review_button_cancel).performClick();
        assertEquals(1, prefs.getInt("user_reviewed", 0));
        assertTrue(prefs.getLong("user_review_skiptime", 0) > 0);

        review().findViewById(R.id.review_button_never).performClick();
        assertEquals(2, prefs.getInt("user_reviewed", 0));

        review().findViewById(R.id.review_button_ok).performClick();
        // The ok button also starts a view intent for the app's store page.
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=jp.elnedor.smarttaskkiller"), store.getData());
        assertEquals(3, prefs.getInt("user_reviewed", 0));
        assertTrue(prefs.getLong("user_reviewed_time", 0) > 0);
        // After ok, the kill tab's next refresh within 1100 ms hides the advertising area.
        TestDevice.settle(1100);
        View kill = activity.getMainFragment().getKillFrangment().getView();
        assertEquals(View.GONE, kill.findViewById(R.id.advertising_area).getVisibility());

        // where no app takes market:, the web page opens
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=jp.elnedor.smarttaskkiller"));
        // The browser resolves only the web intent, and checkActivities(true) makes a start throw
        // when no activity resolves it, so the store intent fails and the web one is started.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        review().findViewById(R.id.review_button_ok).performClick();
        assertEquals(web.getData(), shadowOf(activity.getApplication()).getNextStartedActivity().getData());
    }

    @Test
    public void theReviewPromptShowsOnlyWhenItsConditionsHold() {
        // First open two days back: with user_num 179 a kill tap shows no prompt, with 180 it
        // does, so the limit lies between those two stored counts.
        prefs.edit().putLong("first_open_time", System.currentTimeMillis() / 1000 - 2 * 24 * 3600)
                .putInt("user_num", 179).commit();
        View button = activity.getMainFragment().getKillFrangment().getView().findViewById(R.id.kill_btn);
        button.performClick();
        ShadowLooper.idleMainLooper();
        // Null means no dialog has been shown at all in this test.
        assertNull(ShadowDialog.getLatestDialog());

        prefs.edit().putInt("user_num", 180).commit();
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.review_text));
    }
}
