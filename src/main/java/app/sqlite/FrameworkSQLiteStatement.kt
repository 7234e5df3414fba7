/*
 * Wraps a framework SQLiteStatement as a SupportSQLiteStatement: binding comes from
 * FrameworkSQLiteProgram, while the execute and simple-query calls go straight to the same
 * statement object.
 */
package app.sqlite

import android.database.sqlite.SQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement

/**
 * Delegates all calls to an [SQLiteStatement].
 */
class FrameworkSQLiteStatement(
    private val statement: SQLiteStatement
) : FrameworkSQLiteProgram(statement), SupportSQLiteStatement {
    /**
     * Returns the new row's ID, or -1 if the insert fails.
     */
    override fun executeInsert(): Long {
        return statement.executeInsert()
    }

    override fun executeUpdateDelete(): Int {
        return statement.executeUpdateDelete()
    }

    override fun execute() {
        statement.execute()
    }

    override fun simpleQueryForLong(): Long {
        return statement.simpleQueryForLong()
    }

    override fun simpleQueryForString(): String? {
        return statement.simpleQueryForString()
    }
}
