/*
 * Implements the GameConfig DAO over Room. Writes go through an insert-or-replace adapter and one
 * shared delete statement, and reads go through pooled RoomSQLiteQuery objects whose cursor
 * columns are copied onto GameConfigTable fields. clearAndInsertWithoutNull wraps the base class's
 * delete-then-insert in an outer transaction, so both steps commit or roll back together. Each
 * single-statement method first asserts it is not inside a suspending transaction. Every cursor
 * and statement is released in finally, so pooled objects go back even when a query throws.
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

import com.transsion.game.datastore.table.GameConfigTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-backed implementation of GameConfigDao. Each write runs inside a transaction on __db.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class GameConfigDaoImpl extends GameConfigDao {
    // Used both to run queries through DBUtil and to open the transactions around writes.
    private final RoomDatabase __db;

    // Built once per DAO instance; insert(list) binds and runs it once for each element of the
    // list.
    private final EntityInsertionAdapter<GameConfigTable> __insertionAdapterOfGameConfigTable;

    // Bound afresh on every deleteByAppKey call and released in that call's finally, so the next
    // caller can acquire it.
    private final SharedSQLiteStatement __preparedStmtOfDeleteByAppKey;

    public GameConfigDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfGameConfigTable = new EntityInsertionAdapter<GameConfigTable>(__db) {
            @Override
            public String createQuery() {
                // The column order must match bind indexes 1 to 7 below.
                return "INSERT OR REPLACE INTO `GameConfig` (`appKey`,`productId`,`productName`,`level`,`cpProductId`,`productDesc`,`onlineAmount`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GameConfigTable value) {
                // Null fields are bound as SQL NULL because bindString rejects null.
                if (value.appKey == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.appKey);
                }
                if (value.productId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.productId);
                }
                if (value.productName == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.productName);
                }
                if (value.level == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.level);
                }
                if (value.cpProductId == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.cpProductId);
                }
                if (value.productDesc == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.productDesc);
                }
                if (value.onlineAmount == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.onlineAmount);
                }
            }
        };
        // Compiled once and shared through acquire and release.
        this.__preparedStmtOfDeleteByAppKey = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "delete from gameconfig where appKey = ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(List<GameConfigTable> gameConfigTables) {
        // Room throws here if this is called inside a coroutine-suspending transaction. The method
        // blocks the calling thread.
        __db.assertNotSuspendingTransaction();
        // The whole list is inserted atomically, so one failing row rolls back all of them.
        __db.beginTransaction();
        try {
            // OR REPLACE means a row that conflicts on a key column replaces the stored row
            // instead of failing, so writing the same product twice leaves one row holding the
            // newer values.
            __insertionAdapterOfGameConfigTable.insert(gameConfigTables);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void clearAndInsertWithoutNull(String key, List<GameConfigTable> gameConfigTables) {
        // The nested deleteByAppKey and insert transactions join this outer one, so a failed
        // insert also undoes the delete.
        __db.beginTransaction();
        try {
            // Example: with rows stored for key "a" and a list of three rows, the base method
            // deletes all "a" rows and then inserts the three. If the insert throws,
            // setTransactionSuccessful is skipped and the delete is undone too. For a null or
            // empty list the base does nothing, and an empty transaction commits.
            super.clearAndInsertWithoutNull(key, gameConfigTables);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByAppKey(String appKey) {
        __db.assertNotSuspendingTransaction();
        // Both branches below bind index 1, so a value left bound by an earlier caller of the
        // shared statement is always overwritten.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAppKey.acquire();
        int _argIndex = 1;
        // A null appKey binds NULL. Since appKey = NULL is never true, nothing is deleted.
        if (appKey == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, appKey);
        }
        // Runs in its own transaction when called directly, or joins the outer one when reached
        // from clearAndInsertWithoutNull.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The shared statement is handed back for reuse only after the transaction has ended.
            __preparedStmtOfDeleteByAppKey.release(_stmt);
        }
    }

    @Override
    public int count() {
        final String _sql = "select count(*) from gameconfig";
        // No bind arguments. The pooled query goes back through release in finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // count(*) always yields one row. The 0 branch only covers an empty cursor.
            if (_cursor.moveToFirst()) {
                // The count is column 0 of that single row.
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
    public GameConfigTable findByAppKeyAndProductId(String appKey, String productId) {
        final String _sql = "select * from gameconfig where appKey=? and productId=?";
        // A pooled query sized for two arguments, bound in SQL order: appKey at 1, productId at 2.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // A null appKey or productId matches no row, so the result is null.
        if (appKey == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, appKey);
        }
        _argIndex = 2;
        if (productId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, productId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once, before any row is read. Each lookup
            // throws if its column is absent, so a schema change fails here instead of reading the
            // wrong column.
            final int _cursorIndexOfAppKey = CursorUtil.getColumnIndexOrThrow(_cursor, "appKey");
            final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
            final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "productName");
            final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
            final int _cursorIndexOfCpProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "cpProductId");
            final int _cursorIndexOfProductDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "productDesc");
            final int _cursorIndexOfOnlineAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineAmount");
            final GameConfigTable _result;
            // Only the first matching row is returned, and null when none match.
            if (_cursor.moveToFirst()) {
                final String _tmpAppKey = _cursor.getString(_cursorIndexOfAppKey);
                final String _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
                // The constructor takes only the two key columns. The other five are copied onto
                // fields afterwards, and a NULL column comes back from getString as null.
                _result = new GameConfigTable(_tmpAppKey, _tmpProductId);
                _result.productName = _cursor.getString(_cursorIndexOfProductName);
                _result.level = _cursor.getString(_cursorIndexOfLevel);
                _result.cpProductId = _cursor.getString(_cursorIndexOfCpProductId);
                _result.productDesc = _cursor.getString(_cursorIndexOfProductDesc);
                _result.onlineAmount = _cursor.getString(_cursorIndexOfOnlineAmount);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<GameConfigTable> getGameConfig(String appKey) {
        final String _sql = "select * from gameconfig where appKey=?";
        // Same binding rule as findByAppKeyAndProductId: a null appKey matches no row and gives an
        // empty list.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (appKey == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, appKey);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfAppKey = CursorUtil.getColumnIndexOrThrow(_cursor, "appKey");
            final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
            final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "productName");
            final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
            final int _cursorIndexOfCpProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "cpProductId");
            final int _cursorIndexOfProductDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "productDesc");
            final int _cursorIndexOfOnlineAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineAmount");
            // The list is presized from the row count. No match gives an empty list, never null.
            final List<GameConfigTable> _result = new ArrayList<GameConfigTable>(_cursor.getCount());
            // Starting before the first row, moveToNext visits every row in query order.
            while (_cursor.moveToNext()) {
                final GameConfigTable _item;
                final String _tmpAppKey = _cursor.getString(_cursorIndexOfAppKey);
                final String _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
                // Each row is mapped the same way as in findByAppKeyAndProductId, with the two key
                // columns passed to the constructor and the rest assigned afterwards.
                _item = new GameConfigTable(_tmpAppKey, _tmpProductId);
                _item.productName = _cursor.getString(_cursorIndexOfProductName);
                _item.level = _cursor.getString(_cursorIndexOfLevel);
                _item.cpProductId = _cursor.getString(_cursorIndexOfCpProductId);
                _item.productDesc = _cursor.getString(_cursorIndexOfProductDesc);
                _item.onlineAmount = _cursor.getString(_cursorIndexOfOnlineAmount);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // The cursor is closed before the query goes back to the pool, both on the normal path
            // and when an exception is thrown.
            _statement.release();
        }
    }
}
