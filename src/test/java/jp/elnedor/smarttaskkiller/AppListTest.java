/*
 * Robolectric tests of the apps tab: its list, the kill-target toggle, the long-press details
 * screen, search and sort. setUp saves a stored label for the mail package, opens the main screen
 * on its third tab (the apps list) and holds the background work, so each test picks the moment
 * the real labels load. The device comes from TestDevice with three apps (mail, game and home), of
 * which mail and game are kill targets.
 */
package jp.elnedor.smarttaskkiller;

import static jp.elnedor.smarttaskkiller.TestDevice.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jp.elnedor.smarttaskkiller.data.UIDData;
import jp.elnedor.smarttaskkiller.view.AppListFragment;
import jp.elnedor.smarttaskkiller.view.MainActivity;
import jp.elnedor.smarttaskkiller.view.SlidingTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppListTest {
    private MainActivity activity;
    private ListView list;
    private List<Runnable> background;

    /**
     * The saved label set is written before the activity starts, so the first list shows the
     * stored "Saved Mail" rather than an empty label.
     */
    @Before
    public void setUp() throws Exception {
        TestDevice.freshDatabase();
        TestDevice.standard();
        background = TestDevice.holdBackground();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putStringSet("temp_typical_name", Set.of("com.example.mail<:>Saved Mail")).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((SlidingTabLayout) activity.findViewById(R.id.sliding_tabs)).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        list = activity.getMainFragment().getAppListFragment().getListView();
    }

    /**
     * Asks the adapter for a fresh row view, so it shows the adapter's current data, not a row
     * already laid out in the list.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reads the package names in the adapter's current order, which is the order after any search
     * or sort.
     */
    private List<String> shown() {
        List<String> packages = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            packages.add(((UIDData) list.getAdapter().getItem(i)).getPackageName());
        }
        return packages;
    }

    @Test
    public void theAppsTabListsTheAppsAndATapTogglesTheKillTarget() throws Exception {
        AppListFragment fragment = activity.getMainFragment().getAppListFragment();
        // "2/3" counts the kill targets against all listed apps: mail and game are targets, home
        // is not.
        assertEquals("2/3", text(fragment.getView(), R.id.first_line_view));
        assertEquals(List.of("com.example.mail", "com.example.game", "com.example.home"), shown());
        assertEquals("Saved Mail", text(row(0), R.id.row_appname));
        assertEquals("com.example.mail", text(row(0), R.id.row_processname));
        assertTrue(((CheckBox) row(0).findViewById(R.id.row_checkbox)).isChecked());
        assertFalse(((CheckBox) row(2).findViewById(R.id.row_checkbox)).isChecked());

        // once the labels are loaded, the list shows them
        TestDevice.runBackground(background);
        // After the background work runs, the laid-out row shows the loaded label "Mail" in place
        // of the saved one.
        assertEquals("Mail", text(list.getChildAt(0), R.id.row_appname));

        // A tap makes mail a non-target: its box clears, the count drops to "1/3", the package
        // goes into the not_kill_targets set and only game is left among the application's kill
        // targets.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.row_checkbox)).isChecked());
        assertEquals("1/3", text(fragment.getView(), R.id.first_line_view));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getStringSet("not_kill_targets", null).contains("com.example.mail"));
        MainApplication app = (MainApplication) activity.getApplication();
        assertEquals(1, app.getUIDDataList(true).size());

        // A second tap makes mail a target again and takes it out of the saved set.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                .getStringSet("not_kill_targets", null).contains("com.example.mail"));
    }

    @Test
    public void aLongPressOpensTheAppDetailsOrSaysError() {
        // A long press on the game row starts the settings app with the data
        // "package:com.example.game".
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        Intent details = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.android.settings", details.getComponent().getPackageName());
        assertEquals("package:com.example.game", details.getDataString());

        // With activity checking on, the same start fails to resolve, and the list shows the
        // "Error" toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Picks the menu item and idles the main looper so the dialog it opens is showing before it is
     * returned.
     */
    private AlertDialog openMenuDialog(int item) {
        TestDevice.actionBarMenu(activity).performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void search(String text, int filter) {
        AlertDialog dialog = openMenuDialog(R.id.actionbar_appsearch);
        ((EditText) dialog.findViewById(R.id.appsearch_edittext)).setText(text);
        ((RadioGroup) dialog.findViewById(R.id.appsearch_filter)).check(filter);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each search also applies its filter. "Home" with all gives only home; "example" with the
     * kill filter gives mail and game; the not-kill filter gives home; an empty text keeps the
     * kill filter's result. Cancel in a later search dialog brings back all three apps.
     */
    @Test
    public void searchFiltersByNameAndKillTargetAndCancelRestores() throws Exception {
        TestDevice.runBackground(background);
        search("Home", R.id.appsearch_filter_all);
        assertEquals(List.of("com.example.home"), shown());
        search("example", R.id.appsearch_filter_kill);
        assertEquals(List.of("com.example.mail", "com.example.game"), shown());
        search("example", R.id.appsearch_filter_notkill);
        assertEquals(List.of("com.example.home"), shown());
        search("", R.id.appsearch_filter_kill);
        assertEquals(List.of("com.example.mail", "com.example.game"), shown());

        openMenuDialog(R.id.actionbar_appsearch).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, shown().size());
    }

    @Test
    public void sortPutsTheAppsInEachOfTheFourOrders() throws Exception {
        TestDevice.runBackground(background);
        // Order 0 matches the list's starting order (mail, game, home), so counting down from 3
        // makes every click change the list, the last one included.
        String[][] orders = {
                {"com.example.mail", "com.example.game", "com.example.home"},
                {"com.example.home", "com.example.game", "com.example.mail"},
                {"com.example.game", "com.example.home", "com.example.mail"},
                {"com.example.mail", "com.example.home", "com.example.game"},
        };
        for (int sort = 3; sort >= 0; sort--) {
            shadowOf(openMenuDialog(R.id.actionbar_appsort)).clickOnItem(sort);
            ShadowLooper.idleMainLooper();
            assertEquals(List.of(orders[sort]), shown());
        }
    }
}
