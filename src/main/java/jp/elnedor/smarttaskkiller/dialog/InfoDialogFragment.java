/*
 * Builds the about dialog from the info_dialog layout. It shows the launcher icon and a text block
 * with the version name and code, the update and release dates read from the package's manifest
 * meta-data, and contact lines. Long-pressing the icon opens DebugDialogFragment on top of this
 * dialog.
 */
package jp.elnedor.smarttaskkiller.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.elnedor.smarttaskkiller.R;

public class InfoDialogFragment extends DialogFragment {
    public static DialogFragment newInstance() {
        InfoDialogFragment result = new InfoDialogFragment();
        return result;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // タイトル
        builder.setTitle(R.string.app_name);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.info_dialog, null);
        // アイコン
        ImageView image = (ImageView)dialogView.findViewById(R.id.image);
        image.setImageResource(R.mipmap.ic_launcher);
        // Returning true marks the long press as handled, so the same gesture does not also count
        // as an ordinary click.
        image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DebugDialogFragment debug = (DebugDialogFragment)DebugDialogFragment.newInstance();
                debug.show(getFragmentManager(), "debug");
                return true;
            }
        });

        // バージョン
        int     versionCode  = 0;
        // If the lookup below throws NameNotFoundException, the empty catch block leaves these
        // starting values in place, and the text shows them.
        String  versionName  = "";
        String  updateOfDate = "";
        String  releaseOfDate = "";
        try {
            // This package is looked up twice: with GET_ACTIVITIES for the version fields, and
            // with GET_META_DATA so that metaData holds the manifest meta-data entries read next.
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_ACTIVITIES);
            versionCode = info.versionCode;
            versionName = info.versionName;

            ApplicationInfo applicationInfo = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString returns null when the key is absent or is not a string, and
            // concatenation then prints that null as the text "null".
            updateOfDate = applicationInfo.metaData.getString("update_date");
            releaseOfDate = applicationInfo.metaData.getString("release_date");

        } catch (PackageManager.NameNotFoundException e) {}
        TextView text = (TextView)dialogView.findViewById(R.id.text);
        // The mask makes web links and email addresses in the text tappable. It is set before
        // setText because links are found when the text is applied.
        text.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        text.setText(
                "Version : " + versionName
                        + " (code:" + versionCode + ", db:1)\n"
                        + "Update : " + updateOfDate + "\n"
                        + "Release : " + releaseOfDate + "\n"
                        + "\nContact (Request):\n"
                        + "contact@mail.example\n"
                        + "\nCreated by taro (Japanese)"
        );

        builder.setView(dialogView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        return builder.create();
    }
}
