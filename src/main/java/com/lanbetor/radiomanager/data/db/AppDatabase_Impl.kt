/*
 * Concrete AppDatabase for schema version 1: Room calls its open delegate to create, drop and
 * check the audit_log table, its invalidation tracker to watch that table, and auditDao for the
 * shared AuditDao_Impl. No migrations or auto-migrations are declared, so the lists it returns are
 * empty.
 */
package com.lanbetor.radiomanager.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

class AppDatabase_Impl : AppDatabase() {
  /**
   * Lazy, so the DAO is built on the first auditDao call and every later call gets that same
   * instance.
   */
  private val _auditDao: Lazy<AuditDao> = lazy {
    AuditDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // 1 is the schema version and matches version = 1 on AppDatabase.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "e29239e5ebf3efab50d00916ad7dbd80", "9eb89cab7a5b140ca61d548c05d55e89") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // The columns here must match what onValidateSchema expects, or the open fails;
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `audit_log` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `actorId` TEXT NOT NULL, `actorRole` TEXT NOT NULL, `action` TEXT NOT NULL, `target` TEXT, `details` TEXT, `timestamp` INTEGER NOT NULL, `sourceIp` TEXT, `synced` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e29239e5ebf3efab50d00916ad7dbd80')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `audit_log`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Runs on each open so that writes to audit_log reach the invalidation tracker.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Runs after open: if the live audit_log differs from the expected layout, it returns false
      // with both layouts in the message, and Room treats the open as failed.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsAuditLog: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Arguments: name, SQL type, not-null flag, primary-key position (1 for id, 0 for every
        // other column), and no default value.
        _columnsAuditLog.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsAuditLog.put("actorId", TableInfo.Column("actorId", "TEXT", true, 0, null, 1))
        _columnsAuditLog.put("actorRole", TableInfo.Column("actorRole", "TEXT", true, 0, null, 1))
        _columnsAuditLog.put("action", TableInfo.Column("action", "TEXT", true, 0, null, 1))
        _columnsAuditLog.put("target", TableInfo.Column("target", "TEXT", false, 0, null, 1))
        _columnsAuditLog.put("details", TableInfo.Column("details", "TEXT", false, 0, null, 1))
        _columnsAuditLog.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1))
        _columnsAuditLog.put("sourceIp", TableInfo.Column("sourceIp", "TEXT", false, 0, null, 1))
        // synced is an INTEGER because SQLite has no boolean; the DAO writes 1 or 0.
        _columnsAuditLog.put("synced", TableInfo.Column("synced", "INTEGER", true, 0, null, 1))
        val _foreignKeysAuditLog: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAuditLog: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAuditLog: TableInfo = TableInfo("audit_log", _columnsAuditLog, _foreignKeysAuditLog, _indicesAuditLog)
        // Reads the actual columns, foreign keys and indices of audit_log from the open file.
        val _existingAuditLog: TableInfo = TableInfo.read(connection, "audit_log")
        if (!_infoAuditLog.equals(_existingAuditLog)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |audit_log(com.lanbetor.radiomanager.data.db.AuditEntry).
              | Expected:
              |""".trimMargin() + _infoAuditLog + """
              |
              | Found:
              |""".trimMargin() + _existingAuditLog)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Only audit_log is tracked, with no shadow tables or views.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "audit_log")
  }

  public override fun clearAllTables() {
    // false because audit_log has no foreign keys; every row of audit_log is deleted.
    super.performClear(false, "audit_log")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // AuditDao_Impl reports an empty list, so no type converter has to be supplied.
    _typeConvertersMap.put(AuditDao::class, AuditDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun auditDao(): AuditDao = _auditDao.value
}
