/*
 * Stores and reads category records in the data_categories table through Room, with each method
 * returning a suspending result via CoroutinesRoom. Writes use an insert adapter and a shared
 * DELETE statement. Both are built once in the constructor on the same database, while each read
 * builds a fresh pooled query. The languageMap field lives in one text column. It is encoded by
 * categoriesConverter on insert and decoded by the same instance on every read, so the two
 * directions must agree on one string form.
 */
package app.consent.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import com.selmemex.mobilesdk.model.DataCategories;
import com.selmemex.mobilesdk.model.Translation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import app.consent.converter.TranslationMapCodec;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.CoroutinesRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class DataCategoriesDaoImpl implements DataCategoriesDao {

  private final RoomDatabase database;

  /**
   * Binds a DataCategories to the four placeholders of an INSERT OR REPLACE, so a row that
   * conflicts with an existing one replaces it instead of failing.
   */
  private final EntityInsertionAdapter<DataCategories> insertionAdapter;

  /**
   * One codec instance is shared by the insert binding and getAll, so the language map is encoded
   * and decoded the same way.
   */
  private final TranslationMapCodec categoriesConverter = new TranslationMapCodec();

  /**
   * One compiled DELETE that Room hands out through acquire and takes back through release, so
   * clearAll must release it even when the delete throws.
   */
  private final SharedSQLiteStatement clearStatement;

  public DataCategoriesDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<DataCategories>(__db) {
      @Override
      public void bind(SupportSQLiteStatement statement,
          DataCategories value) {
        // Bind positions 1 to 4 follow the column order in createQuery. A null id is stored as SQL
        // NULL, and a set Integer is widened to long.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getId());
        }
        if (value.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getName());
        }
        if (value.getDescription() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getDescription());
        }
        // A null result from encode is written as NULL, and getAll later passes that NULL back to
        // decode.
        final String _tmp = DataCategoriesDaoImpl.this.categoriesConverter.encode(value.getLanguageMap());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp);
        }
      }

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `data_categories` (`id`,`name`,`description`,`languageMap`) VALUES (?,?,?,?)";
      }
    };
    this.clearStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM data_categories";
        return _query;
      }
    };
  }

  @Override
  public Object getAll(Continuation<? super List<DataCategories>> $completion) {
    final String _sql = "SELECT * FROM data_categories";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets Room cancel the running query if the calling coroutine is cancelled; false
    // means the read runs outside a transaction.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<DataCategories>>() {
      @Override
      public List<DataCategories> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Indexes are resolved by column name once before the loop, so a table lacking any of
          // these columns throws before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfLanguageMap = CursorUtil.getColumnIndexOrThrow(_cursor, "languageMap");
          final List<DataCategories> _result = new ArrayList<DataCategories>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpLanguageMap;
            if (_cursor.isNull(_cursorIndexOfLanguageMap)) {
              _tmpLanguageMap = null;
            } else {
              _tmpLanguageMap = _cursor.getString(_cursorIndexOfLanguageMap);
            }
            final Map<String, Translation> _tmpLanguageMap_1 = categoriesConverter.decode(_tmpLanguageMap);
            final DataCategories _item = new DataCategories(_tmpId,_tmpName,_tmpDescription,_tmpLanguageMap_1);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query released on both success and exception,
          // because the RoomSQLiteQuery came from a shared pool.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object clearAll(Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = clearStatement.acquire();
        // setTransactionSuccessful is reached only if executeUpdateDelete returns normally;
        // otherwise endTransaction rolls the delete back.
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          clearStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<DataCategories> categories,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // The whole list is written in one transaction, so a failure part way leaves none of it
          // stored.
          insertionAdapter.insert(categories);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Returns no classes, because the only converter this DAO uses is the codec it builds itself in
   * categoriesConverter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
