/*
 * Runs AuditDao's statements on the database connection: insert binds an AuditEntry into a
 * prepared INSERT and returns the new row id, both reads step through the result rows building one
 * AuditEntry per row, and markSynced binds the id into an UPDATE. Every call goes through
 * performSuspending, so it suspends instead of blocking, with reads flagged read-only and writes
 * run in a transaction. Each prepared statement is closed in a finally block even when mapping
 * throws.
 */
package com.lanbetor.radiomanager.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class AuditDao_Impl(
  __db: RoomDatabase,
) : AuditDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every insert; it holds the INSERT text and the
   * field-to-parameter binding.
   */
  private val __insertAdapterOfAuditEntry: EntityInsertAdapter<AuditEntry>
  init {
    this.__db = __db
    this.__insertAdapterOfAuditEntry = object : EntityInsertAdapter<AuditEntry>() {
      // OR ABORT makes a constraint conflict fail the statement with an exception rather than
      // replacing a row. nullif(?, 0) turns an id of 0 into NULL so SQLite assigns the next id,
      // and any other id is inserted as given: id 0 gets a fresh id, while id 5 fails if row 5
      // already exists.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `audit_log` (`id`,`actorId`,`actorRole`,`action`,`target`,`details`,`timestamp`,`sourceIp`,`synced`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AuditEntry) {
        // Parameter positions 1 to 9 follow the column order in the INSERT text; changing one
        // without the other shifts every value.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.actorId)
        statement.bindText(3, entity.actorRole)
        statement.bindText(4, entity.action)
        // Nullable fields need bindNull, because bindText takes only a non-null String.
        val _tmpTarget: String? = entity.target
        if (_tmpTarget == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpTarget)
        }
        val _tmpDetails: String? = entity.details
        if (_tmpDetails == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpDetails)
        }
        statement.bindLong(7, entity.timestamp)
        val _tmpSourceIp: String? = entity.sourceIp
        if (_tmpSourceIp == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpSourceIp)
        }
        // Stored as 1 or 0, and the readers map any non-zero value back to true.
        val _tmp: Int = if (entity.synced) 1 else 0
        statement.bindLong(9, _tmp.toLong())
      }
    }
  }

  /**
   * insertAndReturnId runs the adapter's INSERT and returns the new rowid, which
   * AuditRepository.record hands back to its caller.
   */
  public override suspend fun insert(entry: AuditEntry): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfAuditEntry.insertAndReturnId(_connection, entry)
    _result
  }

  public override suspend fun getAll(): List<AuditEntry> {
    val _sql: String = "SELECT * FROM audit_log ORDER BY timestamp DESC"
    // true, false: read-only and outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name once, before stepping, so the column order of
        // SELECT * does not matter, and a missing column throws rather than reading the wrong
        // data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfActorId: Int = getColumnIndexOrThrow(_stmt, "actorId")
        val _columnIndexOfActorRole: Int = getColumnIndexOrThrow(_stmt, "actorRole")
        val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
        val _columnIndexOfTarget: Int = getColumnIndexOrThrow(_stmt, "target")
        val _columnIndexOfDetails: Int = getColumnIndexOrThrow(_stmt, "details")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfSourceIp: Int = getColumnIndexOrThrow(_stmt, "sourceIp")
        val _columnIndexOfSynced: Int = getColumnIndexOrThrow(_stmt, "synced")
        val _result: MutableList<AuditEntry> = mutableListOf()
        // step returns false after the last row, so an empty table gives an empty list, never
        // null.
        while (_stmt.step()) {
          val _item: AuditEntry
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpActorId: String
          _tmpActorId = _stmt.getText(_columnIndexOfActorId)
          val _tmpActorRole: String
          _tmpActorRole = _stmt.getText(_columnIndexOfActorRole)
          val _tmpAction: String
          _tmpAction = _stmt.getText(_columnIndexOfAction)
          // Nullable columns are tested with isNull first so that SQL NULL maps to Kotlin null.
          val _tmpTarget: String?
          if (_stmt.isNull(_columnIndexOfTarget)) {
            _tmpTarget = null
          } else {
            _tmpTarget = _stmt.getText(_columnIndexOfTarget)
          }
          val _tmpDetails: String?
          if (_stmt.isNull(_columnIndexOfDetails)) {
            _tmpDetails = null
          } else {
            _tmpDetails = _stmt.getText(_columnIndexOfDetails)
          }
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpSourceIp: String?
          if (_stmt.isNull(_columnIndexOfSourceIp)) {
            _tmpSourceIp = null
          } else {
            _tmpSourceIp = _stmt.getText(_columnIndexOfSourceIp)
          }
          val _tmpSynced: Boolean
          val _tmp: Int
          // Any non-zero value reads as true: 1 gives true and 0 gives false.
          _tmp = _stmt.getLong(_columnIndexOfSynced).toInt()
          _tmpSynced = _tmp != 0
          // The arguments are positional and must stay in AuditEntry's constructor order.
          _item = AuditEntry(_tmpId,_tmpActorId,_tmpActorRole,_tmpAction,_tmpTarget,_tmpDetails,_tmpTimestamp,_tmpSourceIp,_tmpSynced)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same row mapping as getAll; only the SQL differs, selecting rows with synced = 0 in ascending
   * timestamp order.
   */
  public override suspend fun getUnsynced(): List<AuditEntry> {
    val _sql: String = "SELECT * FROM audit_log WHERE synced = 0 ORDER BY timestamp ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfActorId: Int = getColumnIndexOrThrow(_stmt, "actorId")
        val _columnIndexOfActorRole: Int = getColumnIndexOrThrow(_stmt, "actorRole")
        val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
        val _columnIndexOfTarget: Int = getColumnIndexOrThrow(_stmt, "target")
        val _columnIndexOfDetails: Int = getColumnIndexOrThrow(_stmt, "details")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfSourceIp: Int = getColumnIndexOrThrow(_stmt, "sourceIp")
        val _columnIndexOfSynced: Int = getColumnIndexOrThrow(_stmt, "synced")
        val _result: MutableList<AuditEntry> = mutableListOf()
        while (_stmt.step()) {
          val _item: AuditEntry
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpActorId: String
          _tmpActorId = _stmt.getText(_columnIndexOfActorId)
          val _tmpActorRole: String
          _tmpActorRole = _stmt.getText(_columnIndexOfActorRole)
          val _tmpAction: String
          _tmpAction = _stmt.getText(_columnIndexOfAction)
          val _tmpTarget: String?
          if (_stmt.isNull(_columnIndexOfTarget)) {
            _tmpTarget = null
          } else {
            _tmpTarget = _stmt.getText(_columnIndexOfTarget)
          }
          val _tmpDetails: String?
          if (_stmt.isNull(_columnIndexOfDetails)) {
            _tmpDetails = null
          } else {
            _tmpDetails = _stmt.getText(_columnIndexOfDetails)
          }
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpSourceIp: String?
          if (_stmt.isNull(_columnIndexOfSourceIp)) {
            _tmpSourceIp = null
          } else {
            _tmpSourceIp = _stmt.getText(_columnIndexOfSourceIp)
          }
          val _tmpSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSynced).toInt()
          _tmpSynced = _tmp != 0
          _item = AuditEntry(_tmpId,_tmpActorId,_tmpActorRole,_tmpAction,_tmpTarget,_tmpDetails,_tmpTimestamp,_tmpSourceIp,_tmpSynced)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun markSynced(id: Long) {
    val _sql: String = "UPDATE audit_log SET synced = 1 WHERE id = ?"
    // Writable and in a transaction; step runs the UPDATE once, and an id that matches no row
    // changes nothing and does not throw.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because this DAO uses no type converters; AppDatabase_Impl reports this list for
     * AuditDao.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
