/*
 * Holds the process-wide catalogue of installed packages, grouped by Linux user ID, along with the
 * user's set of packages excluded from killing, which is persisted in default shared preferences
 * under not_kill_targets. onCreate builds the catalogue once, creates the memory snapshot and the
 * screen and battery receivers, and then starts MainService, which reads those receivers back
 * through the getters. LoadHeavyDataAsyncTask then fills in slower per-app data on the thread
 * pool, working on the same maps. Screens get filtered and sorted UID lists through the
 * UIDDataHolder methods and report exclusion changes through onAppSelected.
 */
package jp.elnedor.smarttaskkiller;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.elnedor.smarttaskkiller.data.AppData;
import jp.elnedor.smarttaskkiller.data.MemData;
import jp.elnedor.smarttaskkiller.data.UIDData;
import jp.elnedor.smarttaskkiller.receiver.BatteryReceiver;
import jp.elnedor.smarttaskkiller.receiver.DisplayReceiver;
import jp.elnedor.smarttaskkiller.task.LoadHeavyDataAsyncTask;
import jp.elnedor.smarttaskkiller.view.AppListFragment;

public class MainApplication extends Application 
	implements UIDData.UIDDataHolder , AppListFragment.AppSelectCallbacks {
	
	public static GoogleAnalytics analytics;
	public static Tracker tracker;
	/**
	 * Keyed by package name, in the order the package manager listed them.
	 */
	private LinkedHashMap<String, AppData> apps=null;
	/**
	 * Keyed by uid. One UIDData may hold several packages that share that uid.
	 */
	private LinkedHashMap<Integer, UIDData> uids=null;
	/**
	 * Packages the user has excluded from killing. It is a private copy of the stored set and is
	 * written back after every change.
	 */
	private Set<String> not_kill_targets=null;
	private LoadHeavyDataAsyncTask loadHeavyDataAsyncTask;
	private MemData memData;
	private DisplayReceiver displayReceiver;
	private BatteryReceiver batteryReceiver;
	
	private void makeAppData() {
		// Both maps being null means the catalogue has not been built yet, so every call after the
		// first does nothing.
		if (apps==null && uids==null) {
			apps=new LinkedHashMap<String,AppData>();
			uids=new LinkedHashMap<Integer, UIDData>();

			Log.d(getClass().getCanonicalName(),"this.getPackageManager()");
			List<PackageInfo> minfos=getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
			for (PackageInfo minfo : minfos) {
				// Skips this app's own package and any package whose name starts with it, so the
				// killer never lists itself.
				if (minfo.packageName.startsWith("jp.elnedor.smarttaskkiller")) continue;
				
				ApplicationInfo info=minfo.applicationInfo;
				AppData app=new AppData(info,minfo.packageName, minfo.firstInstallTime,
					minfo.lastUpdateTime, minfo.versionCode,
					minfo.versionName, info.uid,
					info.processName, info.targetSdkVersion);
				apps.put(minfo.packageName,app);
				
				// Packages that share a uid land in one UIDData: the first package for a uid
				// creates it, and later ones are added to it.
				UIDData uiddata=uids.get(info.uid);
				if (uiddata==null) {
					uiddata=new UIDData(info.uid);
					uids.put(info.uid, uiddata);
				}
				uiddata.putAppInfo(info.packageName, app);
			}
			Log.d(getClass().getCanonicalName(),"not_kill_targets");
			SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(this);
			// 保存済みのセットは直接変更せず、コピーを使う
			Set<String> saved_targets=pref.getStringSet("not_kill_targets",null);
			not_kill_targets=saved_targets==null ? null : new LinkedHashSet<String>(saved_targets);
            // No stored set means a first run. The set is seeded with three fixed packages plus
            // every home package reported by Utils, then persisted so later runs read it back
            // instead.
            if (not_kill_targets==null) {
            	not_kill_targets=new LinkedHashSet<String>();
            	not_kill_targets.add("jp.naver.line.android");
            	not_kill_targets.add("com.android.smspush");
            	not_kill_targets.add("com.google.android.launcher");
            	List<String> home_packages=Utils.getHomePackages(this);
        		for(String pkg : home_packages) {
        			if (!not_kill_targets.contains(pkg)) {
        				not_kill_targets.add(pkg);
        			}
        			Log.d(getClass().getName(), "home:"+pkg);
        		}
            	SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(this).edit();
                // Stores a copy rather than the live field, which onAppSelected keeps changing.
                editor.putStringSet("not_kill_targets",new LinkedHashSet<String>(not_kill_targets));
                editor.commit();
            }
            // Clears the kill-target flag for each uid whose package name, as UIDData reports it,
            // is in the excluded set. All other uids keep UIDData's own default.
            for(UIDData uid : uids.values()) {
            	String pkg=uid.getPackageName();
            	if (not_kill_targets.contains(pkg)) {
            		uid.setKillTarget(false);
            	}
            }

			Log.d(getClass().getName(),"LoadHeavyDataAsyncTask");
			// Started last, after the maps are filled and the flags are set, because the task
			// works on these same map objects.
			loadHeavyDataAsyncTask=new LoadHeavyDataAsyncTask(this,apps,uids);
			loadHeavyDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public LinkedHashMap<String,AppData> getApps() {
		return apps;
	}

	public BatteryReceiver getBatteryReceiver() {
		return batteryReceiver;
	}

	public DisplayReceiver getDisplayReceiver() {
		return displayReceiver;
	}

	public LoadHeavyDataAsyncTask getLoadHeavyDataAsyncTask() {
		return loadHeavyDataAsyncTask;
	}

	public MemData getMemData() {
		return memData;
	}

	@Override
	public List<UIDData> getUIDDataList() {
		return getUIDDataList(false);
	}

	@Override
	public List<UIDData> getUIDDataList(boolean onlyKillTarget) {
		List<UIDData> list=makeUIDDataList();
    	LinkedHashMap<Integer,UIDData> uids=getUIDDatas();
        for(UIDData uid : uids.values()) {
            if (uid.isSinglePackage()) {
                if (onlyKillTarget) {
                	if (uid.isKillTarget()) {
                    	list.add(uid);
                	}
                } else {
                	list.add(uid);
                }
            }
    	}
	    Collections.sort(list,new Comparator<UIDData>() {
			@Override
			public int compare(UIDData a, UIDData b) {
				// The arguments are reversed to get descending order. With a=100 and b=200 the
				// result is positive, so b comes first.
				return Long.compare(b.lastUpdateTime, a.lastUpdateTime);
			}} );
		return list;
	}

	public LinkedHashMap<Integer,UIDData> getUIDDatas() {
		return uids;
	}

	@Override
	public List<UIDData> makeUIDDataList() {
		// Each call returns a new, empty synchronized list that the caller owns.
		return Collections.synchronizedList(new ArrayList<UIDData>());
	}
	
	@Override
	public void onAppSelected(String packageName, boolean select) {
		Log.d(getClass().getName(),packageName+":target="+select);
		if (select) {
			// 監視対象とする
			if (not_kill_targets.contains(packageName)) {
				not_kill_targets.remove(packageName);
			}
		} else {
			// 監視対象としない
			if (!not_kill_targets.contains(packageName)) {
				not_kill_targets.add(packageName);
			}
		}
		SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putStringSet("not_kill_targets",new LinkedHashSet<String>(not_kill_targets));
		editor.commit();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.v(getClass().getName(), "onConfigurationChanged()");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(getClass().getName(), "onCreate()");

		// Runs before the service is started because onStartCommand reads the kill-target UID list
		// from this catalogue.
		makeAppData();
		
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		memData=new MemData(am);
		
		// Created here, before startService, because MainService.onCreate fetches both receivers
		// through the getters and registers them.
		displayReceiver=new DisplayReceiver();
		batteryReceiver=new BatteryReceiver();

		Map<String, ?> pref = PreferenceManager.getDefaultSharedPreferences(this).getAll();
        if (pref != null) {
        	// Fills the key only when it is absent, so a saved choice is kept. On newer versions
        	// the key stays unset and readers fall back to their own default.
        	if (!pref.containsKey("notification_design") && Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT_WATCH) {
                // API 21未満では通知デザイン2を既定にする
        		SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(this).edit();
				editor.putString("notification_design","2");
                editor.commit();
        	}
        }

		// サービスの起動
		Intent service_intent=new Intent(this,MainService.class);
		this.startService(service_intent);
		
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.v(getClass().getName(), "onLowMemory()");
	}

	public void sendEvent(String category,String action,String label,String value) {
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Intent service_intent=new Intent(this,MainService.class);
		// Stops the service started in onCreate, so its alarm-driven work and receivers end with
		// the application.
		this.stopService(service_intent);
		Log.v(getClass().getName(), "onTerminate()");
	}
}
