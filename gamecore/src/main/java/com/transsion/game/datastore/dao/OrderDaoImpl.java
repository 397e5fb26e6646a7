/*
 * Room-backed OrderDao over the Order table. The constructor builds one insert adapter and two
 * shared statements against the same database, and each call reuses them. Writes run in a
 * transaction begun and ended on the calling thread. Reads use a pooled RoomSQLiteQuery and a
 * cursor. Every statement, query and cursor acquired is released or closed in a finally block.
 * SQLite matches table names case-insensitively, so `order` in the queries and `Order` in the
 * insert name the same table; the backticks are needed because ORDER is an SQL keyword.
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

import com.transsion.game.datastore.table.OrderTable;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OrderDaoImpl implements OrderDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<OrderTable> __insertionAdapterOfOrderTable;

    private final SharedSQLiteStatement __preparedStmtOfUpdateRetryCount;

    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    public OrderDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE means an order whose id already exists overwrites all five columns of
        // that row, retryCount included.
        this.__insertionAdapterOfOrderTable = new EntityInsertionAdapter<OrderTable>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Order` (`id`,`encryptInfo`,`key`,`iv`,`retryCount`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, OrderTable value) {
                // Indexes 1 to 5 follow the column list of createQuery; a null field is bound
                // through bindNull, never bindString.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                if (value.encryptInfo == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.encryptInfo);
                }
                if (value.key == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.key);
                }
                if (value.iv == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.iv);
                }
                // retryCount is a primitive int, so it is always bound, as 0 when never set.
                stmt.bindLong(5, value.retryCount);
            }
        };
        // acquire hands out the cached compiled statement, or a fresh one while it is in use;
        // release returns it.
        this.__preparedStmtOfUpdateRetryCount = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "update `order` set retryCount=? where id=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "delete from `order` where id=?";
                return _query;
            }
        };
    }

    @Override
    public void insertOrder(OrderTable orderTable) {
        // Fails fast when the calling thread is inside a suspending transaction, which this
        // blocking call cannot join.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfOrderTable.insert(orderTable);
            // Without this mark, endTransaction rolls the insert back, so an exception from the
            // adapter leaves the table unchanged.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateRetryCount(String id, int count) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRetryCount.acquire();
        int _argIndex = 1;
        // Binding order follows the SQL: retryCount=? is 1 and id=? is 2. A null id matches no
        // row, since NULL = NULL is not true in SQL.
        _stmt.bindLong(_argIndex, count);
        _argIndex = 2;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        __db.beginTransaction();
        try {
            // The count of changed rows is dropped, so an unknown id is a silent no-op.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The statement is released only after the transaction has ended, so no other caller
            // gets it while it is still running.
            __preparedStmtOfUpdateRetryCount.release(_stmt);
        }
    }

    @Override
    public void deleteById(String id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    @Override
    public List<String> getOrderIds() {
        final String _sql = "select id from `order`";
        // The query takes no arguments. It is taken from a pool and given back in the finally
        // block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // The list is presized to the row count. Each id is read from column 0, the only
            // column selected.
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public OrderTable getOrderById(String id) {
        // id is the primary key, so at most one row can match.
        final String _sql = "select * from `order` where id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are looked up by name and throw if the table lacks one, so a schema change
            // fails loudly instead of reading the wrong column.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEncryptInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptInfo");
            final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
            final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
            final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
            final OrderTable _result;
            // Only the first row is read; when no row matches, the result is null.
            if (_cursor.moveToFirst()) {
                final String _tmpId = _cursor.getString(_cursorIndexOfId);
                // id goes through the constructor because OrderTable requires it; the other
                // columns are assigned to its public fields.
                _result = new OrderTable(_tmpId);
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
