/*
 * Shows memory figures from Utils.getMemInfo: first a free-memory percentage, then one line per
 * map entry formatted by Utils.convertByte.
 */
package jp.elnedor.smarttaskkiller.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import jp.elnedor.smarttaskkiller.Utils;

public class DetailDialogFragment extends DialogFragment {
    public static DialogFragment newInstance() {
        DetailDialogFragment result = new DetailDialogFragment();
        return result;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        HashMap<String, Integer> memInfo = Utils.getMemInfo();
        // free*10000/memtotal is truncated to an int and then divided by 100.0, keeping two
        // decimals without rounding; free 512000 and memtotal 2048000 give 2500, shown as 25.0%.
        String text = "free(rate) : "
                + (int)(memInfo.get("free") * 100.0 * 100.0 / memInfo.get("memtotal")) / 100.0
                + "%\n";
        for (Map.Entry<String, Integer> entry : memInfo.entrySet()) {
            // Each value is multiplied by 1024L, which widens it to long so large values cannot
            // overflow int; the lines follow HashMap order, which is unspecified.
            text += entry.getKey() + " : " + Utils.convertByte(entry.getValue() * 1024L) + "\n";
        }
        builder.setTitle("詳細");
        builder.setMessage(text);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        return builder.create();
    }
}
