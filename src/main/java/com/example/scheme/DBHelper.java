/*
 * Keeps the logged-in user and the schemes in a local SQLite file: a user table keyed by username
 * and a schemes table keyed by chit_key. Each method opens the database, runs one statement and
 * closes it through try-with-resources, so callers hold no connection between calls. checkUser
 * reports whether any user row exists, and getUserName reads whichever row the query returns
 * first.
 */
package com.example.scheme;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        // Version 1 with an empty onUpgrade: raising the number would leave the existing tables as
        // they are.
        super(context, "scheme.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (username TEXT PRIMARY KEY, password TEXT, name TEXT, branch TEXT, phone TEXT, email TEXT)");
        db.execSQL("CREATE TABLE schemes (chit_key TEXT PRIMARY KEY, name TEXT, amount TEXT, chit_no TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean checkUser() {
        try (SQLiteDatabase db = getReadableDatabase()) {
            return DatabaseUtils.queryNumEntries(db, "user") > 0;
        }
    }

    public void insertInitialUserData(String username, String password) {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("password", password);
        try (SQLiteDatabase db = getWritableDatabase()) {
            // CONFLICT_REPLACE overwrites a row with the same username. The new row carries only
            // username and password, so name, branch, phone and email become null until
            // insertUserData sets them again.
            db.insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public String getUserName() {
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query("user", new String[]{"username"}, null, null, null, null, null)) {
            // Returns an empty string, not null, when no user is stored.
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        }
    }

    public void insertUserData(String username, String name, String branch, String phone, String email) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("branch", branch);
        values.put("phone", phone);
        values.put("email", email);
        try (SQLiteDatabase db = getWritableDatabase()) {
            // Writes only to the row whose username matches; if there is none, nothing changes and
            // no error is raised.
            db.update("user", values, "username = ?", new String[]{username});
        }
    }

    public void deleteUser() {
        try (SQLiteDatabase db = getWritableDatabase()) {
            // A null where clause removes every row, so checkUser returns false afterwards.
            db.delete("user", null, null);
        }
    }

    public void deleteSchemes() {
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.delete("schemes", null, null);
        }
    }
}
