/*
 * Shows a prompt from the review_dialog layout with three buttons of its own instead of
 * AlertDialog buttons, so each button calls dismiss itself. Each button saves the user's choice in
 * the default shared preferences under user_reviewed. The OK button writes 3 and the current time,
 * cancel writes 1 and a skip time, and the never button writes 2. OK also opens the app's Google
 * Play listing and, one second later, asks the KillFrangment to hide its ad.
 */
package jp.elnedor.smarttaskkiller.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.elnedor.smarttaskkiller.R;
import jp.elnedor.smarttaskkiller.view.KillFrangment;
import jp.elnedor.smarttaskkiller.view.MainActivity;
import jp.elnedor.smarttaskkiller.view.MainFragment;

/**
 * レビュー依頼ダイアログを表示するクラス
 */
public class ReviewDialogFragment extends DialogFragment {
    public static DialogFragment newInstance() {
        ReviewDialogFragment result = new ReviewDialogFragment();
        return result;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.review_title);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.review_dialog, null);
        // テキスト
        TextView text = (TextView)dialogView.findViewById(R.id.review_text);
        // review_body holds HTML text, which Html.fromHtml parses so that its markup appears as
        // formatting.
        text.setText(Html.fromHtml(getActivity().getString(R.string.review_body)));
        // OKボタン
        Button button = (Button)dialogView.findViewById(R.id.review_button_ok);
        button.setText(R.string.review_button_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Google Playへ移動
                MainActivity activity = (MainActivity)getActivity();
                // getActivity() was just cast to MainActivity, so the host must be that activity,
                // and the Runnable below reuses this same reference.
                try {
                    Log.d(getClass().getName(), "startActivity=" + "market://details?id=" + activity.getPackageName());
                    // The market: scheme opens the Google Play app; if no activity can handle it,
                    // ActivityNotFoundException falls back to opening the same listing as a web
                    // page.
                    ReviewDialogFragment.this.startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    ReviewDialogFragment.this.startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                }

                // 設定値更新
                long time = System.currentTimeMillis() / 1000;
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("user_reviewed", 3);
                // The time is stored in whole seconds, not milliseconds: 12345678 ms becomes
                // 12345.
                editor.putLong("user_reviewed_time", time);
                // commit writes synchronously, so the values are saved before the dialog closes.
                editor.commit();

                // 広告非表示
                new Handler().postDelayed(new Runnable() {
                    // The Handler is bound to the looper of the clicking thread, here the UI
                    // thread, and runs this block 1000 ms later; any exception thrown inside is
                    // swallowed.
                    @Override
                    public void run() {
                        try {
                            MainFragment mainFragment = activity.getMainFragment();
                            KillFrangment killFragment = null;
                            // Each step checks for null, so the ad is hidden only when both
                            // MainFragment and its KillFrangment exist.
                            if (mainFragment != null) { killFragment = mainFragment.getKillFrangment(); }
                            if (killFragment != null) { killFragment.hideAd(); }
                        }
                        catch (Exception exception) {
                        }
                    }
                }, 1000);
                dismiss();
            }
        });
        // キャンセルボタン
        Button cancel = (Button)dialogView.findViewById(R.id.review_button_cancel);
        cancel.setText(R.string.review_button_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 設定値更新
                long time = System.currentTimeMillis() / 1000;
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("user_reviewed", 1);
                // Cancel stores its time under user_review_skiptime, a different key from the OK
                // button's user_reviewed_time.
                editor.putLong("user_review_skiptime", time);
                editor.commit();
                dismiss();
            }
        });
        // 無視ボタン
        Button never = (Button)dialogView.findViewById(R.id.review_button_never);
        never.setText(R.string.review_button_never);
        never.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 設定値更新
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = settings.edit();
                // Unlike the other two buttons, this one stores no timestamp.
                editor.putInt("user_reviewed", 2);
                editor.commit();
                dismiss();
            }
        });

        builder.setView(dialogView);
        return builder.create();
    }
}
