/*
 * Room DAO implementation for the order table, built around one RoomDatabase. Inserts go through
 * an adapter that binds the five columns of an OrderTable. Updates and deletes reuse pooled
 * SharedSQLiteStatements, which are acquired, bound, run in a transaction and released. Reads
 * build a RoomSQLiteQuery, walk the cursor and close it. Every method first runs Room's check
 * against being called inside a suspending transaction. SQLite table names ignore case, so `Order`
 * and `order` name the same table.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Order 表的 Room DAO 实现
 * Insert 为 insertionAdapter
 * Update 为 updateRetryStatement
 */
public final class OrderDaoImpl implements OrderDao {
    private final RoomDatabase database;
    /**
     * Compiled once from createQuery; binds each OrderTable to INSERT OR REPLACE, so a row with
     * the same key is overwritten.
     */
    private final EntityInsertionAdapter<OrderTable> insertionAdapter;
    private final SharedSQLiteStatement updateRetryStatement;
    private final SharedSQLiteStatement deleteStatement;

    public OrderDaoImpl(RoomDatabase db) {
        this.database = db;
        this.insertionAdapter = new EntityInsertionAdapter<OrderTable>(db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Order` (`id`,`encryptInfo`,`key`,`iv`,`retryCount`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, OrderTable entity) {
                if (entity.orderId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, entity.orderId);
                }
                if (entity.encryptInfo == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.encryptInfo);
                }
                if (entity.key == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, entity.key);
                }
                if (entity.iv == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, entity.iv);
                }
                // retryCount is a primitive, so it is always bound and never NULL.
                stmt.bindLong(5, entity.retryCount);
            }
        };
        this.updateRetryStatement = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "update `order` set retryCount=? where id=?";
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "delete from `order` where id=?";
            }
        };
    }

    @Override
    public void insert(final OrderTable entity) {
        database.assertNotSuspendingTransaction();
        // The insert runs in its own transaction; if insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls the insert back.
        database.beginTransaction();
        try {
            insertionAdapter.insert(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void updateRetryCount(String id, int count) {
        database.assertNotSuspendingTransaction();
        // The shared statement is borrowed for this call and must go back through release in the
        // finally block, even when the update throws.
        final SupportSQLiteStatement _stmt = updateRetryStatement.acquire();
        int _argIndex = 1;
        // The bind order follows the SQL: retryCount is placeholder 1 and id is placeholder 2.
        _stmt.bindLong(_argIndex, count);
        _argIndex = 2;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Release comes after endTransaction so the statement is returned only once the
            // transaction is closed.
            updateRetryStatement.release(_stmt);
        }
    }

    @Override
    public void deleteById(String id) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteStatement.acquire();
        int _argIndex = 1;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteStatement.release(_stmt);
        }
    }

    @Override
    public List<String> selectAllIds() {
        final String _sql = "select id from `order`";
        // Zero bind arguments, since the query has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // The list is sized from the row count up front; column 0 is id, the only selected
            // column.
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query released even if reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public OrderTable findById(String orderId) {
        final String _sql = "select * from `order` where id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (orderId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, orderId);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column indexes are looked up by name, so the SELECT * column order does not matter;
            // a missing column throws.
            final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEncryptInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptInfo");
            final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
            final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
            final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
            final OrderTable _result;
            // Only the first row is read; if the id matches no row, the result is null.
            if (_cursor.moveToFirst()) {
                _result = new OrderTable(_cursor.getString(_cursorIndexOfOrderId));
                _result.encryptInfo = _cursor.getString(_cursorIndexOfEncryptInfo);
                _result.key = _cursor.getString(_cursorIndexOfKey);
                _result.iv = _cursor.getString(_cursorIndexOfIv);
                _result.retryCount = _cursor.getInt(_cursorIndexOfRetryCount);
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
