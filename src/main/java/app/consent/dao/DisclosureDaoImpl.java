/*
 * Keeps a list of disclosures per vendor in the disclosures table, with the list stored as one
 * text column encoded and decoded by the shared disclosureConverter. Inserts replace rows on
 * conflict, and updateContent rewrites the content of rows matching a vendor id. getByVendorId
 * reads back at most one row and returns null when none matches. Each write runs inside a database
 * transaction on Room's coroutine executor, and shared statements are acquired and released around
 * each use.
 */
package app.consent.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import com.selmemex.mobilesdk.model.Disclosure;
import com.selmemex.mobilesdk.model.VendorDisclosureData;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import app.consent.converter.DisclosureListCodec;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.CoroutinesRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class DisclosureDaoImpl implements DisclosureDao {

  private final RoomDatabase database;

  /**
   * Binds id, vendorId and the encoded content, in that order, to the three placeholders of the
   * INSERT OR REPLACE.
   */
  private final EntityInsertionAdapter<VendorDisclosureData> insertionAdapter;

  private final DisclosureListCodec disclosureConverter = new DisclosureListCodec();

  /**
   * Shared UPDATE that rewrites content for every row carrying the given vendorId; updateContent
   * acquires and releases it.
   */
  private final SharedSQLiteStatement updateStatement;

  private final SharedSQLiteStatement clearStatement;

  public DisclosureDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<VendorDisclosureData>(__db) {
      @Override
      public void bind(SupportSQLiteStatement statement, VendorDisclosureData entity) {
        // id is always bound. nullif in the query turns an id of 0 into NULL, so an entity built
        // with id 0 is inserted with a NULL id rather than 0.
        statement.bindLong(1, entity.getId());
        if (entity.getVendorId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getVendorId());
        }
        // The content list is stored as the codec's string form, and a null result from encode is
        // written as NULL.
        final String _tmp = disclosureConverter.encode(entity.getContent());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
      }

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `disclosures` (`id`,`vendorId`,`content`) VALUES (nullif(?, 0),?,?)";
      }
    };
    this.updateStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE disclosures SET content = ? WHERE disclosures.vendorId = ?";
        return _query;
      }
    };
    this.clearStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM disclosures";
        return _query;
      }
    };
  }

  @Override
  public Object getByVendorId(int vendorId,
      Continuation<? super VendorDisclosureData> $completion) {
    final String _sql = "SELECT * FROM disclosures WHERE disclosures.vendorId = ? LIMIT 1";
    // Pooled query with one argument. vendorId is bound here, before the callable runs, and the
    // query is released in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, vendorId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<VendorDisclosureData>() {
      @Override
      public VendorDisclosureData call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfVendorId = CursorUtil.getColumnIndexOrThrow(_cursor, "vendorId");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final VendorDisclosureData _result;
          // With LIMIT 1 at most one row is read. moveToFirst returning false means no row has
          // this vendorId.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            // id is read without a null check because it is passed on as a primitive int.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Integer _tmpVendorId;
            if (_cursor.isNull(_cursorIndexOfVendorId)) {
              _tmpVendorId = null;
            } else {
              _tmpVendorId = _cursor.getInt(_cursorIndexOfVendorId);
            }
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            // The stored text, or null, is handed to the same codec used when writing, which
            // rebuilds the Disclosure list.
            final List<Disclosure> _tmpContent_1 = disclosureConverter.decode(_tmpContent);
            _result = new VendorDisclosureData(_tmpId,_tmpVendorId,_tmpContent_1);
          } else {
            // A vendor with no row yields null to the coroutine caller rather than an exception.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object insert(final VendorDisclosureData data, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // A row whose key already exists is replaced. The transaction commits only if insert
          // returns without throwing.
          insertionAdapter.insert(data);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateContent(final int vendorId, final List<Disclosure> disclosures,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = updateStatement.acquire();
        int _argIndex = 1;
        // Arguments are bound before the transaction opens. Position 1 is the encoded list and
        // position 2 the vendor id, matching the SET and WHERE placeholders in that order.
        final String _tmp = disclosureConverter.encode(disclosures);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, vendorId);
        database.beginTransaction();
        try {
          // Zero matching rows is not an error: the update changes nothing and still commits.
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          // Releasing after endTransaction hands the shared statement back for the next call, even
          // when the update threw.
          updateStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Returns no classes, because the codec this DAO uses is created in the disclosureConverter
   * field.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
