/*
 * Robolectric tests of the quick kill screen, which setUp opens with a quick kill intent from a
 * shortcut. The first test holds the kill's background part until the free memory rises to 500 MB,
 * then checks the dialog figures, the log row, the notification, the timed close and the memory
 * samples saved on pause. The second checks the open-app button and Back.
 */
package jp.elnedor.smarttaskkiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.List;

import jp.elnedor.smarttaskkiller.view.MainActivity;
import jp.elnedor.smarttaskkiller.view.QuickKillActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class QuickKillTest {
    private static final long MB = TestDevice.MB;
    private Application app;
    private ActivityController<QuickKillActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestDevice.freshDatabase();
        TestDevice.standard();
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(QuickKillActivity.class,
                Utils.makeQuickKillIntent("shortcut", app)).setup();
    }

    /**
     * Reads the text of a view inside the dialog's layout.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void quickKillLogsShowsBeforeAndAfterAndCloses() throws Exception {
        // the kill's background part waits here until the memory is freed
        List<Runnable> background = TestDevice.holdBackground();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TestDevice.settle(150);
        TestDevice.memory(1000 * MB, 500 * MB);
        TestDevice.runBackground(background);

        // 250 MB free of 1000 before is 75% used, and 500 MB after is 50%; both targets were
        // killed.
        assertEquals("Used 75% -> 50%", text(dialog, R.id.main_num_text));
        assertEquals("2/2", text(dialog, R.id.num_text));
        // The log row uses mode 2, the quick kill's mode.
        assertEquals(List.of(List.of(1000 * MB, 250 * MB, 500 * MB, 2L)), TestDevice.killLogs());
        NotificationManager manager = (NotificationManager) app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).size());

        // The screen stays open after the kill, and closes only once 2000 ms more have passed.
        assertFalse(controller.get().isFinishing());
        TestDevice.settle(2000);
        assertTrue(controller.get().isFinishing());

        // its memory samples are kept for the main screen's graph
        controller.pause();
        // The saved samples must start with "100" and have at least one more colon-separated whole
        // number.
        String samples = PreferenceManager.getDefaultSharedPreferences(app).getString("last_memList", "");
        assertTrue(samples, samples.matches("100(:\\d+)+"));
    }

    @Test
    public void openAppStartsTheMainScreenAndBackCloses() {
        // The positive button starts the main screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        QuickKillActivity second = Robolectric.buildActivity(QuickKillActivity.class,
                Utils.makeQuickKillIntent("widget", app)).setup().get();
        // Back on the dialog of a second quick kill screen, opened from a widget, finishes that
        // activity.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(second.isFinishing());
    }
}
