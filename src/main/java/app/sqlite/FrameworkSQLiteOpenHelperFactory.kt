/*
 * Builds one new FrameworkSQLiteOpenHelper per create call, passing it the configuration's
 * context, name, callback and its no-backup-directory and data-loss-on-recovery flags.
 */
package app.sqlite

import androidx.sqlite.db.SupportSQLiteOpenHelper

/**
 * An implementation of [SupportSQLiteOpenHelper.Factory] that creates instances of
 * [FrameworkSQLiteOpenHelper].
 */
class FrameworkSQLiteOpenHelperFactory : SupportSQLiteOpenHelper.Factory {
    override fun create(
        configuration: SupportSQLiteOpenHelper.Configuration
    ): SupportSQLiteOpenHelper {
        return FrameworkSQLiteOpenHelper(
            configuration.context,
            configuration.name,
            configuration.callback,
            configuration.useNoBackupDirectory,
            configuration.allowDataLossOnRecovery,
        )
    }
}
