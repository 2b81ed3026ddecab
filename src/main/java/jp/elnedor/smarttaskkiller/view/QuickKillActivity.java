/*
 * Shows a dialog that runs a quick kill in the background, reports progress and the change in
 * memory, then closes itself two seconds after the kill ends. onCreate builds the dialog,
 * registers this activity as KillAsyncTask's end callback and progress receiver, and starts the
 * task 100 ms later. The progress methods update the dialog's bar and texts. onResume restores a
 * saved history of free-memory fractions into memList and starts a 100 ms timer that appends
 * samples, trimmed to MemGraphView.frame + 1 points. onPause stops the timer and saves the history
 * as colon-separated whole percents.
 */
package jp.elnedor.smarttaskkiller.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.elnedor.smarttaskkiller.MainApplication;
import jp.elnedor.smarttaskkiller.MainService;
import jp.elnedor.smarttaskkiller.MainWidgetProvider;
import jp.elnedor.smarttaskkiller.R;
import jp.elnedor.smarttaskkiller.Utils;
import jp.elnedor.smarttaskkiller.data.LogData;
import jp.elnedor.smarttaskkiller.data.MemData;
import jp.elnedor.smarttaskkiller.task.KillAsyncTask;

public class QuickKillActivity extends Activity implements KillAsyncTask.KillEndCallbacks, DialogInterface.OnCancelListener, DialogInterface.OnClickListener, KillAsyncTask.KillProgress {
    ActivityManager am;
    AlertDialog.Builder builder = null;
    KillAsyncTask killAsyncTask;
    View rootView;
    Dialog dialog = null;
    TextView main_num_text;
    TextView main_text;
    ProgressBar progressbar;
    TextView package_text;
    TextView num_text;
    /**
     * Starts at 1 so the count text and bar maximum have a value before setProgressSize sets the
     * real total.
     */
    int progress_max = 1;

    /**
     * Rebuilt on each onResume; the timer thread adds and trims while onPause reads it under its
     * lock.
     */
    public List<Float> memList;
    Timer timer = null;

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(getClass().getName(),"onResume()");

        //前回の値を読み込む
        memList = Collections.synchronizedList(new LinkedList<Float>());
        String listString = PreferenceManager.getDefaultSharedPreferences(this).getString("last_memList", "");
        // Saved entries are whole percents: "45:62" restores 0.45 and 0.62, entries that fail to
        // parse are skipped, and an empty string restores nothing.
        if (listString.length() > 0) {
            String array[] = listString.split(":");
            for (String a : array) {
                try {
                    int i = Integer.parseInt(a);
                    memList.add(i / 100.0f);
                } catch (Exception e) {
                }
            }
        }
        // A 1.0 value after the restored history, which MemGraphView draws as a break between old
        // and new samples.
        memList.add(1.0f);

        //メモリの状態を定期的に取得する
        timer = new Timer(true);
        timer.schedule(new MyTimerTask(), 100, 100);
    }

    class MyTimerTask extends TimerTask {
        Handler mHandler = new Handler();
        /**
         * Set by cancel(), so a run that starts after cancel() on this task adds nothing.
         */
        boolean cancel = false;

        @Override
        public boolean cancel() {
            cancel = true;
            return super.cancel();
        }

        /**
         * Initialized with am when the task is built, so onCreate must have set am before onResume
         * schedules the task.
         */
        MemData memData = new MemData(am);

        @Override
        public void run() {
            if (cancel) {
                return;
            }
            memData.update(am);
            float freePercent = memData.getFreePercent();
            memList.add(freePercent);

            // Same cap as the graph; e.g. with frame 200, anything beyond 201 points is dropped
            // from the oldest end.
            while (memList.size() > MemGraphView.frame + 1) {
                memList.remove(0);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(getClass().getName(),"onPause()");
        timer.cancel();
        timer = null;

        //現在のメモリ状況を保存
        String save = "";
        // A sampling run may still be going: holding the list keeps its adds and removes out.
        synchronized (memList) {
            for (int i = 0; i < memList.size(); i++) {
                if (save.length() > 0) {
                    save += ":";
                }
                // Each fraction is truncated to a whole percent, so 0.456 is saved as 45.
                save += (int) (memList.get(i) * 100);
            }
        }
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        edit.putString("last_memList", save);
        // commit writes synchronously, so the history is stored before the pause finishes.
        edit.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(getClass().getName(),"onCreate()");

        am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the dialog hosts the view.
        rootView = inflater.inflate(R.layout.quick_kill_dialog, null);


        Typeface tf = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");

        main_num_text = (TextView) rootView.findViewById(R.id.main_num_text);
        main_num_text.setTypeface(tf);
        main_text = (TextView) rootView.findViewById(R.id.main_text);
        main_text.setTypeface(tf);
        progressbar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        package_text = (TextView) rootView.findViewById(R.id.package_text);
        package_text.setTypeface(tf);
        num_text = (TextView) rootView.findViewById(R.id.num_text);
        num_text.setTypeface(tf);

        // The positive button opens the app; cancelling the dialog finishes this activity.
        builder.setPositiveButton(R.string.quickkill_openapp, this);
        builder.setOnCancelListener(this);
        builder.setView(rootView);
        dialog = builder.create();
        dialog.show();

        //キル(別スレッド)
        killAsyncTask = new KillAsyncTask(this, ((MainApplication) getApplication()).getUIDDataList(true), LogData.MODE_QUICK);
        killAsyncTask.setCallBack(this);
        killAsyncTask.setKillProgress(this);
        //少し遅らせて実行する
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                killAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, 100);

        // イベント送信
        ((MainApplication) getApplication()).sendEvent(getClass().getName(), "Intent", "Extra", "source=" + getIntent().getStringExtra("source"));

        startService(new Intent(this, MainService.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(getClass().getName(),"onDestroy()");
        // Dismisses the dialog this activity owns and detaches this activity as the task's end
        // callback.
        dialog.dismiss();
        if (killAsyncTask != null) {
            killAsyncTask.setCallBack(null);
        }
    }

    @Override
    public void killEndCallback(LogData mLogData) {
        //メモリ状況のテキスト
        String msg = "";
        boolean used = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("numtext_type","used").equals("used");
        if (used) {
            // Whole percents by long division, truncated: 1500 free of 4000 gives 100 * 1500 /
            // 4000 = 37 free and 63 used.
            long u1 = 100 - (100 * mLogData.before_mem / mLogData.total_mem);
            String before = u1 + "%";
            long u2 = 100 - (100 * mLogData.after_mem / mLogData.total_mem);
            String after = u2 + "%";
            msg = getString(R.string.mem_usedPercent) + " " + before + " -> " + after;
        } else {
            long f1 = (100 * mLogData.before_mem / mLogData.total_mem);
            String before = f1 + "%";
            long f2 = (100 * mLogData.after_mem / mLogData.total_mem);
            String after = f2 + "%";
            msg = getString(R.string.mem_freePercent) + " " + before + " -> " + after;
        }

        //ウィジェットの情報を更新する
        MainWidgetProvider.updateWidget(this);
        MainService.notifyNotification(this);

        if (main_num_text != null) {
            main_num_text.setText(msg);
        }

        // Closes the activity 2 seconds after the result is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //2秒後に自動で閉じる
                finish();
            }
        }, 2000);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //アプリ起動
        startActivity(Utils.makeOpenIntent("quickkill_dialog",this));
    }

    public static final String QUICK_KILL = "QuickKill";

    /**
     * Resets the bar to 0 of 1, hides it and clears the package and count texts.
     */
    public void prepareProgress() {
        Log.d(getClass().getName(),"prepareProgress");
        progressbar.setProgress(0);
        progressbar.setMax(1);
        progressbar.setVisibility(View.INVISIBLE);
        package_text.setText("");
        num_text.setText("");
    }

    public void setProgress(int progress, String packageName) {
        MemData memData = new MemData(am);
        if (progressbar != null) {
            progressbar.setProgress(progress);
        }
        if (package_text != null) {
            package_text.setText(getString(R.string.kill_progress_doing) + packageName);
        }
        if (num_text != null) {
            num_text.setText(progress + "/" + progress_max);
        }

        //メモリ状況のテキスト
        boolean used = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("numtext_type","used").equals("used");
        String msg = "";
        if (used) {
            // Truncated to a whole percent: a free fraction of 0.347 shows 65% used (100 - 34.7)
            // or 34% free.
            long u = (long) (100 - memData.getFreePercent() * 100);
            String percent = u + "%";
            msg = getString(R.string.mem_usedPercent) + " " + percent;
        } else {
            long f = (long )(memData.getFreePercent() * 100);
            String percent = f + "%";
            msg = getString(R.string.mem_freePercent) + " " + percent;
        }
        if (main_num_text != null) {
            main_num_text.setText(msg);
        }
        if (main_text != null) {
            main_text.setText(R.string.kill_btn_optimizing);
        }
    }

    /**
     * Fills the bar to progress_max, shows the full count and puts the comment from MemData in the
     * main text.
     */
    public void endProgress() {
        Log.d(getClass().getName(),"endProgress");
        MemData memData = new MemData(am);
        if (progressbar != null) {
            progressbar.setMax(progress_max);
        }
        if (progressbar != null) {
            progressbar.setProgress(progress_max);
        }
        if (package_text != null) {
            package_text.setText(R.string.kill_progress_done);
        }
        if (num_text != null) {
            num_text.setText(progress_max + "/" + progress_max);
        }

        //メモリ状況のテキスト
        boolean used = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("numtext_type","used").equals("used");
        String msg = "";
        if (used) {
            long u = (long) (100 - memData.getFreePercent() * 100);
            String percent = u + "%";
            msg = getString(R.string.mem_usedPercent) + " " + percent;
        } else {
            long f = (long )(memData.getFreePercent() * 100);
            String percent = f + "%";
            msg = getString(R.string.mem_freePercent) + " " + percent;
        }
        if (main_num_text != null) {
            main_num_text.setText(msg);
        }
        if (main_text != null) {
            main_text.setText(memData.getComment(this));
        }
    }

    /**
     * Sets the total shown in the "n/total" text and used as the bar maximum.
     */
    public void setProgressSize(int size) {
        Log.d(getClass().getName(),"setProgressSize");
        progress_max = size;
        if (progressbar != null) {
            progressbar.setMax(progress_max);
        }
    }
}
