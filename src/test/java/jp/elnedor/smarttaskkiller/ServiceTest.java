/*
 * Drives MainService and MainWidgetProvider under Robolectric on a phone of 1000 MB with 250 MB
 * free, and checks what they draw and what they start. Each test first writes settings into the
 * default SharedPreferences, then creates or restarts the service with startCommand, which reads
 * them as it runs. Taps on notification and widget views go through opens, which turns the started
 * intent into a short string. Kills are checked through the kill_log table and the activity
 * manager's shadow, and TestDevice holds or waits for background AsyncTasks so a kill lands at a
 * chosen moment.
 */
package jp.elnedor.smarttaskkiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * LazyApplication puts off creating the app until getApplication, so setUp can lay out packages
 * and memory first; the WidgetHost shadow lets an update by provider reach the widget that
 * createWidget made.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = WidgetHost.class)
public class ServiceTest {
    private Application app;
    private SharedPreferences prefs;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // Clears the process-wide database so kill_log rows from an earlier test cannot change the
        // counts here.
        TestDevice.freshDatabase();
        TestDevice.standard();
        // This call creates the application, so it has to come after the device setup above.
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        notifications = (NotificationManager) app.getSystemService(NotificationManager.class);
    }

    /** Clicks view and says which screen its intent opens, with which tab and kill request. */
    private String opens(View view) {
        view.performClick();
        // Runs what the click posted to the main thread, so the activity start is recorded before
        // it is read.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // A missing extra prints as -1 for the tab and 0 for the kill flag, so "tab=-1 kill=0"
        // means neither extra was set.
        return intent.getComponent().getShortClassName() + " tab=" + intent.getIntExtra("default_tab", -1)
                + " kill=" + intent.getIntExtra("resume_kill_flag", 0);
    }

    @Test
    public void theNotificationShowsThePercentAndCommentWithItsButtonsAndGoesWhenOff() {
        // Design 3 selects custom_notification3, and free mode prints free memory: 250 of 1000 MB
        // gives "Free 25%".
        prefs.edit().putString("notification_design", "3").putString("numtext_type", "free")
                .putString("notification_killtype", "app").putBoolean("autokill", false).commit();
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();

        Notification notification = shadowOf(notifications).getNotification(MainService.NOTIFICATION_ID);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.layout.custom_notification3, notification.contentView.getLayoutId());
        View view = notification.contentView.apply(app, null);
        assertEquals("Free 25%", ((TextView) view.findViewById(R.id.notification_text1)).getText().toString());
        assertEquals(app.getString(R.string.mem_comment_6),
                ((TextView) view.findViewById(R.id.notification_text2)).getText().toString());
        // Both buttons open MainActivity: the kill button with tab 0 and the kill flag set, the
        // setting button with tab 3 and no kill.
        assertEquals(".view.MainActivity tab=0 kill=1", opens(view.findViewById(R.id.notification_kill_button)));
        assertEquals(".view.MainActivity tab=3 kill=0", opens(view.findViewById(R.id.notification_setting_button)));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        prefs.edit().putString("notification_killtype", "quick").commit();
        // A new start command rebuilds the notification from the changed setting, so its views are
        // applied again before the kill button is tapped.
        service.startCommand(0, 1);
        view = shadowOf(notifications).getNotification(MainService.NOTIFICATION_ID).contentView.apply(app, null);
        assertEquals(".view.QuickKillActivity tab=-1 kill=0", opens(view.findViewById(R.id.notification_kill_button)));

        // With the notification setting off, the next start removes the ongoing notification
        // instead of redrawing it.
        prefs.edit().putBoolean("notification", false).commit();
        service.startCommand(0, 2);
        assertEquals(0, shadowOf(notifications).size());
    }

    /**
     * Reads the colour of the widget root's background, which has to be a ColorDrawable for this
     * cast to hold.
     */
    private static int widgetColour(View widget) {
        return ((ColorDrawable) widget.getBackground()).getColor();
    }

    @Test
    public void theWidgetDrawsThePercentInItsDesignWithOpenAndKillButtons() {
        prefs.edit().putString("widget_design", "5").putString("widget_killtype", "app").commit();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // createWidget runs the provider's update at once, so the widget's view can be read on the
        // next line without any broadcast.
        int id = shadowOf(manager).createWidget(MainWidgetProvider.class, R.layout.widget2);

        View widget = shadowOf(manager).getViewFor(id);
        // Design 5's background colour, compared as a full ARGB value.
        assertEquals(0xFF1B5E20, widgetColour(widget));
        ImageView text = (ImageView) widget.findViewById(R.id.widget_text);
        // The percent is drawn into a bitmap 160 pixels wide and shown by an ImageView, not as
        // text.
        assertEquals(160, ((BitmapDrawable) text.getDrawable()).getBitmap().getWidth());
        assertEquals(".view.MainActivity tab=-1 kill=0", opens(text));
        assertEquals(".view.MainActivity tab=0 kill=1", opens(widget.findViewById(R.id.widget_kill_button)));
        // onUpdate refreshes the notification too
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void autoKillRunsWhileTheScreenIsOffAndRefreshesTheWidgetAndNotification() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(MainWidgetProvider.class, R.layout.widget2);
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        // Autokill_display is on by default, so the screen has to be off before a start may kill.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();

        // From here the kill's AsyncTask is queued, not run, so the steps before runBackground
        // happen while it waits.
        List<Runnable> background = TestDevice.holdBackground();
        service.startCommand(0, 1);
        // what shows from here on is the kill's own refresh
        notifications.cancelAll();
        // Changing the widget design while the kill waits means a white background can only come
        // from the kill's own refresh.
        prefs.edit().putString("widget_design", "3").commit();
        TestDevice.runBackground(background);

        // One row: total 1000 MB, before and after both 250 MB because the shadow's memory figures
        // do not move, and mode 1.
        assertEquals(List.of(List.of(1000 * TestDevice.MB, 250 * TestDevice.MB, 250 * TestDevice.MB, 1L)),
                TestDevice.killLogs());
        // The last package passed to killBackgroundProcesses is game, the second kill target, and
        // not the home app.
        assertEquals("com.example.game", shadowOf(app.getSystemService(android.app.ActivityManager.class))
                .getBackgroundPackage());
        assertTrue(prefs.getLong("autokill_last", 0) > 0);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(0xFFFFFFFF, widgetColour(shadowOf(manager).getViewFor(id)));
    }

    @Test
    public void noAutoKillWhileTheScreenIsOnUnlessSetOrBeforeTheInterval() throws Exception {
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        // The screen is on and autokill_display is at its default, so this start kills nothing.
        service.startCommand(0, 1);
        assertEquals(0, TestDevice.killLogRows());

        // With the setting off, the screen state no longer matters and this start kills; settle
        // gives the background task time to write its row.
        prefs.edit().putBoolean("autokill_display", false).commit();
        service.startCommand(0, 2);
        TestDevice.settle(200);
        assertEquals(1, TestDevice.killLogRows());

        prefs.edit().putBoolean("autokill_display", true).commit();
        // The screen is off now, but the kill just logged set autokill_last, so the interval has
        // not yet passed.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        service.startCommand(0, 3);
        assertEquals(1, TestDevice.killLogRows());

        // autokill_last is in seconds: 119 minutes ago is short of the default 120-minute
        // interval, so no kill, but past a 60-minute one, so the start after the change kills.
        prefs.edit().putLong("autokill_last", System.currentTimeMillis() / 1000 - 119 * 60).commit();
        service.startCommand(0, 4);
        assertEquals(1, TestDevice.killLogRows());
        prefs.edit().putString("autokill_interval", "60").commit();
        service.startCommand(0, 5);
        TestDevice.settle(200);
        assertEquals(2, TestDevice.killLogRows());
    }

    private String nextStartedService() {
        // Idles first so that starts posted to the main thread are recorded; returns null once
        // none is left.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void theWatchAlarmBatteryAndScreenChangesStartTheService() throws Exception {
        Robolectric.buildService(MainService.class).create();
        // Drains the starts made while the service was created, so each check below sees only the
        // start its own trigger caused.
        while (nextStartedService() != null) {
        }

        AlarmManager alarms = (AlarmManager) app.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The watch alarm repeats every 10 minutes; sending its PendingIntent does what the alarm
        // going off would do.
        assertEquals(10 * 60 * 1000, alarm.getIntervalMs());
        alarm.operation.send();
        assertEquals(MainService.class.getName(), nextStartedService());

        // A battery change of level 50 on scale 100 has to start the service as well, and so does
        // the screen coming on below.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
        assertEquals(MainService.class.getName(), nextStartedService());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(MainService.class.getName(), nextStartedService());
    }
}
