/*
 * Groups the AppData of every package sharing one Linux UID, keyed by package name in insertion
 * order. Name, package name and icon come from the first entry that has them, with fixed values
 * for SYSTEM_UID. putAppInfo also keeps the earliest install time and latest update time across
 * the group, in seconds. Each new instance starts as a kill target, and updateTcp stores the UID's
 * traffic counters from TrafficStats.
 */
package jp.elnedor.smarttaskkiller.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.Process;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * UID based Data
 * 
 */
public class UIDData {
	/**
	 * In seconds; 0 means no package has been added yet.
	 */
	public long firstInstallTime;
	public long lastUpdateTime;

	// UID：メモリ単位
	private int uid = 0;

	// LastTCPSum
	private long last_tcp_rcv = 0;
	private long last_tcp_snd = 0;
	private long last_tcp_sum = 0;

	// Apps : このUIDで実行されているAppInfo
	private LinkedHashMap<String, AppData> apps;

	// KillTarget
	private boolean kill_target;

	/**
	 * new
	 * 
	 * @param _uid
	 */
	public UIDData(int _uid) {
		this.uid = _uid;
		apps = new LinkedHashMap<String, AppData>();
		// New groups are kill targets until setKillTarget changes this.
		kill_target = true;
	}

	/**
	 * Drawable（ないときはデフォルトアイコン)
	 * 
	 * @param context
	 * @return
	 */
	public Drawable getDrawable(Context context) {
		// 0. 特殊UID (system)
		if (this.uid == Process.SYSTEM_UID) {
			// The system UID always gets the default icon, whatever packages were added.
			return context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
		}
		// 1.あるものを返す(同一UIDのパッケージはアイコンも同じ前提)
		for (AppData ad : this.apps.values()) {
			// 1. 存在したら
			if (ad.icon != null) {
				// The first non-null icon in insertion order wins, assuming packages under one UID
				// share an icon.
				return ad.icon;
			}
		}
		// 2. ないときはデフォルト
		return context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
	}

	/**
	 * PackageName（もし一つもないときは空文字を返す） - UIDが主役
	 * 
	 * @return
	 */
	public String getPackageName() {
		// 0. 特殊UID (system)
		if (this.uid == Process.SYSTEM_UID) {
			return "system";
		}
		// 1.あるものを返す(同一UIDのパッケージは同じ前提)
		for (AppData ad : this.apps.values()) {
			if (ad.packageName != null) {
				// The first non-null package name wins, for example the first package put for a
				// shared UID.
				return ad.packageName;
			}
		}
		// 2.空
		return "";
	}

	/**
	 * TypicalName（アプリ名、もし一つもなければ空文字）
	 * 
	 * @return
	 */
	public String getTypicalName() {
		// 0. 特殊UID (system)
		if (this.uid == Process.SYSTEM_UID) {
			return "Android System";
		}
		// 1.あるものを返す(同一UIDのパッケージAppNameも同じ前提)
		for (AppData ad : this.apps.values()) {
			if (ad.appLabel != null) {
				// The first loaded label wins, so groups whose entries have not run appendLoad
				// return the empty string.
				return ad.appLabel;
			}
		}
		// 2.空
		return "";
	}

	/**
	 * KillTarget取得
	 * 
	 * @return
	 */
	public boolean isKillTarget() {
		return this.kill_target;
	}

	/**
	 * パッケージが一つだけで、UIDが一般アプリ(> 10000)か
	 * 
	 * @return
	 */
	public boolean isSinglePackage() {
		if (this.apps == null)
			return false;
		if (this.apps.size() == 1) {
			// The comparison is strict, so UID 10000 itself does not count, and a group with no
			// packages returns false.
			if (this.uid > Process.FIRST_APPLICATION_UID)
				return true;
		}
		return false;
	}

	/**
	 * マップに情報を格納
	 * 
	 * @param pkg
	 * @param app_info
	 */
	public void putAppInfo(String pkg, AppData app_info) {
		// Putting the same package again replaces its entry; the times are still merged: installs
		// at 100 then 50 leave firstInstallTime 50.
		this.apps.put(pkg, app_info);
		// firstInstallTime
		if (this.firstInstallTime == 0
				|| this.firstInstallTime > app_info.firstInstallTime) {
			this.firstInstallTime = app_info.firstInstallTime;
		}
		// lastUpdateTime
		if (this.lastUpdateTime == 0
				|| this.lastUpdateTime < app_info.lastUpdateTime) {
			this.lastUpdateTime = app_info.lastUpdateTime;
		}
	}

	/**
	 * KillTarget設定
	 * 
	 * @param _bool
	 */
	public void setKillTarget(boolean _bool) {
		this.kill_target = _bool;
	}

	/**
	 * TCP計算
	 */
	public void updateTcp() {
		// TCPSum取得
		this.last_tcp_rcv = TrafficStats.getUidRxBytes(this.uid);
		// The counters are cumulative per-UID byte totals, and the sum adds received and sent
		// bytes.
		this.last_tcp_snd = TrafficStats.getUidTxBytes(this.uid);
		this.last_tcp_sum = this.last_tcp_rcv + this.last_tcp_snd;
	}

	/**
	 * UIDData持ちオブジェクト（ためのインターフェイス）
	 * 
	 *
	 */
	public interface UIDDataHolder {

		/**
		 * makeUIDDataList
		 * 
		 * @return
		 */
		public List<UIDData> makeUIDDataList();

		/**
		 * getUIDDataList
		 * 
		 * @return
		 */
		public List<UIDData> getUIDDataList();

		/**
		 * getUIDDataList
		 * 
		 * @return
		 */
		public List<UIDData> getUIDDataList(boolean safe_only);

	}

}
