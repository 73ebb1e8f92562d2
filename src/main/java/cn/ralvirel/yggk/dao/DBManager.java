/*
 * Wraps the one writable database from DBHelper with queries for favorites and for calendar
 * events. Favorites are matched by the pair of type and item id, so the hasNews, hasSubject and
 * hasSchool checks and delFavorite all key on that pair. Events are cached per month: saveEvent
 * replaces a month's rows, and getEventOfMonth reads them back grouped by day of the month. The
 * connection opens in the constructor and stays open until close is called.
 */
package cn.ralvirel.yggk.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ralvirel.yggk.controller.entity.Favorite;
import cn.ralvirel.yggk.controller.entity.subject.Subject;

import com.roomorama.caldroid.CalendarEvent;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class DBManager {
	private DBHelper dbHelper;
	private SQLiteDatabase db;

	public DBManager(Context context) {
		this.dbHelper = new DBHelper(context);
		this.db = dbHelper.getWritableDatabase();
	}

	/**
	 * Counts the matching rows instead of reading them. Type and id are bound as string arguments.
	 */
	private boolean hasFavorite(int type, int id) {
		Cursor cursor = db.query(DBHelper.TABLE_FAVORITE, null,
				DBHelper.KEY_TYPE + "=? AND " + DBHelper.KEY_ID + "=?",
				new String[] { type + "", id + "" }, null, null, null);
		boolean found = cursor.getCount() > 0;
		cursor.close();
		return found;
	}

	public boolean hasNews(int id) {
		return hasFavorite(Favorite.TYPE_NEWS, id);
	}

	public boolean hasSubject(int id) {
		return hasFavorite(Favorite.TYPE_SUBJECT, id);
	}

	public boolean hasSchool(int id) {
		return hasFavorite(Favorite.TYPE_SCHOOL, id);
	}

	/**
	 * Reads every favorite of any type in the table's stored order. An empty table gives an empty
	 * list, not null.
	 */
	public List<Favorite> getAllFavorite() {
		List<Favorite> list = new ArrayList<Favorite>();
		Cursor cursor = db.query(DBHelper.TABLE_FAVORITE, null, null, null,
				null, null, null);
		if (cursor.moveToFirst()) {
			do {
				Favorite favorite = new Favorite();
				favorite.mId = cursor.getInt(cursor
						.getColumnIndex(DBHelper.KEY_ID));
				favorite.mType = cursor.getInt(cursor
						.getColumnIndex(DBHelper.KEY_TYPE));
				favorite.mTittle = cursor.getString(cursor
						.getColumnIndex(DBHelper.KEY_TITLE));
				favorite.mDate = cursor.getString(cursor
						.getColumnIndex(DBHelper.KEY_DATE));
				favorite.mUrl = cursor.getString(cursor
						.getColumnIndex(DBHelper.KEY_URL));
				favorite.mContent = cursor.getString(cursor
						.getColumnIndex(DBHelper.KEY_CONTENT));
				list.add(favorite);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 * Adds a row even when one with the same type and id already exists. It returns false only
	 * when the insert reports -1.
	 */
	public boolean insertFavorite(Favorite favorite) {
		ContentValues values = new ContentValues();
		values.put(DBHelper.KEY_ID, favorite.mId);
		values.put(DBHelper.KEY_TYPE, favorite.mType);
		values.put(DBHelper.KEY_TITLE, favorite.mTittle);
		values.put(DBHelper.KEY_DATE, favorite.mDate);
		values.put(DBHelper.KEY_URL, favorite.mUrl);
		values.put(DBHelper.KEY_CONTENT, favorite.mContent);
		return db.insert(DBHelper.TABLE_FAVORITE, null, values) != -1;
	}

	/**
	 * The type is fixed at TYPE_SUBJECT, so hasSubject finds this row.
	 */
	public boolean insertSubject(Subject subject, String dateString) {
		ContentValues values = new ContentValues();
		values.put(DBHelper.KEY_ID, subject.id);
		values.put(DBHelper.KEY_TYPE, Favorite.TYPE_SUBJECT);
		values.put(DBHelper.KEY_TITLE, subject.title);
		values.put(DBHelper.KEY_DATE, dateString);
		// the subject's image address is kept in the url column
		values.put(DBHelper.KEY_URL, subject.image);
		values.put(DBHelper.KEY_CONTENT, subject.content);
		return db.insert(DBHelper.TABLE_FAVORITE, null, values) != -1;
	}

	/**
	 * Removes every row with the favorite's type and id, so any duplicates go together. It returns
	 * true when at least one row was removed.
	 */
	public boolean delFavorite(Favorite favorite) {
		return db.delete(DBHelper.TABLE_FAVORITE, DBHelper.KEY_TYPE
				+ "=? And " + DBHelper.KEY_ID + "=?",
				new String[] { favorite.mType + "", favorite.mId + "" }) != 0;
	}

	/**
	 * Groups the month's events by day of the month, taken from each event's time in the device's
	 * default time zone. For example, two events whose times fall on the 5th both land in the list
	 * under key 5. Any error while reading is printed, and the map built so far is returned.
	 */
	public HashMap<Integer, List<CalendarEvent>> getEventOfMonth(Integer year,
			Integer month) {
		HashMap<Integer, List<CalendarEvent>> result = new HashMap<Integer, List<CalendarEvent>>();
		String select = DBHelper.EVENT_COLUMN_YEAR + "=? AND "
				+ DBHelper.EVENT_COLUMN_MONTH + "=?";
		String[] args = new String[] { year.toString(), month.toString() };
		Cursor cursor = db.query(DBHelper.TABLE_EVENT, null, select, args,
				null, null, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(cursor
							.getColumnIndex(DBHelper.EVENT_COLUMN_ID));
					String title = cursor.getString(cursor
							.getColumnIndex(DBHelper.EVENT_COLUMN_TITLE));
					long time = cursor.getLong(cursor
							.getColumnIndex(DBHelper.EVENT_COLUMN_TIME));
					String url = cursor.getString(cursor
							.getColumnIndex(DBHelper.EVENT_COLUMN_URL));
					int top = cursor.getInt(cursor
							.getColumnIndex(DBHelper.EVENT_COLUMN_TOP));
					CalendarEvent item = new CalendarEvent(id, title, url, top,
							time);
					DateTime dateTime = DateTime.forInstant(time,
							TimeZone.getDefault());
					if (result.containsKey(dateTime.getDay())) {
						result.get(dateTime.getDay()).add(item);
					} else {
						List<CalendarEvent> list = new ArrayList<CalendarEvent>();
						list.add(item);
						result.put(dateTime.getDay(), list);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * A null list leaves the stored month untouched, while an empty list clears it. The year and
	 * month stored with each row come from the event's own time. The arguments only pick which
	 * rows are deleted first.
	 */
	public void saveEvent(List<CalendarEvent> list, String year, String month) {
		if (list != null) {
			delEventOfMonth(year, month);
			db.beginTransaction();
			try {
				for (CalendarEvent item : list) {
					ContentValues values = new ContentValues();
					values.put(DBHelper.EVENT_COLUMN_ID, item.getId());
					values.put(DBHelper.EVENT_COLUMN_TITLE, item.getTile());
					values.put(DBHelper.EVENT_COLUMN_TOP, item.getTop());
					values.put(DBHelper.EVENT_COLUMN_TIME, item.getTime());
					values.put(DBHelper.EVENT_COLUMN_URL, item.getUrl());
					DateTime dateTime = DateTime.forInstant(item.getTime(),
							TimeZone.getDefault());
					values.put(DBHelper.EVENT_COLUMN_YEAR, dateTime.getYear());
					values.put(DBHelper.EVENT_COLUMN_MONTH,
							dateTime.getMonth());
					// No unique column exists besides _id, and _id is not set here, so replace
					// adds a new row each time.
					db.replace(DBHelper.TABLE_EVENT, null, values);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// If any insert throws, the transaction is not marked successful, and all inserts
				// from this call are rolled back.
				db.endTransaction();
			}
		}
	}

	private void delEventOfMonth(String year, String month) {
		String where = DBHelper.EVENT_COLUMN_YEAR + "=? AND "
				+ DBHelper.EVENT_COLUMN_MONTH + "=?";
		String[] args = new String[] { year, month };
		db.delete(DBHelper.TABLE_EVENT, where, args);
	}

	public void close() {
		db.close();
	}
}
