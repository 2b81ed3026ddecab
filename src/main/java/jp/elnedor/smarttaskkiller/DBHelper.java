/*
 * Opens the SQLite database that holds the kill_log table and hands out one shared writable
 * connection for the whole process. onCreate builds the version-1 schema, and onUpgrade runs later
 * steps according to the old version.
 */
package jp.elnedor.smarttaskkiller;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "taskkiller.db";
	public static final int DB_VERSION = 1;
	/**
	 * Static, so every helper instance returns the same cached connection once it has been opened.
	 */
	private static SQLiteDatabase db = null;


	@SuppressWarnings("deprecation")
	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	synchronized public SQLiteDatabase getWritableDatabase() {
		if (db == null) db = super.getWritableDatabase();
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(getClass().getName(),"create");
		v1(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < newVersion) {
			Log.d(getClass().getName(),"upgrade");
			if (oldVersion < 2) v2(db);
		}
	}

	/**
	 * Builds the first schema. Each kill_log row carries memory figures plus a created value, and
	 * the index serves lookups on created.
	 */
	void v1(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS kill_log(" +
				 "total_mem INTEGER," +
				 "before_mem INTEGER," +
				 "after_mem INTEGER," +
				 "mode INTEGER," +
				 "created INTEGER)");
		db.execSQL("CREATE INDEX kill_log_created_idx ON kill_log(created)");
	}
	void v2(SQLiteDatabase db) {
	}
}
