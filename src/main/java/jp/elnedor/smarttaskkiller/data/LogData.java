/*
 * One kill-log record: total memory, free memory before and after the kill, the kill mode and the
 * creation time in Unix seconds. getContentValues writes the fields under columns of the same
 * names, and the five-argument constructor rebuilds a record from stored values. getMem formats
 * the record as text, showing used or free percentages according to the "numtext_type" preference.
 * A negative after_mem is displayed as unknown; updateAfterMem replaces it later.
 */
package jp.elnedor.smarttaskkiller.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

import jp.elnedor.smarttaskkiller.R;

/**
 * Log Data.. (one data<->ログ１行（１プロセス）)
 * 
 */
public class LogData {
	/**
	 * These values are compared with mode in getMem and written to the "mode" column.
	 */
	public static int MODE_MANUAL = 0; // 手動
	public static int MODE_AUTO = 1; // 自動
	public static int MODE_QUICK = 2; // クイックキル

	/**
	 * 全メモリ（Log Data）。
	 */
	public long total_mem;

	/**
	 * 消去前のメモリ空き容量。
	 */
	public long before_mem;

	/**
	 * 消去後のメモリ空き容量。
	 */
	public long after_mem;

	/**
	 * モード（手動、自動、クイック）
	 */
	public int mode;

	/**
	 * 生成日時（ユニックス時間）
	 */
	public long created;

	/**
	 * コンストラクタ
	 * 
	 * @param total_mem
	 *            : 全メモリ
	 * @param before_mem
	 *            : 消去前メモリ
	 * @param after_mem
	 *            : 消去後メモリ
	 * @param mode
	 *            : 消去モード
	 */
	public LogData(long total_mem, long before_mem, long after_mem, int mode) {
		// The creation time is the current time in whole seconds.
		this(total_mem, before_mem, after_mem, mode, System.currentTimeMillis() / 1000);
	}

	/**
	 * Contractor　再構築用
	 * 
	 * @param total_mem
	 *            : 全メモリ
	 * @param before_mem
	 *            : 消去前メモリ
	 * @param after_mem
	 *            : 消去後メモリ
	 * @param mode
	 *            : 消去モード
	 * @param created
	 *            : 消去時間
	 */
	public LogData(long total_mem, long before_mem, long after_mem, int mode,
			long created) {
		this.total_mem = total_mem;
		this.before_mem = before_mem;
		this.after_mem = after_mem;
		this.mode = mode;
		this.created = created;
	}

	/**
	 * ContentValuesGetter (for DB)
	 * 
	 * @return
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		// Each key is the column name in the log table, matching the field it comes from.
		values.put("total_mem", this.total_mem);
		values.put("before_mem", this.before_mem);
		values.put("after_mem", this.after_mem);
		values.put("mode", this.mode);
		values.put("created", this.created);
		return values;
	}

	/**
	 * GetCreated
	 * 
	 * @return
	 */
	public long getCreated() {
		return this.created;
	}

	/**
	 * GetLogString
	 * 
	 * @return
	 */
	public String getMem(Context context) {
		// mode
		String mode = "";
		// A mode outside the three constants leaves the tag empty, so the result starts with a
		// space.
		if (this.mode == LogData.MODE_MANUAL) {
			mode = "[" + context.getString(R.string.log_mode_manual) + "]";
		}
		if (this.mode == LogData.MODE_AUTO) {
			mode = "[" + context.getString(R.string.log_mode_auto) + "]";
		}
		if (this.mode == LogData.MODE_QUICK) {
			mode = "[" + context.getString(R.string.log_mode_quick) + "]";
		}
		// mem
		String mem = "";
		// get pre-title
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// "used" is the default; any other stored value shows free percentages.
		String ntt = pref.getString("numtext_type", "used");
		if (ntt.equals("used")) {
			mem = context.getString(R.string.mem_usedPercent) + " ";
			// The division is on longs and truncates before becoming a double: before_mem 333 of
			// total 1000 gives 33300 / 1000 = 33, shown as 67% used.
			double before_percent = 100 - (this.before_mem * 100 / this.total_mem);
			double after_percent = 100 - (this.after_mem * 100 / this.total_mem);
			mem += ((int) before_percent) + "%" + " -> ";
			// A negative after_mem marks the value after the kill as not yet measured, and it is
			// printed as unknown instead of a percentage.
			if (this.after_mem < 0) {
				mem += "(" + context.getString(R.string.log_row_unknown) + ")";
			} else {
				mem += ((int) after_percent) + "%";
			}
		} else {
			// default is free
			mem = context.getString(R.string.mem_freePercent) + " ";
			// Same truncating long division, without the inversion: 333 of 1000 shows 33% free.
			double before_percent = this.before_mem * 100 / this.total_mem;
			double after_percent = this.after_mem * 100 / this.total_mem;
			mem += ((int) before_percent) + "%" + " -> ";
			if (this.after_mem < 0) {
				mem += "(" + context.getString(R.string.log_row_unknown) + ")";
			} else {
				mem += ((int) after_percent) + "%";
			}
		}
		// result
		return mode + " " + mem;
	}

	/**
	 * UpdateAfterMem
	 * 
	 * @param after_mem
	 *            : Long
	 */
	public void updateAfterMem(Long after_mem) {
		// The Long is unboxed, so it must not be null.
		this.after_mem = after_mem;
	}

	/**
	 * LogData持ちオブジェクト（ためのインターフェイス）
	 * 
	 *
	 */
	public interface LogDataHolder {

		/**
		 * getLogDataList
		 * 
		 * @return
		 */
		abstract public List<LogData> getLogDataList();

	}

}
