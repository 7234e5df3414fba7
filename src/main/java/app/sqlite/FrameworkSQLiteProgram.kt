/*
 * Adapts a framework SQLiteProgram to the SupportSQLiteProgram interface, forwarding each bind,
 * clear and close call unchanged to the wrapped program.
 */
package app.sqlite

import android.database.sqlite.SQLiteProgram
import androidx.sqlite.db.SupportSQLiteProgram

/**
 * Delegates all calls to an [SQLiteProgram].
 */
open class FrameworkSQLiteProgram(
    private val delegate: SQLiteProgram
) : SupportSQLiteProgram {
    /**
     * Bind indexes are 1-based, as in the framework program: index 1 is the first ? in the SQL.
     */
    override fun bindLong(index: Int, value: Long) {
        delegate.bindLong(index, value)
    }

    override fun bindBlob(index: Int, value: ByteArray) {
        delegate.bindBlob(index, value)
    }

    override fun bindNull(index: Int) {
        delegate.bindNull(index)
    }

    override fun close() {
        delegate.close()
    }

    override fun bindString(index: Int, value: String) {
        delegate.bindString(index, value)
    }

    override fun bindDouble(index: Int, value: Double) {
        delegate.bindDouble(index, value)
    }

    /**
     * Drops all bound values, so the same program can be bound afresh for another run.
     */
    override fun clearBindings() {
        delegate.clearBindings()
    }
}
