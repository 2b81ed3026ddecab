/*
 * Shows the settings tab from the main_preference XML and acts on taps of three keys. The quick
 * kill shortcut key creates the shortcut and confirms it with a long toast. The log delete and
 * info keys each open their dialog under a tag equal to the key.
 */
package jp.elnedor.smarttaskkiller.view;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import jp.elnedor.smarttaskkiller.R;
import jp.elnedor.smarttaskkiller.Utils;
import jp.elnedor.smarttaskkiller.dialog.InfoDialogFragment;
import jp.elnedor.smarttaskkiller.dialog.LogDeleteDialogFragment;

/**
 * 設定タブ
 */
public class TabPreferenceFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.main_preference);
    }

    /**
     * The items without a value act when tapped: the quick kill shortcut, log delete and info.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Keys that match none of the three branches do nothing here.
        String key = preference.getKey();
        if ("quickkill_shortcut".equals(key)) {
            Utils.makeQuickKillShortcut(getActivity());
            Toast.makeText(getActivity(), R.string.pref_quickkill_shortcut_finish, Toast.LENGTH_LONG).show();
        } else if ("log_delete".equals(key)) {
            LogDeleteDialogFragment.newInstance().show(getFragmentManager(), "log_delete");
        } else if ("info".equals(key)) {
            InfoDialogFragment.newInstance().show(getFragmentManager(), "info");
        }
        // Every key, matched or not, still goes to the base class, and its result is returned.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
