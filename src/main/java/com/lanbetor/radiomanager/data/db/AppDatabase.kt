/*
 * A single process-wide Room database over the audit_log table; getInstance builds it once and
 * every caller shares it.
 */
package com.lanbetor.radiomanager.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Room database holding the local audit log.
 */
@Database(
    entities = [AuditEntry::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun auditDao(): AuditDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            // The @Volatile read skips the lock once the database is built, and the second check
            // inside the lock stops two threads from each building one.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "isp_radius_manager.db"
                )
                .build()
                .also { INSTANCE = it }
            }
        }
    }
}
