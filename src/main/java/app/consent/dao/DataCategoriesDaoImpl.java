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

import stdlib.Unit;

import app.consent.converter.TranslationMapCodec;

import room.EntityInsertionAdapter;
import room.RoomDatabase;
import room.RoomSQLiteQuery;
import room.SharedSQLiteStatement;
import room.CoroutinesRoom;
import util.CursorUtil;
import util.DBUtil;
import sqlite.SupportSQLiteStatement;

/**
 * Room-style DAO for the data_categories table.
 */
public final class DataCategoriesDaoImpl implements DataCategoriesDao {

  private final RoomDatabase database;

  private final EntityInsertionAdapter<DataCategories> insertionAdapter;

  /**
   * languageMap is stored as one text column through this codec.
   */
  private final TranslationMapCodec categoriesConverter = new TranslationMapCodec();

  private final SharedSQLiteStatement clearStatement;

  public DataCategoriesDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<DataCategories>(__db) {
      @Override
      public void bind(SupportSQLiteStatement statement,
          DataCategories value) {
        // id is a nullable Integer; a null id takes the null branch like the text columns.
        if (value.getId() == null) {
          statement.m0(1);
        } else {
          statement.M(1, value.getId());
        }
        if (value.getName() == null) {
          statement.m0(2);
        } else {
          statement.t(2, value.getName());
        }
        if (value.getDescription() == null) {
          statement.m0(3);
        } else {
          statement.t(3, value.getDescription());
        }
        // The encoded map may be null, in which case column 4 takes the null branch.
        final String _tmp = DataCategoriesDaoImpl.this.categoriesConverter.encode(value.getLanguageMap());
        if (_tmp == null) {
          statement.m0(4);
        } else {
          statement.t(4, _tmp);
        }
      }

      @Override
      public String createQuery() {
        // With OR REPLACE, a category that conflicts on a uniqueness constraint overwrites the
        // stored row instead of failing.
        return "INSERT OR REPLACE INTO `data_categories` (`id`,`name`,`description`,`languageMap`) VALUES (?,?,?,?)";
      }
    };
    this.clearStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: every category row is removed.
        final String _query = "DELETE FROM data_categories";
        return _query;
      }
    };
  }

  @Override
  public Object getAll(Continuation<? super List<DataCategories>> $completion) {
    final String _sql = "SELECT * FROM data_categories";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.g(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.a();
    return CoroutinesRoom.a(database, false, _cancellationSignal, new Callable<List<DataCategories>>() {
      @Override
      public List<DataCategories> call() throws Exception {
        // The cursor is closed in the finally block, even if decoding a language map throws.
        final Cursor _cursor = DBUtil.c(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.e(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.e(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.e(_cursor, "description");
          final int _cursorIndexOfLanguageMap = CursorUtil.e(_cursor, "languageMap");
          // An empty table yields an empty list, never null.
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
            // decode is called even when the column was NULL, and then receives null.
            final Map<String, Translation> _tmpLanguageMap_1 = categoriesConverter.decode(_tmpLanguageMap);
            final DataCategories _item = new DataCategories(_tmpId,_tmpName,_tmpDescription,_tmpLanguageMap_1);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.j();
        }
      }
    }, $completion);
  }

  @Override
  public Object clearAll(Continuation<? super Unit> $completion) {
    return CoroutinesRoom.b(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // _stmt is taken from clearStatement before the try and passed back to it in the finally
        // block, after the database call, whether execution succeeded or threw.
        final SupportSQLiteStatement _stmt = clearStatement.b();
        database.e();
        try {
          _stmt.v();
          // Reached only when the delete did not throw.
          database.D();
          return Unit.a;
        } finally {
          database.i();
          clearStatement.h(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<DataCategories> categories,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.b(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.e();
        try {
          // The whole list goes to the adapter in one call inside the same try block, so the next
          // line is reached only if no insert threw.
          insertionAdapter.j(categories);
          database.D();
          return Unit.a;
        } finally {
          database.i();
        }
      }
    }, $completion);
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
