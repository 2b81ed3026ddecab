/*
 * Shows a list of four sort orders and passes the tapped index to the AppListFragment, reached
 * through MainActivity and MainFragment, then records it as a preference event. Cancel refreshes
 * the list without changing the sort. Both listeners cast the host to MainActivity, so it must be
 * that activity.
 */
package jp.elnedor.smarttaskkiller.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import jp.elnedor.smarttaskkiller.MainApplication;
import jp.elnedor.smarttaskkiller.R;
import jp.elnedor.smarttaskkiller.view.AppListFragment;
import jp.elnedor.smarttaskkiller.view.MainActivity;
import jp.elnedor.smarttaskkiller.view.MainFragment;

/**
 * ソート選択
 */
public class AppsortDialogFragment extends DialogFragment {
    public static DialogFragment newInstance() {
        AppsortDialogFragment result = new AppsortDialogFragment();
        return result;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(android.R.drawable.ic_menu_sort_by_size);
        builder.setTitle(R.string.applist_sort_title);
        // The array order decides the index sent to updateSort and to the event: 0 update time
        // descending, 1 update time ascending, 2 name ascending, 3 name descending, so reordering
        // these entries changes which index each label sends.
        CharSequence[] items = new CharSequence[4];
        items[0] = getString(R.string.applist_sort_updatetime_desc);
        items[1] = getString(R.string.applist_sort_updatetime_asc);
        items[2] = getString(R.string.applist_sort_name_asc);
        items[3] = getString(R.string.applist_sort_name_desc);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 設定値更新
                MainActivity activity = (MainActivity)AppsortDialogFragment.this.getActivity();
                MainFragment mainFragment = activity.getMainFragment();
                if (mainFragment != null) {
                    AppListFragment appListFragment = mainFragment.getAppListFragment();
                    if (appListFragment != null) {
                        // which is the tapped position in items, 0 to 3; if either fragment is
                        // missing the sort is not applied, but the event is still logged.
                        appListFragment.updateSort(which);
                    }
                }
                // 解析
                MainApplication application = (MainApplication)(activity.getApplication());
                // getClass() here returns the anonymous listener's class; picking the third entry
                // sends "sort=2".
                application.sendEvent(getClass().getName(), "Preference", "AppSort", "sort=" + which);
            };
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // リスト復帰
                MainActivity activity = (MainActivity)AppsortDialogFragment.this.getActivity();
                MainFragment mainFragment = activity.getMainFragment();
                if (mainFragment != null) {
                    AppListFragment appListFragment = mainFragment.getAppListFragment();
                    if (appListFragment != null) {
                        appListFragment.update();
                    }
                }
                AppsortDialogFragment.this.dismiss();
            };
        });
        return builder.create();
    }
}
