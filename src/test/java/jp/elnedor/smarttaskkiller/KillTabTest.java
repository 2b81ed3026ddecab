/*
 * Robolectric tests of the kill page and the log tab. The first checks the memory figures, the
 * percent label and the comment against the used or free setting; the second presses the kill
 * button and checks the kill, its progress and its log row; the third fills the log directly and
 * checks order, text, colour and the month limit. TestDevice supplies memory of 1000 MB total with
 * 250 MB free unless a test sets other values.
 */
package jp.elnedor.smarttaskkiller;

import static jp.elnedor.smarttaskkiller.TestDevice.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.elnedor.smarttaskkiller.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KillTabTest {
    private static final long MB = TestDevice.MB;

    @Before
    public void setUp() throws Exception {
        TestDevice.freshDatabase();
        TestDevice.standard();
    }

    /** The rows of the Log tab, top first. */
    private static ListView logList(MainActivity activity) {
        return (ListView) activity.getMainFragment().getLogListFragment().getListView();
    }

    private static View logRow(MainActivity activity, int position) {
        ListView list = logList(activity);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void theKillTabShowsTheFiguresThePercentAndTheComment() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 750 used out of 1000 MB total gives the label "Used 75%".
        TestDevice.settle(700);
        View page = activity.getMainFragment().getKillFrangment().getView();
        assertEquals("750", text(page, R.id.used_text));
        assertEquals("MB", text(page, R.id.used_unit_text));
        assertEquals("250", text(page, R.id.free_text));
        assertEquals("1000", text(page, R.id.total_text));
        assertEquals("MB", text(page, R.id.total_unit_text));
        assertEquals("Used 75%", text(page, R.id.main_num_text));
        assertEquals(activity.getString(R.string.mem_comment_6), text(page, R.id.main_text));

        // With numtext_type set to "free" and 30 MB free of 1000, the label reads "Free 3%" and
        // the page shows another comment.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("numtext_type", "free").commit();
        TestDevice.memory(1000 * MB, 30 * MB);
        TestDevice.settle(600);
        assertEquals("Free 3%", text(page, R.id.main_num_text));
        assertEquals(activity.getString(R.string.mem_comment_1), text(page, R.id.main_text));

        // A tap on the percent opens a dialog whose message lists the raw figures, starting with
        // the free rate.
        page.findViewById(R.id.main_num_text).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog detail = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = shadowOf(detail).getMessage().toString();
        assertTrue(message, message.startsWith("free(rate) : "));
        assertTrue(message, message.contains("memtotal : "));
    }

    @Test
    public void theKillButtonKillsEachTargetAndLogsFreeMemoryBeforeAndAfter() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = activity.getMainFragment().getKillFrangment().getView();
        View button = page.findViewById(R.id.kill_btn);

        // While the kill runs, the button is disabled and the main text says it is optimizing.
        button.performClick();
        assertFalse(button.isEnabled());
        assertEquals(activity.getString(R.string.kill_btn_optimizing), text(page, R.id.main_text));
        TestDevice.memory(1000 * MB, 500 * MB);
        TestDevice.settle(500);

        ActivityManager am = (ActivityManager) activity.getSystemService(ActivityManager.class);
        // The activity manager shadow keeps the last package passed to it, so game, the last of
        // the two targets, was killed last.
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        assertEquals("2/2", text(page, R.id.num_text));
        assertEquals(activity.getString(R.string.kill_progress_done), text(page, R.id.package_text));
        assertTrue(button.isEnabled());

        // One log row: total 1000 MB, 250 MB free before, 500 MB after, and mode 0.
        assertEquals(List.of(List.of(1000 * MB, 250 * MB, 500 * MB, 0L)), TestDevice.killLogs());

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        // 250 free of 1000 is 75% used; 500 free is 50% used; mode 0 is shown as "[Manual]".
        assertEquals("[Manual] Used 75% -> 50%", text(logRow(activity, 0), R.id.mem_row));
    }

    @Test
    public void theLogShowsNewestFirstWithModeTextAndColourAndDropsMonthOldRows() {
        // Log times are in seconds, and the last row is 31 days old.
        long now = System.currentTimeMillis() / 1000;
        TestDevice.addKillLog(250 * MB, 500 * MB, 0, now - 300);
        TestDevice.addKillLog(250 * MB, -1, 1, now - 200);
        TestDevice.addKillLog(100 * MB, 400 * MB, 2, now - 100);
        TestDevice.addKillLog(250 * MB, 500 * MB, 0, now - 31 * 24 * 3600);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening the screen deletes the 31-day-old row from the database, so 3 rows remain and 3
        // are listed.
        assertEquals(3, TestDevice.killLogRows());
        assertEquals(3, logList(activity).getCount());
        // Newest first: mode 2 with 100 MB free before and 400 MB after gives "[Quick] Used 90% ->
        // 60%"; an after-value of -1 prints "(unknown)"; modes 1 and 0 read Auto and Manual.
        String[] texts = {"[Quick] Used 90% -> 60%", "[Auto] Used 75% -> (unknown)", "[Manual] Used 75% -> 50%"};
        int[] colours = {Color.rgb(13, 71, 161), Color.rgb(150, 150, 150), Color.rgb(66, 66, 66)};
        for (int i = 0; i < 3; i++) {
            TextView mem = (TextView) logRow(activity, i).findViewById(R.id.mem_row);
            assertEquals(texts[i], mem.getText().toString());
            assertEquals(colours[i], mem.getCurrentTextColor());
        }
        assertEquals(Utils.dateDebugConvert(now - 100), text(logRow(activity, 0), R.id.date_row));

        // With the free setting, the same row reads "Free 10% -> 40%", taken from 100 and 400 MB
        // of 1000.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("numtext_type", "free").commit();
        assertEquals("[Quick] Free 10% -> 40%", text(logRow(activity, 0), R.id.mem_row));
    }
}
