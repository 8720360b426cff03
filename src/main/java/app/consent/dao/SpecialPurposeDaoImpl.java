/*
 * Reads and writes SpecialPurpose rows in a Room database, each method suspending through
 * CoroutinesRoom. Deletes and inserts run inside a transaction, so each call either applies fully
 * or not at all. The read runs without a transaction and stops when its coroutine is cancelled.
 * Objects are flattened to five positional values on insert and rebuilt from named columns on
 * read, with two codec fields converting the list and map columns in both directions.
 */
package app.consent.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import com.selmemex.mobilesdk.model.SpecialPurpose;
import com.selmemex.mobilesdk.model.Translation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import app.consent.converter.StringListCodec;
import app.consent.converter.TranslationMapCodec;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Maps SpecialPurpose objects to the `special_purposes` table; list and language-map columns hold JSON.
 */
public final class SpecialPurposeDaoImpl implements SpecialPurposeDao {
  private final RoomDatabase __db;

  /**
   * Reused by every insertAll; its bind method and query text must agree on column order.
   */
  private final EntityInsertionAdapter<SpecialPurpose> __insertionAdapterOfSpecialPurpose;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Shared by bind and getAll, so whatever text encode writes must be readable by decode.
   */
  private final StringListCodec stringListConverter = new StringListCodec();
  private final TranslationMapCodec languageMapConverter = new TranslationMapCodec();

  public SpecialPurposeDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSpecialPurpose = new EntityInsertionAdapter<SpecialPurpose>(__db) {
      @Override
      public String createQuery() {
        // On a unique or primary-key conflict, the existing row is deleted and this one is
        // inserted.
        return "INSERT OR REPLACE INTO `special_purposes` (`id`,`name`,`description`,`illustrations`,`languageMap`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final SpecialPurpose value) {
        // Binding starts at index 1; id is the only value bound without a null check.
        stmt.bindLong(1, value.getId());
        final String _tmp2 = value.getName();
        if (_tmp2 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp2);
        }
        final String _tmp3 = value.getDescription();
        if (_tmp3 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp3);
        }
        // Whether column 4 is NULL depends on what encode returns, not on the list itself.
        final String _tmp4 = stringListConverter.encode(value.getIllustrations());
        if (_tmp4 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp4);
        }
        final String _tmp5 = languageMapConverter.encode(value.getLanguageMap());
        if (_tmp5 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp5);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, every special purpose row is deleted.
        return "DELETE FROM special_purposes";
      }
    };
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    // Passing true runs the callable on Room's transaction dispatcher and suspends the caller
    // until it is done.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquire happens outside the try, so if it throws, no transaction is opened and nothing
        // needs releasing.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Ends the transaction before the statement goes back, whether the delete succeeded or
          // threw.
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<SpecialPurpose> items, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Executes one insert per item in list order; a later item that conflicts with an
          // earlier one's key replaces it.
          __insertionAdapterOfSpecialPurpose.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAll(final Continuation<? super List<SpecialPurpose>> $completion) {
    // No parameters, so the pooled query is acquired with zero arguments.
    final String _sql = "SELECT * FROM special_purposes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SpecialPurpose>>() {
      @Override
      public List<SpecialPurpose> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Name lookups throw when a column is absent, instead of reading the wrong position.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfIllustrations = CursorUtil.getColumnIndexOrThrow(_cursor, "illustrations");
          final int _cursorIndexOfLanguagemap = CursorUtil.getColumnIndexOrThrow(_cursor, "languageMap");
          final List<SpecialPurpose> _result = new ArrayList<SpecialPurpose>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final int _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
            final String _tmpDescription = _cursor.isNull(_cursorIndexOfDescription) ? null : _cursor.getString(_cursorIndexOfDescription);
            final List<String> _tmpIllustrations = stringListConverter.decode(_cursor.isNull(_cursorIndexOfIllustrations) ? null : _cursor.getString(_cursorIndexOfIllustrations));
            // A NULL column is handed to decode as null, not read as text.
            final Map<String, Translation> _tmpLanguagemap = languageMapConverter.decode(_cursor.isNull(_cursorIndexOfLanguagemap) ? null : _cursor.getString(_cursorIndexOfLanguagemap));
            _result.add(new SpecialPurpose(_tmpId, _tmpName, _tmpDescription, _tmpIllustrations, _tmpLanguagemap));
          }
          return _result;
        } finally {
          // Closes the cursor and returns the query to the pool even if a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  public static List<Class<?>> getRequiredConverters() {
    // Empty: the codecs are this class's own fields, not converters supplied by the database.
    return Collections.emptyList();
  }
}
