/*
 * Builds the app search dialog. The user types an app name and picks a filter radio button. The
 * search button passes both to the AppListFragment, reached through MainActivity and its
 * MainFragment, and then logs an analytics event through MainApplication. Cancel asks the same
 * list fragment to refresh without a search. Both buttons cast the host activity to MainActivity,
 * so it must be that activity.
 */
package jp.elnedor.smarttaskkiller.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import jp.elnedor.smarttaskkiller.MainApplication;
import jp.elnedor.smarttaskkiller.R;
import jp.elnedor.smarttaskkiller.view.AppListFragment;
import jp.elnedor.smarttaskkiller.view.MainActivity;
import jp.elnedor.smarttaskkiller.view.MainFragment;

/**
 * アプリ検索
 */
public class AppsearchDialogFragment extends DialogFragment {
    public static DialogFragment newInstance() {
        AppsearchDialogFragment result = new AppsearchDialogFragment();
        return result;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Declared final so the button listener can find the text field and radio group inside it,
        // and it reads their values when the button is clicked, not when the dialog is built.
        final View      dialogView  = getActivity().getLayoutInflater().inflate(R.layout.appsearch_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(android.R.drawable.ic_menu_search);
        builder.setTitle(R.string.applist_search_title);
        builder.setView(dialogView);
        builder.setPositiveButton(android.R.string.search_go, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // アプリ名を取得
                EditText search = (EditText)(dialogView.findViewById(R.id.appsearch_edittext));
                String appName = search.getText().toString();

                // フィルタを取得
                int filter = 0;
                RadioGroup filterGroup = (RadioGroup)(dialogView.findViewById(R.id.appsearch_filter));
                // The filter code comes only from the checked radio id: appsearch_filter_kill
                // gives 1, appsearch_filter_notkill gives 2, and any other state, including no
                // selection, keeps 0.
                if (filterGroup.getCheckedRadioButtonId() == R.id.appsearch_filter_kill) {
                    filter = 1;
                }
                else if (filterGroup.getCheckedRadioButtonId() == R.id.appsearch_filter_notkill) {
                    filter = 2;
                }

                MainActivity activity = (MainActivity)AppsearchDialogFragment.this.getActivity();
                MainFragment mainFragment = activity.getMainFragment();
                // Either fragment may be absent, and then the search is skipped, but the analytics
                // event below is still sent.
                if (mainFragment != null) {
                    AppListFragment appListFragment = mainFragment.getAppListFragment();
                    if (appListFragment != null) {
                        appListFragment.updateSearch(appName, filter);
                    }
                }

                // 解析
                MainApplication application = (MainApplication)(activity.getApplication());
                // Inside the anonymous listener, getClass() names the listener class, not the
                // fragment, so that name is the event category; typing abc with the kill filter
                // logs "name=abc, filter=1".
                application.sendEvent(getClass().getName(), "Action", "AppSearch", "name=" + appName + ", filter=" + filter);
            };
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // リスト復帰
                MainActivity activity = (MainActivity)AppsearchDialogFragment.this.getActivity();
                MainFragment mainFragment = activity.getMainFragment();
                if (mainFragment != null) {
                    AppListFragment appListFragment = mainFragment.getAppListFragment();
                    if (appListFragment != null) {
                        appListFragment.update();
                    }
                }
                AppsearchDialogFragment.this.dismiss();
            };
        });
        return builder.create();
    }
}
