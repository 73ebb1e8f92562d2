/*
 * Defines the SQLite database that holds saved favorites and cached calendar events, and gives the
 * table and column names that DBManager builds its queries from. The platform calls onCreate when
 * no database file exists yet, and it calls onUpgrade when the stored version is lower than
 * DATABASE_VERSION.
 */
package cn.ralvirel.yggk.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes the platform call onUpgrade on existing installs.
	 */
	private static final int DATABASE_VERSION = 2;
	static final String DB_NAME = "yggk_db";

	static final String TABLE_FAVORITE = "favorite";
	static final String KEY_ID = "favorite_id";
	static final String KEY_TITLE = "favorite_title";
	static final String KEY_DATE = "favorite_date";
	static final String KEY_URL = "favorite_url";
	static final String KEY_TYPE = "favorite_type";
	static final String KEY_CONTENT = "favorite_content";

	static final String TABLE_EVENT = "event";
	static final String EVENT_COLUMN_ID = "event_id";
	static final String EVENT_COLUMN_TOP = "event_top";
	static final String EVENT_COLUMN_TITLE = "event_title";
	static final String EVENT_COLUMN_TIME = "event_time";
	static final String EVENT_COLUMN_YEAR = "event_year";
	static final String EVENT_COLUMN_MONTH = "event_month";
	static final String EVENT_COLUMN_URL = "event_url";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each favorite row gets its own _id, while favorite_id and favorite_type together name
		// the saved item. Nothing in the schema makes that pair unique.
		String createFaviroteTable = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_FAVORITE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ KEY_ID + " INTEGER," + KEY_TYPE + " INTEGER," + KEY_TITLE
				+ " TEXT," + KEY_DATE + " TEXT," + KEY_CONTENT + " TEXT,"
				+ KEY_URL + " TEXT)";

		// Year and month are stored beside the time, so a whole month can be selected or deleted
		// with plain equality tests.
		String createEventTable = "CREATE TABLE IF NOT EXISTS " + TABLE_EVENT
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + EVENT_COLUMN_ID
				+ " INTEGER," + EVENT_COLUMN_TOP + " INTEGER,"
				+ EVENT_COLUMN_TITLE + " TEXT," + EVENT_COLUMN_TIME + " TEXT,"
				+ EVENT_COLUMN_YEAR + " INTEGER," + EVENT_COLUMN_MONTH
				+ " INTEGER," + EVENT_COLUMN_URL + " TEXT)";

		String[] createTable = { createFaviroteTable, createEventTable };
		for (String create : createTable) {
			db.execSQL(create);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the favorite table is dropped. Because onCreate uses IF NOT EXISTS, the event table
		// and its rows survive an upgrade, while favorites are emptied.
		String sql = "DROP TABLE IF EXISTS " + TABLE_FAVORITE;
		db.execSQL(sql);
		onCreate(db);
	}

}
