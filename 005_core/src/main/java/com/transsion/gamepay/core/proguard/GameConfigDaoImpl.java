/*
 * Room-style data access for the GameConfig table, whose rows hold appKey, productId, productName
 * and level strings. The constructor prepares an insert-or-replace adapter and a reusable delete
 * statement on the given RoomDatabase. Writes run inside a transaction that commits only if
 * setTransactionSuccessful is reached before endTransaction. Reads acquire a pooled
 * RoomSQLiteQuery, map cursor rows to GameConfigEntity, and close the cursor and release the query
 * in finally blocks. replaceByAppKey runs the parent class's logic inside one transaction, so the
 * calls it makes commit together or not at all.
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

public final class GameConfigDaoImpl extends GameConfigDao {
    /**
     * Compiled DELETE by appKey shared across calls; each use must pair acquire with release.
     */
    private final SharedSQLiteStatement deleteStatement;
    private final RoomDatabase db;
    /**
     * Writes entities with INSERT OR REPLACE, so a row that hits an existing primary or unique key
     * replaces the old row instead of failing.
     */
    private final EntityInsertionAdapter<GameConfigEntity> insertionAdapter;

    public GameConfigDaoImpl(RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapter = new EntityInsertionAdapter<GameConfigEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `GameConfig` (`appKey`,`productId`,`productName`,`level`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GameConfigEntity value) {
                // Bind indexes are 1-based and follow the column list order in the query; null
                // fields bind SQL NULL.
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
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "delete from gameconfig where appKey = ?";
            }
        };
    }

    @Override
    public void insertAll(List<GameConfigEntity> list) {
        // The whole list is inserted in one transaction, so an exception partway through leaves
        // none of its rows written.
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.insertionAdapter.insert(list);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void replaceByAppKey(String appKey, List<GameConfigEntity> configs) {
        // If the parent's replaceByAppKey throws, setTransactionSuccessful is skipped and
        // endTransaction rolls back every step it performed.
        this.db.beginTransaction();
        try {
            super.replaceByAppKey(appKey, configs);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void deleteByAppKey(String appKey) {
        this.db.assertNotSuspendingTransaction();
        // The statement is released in the finally block even if the update throws, so the shared
        // statement returns to the pool.
        SupportSQLiteStatement _stmt = this.deleteStatement.acquire();
        // A null appKey binds NULL, and "appKey = NULL" is never true in SQL, so that call deletes
        // no rows.
        if (appKey == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, appKey);
        }
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.deleteStatement.release(_stmt);
        }
    }

    @Override
    public int count() {
        // No bind arguments; a count query yields one row, and 0 is only the fallback for an empty
        // cursor.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select count(*) from gameconfig", 0);
        this.db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            int _result = 0;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public GameConfigEntity findByAppKeyAndProductId(String appKey, String productId) {
        GameConfigEntity gameConfigEntity;
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from gameconfig where appKey=? and productId=?", 2);
        if (appKey == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, appKey);
        }
        if (productId == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, productId);
        }
        this.db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            // Column indexes are looked up by name so mapping does not depend on the column order
            // of select *; a missing column throws.
            int _cursorIndexOfAppKey = CursorUtil.getColumnIndexOrThrow(_cursor, "appKey");
            int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
            int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "productName");
            int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
            // Only the first matching row is read; extra rows with the same appKey and productId
            // are ignored, and no match returns null.
            if (_cursor.moveToFirst()) {
                String _tmpAppKey = _cursor.getString(_cursorIndexOfAppKey);
                String _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
                // appKey and productId go through the constructor, while productName and level are
                // assigned as fields afterwards.
                gameConfigEntity = new GameConfigEntity(_tmpAppKey, _tmpProductId);
                gameConfigEntity.productName = _cursor.getString(_cursorIndexOfProductName);
                gameConfigEntity.level = _cursor.getString(_cursorIndexOfLevel);
            } else {
                gameConfigEntity = null;
            }
            return gameConfigEntity;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<GameConfigEntity> findByAppKey(String appKey) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from gameconfig where appKey=?", 1);
        if (appKey == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, appKey);
        }
        this.db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            int _cursorIndexOfAppKey = CursorUtil.getColumnIndexOrThrow(_cursor, "appKey");
            int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
            int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "productName");
            int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
            // Presized to the row count; an appKey with no rows, including null, yields an empty
            // list rather than null.
            List<GameConfigEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                String _tmpAppKey = _cursor.getString(_cursorIndexOfAppKey);
                String _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
                GameConfigEntity _item = new GameConfigEntity(_tmpAppKey, _tmpProductId);
                _item.productName = _cursor.getString(_cursorIndexOfProductName);
                _item.level = _cursor.getString(_cursorIndexOfLevel);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
