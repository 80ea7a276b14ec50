/*
 * Creates the app's local SQLite database of key/value lookup tables. onCreate runs on first open
 * and makes five tables (city, industry, function, comscale and user), each with two text columns,
 * key and value. onUpgrade adds one more column to each of them.
 */
package com.belrevik.oao8.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "phpyun.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the database file. Raising it
	 * makes existing installs run onUpgrade, while a fresh install runs only onCreate.
	 */
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// A failing CREATE is only printed, so the tables before it remain and the statements
		// after it are skipped.
		try {
			db.execSQL("CREATE TABLE city(key text ,value text)");
			db.execSQL("CREATE TABLE industry(key text ,value text)");
			db.execSQL("CREATE TABLE function(key text ,value text)");
			db.execSQL("CREATE TABLE comscale(key text ,value text)");
			db.execSQL("CREATE TABLE user(key text ,value text)");
		} catch(SQLException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The same five ALTERs run whatever oldVersion and newVersion are. Existing rows keep
		// their data and get null in the new column.
		try {
			db.execSQL("ALTER TABLE city ADD COLUMN other STRING");
			db.execSQL("ALTER TABLE industry ADD COLUMN other STRING");
			db.execSQL("ALTER TABLE function ADD COLUMN other STRING");
			db.execSQL("ALTER TABLE comscale ADD COLUMN other STRING");
			db.execSQL("ALTER TABLE user ADD COLUMN other STRING");
		} catch(SQLException e) {
			e.printStackTrace();
		}
	}

}
