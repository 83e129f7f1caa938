/*
 * Implements the event-table DAO on a RoomDatabase. insert runs through an insertion adapter
 * inside a transaction and returns the new row id. count and getOldest each acquire a one-off
 * RoomSQLiteQuery, read a cursor, then close the cursor and release the query. The two deletes
 * reuse shared prepared statements: each is acquired, run in its own transaction and released.
 * Every SQL string here must keep matching the table name ri_analytics_table and the columns uid
 * and event_json.
 */
package app.android;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventsTableRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * EventDao on Room's runtime, in the form Room's compiler gives (values bound as parameters).
 */
public final class EventDaoImpl implements EventDao {

    /**
     * Every method runs its statements against this database.
     */
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<RIAnalyticEventsTableRow> __insertionAdapterOfRow;
    private final SharedSQLiteStatement __preparedStmtOfDeleteUpTo;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public EventDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfRow = new EntityInsertionAdapter<RIAnalyticEventsTableRow>(__db) {
            @Override
            protected String createQuery() {
                // nullif turns a bound uid of 0 into NULL, so a row whose uid was never set is
                // inserted without an explicit key. OR ABORT makes a constraint conflict fail this
                // statement with an exception.
                return "INSERT OR ABORT INTO `ri_analytics_table` (`uid`,`event_json`) VALUES (nullif(?, 0),?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, RIAnalyticEventsTableRow value) {
                stmt.bindLong(1, value.uid);
                // A null eventJson is bound as SQL NULL, because bindString does not take null.
                if (value.eventJson == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.eventJson);
                }
            }
        };
        this.__preparedStmtOfDeleteUpTo = new SharedSQLiteStatement(__db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM ri_analytics_table WHERE uid <= ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM ri_analytics_table";
            }
        };
    }

    @Override
    public long insert(RIAnalyticEventsTableRow row) {
        // Fails fast if called inside a suspending Room transaction, where this blocking call does
        // not belong.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The transaction commits only if setTransactionSuccessful is reached. If
            // insertAndReturnId throws, endTransaction in the finally block rolls the insert back.
            long id = __insertionAdapterOfRow.insertAndReturnId(row);
            __db.setTransactionSuccessful();
            return id;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public long count() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM ri_analytics_table", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // COUNT(*) always yields one row; the 0 covers a cursor that cannot move to it.
            return _cursor.moveToFirst() ? _cursor.getLong(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<RIAnalyticEventsTableRow> getOldest(int limit) {
        // The limit is bound as parameter 1 rather than concatenated. In SQLite a negative limit
        // means no upper bound, so every row is returned.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ri_analytics_table ORDER BY uid ASC LIMIT ?", 1);
        _statement.bindLong(1, limit);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once, before the loop. A missing column throws
            // here instead of returning bad rows.
            final int _uid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _json = CursorUtil.getColumnIndexOrThrow(_cursor, "event_json");
            // Presized to the cursor's row count, which is at most limit.
            final List<RIAnalyticEventsTableRow> _result = new ArrayList<RIAnalyticEventsTableRow>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final RIAnalyticEventsTableRow _item = new RIAnalyticEventsTableRow();
                _item.uid = _cursor.getInt(_uid);
                _item.eventJson = _cursor.isNull(_json) ? null : _cursor.getString(_json);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int deleteUpTo(long maxUid) {
        __db.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and released in the outer
        // finally, so it goes back for reuse even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUpTo.acquire();
        _stmt.bindLong(1, maxUid);
        try {
            __db.beginTransaction();
            try {
                // Returns the affected row count. For example, with uids 1 to 5 stored, maxUid 3
                // deletes rows 1, 2 and 3 and returns 3.
                final int _result = _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteUpTo.release(_stmt);
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
            __db.beginTransaction();
            try {
                // The deleted count is discarded, since deleteAll returns nothing.
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    /**
     * No type converters are needed; both columns bind directly as long and string.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
