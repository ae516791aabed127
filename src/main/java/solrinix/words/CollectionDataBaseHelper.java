/*
 * Keeps a SQLite table of saved entries keyed by an integer vol, each holding a words text and a
 * date. The constructor opens a writable database and creates the table itself when sqlite_master
 * has no entry for it, because onCreate and onUpgrade are empty. insert stamps each row with
 * today's date. query and getHoleList return open cursors that the caller must close, while
 * getListLength and inlist close their own.
 */
package solrinix.words;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CollectionDataBaseHelper extends SQLiteOpenHelper {

	// -- database
	private static final int DATABASE_VERSON = 1;
	static final String DB_Name = "collection.db";
	static final String DB_Table = "collection";
	static final String DB_field_vol = "vol";
	static final String DB_field_words = "words";
	static final String DB_field_date = "date";

	/**
	 * Opened once in the constructor and shared by every method. close releases it after the
	 * helper's own handle.
	 */
	public SQLiteDatabase myDataBase = null;

	public CollectionDataBaseHelper(Context CONTEXT) {
		super(CONTEXT, DB_Name, null, DATABASE_VERSON);
		myDataBase = getWritableDatabase();
		// The table check runs on each construction, so an existing table and its rows are kept.
		if (!checkDataBaseTable(DB_Table))
			myDataBase
					.execSQL("create table "
							+ DB_Table
							+ " ( vol INTEGER PRIMARY KEY,words text,date DATETIME DEFAULT CURRENT_DATE);");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public synchronized void close() {
		super.close();
		if (myDataBase != null)
			myDataBase.close();
	}

	/**
	 * Counts sqlite_master rows of type table with the trimmed name. A null name or any error in
	 * the query gives false.
	 */
	private boolean checkDataBaseTable(String tabName) {
		boolean result = false;

		if (tabName == null) {
			return false;
		}
		SQLiteDatabase db = myDataBase;
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name ='"
					+ tabName.trim() + "' ";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();

		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * vol is the primary key, so a repeated vol breaks that constraint. SQLiteDatabase.insert then
	 * returns -1 rather than throwing, and that result is not passed back.
	 */
	public void insert(int vol, String words) {
		ContentValues values = new ContentValues();
		values.put(DB_field_vol, vol);
		values.put(DB_field_words, words);
		values.put(DB_field_date, getDateTime());
		myDataBase.insert(DB_Table, null, values);
	}

	/**
	 * Formats as four-digit year, month and day joined by dashes, so the date column holds a day
	 * with no time.
	 */
	private String getDateTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		Date date = new Date();
		return dateFormat.format(date);
	}

	public void del(int vol) {
		myDataBase.delete(DB_Table, DB_field_vol + "=" + vol, null);
	}

	public Cursor query(int vol) {
		Cursor cur = myDataBase.rawQuery("Select * from " + DB_Table
				+ " Where vol = " + vol, null);
		return cur;
	}

	/**
	 * Rows are ordered newest date first. Rows from the same day come in no set order.
	 */
	public Cursor getHoleList() {
		Cursor cur = myDataBase.rawQuery("Select * from " + DB_Table
				+ " ORDER BY date DESC", null);
		return cur;
	}

	public int getListLength() {
		Cursor cur = myDataBase
				.rawQuery("Select * from " + DB_Table, null);
		int length = cur.getCount();
		cur.close();
		return length;
	}

	/**
	 * True when at least one row has this vol.
	 */
	public boolean inlist(int vol) {
		Cursor cur = myDataBase.rawQuery("Select * from " + DB_Table
				+ " Where vol = " + vol, null);
		boolean result = cur.getCount() > 0;
		cur.close();
		return result;
	}
}
