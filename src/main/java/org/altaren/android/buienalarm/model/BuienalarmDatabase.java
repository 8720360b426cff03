/*
 * Keeps locations and warnings in a single SQLite database through Cupboard, which builds and
 * upgrades tables from the three registered entity classes. Callers share one instance from
 * getInstance. The dynamic (device-position) location is always stored under the fixed id
 * DYNAMIC_LOCATION_ID, while static locations get ids from the database. Saving or deleting a
 * location also changes its notification subscription and the app shortcuts, and reads list the
 * dynamic location before the static ones.
 */
package org.altaren.android.buienalarm.model;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.altaren.android.buienalarm.listener.WarningsListener;
import org.altaren.android.buienalarm.location.LocationManager;
import org.altaren.android.buienalarm.util.ShortcutHelper;

import logging.AppLog;

public class BuienalarmDatabase extends SQLiteOpenHelper {

	public static class LocationTypeException extends Exception {

		public LocationTypeException(String cause) {

			super(cause);
		}
	}

    private static final String DATABASE_NAME = "buienalarm.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, where Cupboard upgrades the
     * tables.
     */
    private static final int DATABASE_VERSION = 19;

	/**
	 * Every saved dynamic location gets this id, so putting it again overwrites the same row.
	 */
	public static final long DYNAMIC_LOCATION_ID = Long.MAX_VALUE;

    private static BuienalarmDatabase instance;

    static {
        // Registration must happen before any withDatabase call, including createTables in
        // onCreate.
        cupboard().register(DynamicLocation.class);
        cupboard().register(StaticLocation.class);
        cupboard().register(Warning.class);
    }

    private Context mContext;

    private BuienalarmDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        mContext = context;
    }

    /**
     * Built from the application context, so the shared instance does not keep an Activity alive.
     */
    public static BuienalarmDatabase getInstance(Context context) {

        if (instance == null) {
            instance = new BuienalarmDatabase(context.getApplicationContext());
        }

        return instance;
    }

	/**
	 * The dynamic location comes first, then every static location; the fake entry with id -99
	 * exists only in the returned list and is never stored.
	 */
	public List<Location> getAllLocations(boolean addFakeDynamicLocation) {

        List<Location> locations = new ArrayList<Location>();
		DynamicLocation dynamicLocation = getDynamicLocation();
		if (dynamicLocation != null) {

			locations.add(dynamicLocation);

        } else if (addFakeDynamicLocation) {

			// Add a fake dynamic location, which is used by the more button in
			// the warnings activity.
			Location fakeDynamicLocation = new DynamicLocation();
			fakeDynamicLocation.setId(-99);
			locations.add(fakeDynamicLocation);
		}

        locations.addAll(cupboard().withDatabase(getReadableDatabase()).query(StaticLocation.class).list());

		return locations;
	}

	/**
	 * Returns the id of the first non-null location in getAllLocations order (dynamic first), or
	 * -1 when there are none.
	 */
	public long getFirstLocationId() {

		List<Location> locations = getAllLocationsWithoutFakeDynamicLocation();
		for (Location l : locations) {
			if (l != null) {
				return l.getId();
			}
		}

		return -1;
	}

	/**
	 * Starts at NONE and keeps any stored level that isAbove the current one, so no warnings
	 * yields NONE.
	 */
	public WarningsListener.WarningLevel getHighestWarningLevel() {

		List<Warning> warnings = getAllWarnings();
		WarningsListener.WarningLevel l = WarningsListener.WarningLevel.NONE;
        for (Warning w : warnings) {
            if (w.getLevel().isAbove(l)) {
                l = w.getLevel();
            }
        }
		return l;
	}

    /**
     * Checks the dynamic table before the static one, so an id present in both resolves to the
     * dynamic location; Cupboard returns null when neither has it.
     */
    public Location getLocation(long id) {
        Location location;
        location = cupboard().withDatabase(getReadableDatabase()).get(DynamicLocation.class, id);
        if (location != null) {
            return location;
        }

        location = cupboard().withDatabase(getReadableDatabase()).get(StaticLocation.class, id);
        return location;
    }

    /**
     * Matches when any value in a location's quadindices map equals the argument, ignoring case;
     * the break adds each location at most once.
     */
    public List<Location> getLocationsByQuadindex(String quadindex) {

		String selection = String.format("quadindices like '%%=%s%%'", quadindex);

		List<Location> locations = getAllLocationsWithoutFakeDynamicLocation();

		List<Location> locationsInQuadindex = new ArrayList<Location>();
		for (Location l : locations) {

			for (Map.Entry<String, String> entry : l.getQuadindices().entrySet()) {

				String decodedQuadindex = entry.getValue();

				// Check if quadindex exists
				if (decodedQuadindex.equalsIgnoreCase(quadindex)) {

					locationsInQuadindex.add(l);
					break;
				}
            }

        }

        return locationsInQuadindex;
    }

	public List<Location> getAllLocationsWithFakeDynamicLocation() {

		return getAllLocations(true);
	}

	public List<Location> getAllLocationsWithoutFakeDynamicLocation() {

		return getAllLocations(false);
	}

    public List<StaticLocation> getAllStaticLocations() {

        return cupboard().withDatabase(getReadableDatabase()).query(StaticLocation.class).list();
    }

	public List<Warning> getAllWarnings() {

		return cupboard().withDatabase(getReadableDatabase()).query(Warning.class).list();
	}

	public List<String> getWarningPhenomena() {

		List<String> warningPhenomena = new ArrayList<String>();
		List<Warning> warnings = getAllWarnings();
		for (Warning w : warnings) {
			if (!warningPhenomena.contains(w.getPhenomenon())) {
				warningPhenomena.add(w.getPhenomenon());
			}
		}

		return warningPhenomena;
	}

    public DynamicLocation getDynamicLocation() {

        return cupboard().withDatabase(getReadableDatabase()).query(DynamicLocation.class).get();
    }

	/**
	 * Same as testing getDynamicLocation against null through the shared instance.
	 */
	public boolean getIsDynamicLocationEnabled() {

		return getInstance(mContext).getDynamicLocation() != null;
	}

    public StaticLocation getStaticLocation(long id) {

        return cupboard().withDatabase(getReadableDatabase()).get(StaticLocation.class, id);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        cupboard().withDatabase(db).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        cupboard().withDatabase(db).upgradeTables();
    }

    /**
     * Returns the existing dynamic location if there is one; otherwise saves a new one with bogus
     * coordinates and starts location monitoring.
     */
    public DynamicLocation createDynamicLocation(
			Activity context) {

		DynamicLocation l = getDynamicLocation();
		if (l != null) {
			return l;
		}

		DynamicLocation loc;

		loc = new DynamicLocation();
		loc.setTitle("");
		loc.setLatitude(Location.BOGUS_COORDINATE);
		loc.setLongitude(Location.BOGUS_COORDINATE);

		loc.setIsEnabledForTheEntireDay(true);

		loc.setAreNotificationsEnabled(true);

		putDynamicLocation(loc);

        LocationManager.getInstance().startMonitoringLocationChanges(context);

		return loc;
	}

	/**
	 * Unsubscribes and removes the shortcut only when a dynamic location exists, but always issues
	 * the delete of all DynamicLocation rows.
	 */
	public void deleteDynamicLocation() {

		if (getDynamicLocation() != null) {

			// Unsubscribe from notifications
            getDynamicLocation().unsubscribeFromNotifications();

			// Remove shortcut to this dynamic location
			String shortcutId = String.valueOf(getDynamicLocation().getId());
			ShortcutHelper.disableShortcut(mContext, shortcutId);
		}

		cupboard().withDatabase(getWritableDatabase()).delete(DynamicLocation.class, null);
	}

	/**
	 * Loads the row first so it can unsubscribe and remove its shortcut; returns Cupboard's delete
	 * result.
	 */
	public boolean deleteStaticLocation(long id) {

		Location location = cupboard().withDatabase(getReadableDatabase()).get(StaticLocation.class, id);

		// Remove shortcut to this static location
		String shortcutId = String.valueOf(location.getId());

		// Unsubscribe from notifications
        location.unsubscribeFromNotifications();

		ShortcutHelper.disableShortcut(mContext, shortcutId);

		return cupboard().withDatabase(getWritableDatabase()).delete(StaticLocation.class, id);
	}

    public void putDynamicLocation(Location dynamicLocation) {

		AppLog.log("Saving dynamic location");

		// Anything that is not a DynamicLocation, including null, returns here before anything is
		// saved or any shortcut changes.
		if (!(dynamicLocation instanceof DynamicLocation)) {
			return;
		}

		if (dynamicLocation != null) {

			// Forcing the fixed id keeps at most one dynamic row.
			dynamicLocation.setId(DYNAMIC_LOCATION_ID);
			dynamicLocation.subscribeToNotifications();

			cupboard().withDatabase(getWritableDatabase()).put(dynamicLocation);

		} else {

			deleteDynamicLocation();
		}

        // (re-)add shortcuts
        ShortcutHelper.updateShortcuts(mContext);
    }

    /**
     * Returns -1 without saving for non-StaticLocation input; otherwise returns the id Cupboard
     * assigned or reused.
     */
    public long putStaticLocation(Location staticLocation) {

		if (!(staticLocation instanceof StaticLocation)) {
			return -1;
		}

        staticLocation.subscribeToNotifications();

        long id = cupboard().withDatabase(getWritableDatabase()).put(staticLocation);

        // (re-)add shortcuts
        ShortcutHelper.updateShortcuts(mContext);
        return id;
    }

	public void putWarning(Warning warning) {

		cupboard().withDatabase(getWritableDatabase()).put(warning);
	}

	public void putWarnings(List<Warning> warnings) {

		for (Warning w : warnings) {
			putWarning(w);
		}
	}

	/**
	 * True only when at least one location using this quadindex has notifications enabled.
	 */
	public boolean shouldBeSubscribedToQuadindex(String quadindex) {

		List<Location> locations = getLocationsByQuadindex(quadindex);
		boolean shouldBeSubscribed = locations.size() > 0;
		if (!shouldBeSubscribed) {
			return false;
		}

		for (Location l : locations) {
			if (l.getAreNotificationsEnabled()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Updates the quadindices property of the given location in
	 * the database.
     */
	public void updateQuadindices(Location location, Map<String, String> quadindices) {

		// Cupboard put writes the whole object, so any other unsaved changes on location are
		// stored too.
		location.setQuadindices(quadindices);
		cupboard().withDatabase(getWritableDatabase()).put(location);
	}

	/**
	 * Updates the timeOfLastPushNotification of the given location in
	 * the database.
     */
	public void updateTimeOfLastPushNotification(Location location) {

		// Stamps the current time and writes the whole location back.
		location.setTimeOfLastNotification(new Date());
		cupboard().withDatabase(getWritableDatabase()).put(location);
	}

	public void clearAllWarnings() {

		// A null selection deletes every Warning row.
		cupboard().withDatabase(getWritableDatabase()).delete(Warning.class, null);
	}
}
