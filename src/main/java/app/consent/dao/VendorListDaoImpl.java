package app.consent.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import com.selmemex.mobilesdk.model.VendorList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

import b4.m_2;

import tb.j0_2;

import x3.c0_2;
import x3.f_2;
import x3.j_2;
import x3.k_2;
import x3.w_2;
import x3.z_2;

import z3.a_2;
import z3.b_2;

/**
 * Maps VendorList objects to the `vendor_list` table. All five columns, including id, are nullable
 * on both the write and the read path.
 */
public final class VendorListDaoImpl implements VendorListDao {
  private final w_2 __db;

  private final k_2<VendorList> __insertionAdapterOfVendorList;

  private final j_2<VendorList> __deletionAdapterOfVendorList;

  private final j_2<VendorList> __updateAdapterOfVendorList;

  private final c0_2 __preparedStmtOfClearVendorList;

  public VendorListDaoImpl(final w_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfVendorList = new k_2<VendorList>(__db) {
      @Override
      public String e() {
        // On a conflict, the existing row is replaced. Bind positions 1 to 5 must follow this
        // column order.
        return "INSERT OR REPLACE INTO `vendor_list` (`gvlSpecificationVersion`,`vendorListVersion`,`tcfPolicyVersion`,`lastUpdated`,`id`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void i(final m_2 stmt, final VendorList value) {
        if (value.getGvlSpecificationVersion() == null) {
          stmt.m0(1);
        } else {
          stmt.M(1, value.getGvlSpecificationVersion());
        }
        if (value.getVendorListVersion() == null) {
          stmt.m0(2);
        } else {
          stmt.M(2, value.getVendorListVersion());
        }
        if (value.getTcfPolicyVersion() == null) {
          stmt.m0(3);
        } else {
          stmt.M(3, value.getTcfPolicyVersion());
        }
        if (value.getLastUpdated() == null) {
          stmt.m0(4);
        } else {
          stmt.t(4, value.getLastUpdated());
        }
        // A null id is bound as SQL NULL and is not rejected.
        if (value.getId() == null) {
          stmt.m0(5);
        } else {
          stmt.M(5, value.getId());
        }
      }
    };
    // Rows are matched on id alone. A null id binds NULL, and `id = NULL` matches no row in SQL.
    this.__deletionAdapterOfVendorList = new j_2<VendorList>(__db) {
      @Override
      public String e() {
        return "DELETE FROM `vendor_list` WHERE `id` = ?";
      }

      @Override
      public void i(final m_2 stmt, final VendorList value) {
        if (value.getId() == null) {
          stmt.m0(1);
        } else {
          stmt.M(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfVendorList = new j_2<VendorList>(__db) {
      @Override
      public String e() {
        // Position 5 sets id and position 6 is the WHERE key. Both come from getId(), so a row's
        // id is rewritten to the same value. If a constraint is violated, OR ABORT makes the
        // statement fail instead of replacing the row.
        return "UPDATE OR ABORT `vendor_list` SET `gvlSpecificationVersion` = ?,`vendorListVersion` = ?,`tcfPolicyVersion` = ?,`lastUpdated` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void i(final m_2 stmt, final VendorList value) {
        if (value.getGvlSpecificationVersion() == null) {
          stmt.m0(1);
        } else {
          stmt.M(1, value.getGvlSpecificationVersion());
        }
        if (value.getVendorListVersion() == null) {
          stmt.m0(2);
        } else {
          stmt.M(2, value.getVendorListVersion());
        }
        if (value.getTcfPolicyVersion() == null) {
          stmt.m0(3);
        } else {
          stmt.M(3, value.getTcfPolicyVersion());
        }
        if (value.getLastUpdated() == null) {
          stmt.m0(4);
        } else {
          stmt.t(4, value.getLastUpdated());
        }
        if (value.getId() == null) {
          stmt.m0(5);
        } else {
          stmt.M(5, value.getId());
        }
        // The id is bound a second time for the WHERE clause. A null id makes the WHERE match
        // nothing.
        if (value.getId() == null) {
          stmt.m0(6);
        } else {
          stmt.M(6, value.getId());
        }
      }
    };
    this.__preparedStmtOfClearVendorList = new c0_2(__db) {
      @Override
      public String e() {
        final String _query = "DELETE FROM vendor_list";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final VendorList vendorList, final Continuation<? super j0_2> $completion) {
    return f_2.b(__db, true, new Callable<j0_2>() {
      @Override
      public j0_2 call() throws Exception {
        __db.e();
        try {
          // k() writes a single object, where VendorDaoImpl.insertAll passes a whole list to j().
          // D() only runs if k() does not throw, and i() always runs.
          __insertionAdapterOfVendorList.k(vendorList);
          __db.D();
          return j0_2.a;
        } finally {
          __db.i();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super j0_2> $completion) {
    return f_2.b(__db, true, new Callable<j0_2>() {
      @Override
      public j0_2 call() throws Exception {
        // The statement from b() is returned through h() after i(), whether or not v() succeeds.
        final m_2 _stmt = __preparedStmtOfClearVendorList.b();
        __db.e();
        try {
          _stmt.v();
          __db.D();
          return j0_2.a;
        } finally {
          __db.i();
          __preparedStmtOfClearVendorList.h(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllVendorLists(final Continuation<? super List<VendorList>> $completion) {
    final String _sql = "SELECT * FROM vendor_list";
    final z_2 _statement = z_2.g(_sql, 0);
    final CancellationSignal _cancellationSignal = b_2.a();
    return f_2.a(__db, false, _cancellationSignal, new Callable<List<VendorList>>() {
      @Override
      public List<VendorList> call() throws Exception {
        final Cursor _cursor = b_2.c(__db, _statement, false, null);
        try {
          // Columns are located by name once, so the SELECT * column order does not matter.
          final int _cursorIndexOfGvlSpecificationVersion = a_2.e(_cursor, "gvlSpecificationVersion");
          final int _cursorIndexOfVendorListVersion = a_2.e(_cursor, "vendorListVersion");
          final int _cursorIndexOfTcfPolicyVersion = a_2.e(_cursor, "tcfPolicyVersion");
          final int _cursorIndexOfLastUpdated = a_2.e(_cursor, "lastUpdated");
          final int _cursorIndexOfId = a_2.e(_cursor, "id");
          // Presized to the row count. An empty table gives an empty list.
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
            // Unlike vendors.id, the id here is read with a NULL check, so a row without an id
            // comes back with a null id rather than a number.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Close and release happen in finally, even if a row fails to read.
          _cursor.close();
          _statement.j();
        }
      }
    }, $completion);
  }

  public static List<Class<?>> getRequiredConverters() {
    // Returns an immutable empty list.
    return Collections.emptyList();
  }
}
