/*
 * Hosts the task-killer screen: it attaches a MainFragment, keeps a list of memory values that
 * survives restarts, keeps kill logs read from the kill_log table, and starts MainService. The
 * list is rebuilt from the saved state bundle when there is one, and otherwise from a preference
 * string that onDestroy writes. Kill runs go through KillAsyncTask, whose end callback puts the
 * new log at the head of the list and refreshes the log tab. Startup-kill, resume-kill and
 * default-tab requests are stored as one-shot flags, which fragments consume through the is/get
 * methods. While resumed, a five-second timer refreshes the widget and the notification.
 */
package jp.elnedor.smarttaskkiller.view;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.elnedor.smarttaskkiller.DBHelper;
import jp.elnedor.smarttaskkiller.MainApplication;
import jp.elnedor.smarttaskkiller.MainService;
import jp.elnedor.smarttaskkiller.MainWidgetProvider;
import jp.elnedor.smarttaskkiller.R;
import jp.elnedor.smarttaskkiller.Utils;
import jp.elnedor.smarttaskkiller.data.LogData;
import jp.elnedor.smarttaskkiller.dialog.AppsearchDialogFragment;
import jp.elnedor.smarttaskkiller.dialog.AppsortDialogFragment;
import jp.elnedor.smarttaskkiller.dialog.ReviewDialogFragment;
import jp.elnedor.smarttaskkiller.task.KillAsyncTask;
import jp.elnedor.smarttaskkiller.task.LoadHeavyDataAsyncTask;

/**
 * メインアクティビティ
 */
public class MainActivity extends Activity implements
        LogListFragment.LogSelectCallbacks, KillAsyncTask.KillEndCallbacks,
        LoadHeavyDataAsyncTask.LoadEndCallbacks, LogData.LogDataHolder {
    public static final String TAG = "MainActivity";
    /**
     * Name of a constant that is not read in this class.
     */
    public static final String QUICK_KILL = "quick_kill";

    /** メインフラグメント */
    private MainFragment mainFragment;
    /** メモリー値のリスト */
    public List<Float> memList;
    /** KillAsyncTask */
    public KillAsyncTask killAsyncTask = null;
    /** LogDataリスト */
    private List<LogData> logs = null;
    /** 開始時にKillExecを実行をするかのフラグ, 1なら実行 */
    private int starting_kill_flag;
    /** 再開時にKillExecを実行をするかのフラグ, 1なら実行 */
    private int resume_kill_flag;
    /** 起動時のタブ指定 */
    private int default_tab;
    /** メニュー */
    private Menu menu;
    /** アプリ検索系アクションバー */
    private MenuItem actionbar_appsearch;
    /** アプリソート系アクションバー */
    private MenuItem actionbar_appsort;
    /** タブ位置 */
    private int tabPosition;

    /**
     * Created in onResume and cancelled and cleared in onPause, so it only exists while the
     * activity is in the foreground.
     */
    Timer timer = null;
    MyTimerTask myTimerTask = null;

    /**
     * サービス起動 <br>
     * LogDataリスト作成 <br>
     * 保存しておいたインスタンスを復元
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(getClass().getName(), "onCreate()");

        setContentView(R.layout.main_activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActionBar().setElevation(0.0f);
        }

        getActionBar().setTitle(R.string.app_name);

        // Set up before any code fills it, so the restore branches below always have a list to add
        // to.
        memList = Collections.synchronizedList(new LinkedList<Float>());

        makeLogData();

        Log.d(getClass().getName(),
                "onCreate: savedInstanceState:"
                        + (savedInstanceState == null ? "null" : "not null"));

        // 以前に保存したインスタンスを復元
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getFragmentManager()
                    .beginTransaction();

            // A new MainFragment is only built on a fresh start; after a recreation the fragment
            // manager has already restored it, and the else branch looks it up instead.
            mainFragment = new MainFragment();

            fragmentTransaction.replace(R.id.content_fragment, mainFragment);
            fragmentTransaction.commit();

            // The preference holds hundredths joined with ':'; for example "45:62" restores 0.45
            // and 0.62.
            String last_memList = PreferenceManager.getDefaultSharedPreferences(
                    this).getString("last_memList", "");
            if (last_memList.length() > 0) {
                String[] tmps = last_memList.split(":");
                for (String tmp : tmps) {
                    try {
                        memList.add(Float.valueOf(Integer.parseInt(tmp) / 100f));
                    } catch (Exception e) {
                    }
                }
            }

        } else {
            mainFragment = (MainFragment) getFragmentManager().findFragmentById(
                    R.id.content_fragment);
            Log.d(getClass().getName(),
                    "mainFragment:"
                            + (mainFragment == null ? "null" : "not null"));

            // The bundle copy is written by onSaveInstanceState at full float precision, so it
            // takes priority over the rounded preference copy.
            float[] floats = savedInstanceState.getFloatArray("list");
            if (floats != null) {
                for (int i = 0; i < floats.length; i++) {
                    memList.add(Float.valueOf(floats[i]));
                }
            }
        }

        // The flag is only ever raised here, and isStartupKill lowers it when it is read.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "starting_kill", false)) {
            starting_kill_flag = 1;
        }

        // 初回起動をされた場合
        if (PreferenceManager.getDefaultSharedPreferences(this).getLong(
                "first_open_time", 0) == 0) {
            // A first_open_time of 0 marks the first launch; it is stored in seconds, and the
            // review logic in startKill compares it against now.
            long first_open_time = System.currentTimeMillis() / 1000;
            // Gives a value from 1 to 100000000; startKill uses its last two digits (user_num %
            // 100) to decide whether this user may be asked for a review.
            int user_num = (int) (Math.random() * 100000000) + 1;

            Utils.makeMainShortcut(this);
            Utils.makeQuickKillShortcut(this);

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this)
                    .edit();
            editor.putLong("first_open_time", first_open_time);
            editor.putInt("user_num", user_num);
            editor.commit();
        }

        // Runs on every create; starting the service again when it is already running only
        // delivers a new start request.
        startService(new Intent(this, MainService.class));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);

        // The items are kept so onPrepareOptionsMenu can toggle them; it relies on this method
        // having run first.
        actionbar_appsearch = menu.findItem(R.id.actionbar_appsearch);
        actionbar_appsort = menu.findItem(R.id.actionbar_appsort);

        return true;
    }

    /**
     * コールバックの削除, メモリー値リストの保存
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(getClass().getName(), "onDestroy()");

        if (killAsyncTask != null) {
            // Detaches the activity so a kill that finishes later does not call back into a
            // destroyed activity.
            killAsyncTask.setCallBack(null);
        }

        // Each value is truncated to whole hundredths, for example 0.4567 becomes 45, and the
        // values are joined with ':' so onCreate can parse them back.
        String save_memList = "";
        for (float f : memList) {
            if (save_memList.length() > 0) {
                save_memList += ":";
            }
            save_memList += (int) (f * 100);
        }

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this)
                .edit();
        editor.putString("last_memList", save_memList);
        editor.commit();
    }

    @Override
    public void onLogSelected(long created) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(getClass().getName(), "onNewIntent()");

        // An intent that brings the running activity forward can request the startup kill again.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "starting_kill", false)) {
            starting_kill_flag = 1;
        }
        // Without this, onResume would keep reading the extras of the old intent.
        setIntent(intent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.d(getClass().getName(), "onOptionsItemSelected():" + id);

        if (id == R.id.actionbar_appsearch) {
            AppsearchDialogFragment.newInstance().show(getFragmentManager(), "appsearch");
        } else if (id == R.id.actionbar_appsort) {
            AppsortDialogFragment.newInstance().show(getFragmentManager(), "appsort");
        }

        ((MainApplication) getApplication()).sendEvent(getClass().getName(),
                "UX", "onOptionsItemSelected", "item=" + item.getTitle());

        return super.onOptionsItemSelected(item);
    }

    public void onPageSelected(int position) {
        // Called by MainFragment when the user changes tab; redrawing the menu lets
        // onPrepareOptionsMenu show or hide the app tools for the new tab.
        tabPosition = position;

        invalidateOptionsMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(getClass().getName(), "onPause()");

        // Assumes onResume ran before this and created both the timer and the task.
        timer.cancel();
        timer = null;
        // Timer.cancel leaves a runnable already posted by the task; the task's own flag stops it.
        myTimerTask.cancel();
    }

    /**
     * アプリソート系アクションバーの表示選択
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.d(getClass().getName(), "onPrepareOptionsMenu()");
        this.menu = menu;

        // Position 2 is the app list page of MainFragment's pager, the only tab where searching
        // and sorting apps are offered.
        if (tabPosition == 2) {
            actionbar_appsearch.setVisible(true);
            actionbar_appsort.setVisible(true);
        } else {
            actionbar_appsearch.setVisible(false);
            actionbar_appsort.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(getClass().getName(), "onResume()");

        // Intent extras are applied only once: "created" must be newer than the value saved last
        // time. For example, stored 900 and extra 1000 applies the extras and stores 1000;
        // resuming again with the same intent compares 1000 > 1000, which is false, so the extras
        // are ignored.
        long intent_created = getIntent().getLongExtra("created", 0);
        // Both values are reset on every resume, so a request from an earlier intent is never
        // carried over.
        resume_kill_flag = 0;
        default_tab = -1;
        if (intent_created > 0
                && intent_created > PreferenceManager
                        .getDefaultSharedPreferences(this).getLong(
                                "intent_created", 0)) {

            String intent_source = getIntent().getStringExtra("source");
            Log.d(getClass().getName(), "intent_source=" + intent_source);

            resume_kill_flag = getIntent().getIntExtra("resume_kill_flag", 0);
            Log.d(getClass().getName(), "resume_kill_flag=" + resume_kill_flag);

            default_tab = getIntent().getIntExtra("default_tab", -1);
            Log.d(getClass().getName(), "default_tab=" + default_tab);

            ((MainApplication) getApplication()).sendEvent(getClass()
                    .getName(),
                    "Intent",
                    "Extra",
                    "source=" + intent_source + ", resume_kill_flag="
                            + resume_kill_flag + ", default_tab=" + default_tab);

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this)
                    .edit();
            editor.putLong("intent_created", intent_created);
            editor.commit();
        }

        timer = new Timer(true);
        myTimerTask = new MyTimerTask();
        // The first run comes after 5 s and later runs every 5 s, on a daemon thread that does not
        // keep the process alive.
        timer.schedule(myTimerTask, 5 * 1000, 5 * 1000);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Log.d(getClass().getName(),
                "onSaveInstanceState:"
                        + (savedInstanceState == null ? "null" : "not null"));
        // Turns the boxed list into a primitive float array, which onCreate reads back under the
        // same "list" key.
        savedInstanceState.putFloatArray("list",
                Utils.float2float(memList.toArray(new Float[memList.size()])));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(getClass().getName(), "onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(getClass().getName(), "onStop()");
    }

    /**
     * ログ更新
     */
    @Override
    public void killEndCallback(LogData log) {
        if (logs != null) {
            // If the head already has this created time, it is replaced rather than duplicated;
            // either way the new log ends up at index 0, which keeps the newest-first order.
            if (logs.size() > 0 && logs.get(0).created == log.created) {
                logs.remove(0);
            }
            logs.add(0, log);
        }

        // The log tab may not have been built yet, so each step checks for null before refreshing.
        if (mainFragment != null) {
            LogListFragment logListFragment = mainFragment.getLogListFragment();
            if (logListFragment != null) {
                logListFragment.update();
            }
        }
    }

    @Override
    public void loadEndCallback() {
        AppListFragment appListFragment = null;

        if (mainFragment != null) {
            appListFragment = mainFragment.getAppListFragment();
        }
        if (appListFragment != null) {
            appListFragment.update();
        }
    }

    public void setKillProgress(KillAsyncTask.KillProgress killProgress) {
        // Does nothing when no kill task has been started.
        if (killAsyncTask != null) {
            killAsyncTask.setKillProgress(killProgress);
        }
    }

    public void startKill(KillAsyncTask.KillProgress killProgress) {
        // Each call replaces the previous task reference; the earlier task is neither cancelled
        // nor detached here.
        killAsyncTask = new KillAsyncTask(this, ((MainApplication) getApplication())
                .getUIDDataList(true), LogData.MODE_MANUAL);
        killAsyncTask.setKillProgress(killProgress);
        killAsyncTask.setCallBack(this);
        killAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Only users whose last two digits are 80–99 go further, for example 12345680. They then
        // need to have never reviewed, or to have skipped more than 24 h ago. Their first launch
        // must be over 24 h old, and there must be more than 5 logs.
        if( (PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                .getInt("user_num", 0) % 100) >= 80) {
            Log.d("review", "1");

            Long now = System.currentTimeMillis() / 1000;
            int user_reviewed = PreferenceManager
                    .getDefaultSharedPreferences(MainActivity.this)
                    .getInt("user_reviewed", 0);
            long user_review_skiptime = PreferenceManager
                    .getDefaultSharedPreferences(MainActivity.this)
                    .getLong("user_review_skiptime", 0);
            if (user_reviewed == 0
                    || (user_reviewed == 1 && (user_review_skiptime + 24 * 3600) < now)) {
                Log.d("review", "2");

                Long first_open_time = PreferenceManager
                        .getDefaultSharedPreferences(MainActivity.this)
                        .getLong("first_open_time", 0);

                if (first_open_time > 0 && (first_open_time + 24 * 3600L) < now) {
                    Log.d("review", "3");

                    if (logs != null && logs.size() > 5) {
                        ReviewDialogFragment.newInstance().show(getFragmentManager(), "review");
                    }
                }
            }
        }
    }

    public MainFragment getMainFragment() {
        return mainFragment;
    }

    public List<Float> getMemList() {
        return memList;
    }

    /**
     * KillAsyncTaskが実行しているか
     * 
     * @return true : 実行中
     */
    public boolean isKilled() {
        // True once any kill has been started in this activity instance, because nothing shown
        // sets the field back to null.
        return killAsyncTask != null;
    }

    public boolean isStartupKill() {
        // Read-once: returns true a single time and lowers the flag, so the startup kill runs only
        // once per request.
        if (starting_kill_flag == 1) {
            starting_kill_flag = 0;
            return true;
        }

        return false;
    }

    public boolean isResumeKill() {
        if (resume_kill_flag == 1) {
            resume_kill_flag = 0;
            return true;
        }

        return false;
    }

    public int getDefaultTab() {
        // Returns the requested tab once and then resets it to -1, meaning no request.
        int tmp = default_tab;

        default_tab = -1;

        return tmp;
    }

    /**
     * 30日より古いログを削除し、DBからLogDataのリストを作成
     */
    private void makeLogData() {
        // The same list object is kept and refilled, so code holding it through getLogDataList
        // sees the new contents.
        if (logs == null) {
            logs = Collections.synchronizedList(new LinkedList<LogData>());
        } else {
            logs.clear();
        }

        SQLiteDatabase db = new DBHelper(this).getWritableDatabase();

        // 30日より古いログを削除
        db.delete("kill_log", "created<"
                + ((int) (System.currentTimeMillis() / 1000) - 30 * 24 * 3600L),
                null);

        // ログ読み込み
        Cursor cursor = db.query("kill_log", new String[] {
                "total_mem", "before_mem", "after_mem", "mode", "created"
        }, "", null, null, null, "created DESC");
        cursor.moveToFirst();
        // Rows come back newest first because of the "created DESC" order, which keeps index 0 as
        // the latest log.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);

            LogData log = new LogData(cursor.getLong(0), cursor.getLong(1),
                    cursor.getLong(2), cursor.getInt(3), cursor.getLong(4));
            logs.add(log);
        }
        cursor.close();
    }

    public void updateLogData() {
        // listが無い（最初の作成時）の場合、リストを作成
        if (logs == null) {
            makeLogData();
        }
        // 最新が一致していなかったら、全てのリストを作成
        else {
            SQLiteDatabase db = new DBHelper(this).getWritableDatabase();
            // 最新を読み込み
            Cursor cursor = db.query("kill_log", new String[] {
                    "total_mem", "before_mem", "after_mem", "mode", "created"
            }, "", null, null, null, "created DESC", "1");
            cursor.moveToFirst();
            LogData log = null;
            if (cursor.getCount() > 0) {
                log = new LogData(cursor.getLong(0), cursor.getLong(1),
                        cursor.getLong(2), cursor.getInt(3), cursor.getLong(4));
            }
            cursor.close();

            // The list is rebuilt only when both sides have a log and their newest created times
            // differ; an empty table or an empty list leaves the list unchanged.
            if (log != null && logs.size() > 0
                    && log.created != logs.get(0).created) {
                makeLogData();
            }
        }
    }

    @Override
    public List<LogData> getLogDataList() {
        // Builds the list lazily on first access.
        if (logs == null) {
            makeLogData();
        }

        return logs;
    }

    /**
     * Timer task that runs off the main thread and posts the widget and notification refresh onto
     * the main thread.
     */
    class MyTimerTask extends TimerTask {
        /**
         * Created with the task in onResume, so it is bound to the main thread's looper and posted
         * work runs there.
         */
        Handler mHandler = new Handler();
        /**
         * Set by cancel(); checked both before posting and inside the posted runnable.
         */
        boolean cancel = false;

        @Override
        public boolean cancel() {
            cancel = true;
            return super.cancel();
        }

        @Override
        public void run() {
            if (cancel) {
                return;
            }
            mHandler.post(new Runnable() {
                public void run() {
                    try {
                        if (cancel) {
                            return;
                        }
                        // Exceptions from either refresh are swallowed, so a failure never reaches
                        // the main thread.
                        MainWidgetProvider.updateWidget(MainActivity.this);
                        MainService.notifyNotification(MainActivity.this);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }
}
