/*
 * Implements BaseConfigDao on top of a RoomDatabase. Insert and delete reuse statements built once
 * in the constructor, while count and getConfig acquire a pooled query per call, bind arguments,
 * read the cursor and release both in finally. Each write runs between beginTransaction and
 * endTransaction and commits only if setTransactionSuccessful was reached, so an exception rolls
 * it back. clearAndInsertWithoutNull wraps the base class logic in an outer transaction so its
 * delete and insert commit together.
 */
package com.transsion.game.datastore.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.transsion.game.datastore.table.BaseConfigTable;

import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BaseConfigDaoImpl extends BaseConfigDao {
    private final RoomDatabase __db;

    // Builds the INSERT OR REPLACE statement and binds one entity's fields to it, so a row that
    // conflicts with an existing one replaces it.
    private final EntityInsertionAdapter<BaseConfigTable> __insertionAdapterOfBaseConfigTable;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public BaseConfigDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBaseConfigTable = new EntityInsertionAdapter<BaseConfigTable>(__db) {
            @Override
            public String createQuery() {
                // The column order here fixes the bind indexes below: configId is 1, mcc 2, level
                // 3, amount 4 and mccMnc 5.
                return "INSERT OR REPLACE INTO `BaseConfig` (`configId`,`mcc`,`level`,`amount`,`mccMnc`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BaseConfigTable value) {
                // Each nullable field is bound as SQL NULL rather than being passed to bindString.
                if (value.configId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.configId);
                }
                if (value.mcc == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.mcc);
                }
                if (value.level == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.level);
                }
                if (value.amount == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.amount);
                }
                if (value.mccMnc == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.mccMnc);
                }
            }
        };
        // Shared statement for deleteAll, acquired and released around each use so it is compiled
        // once and then reused.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "delete from baseconfig";
                return _query;
            }
        };
    }

    @Override
    public void insertBaseConfig(List<BaseConfigTable> configTables) {
        // Checks that the thread is not inside a suspending transaction before running blocking
        // SQL.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All entities go in under one transaction, so a failure partway leaves none of them
            // committed.
            __insertionAdapterOfBaseConfigTable.insert(configTables);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void clearAndInsertWithoutNull(List<BaseConfigTable> baseConfigTables) {
        // deleteAll and insertBaseConfig each open their own transaction inside this one. Those
        // transactions nest, so nothing commits until this outer one ends successfully, and a
        // failed insert also undoes the delete.
        __db.beginTransaction();
        try {
            super.clearAndInsertWithoutNull(baseConfigTables);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The statement goes back to the shared pool only after the transaction has ended.
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public int count() {
        final String _sql = "select count(configId) from baseconfig";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // The query runs without copying the cursor and without a cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // If the query returns no row, the count is 0.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            // The cursor and the pooled query are released on every path, including exceptions.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public BaseConfigTable getConfig(String level, String mcc) {
        final String _sql = "select * from baseconfig where level=? and mcc=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // A null argument binds NULL, and since level = NULL never matches in SQL, a null level or
        // mcc always gives a null result.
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
            // Column indexes are looked up by name and throw if a column is missing from the
            // result.
            final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "configId");
            final int _cursorIndexOfMcc = CursorUtil.getColumnIndexOrThrow(_cursor, "mcc");
            final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
            final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
            final int _cursorIndexOfMccMnc = CursorUtil.getColumnIndexOrThrow(_cursor, "mccMnc");
            final BaseConfigTable _result;
            // Only the first matching row is read; any further rows with the same level and mcc
            // are ignored.
            if (_cursor.moveToFirst()) {
                final String _tmpConfigId = _cursor.getString(_cursorIndexOfConfigId);
                // configId goes through the constructor, and the other columns are set as fields
                // afterwards.
                _result = new BaseConfigTable(_tmpConfigId);
                _result.mcc = _cursor.getString(_cursorIndexOfMcc);
                _result.level = _cursor.getString(_cursorIndexOfLevel);
                _result.amount = _cursor.getString(_cursorIndexOfAmount);
                _result.mccMnc = _cursor.getString(_cursorIndexOfMccMnc);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
