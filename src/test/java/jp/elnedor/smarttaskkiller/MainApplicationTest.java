/*
 * Robolectric tests of the application's start-up. It reads the installed apps in a fixed order,
 * marks kill targets, seeds the not_kill_targets set when no set is saved, starts MainService and
 * loads the app labels in the background, saving them for the next start. The second test shows
 * that a saved empty set counts as saved. setUp adds two packages that share one uid to the
 * standard device, and neither is listed.
 */
package jp.elnedor.smarttaskkiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.elnedor.smarttaskkiller.data.UIDData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainApplicationTest {

    @Before
    public void setUp() throws Exception {
        TestDevice.freshDatabase();
        TestDevice.standard();
        // two packages under one uid are not listed
        TestDevice.install("com.example.shared.a", 10004, "Shared A", 1000L);
        TestDevice.install("com.example.shared.b", 10004, "Shared B", 1000L);
    }

    /**
     * Maps each entry to its package name so whole lists can be compared.
     */
    private static List<String> names(List<UIDData> list) {
        List<String> result = new ArrayList<String>();
        for (UIDData uid : list) {
            result.add(uid.getPackageName());
        }
        return result;
    }

    @Test
    public void startReadsAppsAndSeedsTheNotKillSetOnce() throws Exception {
        List<Runnable> background = TestDevice.holdBackground();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

        // The full list has the three standard apps; the kill targets are mail and game, because
        // home went into the seeded not-kill set.
        assertEquals(List.of("com.example.mail", "com.example.game", "com.example.home"),
                names(app.getUIDDataList()));
        assertEquals(List.of("com.example.mail", "com.example.game"), names(app.getUIDDataList(true)));
        Set<String> saved = PreferenceManager.getDefaultSharedPreferences(app)
                .getStringSet("not_kill_targets", null);
        assertTrue(saved.contains("com.example.home"));
        assertTrue(saved.contains("jp.naver.line.android"));
        assertFalse(saved.contains("com.example.mail"));
        assertEquals(MainService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // the heavy data: labels, saved for the next start's list
        assertEquals("", app.getUIDDataList().get(0).getTypicalName());
        TestDevice.runBackground(background);
        assertEquals("Mail", app.getUIDDataList().get(0).getTypicalName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getStringSet("temp_typical_name", null).contains("com.example.mail<:>Mail"));
    }

    @Test
    public void aSavedEmptySetIsNotSeededAgain() throws Exception {
        Application first = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(first).edit()
                .putStringSet("not_kill_targets", new HashSet<String>()).commit();

        // the next start of the process reads the saved set
        MainApplication next = new MainApplication();
        ReflectionHelpers.callInstanceMethod(Application.class, next, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, first.getBaseContext()));
        next.onCreate();

        // The empty set is kept as saved and not seeded, so all three apps are targets.
        assertEquals(3, next.getUIDDataList(true).size());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(next)
                .getStringSet("not_kill_targets", null).isEmpty());
    }
}
