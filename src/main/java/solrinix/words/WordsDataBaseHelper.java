/*
 * Opens the data.db copied in by DataProcess and reads its wordlist table. The constructor opens
 * the file directly by path rather than through SQLiteOpenHelper, so onCreate and onUpgrade stay
 * empty and the file must already exist. query and getHoleList return open cursors for the caller
 * to close.
 */
package solrinix.words;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WordsDataBaseHelper extends SQLiteOpenHelper {

	// -- database
	private static final int DATABASE_VERSON = 1;
	static final String DB_Name = "data.db";
	static final String DB_Path = "/data/data/solrinix.words/data/";

	public SQLiteDatabase myDataBase = null;

	public WordsDataBaseHelper(Context CONTEXT) {
		super(CONTEXT, DB_Name, null, DATABASE_VERSON);
		openDataBase();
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
	 * NO_LOCALIZED_COLLATORS skips Android's locale metadata table, which a bundled file may lack.
	 * openDatabase throws on a missing file, so true comes back only after a successful open.
	 */
	public boolean openDataBase() {
		String path = DB_Path + DB_Name;
		myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS
						| SQLiteDatabase.OPEN_READONLY);
		return true;
	}

	public Cursor query(int vol) {
		Cursor cur = myDataBase.rawQuery("Select * from wordlist Where vol = "
				+ vol, null);
		return cur;
	}

	/**
	 * Rows come back in ascending vol order.
	 */
	public Cursor getHoleList() {
		Cursor cur = myDataBase.rawQuery("Select * from wordlist ORDER BY vol ASC",
				null);
		return cur;
	}

	public int getListLength() {
		// Counts rows by reading the whole table.
		Cursor cur = myDataBase.rawQuery("Select * from wordlist", null);
		int length = cur.getCount();
		cur.close();
		return length;
	}
}
