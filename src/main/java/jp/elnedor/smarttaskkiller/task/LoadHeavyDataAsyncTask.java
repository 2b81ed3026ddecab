/*
 * Loads slow per-app data on a worker thread after a 2-second pause. Each AppData gets appendLoad
 * with the PackageManager, and each UIDData refreshes its TCP data. The typical names of
 * single-package UIDs are then stored in default shared preferences under temp_typical_name. The
 * maps are held by reference, not copied. Cancelling the dialog cancels the task, and the end
 * callback runs only after a normal finish.
 */
package jp.elnedor.smarttaskkiller.task;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.HashSet;
import java.util.LinkedHashMap;

import jp.elnedor.smarttaskkiller.data.AppData;
import jp.elnedor.smarttaskkiller.data.UIDData;

public class LoadHeavyDataAsyncTask extends AsyncTask<Void, Integer, Long> implements
        DialogInterface.OnCancelListener {

    // ==============================
    // インターフェース定義
    // ==============================

    public interface LoadEndCallbacks {
        public void loadEndCallback();
    }

    // ==============================
    // メンバー
    // ==============================

    LoadEndCallbacks loadEndCallbacks;

    LinkedHashMap<String, AppData> apps = null;
    LinkedHashMap<Integer, UIDData> uids = null;

    Context context;
    PackageManager pm;

    public LoadHeavyDataAsyncTask(Context context, LinkedHashMap<String, AppData> apps,
            LinkedHashMap<Integer, UIDData> uids) {

        this.context = context;
        this.pm = context.getPackageManager();
        this.apps = apps;
        this.uids = uids;
    }

    @Override
    protected Long doInBackground(Void... arg0) {
        try {
            // An interrupt here, such as one from cancel(true), is only printed, and loading then
            // continues.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 全AppDataの重量データのロード
        for (AppData ad : apps.values()) {
            ad.appendLoad(pm);
        }

        // 全UIDDataのTCP接続ロード
        for (UIDData uid : uids.values()) {
            uid.updateTcp();
        }

        // 単一パッケージの場合、TypicalNameをプリファレンスへ保存する
        HashSet<String> hs = new HashSet<String>();
        for (UIDData uid : uids.values()) {
            // 単一パッケージの場合のみ保存する
            if (uid.isSinglePackage()) {
                // Entries look like "package<:>name"; AppListFragment splits them back at the
                // first separator.
                hs.add(uid.getPackageName() + "<:>" + uid.getTypicalName());
            }
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Replaces the whole stored set, so the names of UIDs no longer present are dropped.
        editor.putStringSet("temp_typical_name", hs);
        editor.commit();

        return 0L;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d(getClass().getName(), "onCancel()");
        // After cancel(true), the framework calls onCancelled instead of onPostExecute, so the end
        // callback is skipped.
        this.cancel(true);
    }

    @Override
    protected void onCancelled() {
        Log.d(getClass().getName(), "onCancelled");
    }

    @Override
    protected void onPostExecute(Long result) {
        Log.d(getClass().getName(), "onPostExecute() - " + result);
        // 終了通知
        if (loadEndCallbacks != null) {
            loadEndCallbacks.loadEndCallback();
        }
    }

    @Override
    protected void onPreExecute() {
        Log.d(getClass().getName(), "onPreExecute");
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        Log.d(getClass().getName(), "onProgressUpdate - " + values[0]);
    }

    public void setCallBack(LoadEndCallbacks callback) {
        this.loadEndCallbacks = callback;
    }
}
