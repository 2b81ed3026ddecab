/*
 * Kills the background processes of a list of apps on a worker thread and records the memory
 * effect in the kill_log table. onPreExecute, on the UI thread, reads free memory, builds a
 * LogData whose after-memory is -1, and inserts it. doInBackground kills each package and reports
 * progress. onPostExecute reads available memory again, updates the same row matched by its
 * created value, and hands the LogData to the end callback. Both listeners must be set before
 * execute() so that onPreExecute can report the total size.
 */
package jp.elnedor.smarttaskkiller.task;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import jp.elnedor.smarttaskkiller.DBHelper;
import jp.elnedor.smarttaskkiller.data.LogData;
import jp.elnedor.smarttaskkiller.data.MemData;
import jp.elnedor.smarttaskkiller.data.UIDData;

public class KillAsyncTask extends AsyncTask<Void, String, Void> {
    // ==============================
    // インターフェース定義
    // ==============================

    // タスクキル終了コールバック
    public interface KillEndCallbacks {
        public void killEndCallback(LogData log);
    }

    // タスクキル実況コールバック
    public interface KillProgress {
        // タスクキル進行サイズを通知
        public void setProgressSize(int size);
        // タスクキル進行を通知
        public void setProgress(int pos, String processName);
        // 終了を通知
        public void endProgress();
    }

    // ==============================
    // メンバー
    // ==============================

    KillEndCallbacks killEndCallbacks;
    KillProgress killProgress;

    private Context context;
    private ActivityManager am;
    private List<UIDData> uds;
    private long before_mem;
    /**
     * Passed unchanged into the LogData stored for this run.
     */
    private int mode;
    /**
     * Created in onPreExecute and reused in onPostExecute, so the update is applied to the row
     * inserted at the start.
     */
    private LogData log;

    public KillAsyncTask(Context context, List<UIDData> uds, int mode) {
        this.context = context;
        this.uds = uds;
        this.mode = mode;
        this.am = (ActivityManager)context.getSystemService(Activity.ACTIVITY_SERVICE);
    }

    @Override
    protected Void doInBackground(Void... v) {
        int i = 0;
        // An empty list kills nothing but still inserts and then updates a log row.
        for (UIDData ud : uds) {
            String processName = ud.getPackageName();
            am.killBackgroundProcesses(processName);
            Log.d(getClass().getName(), processName);
            // The index only advances while a progress listener is set. It is sent as a string
            // because the task's progress type is String.
            if (killProgress != null) {
                publishProgress(String.valueOf(i++), processName);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        Log.d(getClass().getName(), "onPostExecute(Void v)");

        if (killProgress != null) {
            killProgress.endProgress();
        }

        // 後の空きメモリを取得
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        long after_mem = mi.availMem;
        log.updateAfterMem(after_mem);

        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The where clause uses the created value of the LogData built in onPreExecute to find the
        // row inserted there.
        db.update("kill_log", log.getContentValues(), "created=" + log.getCreated(), null);
        Log.d(getClass().getName(), "db.update(kill_log)");

        if (killEndCallbacks != null) {
            killEndCallbacks.killEndCallback(log);
        }
    }

    @Override
    protected void onPreExecute() {
        Log.d(getClass().getName(), "onPreExecute()");

        // 前の空きメモリを取得
        MemData mem = new MemData(am);
        before_mem = mem.free;
        // -1 marks the after-memory as not measured yet; onPostExecute replaces it with the real
        // value.
        log = new LogData(mem.total, before_mem, -1L, mode);
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert("kill_log", "", log.getContentValues());
        Log.d(getClass().getName(), "db.insert(kill_log)");

        if (killProgress != null) {
            killProgress.setProgressSize(uds.size());
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (killProgress != null) {
            // Turns the index back into an int; for example, the third package arrives as "2".
            killProgress.setProgress(Integer.parseInt(values[0]), values[1]);
        }
    }

    public void setCallBack(KillEndCallbacks callback) {
        this.killEndCallbacks = callback;
    }
    public void setKillProgress(KillProgress killProgress) {
        this.killProgress = killProgress;
    }
}
