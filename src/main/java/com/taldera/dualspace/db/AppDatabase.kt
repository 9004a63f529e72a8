/*
 * Stores grid items in one SQLite table, ordered by a position column that savePositions rewrites
 * from list order. Every call opens a fresh helper and closes it when done, so cursors are read
 * fully inside the call and no connection is held between calls.
 */
package com.taldera.dualspace.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.taldera.dualspace.App
import com.taldera.dualspace.model.AppItem

/** The clones, in grid order. */
object AppDatabase {
    private const val TABLE = "apps"

    private class Helper(context: Context) : SQLiteOpenHelper(context, "apps.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE IF NOT EXISTS apps (id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT NOT NULL, " +
                    "user_id INTEGER NOT NULL, name TEXT, icon_path TEXT, apk_path TEXT NOT NULL, " +
                    "position INTEGER NOT NULL, need_install INTEGER NOT NULL)")
        }

        /**
         * Schema version 1 has no upgrade steps.
         */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    private fun <T> use(block: (SQLiteDatabase) -> T): T {
        val helper = Helper(App.instance)
        try {
            // The helper is closed in finally, so even a throwing block leaves no open connection.
            return block(helper.writableDatabase)
        } finally {
            helper.close()
        }
    }

    fun loadAll(): List<AppItem> = use { db ->
        val columns = arrayOf("id", "package_name", "user_id", "name", "icon_path", "need_install", "apk_path")
        // Ties in position fall back to id, that is, insertion order.
        db.query(TABLE, columns, null, null, null, null, "position, id").use { c ->
            val items = ArrayList<AppItem>()
            while (c.moveToNext()) {
                // Column indexes follow the columns array, not table order; need_install is stored
                // as 1 or 0.
                items.add(AppItem(c.getInt(0), c.getString(1), c.getInt(2), c.getString(3), c.getString(4), c.getInt(5) == 1, c.getString(6)))
            }
            items
        }
    }

    /** Stores the item after the others and gives it its id. */
    fun insert(item: AppItem) = use { db ->
        val next = db.compileStatement("SELECT IFNULL(MAX(position), -1) + 1 FROM apps").simpleQueryForLong()
        val values = ContentValues()
        values.put("package_name", item.packageName)
        values.put("user_id", item.userId)
        values.put("name", item.name)
        values.put("icon_path", item.iconPath)
        values.put("apk_path", item.apkPath)
        values.put("position", next)
        values.put("need_install", if (item.needInstall) 1 else 0)
        // insertOrThrow throws on failure rather than returning -1; the new row id becomes the
        // item's id.
        item.id = db.insertOrThrow(TABLE, null, values).toInt()
    }

    /**
     * Writes only name, user id and the placeholder flag; position and paths stay as stored.
     */
    fun update(item: AppItem) = use { db ->
        val values = ContentValues()
        values.put("name", item.name)
        values.put("user_id", item.userId)
        values.put("need_install", if (item.needInstall) 1 else 0)
        db.update(TABLE, values, "id = ?", arrayOf(item.id.toString()))
    }

    fun rename(id: Int, name: String) = use { db ->
        val values = ContentValues()
        values.put("name", name)
        db.update(TABLE, values, "id = ?", arrayOf(id.toString()))
    }

    fun savePositions(items: List<AppItem>) = use { db ->
        db.beginTransaction()
        try {
            // Inside one transaction, so either all positions change or none; each row gets its
            // list index, and rows absent from the list keep their old position.
            items.forEachIndexed { position, item ->
                val values = ContentValues()
                values.put("position", position)
                db.update(TABLE, values, "id = ?", arrayOf(item.id.toString()))
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun remove(id: Int) = use { db -> db.delete(TABLE, "id = ?", arrayOf(id.toString())) }

    /**
     * Counts rows with placeholders included, since userIds does not filter on need_install.
     */
    fun count(packageName: String): Int = userIds(packageName).size

    fun userIds(packageName: String): List<Int> = use { db ->
        db.query(TABLE, arrayOf("user_id"), "package_name = ?", arrayOf(packageName), null, null, null).use { c ->
            val ids = ArrayList<Int>()
            while (c.moveToNext()) ids.add(c.getInt(0))
            ids
        }
    }
}
