// Stand-in for AndroidX SQLite's framework open helper (androidx.sqlite:sqlite-framework).
package sqlitehelper

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import holders.DatabaseReference

abstract class Callback(val version: Int) {
    abstract fun onCreate(db: SQLiteDatabase)

    abstract fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int)
}

/**
 * Ignores dbRef and allowDataLossOnRecovery, and forwards no onConfigure, onDowngrade or onOpen,
 * unlike AndroidX's framework helper.
 */
class OpenHelper(
    context: Context,
    name: String?,
    dbRef: DatabaseReference,
    private val callback: Callback,
    allowDataLossOnRecovery: Boolean
) : SQLiteOpenHelper(context, name, null, callback.version) {
    override fun onCreate(db: SQLiteDatabase) = callback.onCreate(db)

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = callback.onUpgrade(db, oldVersion, newVersion)
}

class LazyOpenHelper(
    val context: Context,
    val name: String?,
    val callback: Callback,
    val useNoBackupDirectory: Boolean,
    val allowDataLossOnRecovery: Boolean
) {
    var writeAheadLoggingEnabled = false
}
