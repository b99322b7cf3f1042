/*
 * Builds the app's single Room database over every cached entity and hands out one shared
 * instance. getInstance builds it on first use, names the file through cacheName, registers the
 * 1-to-2 product migration and rebuilds from any other version. Later calls return the same
 * object, and arianaDao is the way into its tables.
 */
package com.example.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.example.data.remote.JahanConfig
import java.security.MessageDigest

/**
 * When JahanConfig is configured, the database file name is namespaced by a short hash of the
 * configured API URL, so pointing the app at a different server never reuses another server's
 * cached rows. Otherwise a fixed cache file name is used.
 */
@Database(
    entities = [
        UserEntity::class,
        WalletEntity::class,
        CategoryEntity::class,
        BannerEntity::class,
        GameServiceEntity::class,
        TelecomProviderEntity::class,
        ProductPackageEntity::class,
        OrderEntity::class,
        OrderStatusHistoryEntity::class,
        LedgerTransactionEntity::class,
        DepositRequestEntity::class,
        NotificationEntity::class,
        AuditLogEntity::class,
        AppSettingsEntity::class,
    ],
    version = 2,
    exportSchema = false,
)
abstract class ArianaDatabase : RoomDatabase() {
    abstract fun arianaDao(): ArianaDao

    companion object {
        /**
         * Volatile lets threads that read the field outside the lock see a database stored inside
         * it.
         */
        @Volatile private var INSTANCE: ArianaDatabase? = null

        /**
         * Adds the version-2 product columns (`catalogVisible`, `imageKey`) in place
         * instead of recreating the table.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing rows need the defaults, because SQLite will not add a NOT NULL column
                // without one; old products get catalogVisible 0 and an empty imageKey.
                db.execSQL("ALTER TABLE products ADD COLUMN catalogVisible INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE products ADD COLUMN imageKey TEXT NOT NULL DEFAULT ''")
            }
        }

        private fun cacheName(): String {
            if (!JahanConfig.isConfigured()) return "arianagame_cache.db"
            // File name derived from the hex of the first 12 bytes of SHA-256 over the configured URL.
            val digest = MessageDigest.getInstance("SHA-256")
                .digest(JahanConfig.url.trimEnd('/').toByteArray())
            // The and 0xFF step turns signed bytes into 0..255, so each prints as two hex digits;
            // byte -1 becomes ff, and 12 bytes give 24 characters.
            val hash = digest.take(12).joinToString("") { "%02x".format(it.toInt() and 0xFF) }
            return "arianagame_live_$hash.db"
        }

        /**
         * The unlocked read skips locking once the database exists, and the second read inside
         * synchronized stops two threads from building separate databases.
         */
        fun getInstance(context: Context): ArianaDatabase =
            INSTANCE ?: synchronized(this) {
                // applicationContext keeps the database from holding on to a short-lived context
                // such as an Activity.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    ArianaDatabase::class.java,
                    cacheName(),
                )
                    .addMigrations(MIGRATION_1_2)
                    // Any other old version has no migration path; the tables hold only a cache of
                    // the server, so they are rebuilt empty and filled by the next sync.
                    .fallbackToDestructiveMigration(dropAllTables = true)
                    .build()
                    .also { INSTANCE = it }
            }
    }
}
