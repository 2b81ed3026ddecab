/*
 * Holds one package's metadata, converting install and update times from milliseconds to seconds
 * at construction. The first constructor leaves label and icon null, and appendLoad fills them
 * later from a PackageManager. Fields are package-private and are read directly by UIDData for
 * name, label, icon and times.
 */
package jp.elnedor.smarttaskkiller.data;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * Application Data
 * 
 */
public class AppData {
	ApplicationInfo applicationInfo;
	String packageName;
	long firstInstallTime;
	long lastUpdateTime;
	int versionCode;
	String versionName;
	int uid = 0;
	String appLabel;
	String processName;
	int targetSdkVersion;
	Drawable icon;

	/**
	 * ctor
	 * 
	 * @param _app_info
	 * @param first_install_time
	 *            : ms
	 * @param last_update_time
	 *            : ms
	 * @param versionCode
	 * @param versionName
	 * @param uid
	 */
	public AppData(ApplicationInfo _app_info, String pkg,
			long first_install_time, long last_update_time, int versionCode,
			String versionName, int uid, String process_name,
			int targetSdkVersion) {
		this.applicationInfo = _app_info;
		this.packageName = pkg;
		// Integer division truncates, so 1500 ms becomes 1 second.
		this.firstInstallTime = first_install_time / 1000;
		this.lastUpdateTime = last_update_time / 1000;
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.uid = uid;
		this.processName = process_name;
		this.targetSdkVersion = targetSdkVersion;
	}

	/**
	 * ctor
	 * 
	 * @param info
	 * @param first_install_time
	 *            : ms
	 * @param last_update_time
	 *            : ms
	 * @param versionCode
	 * @param versionName
	 * @param uid
	 */
	public AppData(ApplicationInfo info, String pkg,
			long first_install_time, long last_update_time, int versionCode,
			String versionName, int uid, String appLabel, String process_name,
			int targetSdkVersion, Drawable icon) {
		this.applicationInfo = info;
		this.packageName = pkg;
		this.firstInstallTime = first_install_time / 1000;
		this.lastUpdateTime = last_update_time / 1000;
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.uid = uid;
		this.appLabel = appLabel;
		this.processName = process_name;
		this.targetSdkVersion = targetSdkVersion;
		this.icon = icon;
	}

	/**
	 * アプリの情報をロードする
	 * 
	 * @param pm
	 */
	public void appendLoad(PackageManager pm) {
		// パッケージ情報がnullの時はダミー
		if (this.packageName == null) {
			// A null package name marks a placeholder entry, and nothing is loaded for it.
			return;
		}
		// ロード
		if (this.appLabel == null && this.icon == null) {
			// Loading runs only while both label and icon are null, so once the label is set later
			// calls do nothing, even if the icon failed to load.
			this.appLabel = pm.getApplicationLabel(this.applicationInfo)
					.toString();
			try {
				this.icon = pm.getApplicationIcon(this.applicationInfo);
			} catch (OutOfMemoryError e) {
				// A null icon makes UIDData.getDrawable move on to another entry or to the default
				// icon.
				this.icon = null;
			}
		}
	}

}
