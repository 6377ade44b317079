/*
 * SQLite helper that creates a file table and a key-value setting table with a unique key, and
 * runs raw SQL strings against one cached writable connection. Every query and execute call first
 * refreshes that connection through getWritableDatabase, so callers need no setup step.
 */
package com.zentetec.musicplayer.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zentetec.musicplayer.app.AppConfig2;

public class DatabaseHelper extends SQLiteOpenHelper {

	private final Context context;

	/**
	 * Both values are copied from AppConfig2 when this class is initialized; later changes to
	 * those fields do not affect it.
	 */
	private static final String DATABASE_NAME = AppConfig2.databaseName;

	private static final int DATABASE_VERSION = AppConfig2.databaseVersion;

	public SQLiteDatabase database;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {

		// Reopens only when there is no connection, it was closed, or it is read-only; otherwise
		// the same object is returned.
		if (database == null || !database.isOpen() || database.isReadOnly()) {
			database = super.getWritableDatabase();
		}
		return database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		database = db;

		database.execSQL("CREATE TABLE \"app_file\" (\n" +
				"\"file_id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
				"\"file_guid\"  TEXT,\n" +
				"\"file_type_id\"  INTEGER,\n" +
				"\"file_path\"  TEXT,\n" +
				"\"file_name\"  TEXT,\n" +
				"\"file_description\"  TEXT,\n" +
				"\"file_mime_type\"  TEXT,\n" +
				"\"file_size\"  INTEGER DEFAULT 0,\n" +
				"\"file_downloaded_size\"  INTEGER DEFAULT 0,\n" +
				"\"file_download_status_id\"  INTEGER,\n" +
				"\"file_extra_data\"  TEXT,\n" +
				"\"insert_date\"  INTEGER,\n" +
				"\"update_date\"  INTEGER\n" +
				")");
		database.execSQL("CREATE TABLE \"app_setting\" (\n" +
				"\t \"setting_id\" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
				"\t \"setting_key\" TEXT NOT NULL,\n" +
				"\t \"setting_value\" TEXT,\n" +
				"\t \"insert_date\" integer,\n" +
				"\t \"update_date\" integer\n" +
				");");
		// Seeds the AUTOINCREMENT counter row for app_setting at 0, so the first inserted setting
		// gets id 1.
		database.execSQL("INSERT INTO sqlite_sequence (name, seq) VALUES (\"app_setting\", '0');");
		// With this index, inserting a second row with an existing setting_key fails, and execute
		// or executeInsert logs and rethrows that error.
		database.execSQL("CREATE UNIQUE INDEX \"index_setting_key\" ON \"app_setting\" (\"setting_key\" ASC);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		database = db;

		// no schema changes between versions yet
		for(int i = oldVersion+1; i <= newVersion ; i++){
		}
	}
	public Cursor query(String sql)
	{
	    	Cursor cursor = null;
			getWritableDatabase();

	    	try
	    	{
				// On failure the error is logged and null is returned, so callers must check for
				// null and close any cursor they get.
				cursor = database.rawQuery(sql, null);
	    	}
	    	catch(Exception ex)
	    	{
	    	  Log.e("Err", ex.toString());
	    	}
	    	return cursor;
	}

	public void execute(String sql)
	{
			getWritableDatabase();
			try
			{
				database.execSQL(sql);
			}
			catch(Exception ex)
			{
			   Log.e("Error", ex.toString());
			   throw ex;
			}
	}

	/**
	 * Returns last_insert_rowid for this connection. If sql inserts no row, the value is the
	 * rowid from the previous insert.
	 */
	public Integer executeInsert(String sql)
	{
			String lastInsertIdSql = "SELECT last_insert_rowid()";
			getWritableDatabase();
			int result;
			try
			{
				// The cursor is closed before returning; if the insert throws, the rowid query
				// never runs.
				database.execSQL(sql);
				Cursor cursor = database.rawQuery(lastInsertIdSql, null);
				cursor.moveToFirst();
				result = cursor.getInt(0);
				cursor.close();
				return result;
			}
			catch(Exception ex)
			{
			   Log.e("Error", ex.toString());
			   throw ex;
			}
	}
}
