/*
 * Persists consent log events in the log_data table with Room and exposes them as suspending
 * calls. Each LogData maps to twelve columns. consentData is flattened to text by consentConverter
 * on the way in and rebuilt by the same codec in getAll. The timestamp column is the match key for
 * the delete and update adapters, which compare nothing else. Writes run inside explicit
 * transactions on Room's transaction executor, while getAll runs a plain cancellable query and
 * returns every stored row.
 */
package app.consent.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import com.selmemex.mobilesdk.model.LogData;
import com.selmemex.mobilesdk.model.TCStringDataRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import app.consent.converter.TCStringDataRequestCodec;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.CoroutinesRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class LogDataDaoImpl implements LogDataDao {

  private final RoomDatabase database;

  /**
   * Binds all twelve LogData fields into an INSERT OR REPLACE, so a row that conflicts with an
   * existing one replaces it instead of failing.
   */
  private final EntityInsertionAdapter<LogData> insertionAdapter;

  /**
   * A single codec is shared by the insert and update bindings and by getAll, so consentData is
   * encoded and decoded the same way on every path.
   */
  private final TCStringDataRequestCodec consentConverter = new TCStringDataRequestCodec();

  /**
   * Deletes rows whose timestamp equals the entity's timestamp; no other field is compared.
   */
  private final EntityDeletionOrUpdateAdapter<LogData> deletionAdapter;

  /**
   * Rewrites every column of the rows whose timestamp matches the entity's. The timestamp is bound
   * twice, once as the new value and once in the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<LogData> updateAdapter;

  private final SharedSQLiteStatement clearStatement;

  public LogDataDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<LogData>(__db) {
      @Override
      public void bind(SupportSQLiteStatement statement, LogData entity) {
        // Bind indexes 1 to 12 must stay in the same order as the column list in createQuery.
        // Reordering either side stores values in the wrong columns without any error.
        if (entity.getAuditId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getAuditId());
        }
        if (entity.getDeviceType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getDeviceType());
        }
        // A null encoding of consentData is stored as NULL, and getAll later passes that NULL to
        // decode.
        final String _tmp = LogDataDaoImpl.this.consentConverter.encode(entity.getConsentData());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        // configVersion is a nullable Integer and is widened to long for binding.
        if (entity.getConfigVersion() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getConfigVersion());
        }
        if (entity.getOsFamily() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getOsFamily());
        }
        if (entity.getConsentString() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getConsentString());
        }
        if (entity.getCustomConsentString() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getCustomConsentString());
        }
        if (entity.getLibraryVersion() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getLibraryVersion());
        }
        if (entity.getEventOrigin() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getEventOrigin());
        }
        if (entity.getAppId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getAppId());
        }
        if (entity.getEventName() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getEventName());
        }
        // timestamp has no null branch and is always bound as a long. The delete and update
        // adapters use this same value as their match key.
        statement.bindLong(12, entity.getTimestamp());
      }

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `log_data` (`auditId`,`deviceType`,`consentData`,`configVersion`,`osFamily`,`consentString`,`customConsentString`,`libraryVersion`,`eventOrigin`,`appId`,`eventName`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<LogData>(__db) {
      @Override
      public String createQuery() {
        // Example: deleting an entity with timestamp 1000 removes every row whose timestamp is
        // 1000, even if its other fields differ.
        return "DELETE FROM `log_data` WHERE `timestamp` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LogData entity) {
        // The query has only one placeholder, so only the timestamp is bound.
        statement.bindLong(1, entity.getTimestamp());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<LogData>(__db) {
      @Override
      public void bind(SupportSQLiteStatement statement, LogData entity) {
        // Positions 1 to 12 mirror the insert binding for the SET list. The query has one more
        // placeholder, position 13, for the WHERE clause.
        if (entity.getAuditId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getAuditId());
        }
        if (entity.getDeviceType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getDeviceType());
        }
        final String _tmp = LogDataDaoImpl.this.consentConverter.encode(entity.getConsentData());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        if (entity.getConfigVersion() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getConfigVersion());
        }
        if (entity.getOsFamily() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getOsFamily());
        }
        if (entity.getConsentString() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getConsentString());
        }
        if (entity.getCustomConsentString() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getCustomConsentString());
        }
        if (entity.getLibraryVersion() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getLibraryVersion());
        }
        if (entity.getEventOrigin() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getEventOrigin());
        }
        if (entity.getAppId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getAppId());
        }
        if (entity.getEventName() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getEventName());
        }
        // Position 12 sets the new timestamp and position 13 selects the row, both from the same
        // entity, so this update never moves a row to a different timestamp.
        statement.bindLong(12, entity.getTimestamp());
        statement.bindLong(13, entity.getTimestamp());
      }

      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement and undo its changes, instead
        // of replacing or ignoring rows.
        return "UPDATE OR ABORT `log_data` SET `auditId` = ?,`deviceType` = ?,`consentData` = ?,`configVersion` = ?,`osFamily` = ?,`consentString` = ?,`customConsentString` = ?,`libraryVersion` = ?,`eventOrigin` = ?,`appId` = ?,`eventName` = ?,`timestamp` = ? WHERE `timestamp` = ?";
      }
    };
    // Shared DELETE that empties log_data each time it is acquired, executed and released.
    this.clearStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM log_data";
        return _query;
      }
    };
  }

  @Override
  public Object getAll(Continuation<? super List<LogData>> $completion) {
    final String _sql = "SELECT * FROM log_data";
    // Pooled query with no arguments; it is released in the finally block after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Cancelling the calling coroutine cancels the running query through this signal, and false
    // keeps the read outside a transaction.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<LogData>>() {
      @Override
      public List<LogData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Indexes are resolved by column name once, so the loop reads each row by position, and
          // a missing column throws before any row is read.
          final int _cursorIndexOfAuditId = CursorUtil.getColumnIndexOrThrow(_cursor, "auditId");
          final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
          final int _cursorIndexOfConsentData = CursorUtil.getColumnIndexOrThrow(_cursor, "consentData");
          final int _cursorIndexOfConfigVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "configVersion");
          final int _cursorIndexOfOsFamily = CursorUtil.getColumnIndexOrThrow(_cursor, "osFamily");
          final int _cursorIndexOfConsentString = CursorUtil.getColumnIndexOrThrow(_cursor, "consentString");
          final int _cursorIndexOfCustomConsentString = CursorUtil.getColumnIndexOrThrow(_cursor, "customConsentString");
          final int _cursorIndexOfLibraryVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "libraryVersion");
          final int _cursorIndexOfEventOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "eventOrigin");
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
          final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "eventName");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          // Presized from the cursor's row count; an empty table gives an empty list, not null.
          final List<LogData> _result = new ArrayList<LogData>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpAuditId;
            if (_cursor.isNull(_cursorIndexOfAuditId)) {
              _tmpAuditId = null;
            } else {
              _tmpAuditId = _cursor.getString(_cursorIndexOfAuditId);
            }
            final String _tmpDeviceType;
            if (_cursor.isNull(_cursorIndexOfDeviceType)) {
              _tmpDeviceType = null;
            } else {
              _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
            }
            final String _tmpConsentData;
            if (_cursor.isNull(_cursorIndexOfConsentData)) {
              _tmpConsentData = null;
            } else {
              _tmpConsentData = _cursor.getString(_cursorIndexOfConsentData);
            }
            // Decoded right after reading, so the model receives the rebuilt TCStringDataRequest
            // rather than its stored text; a NULL column reaches decode as null.
            final TCStringDataRequest _tmpConsentData_1 = consentConverter.decode(_tmpConsentData);
            final Integer _tmpConfigVersion;
            if (_cursor.isNull(_cursorIndexOfConfigVersion)) {
              _tmpConfigVersion = null;
            } else {
              // getInt reads the stored integer as an int for the nullable Integer field.
              _tmpConfigVersion = _cursor.getInt(_cursorIndexOfConfigVersion);
            }
            final String _tmpOsFamily;
            if (_cursor.isNull(_cursorIndexOfOsFamily)) {
              _tmpOsFamily = null;
            } else {
              _tmpOsFamily = _cursor.getString(_cursorIndexOfOsFamily);
            }
            final String _tmpConsentString;
            if (_cursor.isNull(_cursorIndexOfConsentString)) {
              _tmpConsentString = null;
            } else {
              _tmpConsentString = _cursor.getString(_cursorIndexOfConsentString);
            }
            final String _tmpCustomConsentString;
            if (_cursor.isNull(_cursorIndexOfCustomConsentString)) {
              _tmpCustomConsentString = null;
            } else {
              _tmpCustomConsentString = _cursor.getString(_cursorIndexOfCustomConsentString);
            }
            final String _tmpLibraryVersion;
            if (_cursor.isNull(_cursorIndexOfLibraryVersion)) {
              _tmpLibraryVersion = null;
            } else {
              _tmpLibraryVersion = _cursor.getString(_cursorIndexOfLibraryVersion);
            }
            final String _tmpEventOrigin;
            if (_cursor.isNull(_cursorIndexOfEventOrigin)) {
              _tmpEventOrigin = null;
            } else {
              _tmpEventOrigin = _cursor.getString(_cursorIndexOfEventOrigin);
            }
            final String _tmpAppId;
            if (_cursor.isNull(_cursorIndexOfAppId)) {
              _tmpAppId = null;
            } else {
              _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            }
            final String _tmpEventName;
            if (_cursor.isNull(_cursorIndexOfEventName)) {
              _tmpEventName = null;
            } else {
              _tmpEventName = _cursor.getString(_cursorIndexOfEventName);
            }
            final long _tmpTimestamp;
            // Read without an isNull check because the value goes into a primitive long.
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            // Constructor arguments follow the same twelve-field order the bindings use.
            final LogData _item = new LogData(_tmpAuditId,_tmpDeviceType,_tmpConsentData_1,_tmpConfigVersion,_tmpOsFamily,_tmpConsentString,_tmpCustomConsentString,_tmpLibraryVersion,_tmpEventOrigin,_tmpAppId,_tmpEventName,_tmpTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor and pooled query are released whether the loop finishes or throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAndReturnId(final LogData logData, Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        database.beginTransaction();
        try {
          // Returns the row ID that SQLite reports for the inserted row; it is committed only once
          // setTransactionSuccessful is reached.
          final long _result = insertionAdapter.insertAndReturnId(logData);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          // endTransaction rolls back if the insert threw before the success flag was set.
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final LogData logData, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // handle runs the timestamp-matched DELETE. If no row matches, nothing is removed and
          // the call still commits.
          deletionAdapter.handle(logData);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Returns no classes, because the only codec this DAO needs is built in consentConverter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
