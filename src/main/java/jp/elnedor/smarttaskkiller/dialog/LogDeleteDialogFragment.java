/*
 * Asks for confirmation before erasing the kill log. On confirm, it empties the log list held by
 * MainActivity and the kill_log table, then shows a completion toast.
 */
package jp.elnedor.smarttaskkiller.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import jp.elnedor.smarttaskkiller.DBHelper;
import jp.elnedor.smarttaskkiller.R;
import jp.elnedor.smarttaskkiller.view.MainActivity;

/**
 * ログ削除の確認ダイアログを表示するクラス
 */
public class LogDeleteDialogFragment extends DialogFragment {
    public static DialogFragment newInstance() {
        LogDeleteDialogFragment result = new LogDeleteDialogFragment();
        return result;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.pref_log_delete_dialog_title);
        builder.setMessage(R.string.pref_log_delete_dialog_message);
        builder.setPositiveButton(R.string.pref_log_delete_dialog_positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // ログをクリア(メモリ/データベース)
                MainActivity activity = (MainActivity)LogDeleteDialogFragment.this.getActivity();
                // Both the in-memory list and the table are cleared, so the shown log and the
                // stored log end up empty together; the host must be MainActivity for this cast.
                activity.getLogDataList().clear();
                DBHelper dbHelper = new DBHelper(getActivity());
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // No row condition is given, so every row of kill_log is removed; the returned row
                // count is not used.
                db.delete("kill_log", "", null);
                // 完了メッセージ
                Toast.makeText(getActivity(), R.string.pref_log_delete_dialog_finish, Toast.LENGTH_LONG).show();
            }
        });
        // The negative listener does nothing by itself, because AlertDialog already closes the
        // dialog when any of its buttons is pressed.
        builder.setNegativeButton(R.string.pref_log_delete_dialog_negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return builder.create();
    }
}
