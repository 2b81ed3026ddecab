/*
 * A snapshot of device memory in bytes, with free, total, used and the free fraction from 0 to 1.
 * From JELLY_BEAN on it reads ActivityManager.MemoryInfo availMem and totalMem; earlier releases
 * use Utils.getMemInfo and convert its kB values to bytes. update refreshes the same instance and
 * returns it so calls can chain, and getComment maps the fraction to one of nine strings in 5%
 * steps.
 */
package jp.elnedor.smarttaskkiller.data;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.HashMap;

import jp.elnedor.smarttaskkiller.R;
import jp.elnedor.smarttaskkiller.Utils;

/**
 * Memory Data
 * 
 */
public class MemData {

	public long free = 0;
	public long total = 0;
	public long used = 0;
	public float percent = 0;
	ActivityManager.MemoryInfo memoryInfo;

	/**
	 * Every value stays zero until update is called, so getComment returns the lowest band.
	 */
	public MemData() {
	}

	/**
	 * コンストラクタ
	 * 
	 * @param _am
	 */
	public MemData(ActivityManager _am) {
		this.memoryInfo = new ActivityManager.MemoryInfo();
		_am.getMemoryInfo(this.memoryInfo);
		// MemoryInfo.totalMem exists only from API 16, so older devices take the /proc/meminfo
		// path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			this.free = this.memoryInfo.availMem;
			this.total = this.memoryInfo.totalMem;
		} else {
			HashMap<String, Integer> memInfo = Utils.getMemInfo();
			// The map holds kB; the 1024L factor converts to bytes in long arithmetic.
			this.free = memInfo.get("free") * 1024L;
			this.total = memInfo.get("memtotal") * 1024L;
		}
		this.used = this.total - this.free;
		if (this.total == 0) {
			this.percent = 0;
		}
		// For example 600 MB free of 2000 MB total gives 0.3.
		this.percent = this.free * 1.0f / this.total;
	}

	/**
	 * コメントGetter
	 * 
	 * @param context
	 * @return
	 */
	public String getComment(Context context) {
		String comment = "";
		// Bands are half-open, so a fraction of exactly 0.3 fails "< 0.3" and gets the seventh
		// comment.
		if (this.percent < 0.05) {
			comment = context.getString(R.string.mem_comment_1);
		} else if (this.percent < 0.1) {
			comment = context.getString(R.string.mem_comment_2);
		} else if (this.percent < 0.15) {
			comment = context.getString(R.string.mem_comment_3);
		} else if (this.percent < 0.2) {
			comment = context.getString(R.string.mem_comment_4);
		} else if (this.percent < 0.25) {
			comment = context.getString(R.string.mem_comment_5);
		} else if (this.percent < 0.3) {
			comment = context.getString(R.string.mem_comment_6);
		} else if (this.percent < 0.35) {
			comment = context.getString(R.string.mem_comment_7);
		} else if (this.percent < 0.4) {
			comment = context.getString(R.string.mem_comment_8);
		} else {
			comment = context.getString(R.string.mem_comment_9);
		}
		return comment;
	}

	/**
	 * GetFreePercent (0-1)
	 * 
	 * @return percent
	 */
	public float getFreePercent() {
		return this.percent;
	}

	/**
	 * 更新
	 * 
	 * @return
	 */
	public MemData update(ActivityManager _am) {
		this.memoryInfo = new ActivityManager.MemoryInfo();
		_am.getMemoryInfo(this.memoryInfo);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			this.free = this.memoryInfo.availMem;
			this.total = this.memoryInfo.totalMem;
		} else {
			HashMap<String, Integer> memInfo = Utils.getMemInfo();
			this.free = memInfo.get("free") * 1024L;
			this.total = memInfo.get("memtotal") * 1024L;
		}
		this.used = this.total - this.free;
		// The same fraction as in the constructor, recomputed from the new values.
		this.percent = this.free * 1.0f / this.total;
		return this;
	}

}
