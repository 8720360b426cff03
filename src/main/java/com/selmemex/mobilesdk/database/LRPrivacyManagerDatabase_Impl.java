/*
 * Builds the SQLite schema for the ten consent tables, checks that they exist when the file is
 * opened, and creates each DAO lazily on first request. createOpenHelper gives Room a delegate
 * whose hooks create or drop the tables and pass open, create and destructive-migration events on
 * to registered callbacks. createInvalidationTracker names the tables observed for changes.
 * clearAllTables empties every table in one transaction and then compacts the file. All DAOs share
 * this instance and its open helper.
 */
package com.selmemex.mobilesdk.database;

import app.consent.dao.VendorListDao;
import app.consent.dao.VendorListDaoImpl;
import app.consent.dao.VendorDao;
import app.consent.dao.VendorDaoImpl;
import app.consent.dao.DisclosureDao;
import app.consent.dao.DisclosureDaoImpl;
import app.consent.dao.LogDataDao;
import app.consent.dao.LogDataDaoImpl;
import app.consent.dao.DataCategoriesDao;
import app.consent.dao.DataCategoriesDaoImpl;
import app.consent.dao.PurposeDao;
import app.consent.dao.PurposeDaoImpl;
import app.consent.dao.FeatureDao;
import app.consent.dao.FeatureDaoImpl;
import app.consent.dao.SpecialPurposeDao;
import app.consent.dao.SpecialPurposeDaoImpl;
import app.consent.dao.SpecialFeatureDao;
import app.consent.dao.SpecialFeatureDaoImpl;
import app.consent.dao.StackDao;
import app.consent.dao.StackDaoImpl;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Room implementation of {@link LRPrivacyManagerDatabase}: its tables and DAOs.
 */
public final class LRPrivacyManagerDatabase_Impl extends LRPrivacyManagerDatabase {
  /**
   * Each DAO field starts null and is set once, under the instance lock, by its getter; volatile
   * lets the unlocked read see a fully built DAO.
   */
  private volatile VendorListDao _vendorListDao;

  private volatile VendorDao _vendorDao;

  private volatile DisclosureDao _disclosureDao;

  private volatile LogDataDao _logDataDao;

  private volatile DataCategoriesDao _dataCategoriesDao;

  private volatile PurposeDao _purposeDao;

  private volatile FeatureDao _featureDao;

  private volatile SpecialPurposeDao _specialPurposeDao;

  private volatile SpecialFeatureDao _specialFeatureDao;

  private volatile StackDao _stackDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate version 1 matches the declared database version. On open, the hash stored in
    // room_master_table must equal one of the two strings passed after the delegate, or Room
    // refuses the file; createAllTables writes that same value.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Runs for a new file; IF NOT EXISTS leaves existing tables untouched. vendor_list and
        // data_categories declare a nullable INTEGER id as the key, which SQLite fills with a row
        // id when a row is inserted with a null id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `vendor_list` (`gvlSpecificationVersion` INTEGER, `vendorListVersion` INTEGER, `tcfPolicyVersion` INTEGER, `lastUpdated` TEXT, `id` INTEGER, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `vendors` (`id` INTEGER NOT NULL, `name` TEXT, `purposes` TEXT, `legIntPurposes` TEXT, `flexiblePurposes` TEXT, `specialPurposes` TEXT, `features` TEXT, `specialFeatures` TEXT, `deviceStorageDisclosureUrl` TEXT, `usesNonCookieAccess` INTEGER, `usesCookies` INTEGER, `cookieRefresh` INTEGER, `cookieMaxAgeSeconds` INTEGER, `dataDeclaration` TEXT, `urls` TEXT, `dataRetention` TEXT, `policyUrl` TEXT, PRIMARY KEY(`id`))");
        // AUTOINCREMENT ids never reuse a deleted row's id; several disclosure rows may share one
        // vendorId.
        db.execSQL("CREATE TABLE IF NOT EXISTS `disclosures` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `vendorId` INTEGER, `content` TEXT)");
        // timestamp is the key, so two log rows with the same timestamp value cannot both be
        // stored.
        db.execSQL("CREATE TABLE IF NOT EXISTS `log_data` (`auditId` TEXT NOT NULL, `deviceType` TEXT, `consentData` TEXT, `configVersion` INTEGER, `osFamily` TEXT, `consentString` TEXT NOT NULL, `customConsentString` TEXT NOT NULL, `libraryVersion` TEXT, `eventOrigin` TEXT, `appId` TEXT, `eventName` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`timestamp`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `data_categories` (`id` INTEGER, `name` TEXT, `description` TEXT, `languageMap` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `purposes` (`id` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `illustrations` TEXT, `languageMap` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `features` (`id` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `illustrations` TEXT, `languageMap` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `special_purposes` (`id` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `illustrations` TEXT, `languageMap` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `special_features` (`id` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `illustrations` TEXT, `languageMap` TEXT, PRIMARY KEY(`id`))");
        // Column names and order match the INSERT in StackDaoImpl, whose getAll looks the columns
        // up by name.
        db.execSQL("CREATE TABLE IF NOT EXISTS `stacks` (`id` INTEGER NOT NULL, `purposes` TEXT, `specialFeatures` TEXT, `name` TEXT, `description` TEXT, `languageMap` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // OR REPLACE keeps a single identity row that holds the schema hash checked on open.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6b1f0a3c2e9d4f7a8c5b0e1d2a3f4c5e')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Drops all ten tables; callbacks hear onDestructiveMigration only after the drops.
        db.execSQL("DROP TABLE IF EXISTS `vendor_list`");
        db.execSQL("DROP TABLE IF EXISTS `vendors`");
        db.execSQL("DROP TABLE IF EXISTS `disclosures`");
        db.execSQL("DROP TABLE IF EXISTS `log_data`");
        db.execSQL("DROP TABLE IF EXISTS `data_categories`");
        db.execSQL("DROP TABLE IF EXISTS `purposes`");
        db.execSQL("DROP TABLE IF EXISTS `features`");
        db.execSQL("DROP TABLE IF EXISTS `special_purposes`");
        db.execSQL("DROP TABLE IF EXISTS `special_features`");
        db.execSQL("DROP TABLE IF EXISTS `stacks`");
        // Read once into a local; it is null when no callbacks were added.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase is set before the invalidation tracker and the callbacks run, so both see the
        // open database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Clears Room's FTS sync triggers before migrating; none of these tables is an FTS table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Checks only that each table exists, an empty column list meaning the table is absent;
        // column types and keys are not compared. The first missing table ends the check with a
        // failing result naming it, which makes the open fail.
        if (TableInfo.read(db, "vendor_list").columns.isEmpty()) {
          return new RoomOpenHelper.ValidationResult(false, "vendor_list(vendor_list) missing from the database");
        }
        if (TableInfo.read(db, "vendors").columns.isEmpty()) {
          return new RoomOpenHelper.ValidationResult(false, "vendors(vendors) missing from the database");
        }
        if (TableInfo.read(db, "disclosures").columns.isEmpty()) {
          return new RoomOpenHelper.ValidationResult(false, "disclosures(disclosures) missing from the database");
        }
        if (TableInfo.read(db, "log_data").columns.isEmpty()) {
          return new RoomOpenHelper.ValidationResult(false, "log_data(log_data) missing from the database");
        }
        if (TableInfo.read(db, "data_categories").columns.isEmpty()) {
          return new RoomOpenHelper.ValidationResult(false, "data_categories(data_categories) missing from the database");
        }
        if (TableInfo.read(db, "purposes").columns.isEmpty()) {
          return new RoomOpenHelper.ValidationResult(false, "purposes(purposes) missing from the database");
        }
        if (TableInfo.read(db, "features").columns.isEmpty()) {
          return new RoomOpenHelper.ValidationResult(false, "features(features) missing from the database");
        }
        if (TableInfo.read(db, "special_purposes").columns.isEmpty()) {
          return new RoomOpenHelper.ValidationResult(false, "special_purposes(special_purposes) missing from the database");
        }
        if (TableInfo.read(db, "special_features").columns.isEmpty()) {
          return new RoomOpenHelper.ValidationResult(false, "special_features(special_features) missing from the database");
        }
        if (TableInfo.read(db, "stacks").columns.isEmpty()) {
          return new RoomOpenHelper.ValidationResult(false, "stacks(stacks) missing from the database");
        }
        // Reached only when all ten tables are present.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6b1f0a3c2e9d4f7a8c5b0e1d2a3f4c5e", "6b1f0a3c2e9d4f7a8c5b0e1d2a3f4c5e");
    // The file name and the helper factory come from the builder's configuration; the delegate
    // callback above drives create, open and migrate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Empty maps: there are no FTS shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Writes to any of these tables notify registered observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "vendor_list", "vendors", "disclosures", "log_data", "data_categories", "purposes", "features", "special_purposes", "special_features", "stacks");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since the SQL below blocks.
    super.assertNotMainThread();
    // Opens the file for writing if it is not open yet.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All ten deletes commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `vendor_list`");
      _db.execSQL("DELETE FROM `vendors`");
      _db.execSQL("DELETE FROM `disclosures`");
      _db.execSQL("DELETE FROM `log_data`");
      _db.execSQL("DELETE FROM `data_categories`");
      _db.execSQL("DELETE FROM `purposes`");
      _db.execSQL("DELETE FROM `features`");
      _db.execSQL("DELETE FROM `special_purposes`");
      _db.execSQL("DELETE FROM `special_features`");
      _db.execSQL("DELETE FROM `stacks`");
      // Skipped if any DELETE throws, so endTransaction rolls every table back.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction; in WAL mode the full checkpoint copies the deletions into the
      // main file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so when this call is nested in an outer one the
      // tables are emptied but the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes it needs; each list comes from that DAO's
    // static getRequiredConverters.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(VendorListDao.class, VendorListDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(VendorDao.class, VendorDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(DisclosureDao.class, DisclosureDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(LogDataDao.class, LogDataDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(DataCategoriesDao.class, DataCategoriesDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(PurposeDao.class, PurposeDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(FeatureDao.class, FeatureDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(SpecialPurposeDao.class, SpecialPurposeDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(SpecialFeatureDao.class, SpecialFeatureDaoImpl.getRequiredConverters());
    // StackDaoImpl's list is empty, as its codecs are plain fields.
    _typeConvertersMap.put(StackDao.class, StackDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared; both hooks return fresh empty collections.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public VendorListDao vendorListDao() {
    // Fast path without locking once the DAO exists; the nine getters below follow the same
    // pattern.
    if (_vendorListDao != null) {
      return _vendorListDao;
    } else {
      synchronized(this) {
        // Rechecked under the lock so that two threads that both saw null create only one DAO.
        if(_vendorListDao == null) {
          // Each DAO takes this database, so its queries and transactions go through this
          // instance's open helper.
          _vendorListDao = new VendorListDaoImpl(this);
        }
        return _vendorListDao;
      }
    }
  }

  @Override
  public VendorDao vendorDao() {
    if (_vendorDao != null) {
      return _vendorDao;
    } else {
      synchronized(this) {
        if(_vendorDao == null) {
          _vendorDao = new VendorDaoImpl(this);
        }
        return _vendorDao;
      }
    }
  }

  @Override
  public DisclosureDao disclosureDao() {
    if (_disclosureDao != null) {
      return _disclosureDao;
    } else {
      synchronized(this) {
        if(_disclosureDao == null) {
          _disclosureDao = new DisclosureDaoImpl(this);
        }
        return _disclosureDao;
      }
    }
  }

  @Override
  public LogDataDao logDataDao() {
    if (_logDataDao != null) {
      return _logDataDao;
    } else {
      synchronized(this) {
        if(_logDataDao == null) {
          _logDataDao = new LogDataDaoImpl(this);
        }
        return _logDataDao;
      }
    }
  }

  @Override
  public DataCategoriesDao dataCategoriesDao() {
    if (_dataCategoriesDao != null) {
      return _dataCategoriesDao;
    } else {
      synchronized(this) {
        if(_dataCategoriesDao == null) {
          _dataCategoriesDao = new DataCategoriesDaoImpl(this);
        }
        return _dataCategoriesDao;
      }
    }
  }

  @Override
  public PurposeDao purposeDao() {
    if (_purposeDao != null) {
      return _purposeDao;
    } else {
      synchronized(this) {
        if(_purposeDao == null) {
          _purposeDao = new PurposeDaoImpl(this);
        }
        return _purposeDao;
      }
    }
  }

  @Override
  public FeatureDao featureDao() {
    if (_featureDao != null) {
      return _featureDao;
    } else {
      synchronized(this) {
        if(_featureDao == null) {
          _featureDao = new FeatureDaoImpl(this);
        }
        return _featureDao;
      }
    }
  }

  @Override
  public SpecialPurposeDao specialPurposeDao() {
    if (_specialPurposeDao != null) {
      return _specialPurposeDao;
    } else {
      synchronized(this) {
        if(_specialPurposeDao == null) {
          _specialPurposeDao = new SpecialPurposeDaoImpl(this);
        }
        return _specialPurposeDao;
      }
    }
  }

  @Override
  public SpecialFeatureDao specialFeatureDao() {
    if (_specialFeatureDao != null) {
      return _specialFeatureDao;
    } else {
      synchronized(this) {
        if(_specialFeatureDao == null) {
          _specialFeatureDao = new SpecialFeatureDaoImpl(this);
        }
        return _specialFeatureDao;
      }
    }
  }

  @Override
  public StackDao stackDao() {
    if (_stackDao != null) {
      return _stackDao;
    } else {
      synchronized(this) {
        if(_stackDao == null) {
          // StackDaoImpl prepares its insertion adapter and delete statement in its constructor,
          // so one instance per database keeps one set of each.
          _stackDao = new StackDaoImpl(this);
        }
        return _stackDao;
      }
    }
  }
}
