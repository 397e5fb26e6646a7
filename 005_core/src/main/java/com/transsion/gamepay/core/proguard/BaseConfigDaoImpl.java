/*
 * Room-style data access for the BaseConfig table, whose rows hold five string columns. It writes
 * rows with INSERT OR REPLACE, deletes them in bulk, counts them and looks one up by level and
 * mcc. The constructor builds one insertion adapter and one shared delete statement on the given
 * database, and each write runs inside its own transaction. replaceAll wraps the inherited
 * implementation in an outer transaction, so its work commits or rolls back together. Reads
 * acquire a pooled query, bind arguments, map the cursor, and release both in finally.
 */
package com.transsion.gamepay.core.proguard;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

public final class BaseConfigDaoImpl extends BaseConfigDao {
  private final RoomDatabase __db;

  /**
   * On a uniqueness conflict the existing row is replaced instead of the insert failing.
   */
  private final EntityInsertionAdapter<BaseConfigEntity> __insertionAdapterOfBaseConfigEntity;

  /**
   * Compiled once and shared; every acquire must be paired with a release so later calls can reuse
   * the statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public BaseConfigDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBaseConfigEntity = new EntityInsertionAdapter<BaseConfigEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `BaseConfig` (`configId`,`mcc`,`level`,`amount`,`mccMnc`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, BaseConfigEntity entity) {
        // Each nullable field binds SQL NULL explicitly instead of passing null to bindString.
        // Indices 1 to 5 follow the column order in the INSERT above.
        if (entity.configId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.configId);
        }
        if (entity.mcc == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.mcc);
        }
        if (entity.level == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.level);
        }
        if (entity.amount == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.amount);
        }
        if (entity.mccMnc == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.mccMnc);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from baseconfig";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<BaseConfigEntity> configs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows go in one transaction. If any insert throws, setTransactionSuccessful is skipped
      // and endTransaction rolls back the whole list.
      __insertionAdapterOfBaseConfigEntity.insert(configs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replaceAll(List<BaseConfigEntity> configs) {
    // DAO calls made by the inherited replaceAll start nested transactions that join this one, so
    // their work is committed only when this outer transaction ends successfully.
    __db.beginTransaction();
    try {
      super.replaceAll(configs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after endTransaction, so the shared
    // statement is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int count() {
    // count(configId) skips rows whose configId is NULL, so the result can be lower than the
    // number of rows.
    final String _sql = "select count(configId) from baseconfig";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An aggregate query yields one row; the zero fallback only covers a cursor with no rows.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public BaseConfigEntity findByLevelAndMcc(String level, String mcc) {
    final String _sql = "select * from baseconfig where level=? and mcc=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (level == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, level);
    }
    _argIndex = 2;
    if (mcc == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mcc);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are resolved by name, so a missing column throws instead of reading the wrong
      // value.
      final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "configId");
      final int _cursorIndexOfMcc = CursorUtil.getColumnIndexOrThrow(_cursor, "mcc");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfMccMnc = CursorUtil.getColumnIndexOrThrow(_cursor, "mccMnc");
      final BaseConfigEntity _result;
      // Only the first matching row is mapped. If several rows share level and mcc, which one is
      // returned depends on SQLite's scan order.
      if(_cursor.moveToFirst()) {
        final String _tmpConfigId;
        _tmpConfigId = _cursor.getString(_cursorIndexOfConfigId);
        _result = new BaseConfigEntity(_tmpConfigId);
        _result.mcc = _cursor.getString(_cursorIndexOfMcc);
        _result.level = _cursor.getString(_cursorIndexOfLevel);
        _result.amount = _cursor.getString(_cursorIndexOfAmount);
        _result.mccMnc = _cursor.getString(_cursorIndexOfMccMnc);
      } else {
        // No match yields null, not an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
