package com.fennenex.db;

import java.util.HashMap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fennenex.tools.Functions;

/**
 * Local SQLite store: the session variables (name/value) and the in-app payments that still have
 * to reach the server. Database.db is the shared instance, made by initialize.
 */
public class Database extends SQLiteOpenHelper {

	public static Database db;

	private static final String DB_NAME = "nflpamanager.db";
	private static final int DB_VERSION = 1;

	private Database(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Makes the shared instance once; later calls keep it. A closed instance reopens on its next
	 * query.
	 */
	public static void initialize(Context context) {
		if(db == null)
			db = new Database(context.getApplicationContext());
	}

	@Override
	public void onCreate(SQLiteDatabase sdb) {
		sdb.execSQL("CREATE TABLE session (name TEXT PRIMARY KEY, value TEXT)");
		sdb.execSQL("CREATE TABLE payments (orderId TEXT PRIMARY KEY, data TEXT, enviado INTEGER NOT NULL DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase sdb, int oldVersion, int newVersion) {
		sdb.execSQL("DROP TABLE IF EXISTS session");
		sdb.execSQL("DROP TABLE IF EXISTS payments");
		onCreate(sdb);
	}

	/*
	 *  ------------------- SESSION -----------------------
	 */
	public HashMap<String, String> session_GetAll() {
		HashMap<String, String> session = new HashMap<String, String>();
		Cursor c = getReadableDatabase().query("session", new String[]{"name", "value"}, null, null, null, null, null);
		while(c.moveToNext()) {
			session.put(c.getString(0), c.getString(1));
			Functions.myLog("Database", "session " + c.getString(0) + "=" + c.getString(1));
		}
		c.close();
		return session;
	}

	/**
	 * Only the "userID" variable survives from the previous session.
	 */
	public void session_ClearExceptUserID() {
		getWritableDatabase().delete("session", "name <> ?", new String[]{"userID"});
	}

	public String getVarSession(String name, String defaultValue) {
		String value = defaultValue;
		Cursor c = getReadableDatabase().query("session", new String[]{"value"}, "name = ?", new String[]{name}, null, null, null);
		if(c.moveToFirst() && c.getString(0) != null)
			value = c.getString(0);
		c.close();
		return value;
	}

	/*
	 *  ------------------- PAYMENTS -----------------------
	 */
	/**
	 * Stores the encrypted purchase as not sent; a retry of the same order replaces its row.
	 */
	public void insertPago(String orderId, String data) {
		ContentValues values = new ContentValues();
		values.put("orderId", orderId);
		values.put("data", data);
		values.put("enviado", 0);
		getWritableDatabase().insertWithOnConflict("payments", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Columns orderId and data of every payment not yet accepted by the server.
	 */
	public Cursor queryAllPagosNotSent() {
		return getReadableDatabase().query("payments", new String[]{"orderId", "data"}, "enviado = ?", new String[]{"0"}, null, null, null);
	}

	public void setPagoEnviado(String orderId, boolean enviado) {
		ContentValues values = new ContentValues();
		values.put("enviado", enviado ? 1 : 0);
		getWritableDatabase().update("payments", values, "orderId = ?", new String[]{orderId});
	}

	/**
	 * Logs every row of the table (debug).
	 */
	public void showTable(String table) {
		Cursor c = getReadableDatabase().query(table, null, null, null, null, null, null);
		Functions.myLog("Database", table + ": " + c.getCount() + " rows");
		while(c.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for(int i = 0; i < c.getColumnCount(); i++)
				row.append(c.getColumnName(i)).append("=").append(c.getString(i)).append(" ");
			Functions.myLog("Database", row.toString());
		}
		c.close();
	}
}
