/*
 * Lists every entry of the default shared preferences as "key:value" lines sorted by key, and
 * offers a button that opens ReviewDialogFragment.
 */
package jp.elnedor.smarttaskkiller.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DebugDialogFragment extends DialogFragment {
    public static DialogFragment newInstance() {
        DebugDialogFragment result = new DebugDialogFragment();
        return result;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String text = "";
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The key set is copied into a list so it can be sorted; Collections.sort uses String
        // natural order, so uppercase keys come before lowercase ones.
        List<String> keys = new LinkedList<String>(settings.getAll().keySet());
        Collections.sort(keys);
        for (String key : keys) {
            // String.valueOf turns a null value into the text "null" instead of failing; values
            // longer than 20 characters are cut to their first 20 followed by "...", so a
            // 25-character value shows 20 characters and then the dots.
            String value = String.valueOf(settings.getAll().get(key));
            if (value.length() > 20) {
                value = value.substring(0, 20) + "...";
            }
            text += key + ":" + value + "\n";
        }
        builder.setTitle("debug");
        builder.setMessage(text);
        builder.setNeutralButton("review", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The new dialog is shown through the fragment manager, tagged "review", before
                // this one dismisses itself.
                ReviewDialogFragment reviewDialogFragment = (ReviewDialogFragment) ReviewDialogFragment.newInstance();
                reviewDialogFragment.show(getFragmentManager(), "review");
                dismiss();
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        return builder.create();
    }
}
