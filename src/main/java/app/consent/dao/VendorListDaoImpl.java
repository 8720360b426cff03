/*
 * Stores VendorList records in the vendor_list table and reads them back, with each operation run
 * as a suspending call through CoroutinesRoom.execute. The constructor builds four statements on
 * one database: an INSERT OR REPLACE adapter, a delete-by-id adapter, an update-by-id adapter and
 * a shared DELETE of all rows. insert and deleteAll run inside explicit transactions.
 * getAllVendorLists reads without a transaction and maps each row's five columns into a new
 * VendorList. No codecs are involved, because every field is a nullable Integer or a String bound
 * directly.
 */
package app.consent.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import com.selmemex.mobilesdk.model.VendorList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

import androidx.room.SharedSQLiteStatement;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

public final class VendorListDaoImpl implements VendorListDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<VendorList> __insertionAdapterOfVendorList;

  /**
   * Deletes the row whose id equals the object's id. A null id binds NULL, and because NULL = NULL
   * is not true in SQL, that matches no row.
   */
  private final EntityDeletionOrUpdateAdapter<VendorList> __deletionAdapterOfVendorList;

  /**
   * Rewrites all five columns of the row matched by id. OR ABORT makes a constraint violation
   * abort the statement instead of replacing another row.
   */
  private final EntityDeletionOrUpdateAdapter<VendorList> __updateAdapterOfVendorList;

  private final SharedSQLiteStatement __preparedStmtOfClearVendorList;

  public VendorListDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVendorList = new EntityInsertionAdapter<VendorList>(__db) {
      @Override
      public String createQuery() {
        // The five placeholders follow this column order, with id last, so bind() puts the id at
        // index 5.
        return "INSERT OR REPLACE INTO `vendor_list` (`gvlSpecificationVersion`,`vendorListVersion`,`tcfPolicyVersion`,`lastUpdated`,`id`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final VendorList value) {
        if (value.getGvlSpecificationVersion() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getGvlSpecificationVersion());
        }
        if (value.getVendorListVersion() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getVendorListVersion());
        }
        if (value.getTcfPolicyVersion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getTcfPolicyVersion());
        }
        if (value.getLastUpdated() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLastUpdated());
        }
        // Unlike the id of a Vendor, this id is nullable and binds NULL when absent.
        if (value.getId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getId());
        }
      }
    };
    this.__deletionAdapterOfVendorList = new EntityDeletionOrUpdateAdapter<VendorList>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `vendor_list` WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final VendorList value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfVendorList = new EntityDeletionOrUpdateAdapter<VendorList>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `vendor_list` SET `gvlSpecificationVersion` = ?,`vendorListVersion` = ?,`tcfPolicyVersion` = ?,`lastUpdated` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final VendorList value) {
        if (value.getGvlSpecificationVersion() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getGvlSpecificationVersion());
        }
        if (value.getVendorListVersion() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getVendorListVersion());
        }
        if (value.getTcfPolicyVersion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getTcfPolicyVersion());
        }
        if (value.getLastUpdated() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLastUpdated());
        }
        // The id is bound twice, at index 5 as the new id value and at index 6 for the WHERE
        // clause, so the row keeps its id. For example, id 3 gives SET id = 3 WHERE id = 3.
        if (value.getId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getId());
        }
        if (value.getId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getId());
        }
      }
    };
    this.__preparedStmtOfClearVendorList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row in vendor_list is removed.
        final String _query = "DELETE FROM vendor_list";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final VendorList vendorList, final Continuation<? super Unit> $completion) {
    // Passing true selects the transaction dispatcher. The transaction itself is opened by
    // beginTransaction() inside call().
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // insert() writes a single object, where VendorDaoImpl.insertAll passes it a whole list.
          // setTransactionSuccessful() only runs if insert() does not throw, and endTransaction()
          // always runs.
          __insertionAdapterOfVendorList.insert(vendorList);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement from acquire() is returned through release() after endTransaction(),
        // whether or not executeUpdateDelete() succeeds.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearVendorList.acquire();
        __db.beginTransaction();
        try {
          // The deleted-row count is dropped, so an already empty table commits the same way as a
          // full one.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfClearVendorList.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllVendorLists(final Continuation<? super List<VendorList>> $completion) {
    final String _sql = "SELECT * FROM vendor_list";
    // This takes a pooled query object with zero bind arguments, which is released in the finally
    // block after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<VendorList>>() {
      @Override
      public List<VendorList> call() throws Exception {
        // The false argument means the cursor is not copied, so it stays open while rows are
        // mapped and is closed in the finally block.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once before the loop, and each lookup throws if
          // its column is absent.
          final int _cursorIndexOfGvlSpecificationVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "gvlSpecificationVersion");
          final int _cursorIndexOfVendorListVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "vendorListVersion");
          final int _cursorIndexOfTcfPolicyVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "tcfPolicyVersion");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // The initial capacity matches the row count, and an empty table yields an empty list.
          final List<VendorList> _result = new ArrayList<VendorList>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final VendorList _item;
            _item = new VendorList();
            final Integer _tmpGvlSpecificationVersion;
            if (_cursor.isNull(_cursorIndexOfGvlSpecificationVersion)) {
              _tmpGvlSpecificationVersion = null;
            } else {
              _tmpGvlSpecificationVersion = _cursor.getInt(_cursorIndexOfGvlSpecificationVersion);
            }
            _item.setGvlSpecificationVersion(_tmpGvlSpecificationVersion);
            final Integer _tmpVendorListVersion;
            if (_cursor.isNull(_cursorIndexOfVendorListVersion)) {
              _tmpVendorListVersion = null;
            } else {
              _tmpVendorListVersion = _cursor.getInt(_cursorIndexOfVendorListVersion);
            }
            _item.setVendorListVersion(_tmpVendorListVersion);
            final Integer _tmpTcfPolicyVersion;
            if (_cursor.isNull(_cursorIndexOfTcfPolicyVersion)) {
              _tmpTcfPolicyVersion = null;
            } else {
              _tmpTcfPolicyVersion = _cursor.getInt(_cursorIndexOfTcfPolicyVersion);
            }
            _item.setTcfPolicyVersion(_tmpTcfPolicyVersion);
            final String _tmpLastUpdated;
            if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
              _tmpLastUpdated = null;
            } else {
              _tmpLastUpdated = _cursor.getString(_cursorIndexOfLastUpdated);
            }
            _item.setLastUpdated(_tmpLastUpdated);
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              // Every field, id included, goes through isNull first, so a NULL column comes back
              // as null rather than as 0.
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns an empty list because this DAO uses no codecs.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
