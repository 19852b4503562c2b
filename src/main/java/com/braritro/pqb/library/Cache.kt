/*
 * Stores string values in one SQLite table keyed by id, each tagged with a group so related
 * entries can be cleared together. Writes replace any existing row with the same id, and reads
 * return the value, or null when the id is absent.
 */
package com.braritro.pqb.library

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

class Cache(context: Context) : SQLiteOpenHelper(context, "cachedb", null, 1) {

    val tableName: String = "cachce"

    override fun onCreate(db: SQLiteDatabase?) {

        val sql = "CREATE TABLE " + tableName + " (id TEXT PRIMARY KEY, groups TEXT, value TEXT)"
        db!!.execSQL(sql);
    }

    /**
     * Drops the table and recreates it, so a version bump loses every cached entry.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        val sql = "DROP TABLE IF EXISTS " + tableName
        db!!.execSQL(sql);
        onCreate(db)
    }

    public fun clear() {
        val db = writableDatabase
        val sql = "DELETE FROM " + tableName
        db.execSQL(sql);
    }

    public fun clear(group: String) {
        val db = writableDatabase
        val sql = "DELETE FROM " + tableName + " WHERE groups = ?"
        db.execSQL(sql, arrayOf(group));
    }

    public fun unset(id: String) {
        val db = writableDatabase
        val sql = "DELETE FROM " + tableName + " WHERE id = ?"
        db.execSQL(sql, arrayOf(id));
    }

    public fun set(id: String, group: String, value: String) {
        val db = writableDatabase
        val values = ContentValues()
        // Deleting first keeps id unique, so the insert does not hit the primary key;
        // set("a","g","1") followed by set("a","h","2") leaves a single row, in group h, with
        // value 2.
        this.unset(id)
        values.put("id", id);
        values.put("groups", group)
        values.put("value", value)
        db.insert(tableName, null, values)
    }

    public fun get(id: String): String? {
        val db = readableDatabase
        val sql = "SELECT * FROM " + tableName + " WHERE id = ?"
        val row: Cursor = db.rawQuery(sql, arrayOf(id))
        if (row.moveToFirst()) {
            // Column 2 is value, given the id, groups, value order created in onCreate.
            val value = row.getString(2)
            row.close()
            return value
        }
        row.close()
        Log.w("Debug888", "SQLLITE ID (" + id + ") NOT FOUND")
        return null
    }

}
