/*
 * Static helpers that turn byte counts and Unix-second timestamps into display text, read
 * /proc/meminfo into a map of kB values, map BatteryManager codes to labels, list home-screen
 * packages and build the Intents that open MainActivity or QuickKillActivity. Every date method
 * takes seconds and multiplies by 1000 before building a Date, and treats zero or negative input
 * as an empty string. convertByte relies on maltiFormat for the digits, getMemInfoDump chains
 * getMemInfo and convertByte, and both shortcut methods wrap the matching make*Intent result in a
 * launcher install broadcast.
 */
package jp.elnedor.smarttaskkiller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.text.format.DateFormat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.elnedor.smarttaskkiller.view.MainActivity;
import jp.elnedor.smarttaskkiller.view.QuickKillActivity;

/**
 * Utilities
 * 
 */
public class Utils {

	/**
	 * 通常変換（単位付き：KB,MB,GB, ,but 1KB = 1024Byte)<br>
	 * 
	 * @param Byte
	 * @return
	 */
	public static String convertByte(long Byte) {
		// Units step by powers of 1024, so 1536 bytes takes the KB branch as 1.5 and maltiFormat
		// gives "1.50 KB".
		if (Byte < 1024) // < KB
		{
			return maltiFormat((double) (Byte)) + " B";
		} else if (Byte < 1024 * 1024) // < MB
		{
			return maltiFormat((double) (Byte) / 1024) + " KB";
		} else if (Byte < 1024 * 1024 * 1024) // < GB
		{
			return maltiFormat((double) (Byte) / 1024 / 1024) + " MB";
		} else if (Byte < 1024L * 1024 * 1024 * 1024) // < TB
		{
			return maltiFormat((double) (Byte) / 1024 / 1024 / 1024) + " GB";
		} else {
			return maltiFormat((double) (Byte) / 1024 / 1024 / 1024 / 1024) + " TB";
		}
	}

	/**
	 * 変換
	 * 
	 * @param date
	 * @return
	 */
	public static String convertMediumDate(Context context, long date) {
		if (date <= 0)
			return "";
		// The input is Unix seconds, so it is scaled to milliseconds; the result joins the
		// locale's medium date with its time format.
		Date d = new Date(date * 1000);
		return DateFormat.getMediumDateFormat(context).format(d) + " "
				+ DateFormat.getTimeFormat(context).format(d);
	}

	/**
	 * 変換（ミドル日付＋短時間）
	 * 
	 * @param context
	 * @param date
	 * @return
	 */
	public static String convertShortMediumDate(Context context,
			long date) {
		if (date <= 0)
			return "";
		Date d = new Date(date * 1000);
		// getShortDate removes the year, so this gives the medium date without year plus the
		// locale time.
		return Utils.getShortDate(context,d) + " "
				+ DateFormat.getTimeFormat(context).format(d);
	}

	/**
	 * 日付変換
	 * 
	 * @param date
	 * @return
	 */
	public static String dateConvert(long date, String format) {
		if (date <= 0)
			return "";
		// The pattern is applied with the device's default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(date * 1000));
	}

	/**
	 * 日時変換(デバッグ用)
	 * 
	 * @param date
	 * @return
	 */
	public static String dateDebugConvert(long date) {
		return dateConvert(date, "yyyy/MM/dd HH:mm:ss");
	}

	/**
	 * 変換（フル変換）
	 * 
	 * @param context
	 * @param date
	 * @return
	 */
	public static String dateFullConvert(Context context, long date) {
		if (date <= 0)
			return "";
		Date d = new Date(date * 1000);
		return DateFormat.getDateFormat(context).format(d) + " "
				+ DateFormat.getTimeFormat(context).format(d);
	}

	/**
	 * 短縮変換（短日付＋短時間）
	 * 
	 * @param context
	 * @param date
	 * @return
	 */
	public static String dateShortConvert(Context context, long date) {
		if (date <= 0)
			return "";
		Date d = new Date(date * 1000);
		return Utils.getShortDate(context,d) + " "
				+ Utils.getShortTime(context,d);
	}

	/**
	 * float to float
	 * 
	 * @param aa
	 * @return
	 */
	public static float[] float2float(Float[] aa) {
		float[] a = new float[aa.length];
		for (int i = 0; i < aa.length; i++) {
			a[i] = aa[i].floatValue();
		}
		return a;
	}

	/**
	 * ファイルの読み込み（すべて）
	 * 
	 * @param path
	 * @return
	 */
	public static String getFileText(String path) {
		String result = "";
		// A missing file yields the empty string, and a read error returns whatever was gathered
		// before it.
		if (!new File(path).exists())
			return result;
		try {
			FileReader r = new FileReader(path);
			BufferedReader br = new BufferedReader(r);
			String line = "";
			while ((line = br.readLine()) != null) {
				// A newline is added only once result is non-empty, so lines join without a
				// trailing newline and leading empty lines are dropped.
				if (result.length() > 0)
					result = result + "\n";
				result = result + line;
			}
			br.close();
			r.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * get String
	 * 
	 * @param health
	 * @return
	 */
	public static String getHealthString(int health) {
		String result = "";
		// Codes not listed here return the empty string.
		switch (health) {
		case BatteryManager.BATTERY_HEALTH_UNKNOWN:
			result = "UNKNOWN";
			break;
		case BatteryManager.BATTERY_HEALTH_DEAD:
			result = "DEAD";
			break;
		case BatteryManager.BATTERY_HEALTH_GOOD:
			result = "GOOD";
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			result = "OVERHEAT";
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			result = "OVER VOLTAGE";
			break;
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
			result = "UNSPECIFIED FAILURE";
			break;
		}
		return result;
	}

	/**
	 * Get Home Activity Package List.
	 */
	public static List<String> getHomePackages(Context context) {

		// Result List
		ArrayList<String> result = new ArrayList<String>();

		// for get Home package name
		final PackageManager pm = context.getPackageManager();
		// ACTION_MAIN with CATEGORY_HOME matches launcher activities, so the result lists each
		// installed home app's package, possibly more than once if one package has several.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);

		// query HOME activity
		List<ResolveInfo> home_pkgs = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo info : home_pkgs) {
			if (info.activityInfo != null) {
				result.add(info.activityInfo.packageName);
			}
		}

		// return
		return result;
	}

	/**
	 * getMemInfo (/proc/meminfo + free/used, values in kB)
	 * 
	 * @return HashMap
	 */
	public static HashMap<String, Integer> getMemInfo() {
		// The LinkedHashMap keeps insertion order, so "free" and "used" come first when the map is
		// iterated, for example in getMemInfoDump.
		LinkedHashMap<String, Integer> result = new LinkedHashMap<String, Integer>();
		result.put("free", 0);
		result.put("used", 0);
		String[] lines = null;
		String line = "";
		lines = getFileText("/proc/meminfo").split("\n");
		for (int i = 0; i < lines.length; i++) {
			line = lines[i].trim();
			// A line such as "MemTotal:   2000000 kB" splits at its first colon into key
			// "memtotal" and value "2000000 kB", and the value splits at its first space; lines
			// without a unit after the number are skipped.
			String[] line_a = line.split(":", 2);
			if (line_a.length != 2)
				continue;
			String key = line_a[0].trim().toLowerCase();
			line_a = line_a[1].trim().toLowerCase().split(" ", 2);
			if (line_a.length != 2)
				continue;
			try {
				Integer info = Integer.parseInt(line_a[0].trim());
				result.put(key, info);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				continue;
			}
		}
		// Free counts memfree plus buffers plus cached in kB, and used is memtotal minus that; for
		// example 300000 + 50000 + 650000 gives free 1000000 and, with memtotal 2000000, used
		// 1000000.
		int free = result.get("memfree") + result.get("buffers")
				+ result.get("cached");
		result.put("free", free);
		free = result.get("memtotal") - result.get("free");
		result.put("used", free);
		return result;
	}

	/**
	 * getMemInfoDump (My proprietary Format generated)
	 * 
	 * @return String : contents ( String is not null, this is text file )
	 */
	public static String getMemInfoDump() {
		String result = "";
		HashMap<String, Integer> memInfo = Utils.getMemInfo();
		// The free share is a raw double percentage, for example 1000000 * 100.0 / 2000000 gives
		// "free:50.0%".
		result = "free:"
				+ memInfo.get("free") * 100.0 / memInfo.get("memtotal") + "%\n";
		for (String key : memInfo.keySet()) {
			// Values are in kB; multiplying by 1024L converts to bytes in long arithmetic before
			// convertByte picks a unit.
			result = result + key + ":" + Utils.convertByte(memInfo.get(key)*1024L) + "\n";
		}
		return result;
	}

	/**
	 * get String
	 * 
	 * @param plugged
	 * @return
	 */
	public static String getPluggedString(int plugged) {
		String result = "";
		// Values not listed, such as 0 when unplugged, return the empty string.
		switch (plugged) {
		case BatteryManager.BATTERY_PLUGGED_AC:
			result = "AC";
			break;
		case BatteryManager.BATTERY_PLUGGED_USB:
			result = "USB";
			break;
		case BatteryManager.BATTERY_PLUGGED_WIRELESS:
			result = "qi";
			break;
		}
		return result;
	}

	/**
	 * Get Short Date.
	 * 
	 * @param context
	 * @return
	 */
	public static String getShortDate(Context context,Date date) {
		// format
		String f = DateFormat.getMediumDateFormat(context).format(date);
		// check (xx/?xxxx/xx)
		Pattern pattern = Pattern.compile("\\W*[0-9]{4}\\W*");
	    // The first run of four digits, with the non-word characters around it, is removed: "Jan
	    // 5, 2015" becomes "Jan 5" and "2015/01/05" becomes "01/05".
	    Matcher matcher = pattern.matcher(f);
	    // return
		return matcher.replaceFirst("");
	}
	
	/**
	 * Get Short Time.
	 * 
	 * @param context
	 * @return
	 */
	public static String getShortTime(Context context,Date date) {
		// use fixed format.
		SimpleDateFormat f=new SimpleDateFormat("HH:mm");
		// The pattern is a fixed 24-hour one whatever the device setting, and the context is not
		// used.
		return f.format(date);
	}
	
	/**
	 * get String
	 * 
	 * @param status
	 * @return
	 */
	public static String getStatusString(int status) {
		String result = "";
		switch (status) {
		case BatteryManager.BATTERY_STATUS_CHARGING:
			result = "CHARGING";
			break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
			result = "DISCHARGING";
			break;
		case BatteryManager.BATTERY_STATUS_FULL:
			result = "FULL";
			break;
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			result = "NOT CHARGING";
			break;
		case BatteryManager.BATTERY_STATUS_UNKNOWN:
			result = "UNKNOWN";
			break;
		}
		return result;
	}

	/**
	 * Kill Intentを作成
	 * 
	 * @param context
	 */
	public static Intent makeKillIntent(String source, Context context) {
		// The extras open tab 0 with the kill flag set; "created" is in milliseconds, unlike the
		// seconds used elsewhere in this class.
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("source", source);
		intent.putExtra("created", System.currentTimeMillis());
		intent.putExtra("default_tab", 0);
		intent.putExtra("resume_kill_flag", 1);
		return intent;
	}

	/**
	 * make Main shortcut
	 * 
	 * @param context
	 */
	public static void makeMainShortcut(Context context) {
		// The shortcut reopens MainActivity with source "shortcut"; the launcher receiving the
		// INSTALL_SHORTCUT broadcast decides whether to add it.
		Intent shortcutIntent = makeOpenIntent("shortcut", context);
		String app_name = context.getString(R.string.app_name_nospace);
		Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(
				context, R.mipmap.ic_launcher);
		Intent installIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, app_name);
		context.sendBroadcast(installIntent);
	}

	/**
	 * Intentを作成
	 * 
	 * @param context
	 */
	public static Intent makeOpenIntent(String source, Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("source", source);
		intent.putExtra("created", System.currentTimeMillis());
		return intent;
	}

	/**
	 * QuickKill Intentを作成
	 * 
	 * @param context
	 */
	public static Intent makeQuickKillIntent(String source, Context context) {
		// Setting the QUICK_KILL action lets QuickKillActivity tell this launch apart by its
		// action as well as its extras.
		Intent intent = new Intent(context, QuickKillActivity.class);
		intent.putExtra("source", source);
		intent.putExtra("created", System.currentTimeMillis());
		intent.setAction(QuickKillActivity.QUICK_KILL);
		return intent;
	}

	/**
	 * make QK shortcut
	 * 
	 * @param context
	 */
	public static void makeQuickKillShortcut(Context context) {
		// Same broadcast as makeMainShortcut, but the shortcut starts QuickKillActivity with its
		// own label and icon.
		Intent shortcutIntent = makeQuickKillIntent("shortcut", context);
		String app_name = context
				.getString(R.string.quickkill_shortcut_label);
		Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(
				context, R.drawable.quick);
		Intent installIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, app_name);
		context.sendBroadcast(installIntent);
	}

	/**
	 * Setting Intentを作成
	 * 
	 * @param context
	 */
	public static Intent makeSettingIntent(String source, Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("source", source);
		intent.putExtra("created", System.currentTimeMillis());
		// Tab index 3 is requested, and no kill flag is set.
		intent.putExtra("default_tab", 3);
		return intent;
	}

	/**
	 * 可変フォーマット
	 * 
	 * @param value
	 * @return
	 */
	public static String maltiFormat(double value) {
		String result = "";
		// Below 10 two decimals are shown, below 100 one, and otherwise none: 1.5 gives "1.50",
		// 12.34 gives "12.3" and 512.7 gives "513".
		if (value < 10) {
			DecimalFormat format = new DecimalFormat("0.00");
			result = format.format(value);
		} else if (value < 100) {
			DecimalFormat format = new DecimalFormat("#0.0");
			result = format.format(value);
		} else {
			DecimalFormat format = new DecimalFormat("###0");
			result = format.format(value);
		}
		return result;
	}
}
