/*
 * Stores vendor records in the SQLite table vendors and reads them back, with each operation run
 * as a suspending call through CoroutinesRoom.execute. Writes go through the insertion adapter
 * built in the constructor, which flattens a Vendor into 17 bound columns. List fields become
 * strings through the three codec fields, and nullable booleans become 1, 0 or NULL. getAllVendors
 * reverses that mapping column by column using the same codec instances, so a change to an encode
 * needs a matching change to its decode. insertAll and deleteAll wrap their work in explicit
 * transactions; the two reads do not.
 */
package app.consent.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import com.selmemex.mobilesdk.model.Vendor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

import app.consent.converter.DataRetentionCodec;
import app.consent.converter.IntegerListCodec;
import app.consent.converter.UrlsListCodec;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

import androidx.room.SharedSQLiteStatement;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

/**
 * Implements VendorDao on the single RoomDatabase passed to the constructor; every adapter and
 * shared statement built here is tied to that database.
 */
public final class VendorDaoImpl implements VendorDao {
  private final RoomDatabase __db;

  /**
   * insertAll hands this adapter the whole list, and it binds and executes its INSERT OR REPLACE
   * once for each Vendor.
   */
  private final EntityInsertionAdapter<Vendor> __insertionAdapterOfVendor;

  /**
   * Encodes and decodes the seven integer-list columns: purposes, legIntPurposes,
   * flexiblePurposes, specialPurposes, features, specialFeatures and dataDeclaration.
   */
  private final IntegerListCodec intListConverter = new IntegerListCodec();

  /**
   * Used only for the urls column, in both bind() and getAllVendors.
   */
  private final UrlsListCodec urlsConverter = new UrlsListCodec();

  /**
   * Used only for the dataRetention column, in both bind() and getAllVendors.
   */
  private final DataRetentionCodec retentionConverter = new DataRetentionCodec();

  /**
   * Holds the DELETE FROM vendors statement; deleteAll borrows it with acquire() and hands it back
   * with release().
   */
  private final SharedSQLiteStatement __preparedStmtOfClearVendors;

  public VendorDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVendor = new EntityInsertionAdapter<Vendor>(__db) {
      @Override
      public String createQuery() {
        // On a key conflict, INSERT OR REPLACE swaps the stored row for the new one instead of
        // failing. The 17 placeholders follow this column list, so adding or reordering a column
        // means renumbering every bind index in bind() below.
        return "INSERT OR REPLACE INTO `vendors` (`id`,`name`,`purposes`,`legIntPurposes`,`flexiblePurposes`,`specialPurposes`,`features`,`specialFeatures`,`deviceStorageDisclosureUrl`,`usesNonCookieAccess`,`usesCookies`,`cookieRefresh`,`cookieMaxAgeSeconds`,`dataDeclaration`,`urls`,`dataRetention`,`policyUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Vendor value) {
        // id is bound with no null check, so getId() has no null case here, unlike the other 16
        // columns, which each have a NULL branch.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // Each list column is first turned into a string by the codec. A null result binds NULL,
        // and any other result is stored as text. Columns 4 to 8 and 14 repeat the same steps.
        final String _tmp = intListConverter.encode(value.getPurposes());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        final String _tmp_1 = intListConverter.encode(value.getLegIntPurposes());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        final String _tmp_2 = intListConverter.encode(value.getFlexiblePurposes());
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_2);
        }
        final String _tmp_3 = intListConverter.encode(value.getSpecialPurposes());
        if (_tmp_3 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_3);
        }
        final String _tmp_4 = intListConverter.encode(value.getFeatures());
        if (_tmp_4 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_4);
        }
        final String _tmp_5 = intListConverter.encode(value.getSpecialFeatures());
        if (_tmp_5 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_5);
        }
        if (value.getDeviceStorageDisclosureUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDeviceStorageDisclosureUrl());
        }
        // Nullable booleans are stored as integers: TRUE becomes 1, FALSE becomes 0 and null stays
        // NULL, so all three states survive a round trip. Columns 11 and 12 follow the same steps.
        final Integer _tmp_6;
        if (value.getUsesNonCookieAccess() == null) {
          _tmp_6 = null;
        } else {
          _tmp_6 = value.getUsesNonCookieAccess() ? 1 : 0;
        }
        if (_tmp_6 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_6);
        }
        final Integer _tmp_7;
        if (value.getUsesCookies() == null) {
          _tmp_7 = null;
        } else {
          _tmp_7 = value.getUsesCookies() ? 1 : 0;
        }
        if (_tmp_7 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_7);
        }
        final Integer _tmp_8;
        if (value.getCookieRefresh() == null) {
          _tmp_8 = null;
        } else {
          _tmp_8 = value.getCookieRefresh() ? 1 : 0;
        }
        if (_tmp_8 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_8);
        }
        // The Long is unboxed only in the else branch, after the null check, so a missing max age
        // binds NULL instead of throwing on unboxing.
        if (value.getCookieMaxAgeSeconds() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getCookieMaxAgeSeconds());
        }
        final String _tmp_9 = intListConverter.encode(value.getDataDeclaration());
        if (_tmp_9 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_9);
        }
        final String _tmp_10 = urlsConverter.encode(value.getUrls());
        if (_tmp_10 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_10);
        }
        // Unlike the other codec columns, dataRetention is checked for null before encode is
        // called, so this codec never sees null on the write path. A null value and a null
        // encoding both bind NULL.
        final String _tmp_11 = value.getDataRetention() != null ? retentionConverter.encode(value.getDataRetention()) : null;
        if (_tmp_11 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_11);
        }
        if (value.getPolicyUrl() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPolicyUrl());
        }
      }
    };
    // A SharedSQLiteStatement lets repeated deleteAll calls reuse one compiled statement instead
    // of preparing a new one on every call.
    this.__preparedStmtOfClearVendors = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row in vendors is removed.
        final String _query = "DELETE FROM vendors";
        return _query;
      }
    };
  }

  /**
   * The whole list is written by one insert() call between beginTransaction() and endTransaction().
   * setTransactionSuccessful() is reached only if insert() returns without throwing, and
   * endTransaction() runs on every path through the finally block.
   */
  @Override
  public Object insertAll(final List<Vendor> vendors,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfVendor.insert(vendors);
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
    // Passing true runs the callable on the database's transaction dispatcher. The transaction
    // itself is opened by beginTransaction() inside call().
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement taken from acquire() is passed back through release() in the finally block.
        // This happens after endTransaction() and even when executeUpdateDelete() throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearVendors.acquire();
        __db.beginTransaction();
        try {
          // The returned count of deleted rows is discarded, so an already empty table commits the
          // same way as a full one.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfClearVendors.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllVendors(final Continuation<? super List<Vendor>> $completion) {
    // Every column of every row is read. The mapping below finds columns by name, so their order
    // in the table does not matter.
    final String _sql = "SELECT * FROM vendors";
    // This takes a pooled query object with zero bind arguments. The finally block inside call()
    // returns it with release().
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal is passed to CoroutinesRoom.execute so the read is tied to cancellation of the
    // calling coroutine.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Passing false means no transaction, so the callable runs on the query dispatcher.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Vendor>>() {
      @Override
      public List<Vendor> call() throws Exception {
        // The false argument skips copying the cursor into memory, so this cursor stays open until
        // the finally block closes it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each getColumnIndexOrThrow throws IllegalArgumentException if its column is absent, so
          // a table missing any of the 17 columns fails before any row is mapped.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPurposes = CursorUtil.getColumnIndexOrThrow(_cursor, "purposes");
          final int _cursorIndexOfLegIntPurposes = CursorUtil.getColumnIndexOrThrow(_cursor, "legIntPurposes");
          final int _cursorIndexOfFlexiblePurposes = CursorUtil.getColumnIndexOrThrow(_cursor, "flexiblePurposes");
          final int _cursorIndexOfSpecialPurposes = CursorUtil.getColumnIndexOrThrow(_cursor, "specialPurposes");
          final int _cursorIndexOfFeatures = CursorUtil.getColumnIndexOrThrow(_cursor, "features");
          final int _cursorIndexOfSpecialFeatures = CursorUtil.getColumnIndexOrThrow(_cursor, "specialFeatures");
          final int _cursorIndexOfDeviceStorageDisclosureUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceStorageDisclosureUrl");
          final int _cursorIndexOfUsesNonCookieAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "usesNonCookieAccess");
          final int _cursorIndexOfUsesCookies = CursorUtil.getColumnIndexOrThrow(_cursor, "usesCookies");
          final int _cursorIndexOfCookieRefresh = CursorUtil.getColumnIndexOrThrow(_cursor, "cookieRefresh");
          final int _cursorIndexOfCookieMaxAgeSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "cookieMaxAgeSeconds");
          final int _cursorIndexOfDataDeclaration = CursorUtil.getColumnIndexOrThrow(_cursor, "dataDeclaration");
          final int _cursorIndexOfUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "urls");
          final int _cursorIndexOfDataRetention = CursorUtil.getColumnIndexOrThrow(_cursor, "dataRetention");
          final int _cursorIndexOfPolicyUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "policyUrl");
          // The initial capacity equals the row count, so the list never resizes while it fills.
          // Zero rows give an empty list, not null.
          final List<Vendor> _result = new ArrayList<Vendor>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Vendor _item;
            // Each row gets a new Vendor that is filled only through setters, one column at a
            // time.
            _item = new Vendor();
            final int _tmpId;
            // id is read with getInt and no isNull check, which mirrors the unconditional bindLong
            // in bind().
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item.setName(_tmpName);
            final String _tmpPurposes;
            if (_cursor.isNull(_cursorIndexOfPurposes)) {
              _tmpPurposes = null;
            } else {
              _tmpPurposes = _cursor.getString(_cursorIndexOfPurposes);
            }
            // The codec receives either the raw string or null. What a NULL column becomes is
            // decided by decode, not here.
            _item.setPurposes(intListConverter.decode(_tmpPurposes));
            final String _tmpLegIntPurposes;
            if (_cursor.isNull(_cursorIndexOfLegIntPurposes)) {
              _tmpLegIntPurposes = null;
            } else {
              _tmpLegIntPurposes = _cursor.getString(_cursorIndexOfLegIntPurposes);
            }
            _item.setLegIntPurposes(intListConverter.decode(_tmpLegIntPurposes));
            final String _tmpFlexiblePurposes;
            if (_cursor.isNull(_cursorIndexOfFlexiblePurposes)) {
              _tmpFlexiblePurposes = null;
            } else {
              _tmpFlexiblePurposes = _cursor.getString(_cursorIndexOfFlexiblePurposes);
            }
            _item.setFlexiblePurposes(intListConverter.decode(_tmpFlexiblePurposes));
            final String _tmpSpecialPurposes;
            if (_cursor.isNull(_cursorIndexOfSpecialPurposes)) {
              _tmpSpecialPurposes = null;
            } else {
              _tmpSpecialPurposes = _cursor.getString(_cursorIndexOfSpecialPurposes);
            }
            _item.setSpecialPurposes(intListConverter.decode(_tmpSpecialPurposes));
            final String _tmpFeatures;
            if (_cursor.isNull(_cursorIndexOfFeatures)) {
              _tmpFeatures = null;
            } else {
              _tmpFeatures = _cursor.getString(_cursorIndexOfFeatures);
            }
            _item.setFeatures(intListConverter.decode(_tmpFeatures));
            final String _tmpSpecialFeatures;
            if (_cursor.isNull(_cursorIndexOfSpecialFeatures)) {
              _tmpSpecialFeatures = null;
            } else {
              _tmpSpecialFeatures = _cursor.getString(_cursorIndexOfSpecialFeatures);
            }
            _item.setSpecialFeatures(intListConverter.decode(_tmpSpecialFeatures));
            final String _tmpDeviceStorageDisclosureUrl;
            if (_cursor.isNull(_cursorIndexOfDeviceStorageDisclosureUrl)) {
              _tmpDeviceStorageDisclosureUrl = null;
            } else {
              _tmpDeviceStorageDisclosureUrl = _cursor.getString(_cursorIndexOfDeviceStorageDisclosureUrl);
            }
            _item.setDeviceStorageDisclosureUrl(_tmpDeviceStorageDisclosureUrl);
            final Boolean _tmpUsesNonCookieAccess;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfUsesNonCookieAccess)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfUsesNonCookieAccess);
            }
            if (_tmp == null) {
              _tmpUsesNonCookieAccess = null;
            } else {
              // Any nonzero integer reads as true. A stored 1 or 2 gives TRUE, 0 gives FALSE and
              // NULL gives null.
              _tmpUsesNonCookieAccess = _tmp != 0;
            }
            _item.setUsesNonCookieAccess(_tmpUsesNonCookieAccess);
            final Boolean _tmpUsesCookies;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUsesCookies)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfUsesCookies);
            }
            if (_tmp_1 == null) {
              _tmpUsesCookies = null;
            } else {
              _tmpUsesCookies = _tmp_1 != 0;
            }
            _item.setUsesCookies(_tmpUsesCookies);
            final Boolean _tmpCookieRefresh;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfCookieRefresh)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfCookieRefresh);
            }
            if (_tmp_2 == null) {
              _tmpCookieRefresh = null;
            } else {
              _tmpCookieRefresh = _tmp_2 != 0;
            }
            _item.setCookieRefresh(_tmpCookieRefresh);
            final Long _tmpCookieMaxAgeSeconds;
            if (_cursor.isNull(_cursorIndexOfCookieMaxAgeSeconds)) {
              _tmpCookieMaxAgeSeconds = null;
            } else {
              // The value is read as a long, matching bindLong in bind(), so values above the int
              // range come back intact.
              _tmpCookieMaxAgeSeconds = _cursor.getLong(_cursorIndexOfCookieMaxAgeSeconds);
            }
            _item.setCookieMaxAgeSeconds(_tmpCookieMaxAgeSeconds);
            final String _tmpDataDeclaration;
            if (_cursor.isNull(_cursorIndexOfDataDeclaration)) {
              _tmpDataDeclaration = null;
            } else {
              _tmpDataDeclaration = _cursor.getString(_cursorIndexOfDataDeclaration);
            }
            _item.setDataDeclaration(intListConverter.decode(_tmpDataDeclaration));
            final String _tmpUrls;
            if (_cursor.isNull(_cursorIndexOfUrls)) {
              _tmpUrls = null;
            } else {
              _tmpUrls = _cursor.getString(_cursorIndexOfUrls);
            }
            _item.setUrls(urlsConverter.decode(_tmpUrls));
            final String _tmpDataRetention;
            if (_cursor.isNull(_cursorIndexOfDataRetention)) {
              _tmpDataRetention = null;
            } else {
              _tmpDataRetention = _cursor.getString(_cursorIndexOfDataRetention);
            }
            // Here decode is called even for a NULL column, while the write side never calls
            // encode with null.
            _item.setDataRetention(retentionConverter.decode(_tmpDataRetention));
            final String _tmpPolicyUrl;
            if (_cursor.isNull(_cursorIndexOfPolicyUrl)) {
              _tmpPolicyUrl = null;
            } else {
              _tmpPolicyUrl = _cursor.getString(_cursorIndexOfPolicyUrl);
            }
            _item.setPolicyUrl(_tmpPolicyUrl);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and release() is called on every path, including when a row fails
          // to map.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getVendorIds(final Continuation<? super List<Integer>> $completion) {
    // Only ids below 10000 are returned. For stored ids 7, 9999 and 10000 the result holds 7 and
    // 9999, in no set order because the query has no ORDER BY.
    final String _sql = "SELECT vendors.id FROM vendors WHERE vendors.id < 10000";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Integer>>() {
      @Override
      public List<Integer> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Integer _item;
            // The projection has a single column, so index 0 is read directly with no name lookup,
            // and each id is boxed into an Integer.
            _item = _cursor.getInt(0);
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
   * Returns an empty list because the three codecs are created directly as fields of this class.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
