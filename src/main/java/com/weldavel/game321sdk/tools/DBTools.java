/*
 * Keeps the stored accounts and the guest's bind status in a SQLite database with two tables. Each
 * method opens its own helper and database and closes them before it returns, so no connection is
 * shared between calls. Newest-first order comes from rowid: saveAccount deletes the existing row
 * for the same account and type and then inserts a new one, which gives a re-login a newer rowid
 * and puts it first in getAccountList.
 */
package com.weldavel.game321sdk.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weldavel.game321sdk.db.User;

import java.util.ArrayList;

/**
 * The accounts stored on this device (latest login first) and the local guest's bind status.
 */
public class DBTools {
	private static final String DB_NAME = "game321sdk.db";

	static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			// The helper takes the application context, so it holds no activity. Because the
			// version is 1 and onUpgrade is empty, raising the version number alone would leave
			// the existing tables unchanged.
			super(context.getApplicationContext(), DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE account (id TEXT, account TEXT, email TEXT, token TEXT, service_token TEXT,"
					+ " account_type INTEGER, password TEXT)");
			db.execSQL("CREATE TABLE guest (guest_id TEXT PRIMARY KEY, bind TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Stores the account, replacing an earlier entry of the same account and type.
	 */
	public static void saveAccount(Context context, User user) {
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		// Deleting first keeps a single row per account and type; for example, logging in twice
		// with the same account leaves one row holding the latest token.
		db.execSQL("DELETE FROM account WHERE account = ? AND account_type = ?",
				new Object[] { user.getAccount(), user.getAccountType() });
		db.execSQL("INSERT INTO account (id, account, email, token, service_token, account_type, password)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[] { user.getId(), user.getAccount(), user.getEmail(),
				user.getToken(), user.getService_token(), user.getAccountType(), user.getPassword() });
		db.close();
	}

	public static boolean getAccountExist(Context context) {
		SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM account", null);
		// COUNT(*) always returns exactly one row, so moveToFirst succeeds and the result is false
		// only when the table is empty.
		cursor.moveToFirst();
		boolean exist = cursor.getInt(0) > 0;
		cursor.close();
		db.close();
		return exist;
	}

	public static ArrayList<User> getAccountList(Context context) {
		ArrayList<User> list = new ArrayList<User>();
		SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT id, account, email, token, service_token, account_type, password"
				+ " FROM account ORDER BY rowid DESC", null);
		// Rows are read by descending rowid, so index 0 is the account saved last; an empty table
		// gives an empty list.
		while (cursor.moveToNext()) {
			list.add(new User(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getInt(5), cursor.getString(6)));
		}
		cursor.close();
		db.close();
		return list;
	}

	public static void deleteAccount(Context context, String account, int accountType) {
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		db.execSQL("DELETE FROM account WHERE account = ? AND account_type = ?", new Object[] { account, accountType });
		db.close();
	}

	public static void deleteAllAccount(Context context) {
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		db.execSQL("DELETE FROM account");
		db.close();
	}

	/**
	 * Sets the bind status ("1" bound) of the guest kept on this device.
	 */
	public static void updateGuestBindStatus(Context context, String status) {
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		// INSERT OR REPLACE on the guest_id primary key keeps one bind row per guest id and
		// overwrites the earlier status.
		db.execSQL("INSERT OR REPLACE INTO guest (guest_id, bind) VALUES (?, ?)",
				new Object[] { NGameDefinition.getGuestID(context), status });
		db.close();
	}
}
