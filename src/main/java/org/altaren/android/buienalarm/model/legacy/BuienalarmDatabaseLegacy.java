/*
 * SQLite helper for the database file named "Buienalarm", shared through a lazily created
 * singleton that holds the application context. onCreate lays out six tables in one transaction
 * when the file is first created, and getLocations reads every row of the locations table. Both
 * take a class-wide lock, while destroyDatabase removes the whole file.
 */
package org.altaren.android.buienalarm.model.legacy;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class BuienalarmDatabaseLegacy extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 30;
    private static final String DATABASE_NAME = "Buienalarm";

    private static final String DB_RAINVALUES = "rain_values";
    private static final String DB_LOCATIONS = "locations";
    private static final String DB_CONDITIONS = "conditions";
    private static final String DB_VALUESTORE = "value_store";
    private static final String DB_CACHE = "cache";
    private static final String DB_MAPLOCATIONS = "map_locations";

    private static final String TAG = "BuienAlarmDatabase";

    // Serializes database access across threads
    private final static ReentrantLock lock = new ReentrantLock();
    /**
     * Set once by getInstance; the public constructor can still make extra instances, which share
     * the static lock but not this reference.
     */
    private static BuienalarmDatabaseLegacy _this = null;
    private Context mContext;

    /**
     * synchronized so two threads calling at once cannot each build an instance; storing the
     * application context avoids holding on to a shorter-lived context such as an Activity.
     */
    public static synchronized BuienalarmDatabaseLegacy getInstance(Context context) {
        if (_this == null) {
            _this = new BuienalarmDatabaseLegacy(context.getApplicationContext()); // use Application context
        }
        return _this;
    }

    public BuienalarmDatabaseLegacy(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    public ArrayList<BuienAlarmLocation> getLocations() {
        ArrayList<BuienAlarmLocation> retLocations = new ArrayList<>();
        // The lock is reentrant, which matters here: getReadableDatabase can call onCreate on this
        // same thread when the file is new, and onCreate takes the lock again.
        lock.lock();
        try {
            SQLiteDatabase db = getReadableDatabase();
            // The selected columns fix the cursor indices used below, from 0 for latitude to 8 for
            // _id, and rows come back sorted by locality; adding or reordering columns means
            // changing the getDouble/getString/getInt indices to match.
            String query = SQLiteQueryBuilder.buildQueryString(false, DB_LOCATIONS, new String[]{"latitude", "longitude", "thoroughfare", "locality", "custom_name", "guid", "x", "y", "_id"}, null, null, null, "locality", null);
            Cursor c = db.rawQuery(query, null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // Arguments follow the column order of the select, with _id passed last.
                retLocations.add(new BuienAlarmStaticLocation(c.getDouble(0), c.getDouble(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getInt(6), c.getInt(7), c.getInt(8)));
                c.moveToNext();
            }
            c.close();

        } catch (SQLException ex) {
        } finally {
            lock.unlock();
        }
        // On SQLException the rows read so far are returned, so callers get a possibly empty list
        // rather than an exception.
        return retLocations;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        lock.lock();
        try {
            // SQLiteOpenHelper calls this only when the database file does not exist yet. All six
            // CREATE statements share one transaction, so if any one fails,
            // setTransactionSuccessful is skipped and endTransaction rolls all of them back.
            db.beginTransaction();
            db.execSQL("CREATE TABLE rain_values (_id INTEGER PRIMARY KEY AUTOINCREMENT, rain_value INTEGER, timestamp DATETIME, notification_issued BOOLEAN, location_id INTEGER)");
            db.execSQL("CREATE TABLE locations (_id INTEGER PRIMARY KEY AUTOINCREMENT, latitude DOUBLE, longitude DOUBLE, thoroughfare VARCHAR(255), locality VARCHAR(255), custom_name VARCHAR(255), guid VARCHAR(255), x INTEGER, y INTEGER, warning_active BOOLEAN, silence_until DATETIME)");
            db.execSQL("CREATE TABLE conditions (_id INTEGER PRIMARY KEY AUTOINCREMENT, location_id INTEGER, temperature INTEGER)");
            db.execSQL("CREATE TABLE value_store (key VARCHAR(255) PRIMARY KEY, value VARCHAR(2048) NOT NULL)");
            db.execSQL("CREATE TABLE cache (location_id INTEGER NOT NULL, timestamp DATETIME NOT NULL)");
            db.execSQL("CREATE TABLE map_locations (lat DOUBLE NOT NULL, lon DOUBLE NOT NULL, temp INTEGER NOT NULL)");
            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            db.endTransaction();
            lock.unlock();
        }
    }

    /**
     * When an older stored version is opened, the existing tables are left exactly as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Deletes the database file through the context without taking the lock.
     */
    public void destroyDatabase() {
        this.mContext.deleteDatabase(DATABASE_NAME);
    }
}
