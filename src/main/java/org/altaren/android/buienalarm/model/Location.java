/*
 * Holds one place the user watches for rain, together with its alert settings and its cached
 * forecast, and runs the checks built on them. Several values are kept as flat strings and rebuilt
 * on each read: the forecast as comma-separated byte values turned into a timeseries, and the
 * topic map as key=value pairs. subscribeToNotifications fetches the topics for the coordinates
 * and subscribes to each one, unsubscribeFromNotifications leaves those stored topics, and
 * mayReceiveNotifications gates each alert by the enable flag, a two-hour silence and an optional
 * daily time window. save and addQuadindex pass the object to the shared database, choosing the
 * dynamic or static table by subclass.
 */
package org.altaren.android.buienalarm.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jaldavia.api.android.ApiManager;
import com.jaldavia.api.android.Model.Datapoint;
import com.jaldavia.api.android.Model.Subscription;
import com.jaldavia.api.android.Model.Timeseries;
import com.jaldavia.api.android.Model.TimeseriesSummary;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.altaren.android.buienalarm.BuienalarmApplication;
import org.altaren.android.buienalarm.model.interfaces.ILocation;
import org.altaren.android.buienalarm.util.ConversionHelper;
import org.altaren.android.buienalarm.util.PrecipitationHelper;

import logging.AppLog;

public abstract class Location implements ILocation
{
    private Long _id;
    private boolean isEnabledForTheEntireDay;
    private String title;
    private double latitude;
    private double longitude;
    private String country;
    private String countryCode;
    private String administrativeArea;
    private String city;
    private Date startTime;
    private Date stopTime;
    private Date timeOfLastNotification;
    private int precipitationLevel;
    private boolean areNotificationsEnabled;
    // Stored as "key=value,key=value"
    private String quadindices;
    /**
     * Comma-separated signed byte values, one per forecast step, in the form written by
     * setPrecipitationForecast.
     */
    private String precipitationForecast;
    private int temperature;
    /**
     * Time of the first forecast step; each later step i is delta seconds further on.
     */
    private Date startingTimestamp;
    private int delta;
    /**
     * Marker for "no coordinates yet"; 999 lies outside every valid latitude (±90) and longitude
     * (±180). subscribeToNotifications refuses to run while either coordinate still has this
     * value.
     */
    public static final double BOGUS_COORDINATE = 999.0;
    /**
     * Minimum gap between two alerts for one location, 2 hours = 7,200,000 ms, checked in
     * mayReceiveNotifications.
     */
    public static final long SILENCE_TIME_MILLIS = TimeUnit.HOURS.toMillis(2);

    /**
     * A new location has no coordinates, alerts on for the whole day and level code 0, which
     * getPrecipitationLevel reads as LIGHT.
     */
    public Location()
    {
        this.latitude = BOGUS_COORDINATE;
        this.longitude = BOGUS_COORDINATE;
        this.areNotificationsEnabled = true;
        this.precipitationLevel = 0;
        this.isEnabledForTheEntireDay = true;
    }

    /**
     * Reads the stored map, adds or replaces one entry and passes the merged map to the database
     * update; the quadindices field itself is not written here.
     */
    public void addQuadindex(String placeId, String quadIndex)
    {
        Map<String, String> quadindices = getQuadindices();
        quadindices.put(placeId, quadIndex);
        BuienalarmDatabase.getInstance(BuienalarmApplication.getContext()).updateQuadindices(this, quadindices);
    }

    public String getContentUrl()
    {
        String extension = "site-intl.example";
        switch ((countryCode != null ? countryCode.toLowerCase() : "?"))
        {
            case "nl":
                extension = "site-nl.example";
                break;
            case "be":
                extension = "site-be.example";
                break;
            case "de":
                extension = "site-de.example";
                break;
            case "gb":
            case "ie":
            case "uk":
            default:
        }
        return String.format("https://www.%s/%s-%s-%s/",
                extension,
                city != null ? city.toLowerCase() : "unknown",
                administrativeArea != null ? administrativeArea.toLowerCase() : "unknown",
                country != null ? country.toLowerCase() : "unknown");
    }

    /**
     * Rebuilds the timeseries from the stored string, converting each byte to millimetres and to a
     * type name. With a starting timestamp of 1,000,000 ms and a delta of 300, step 2 is stamped
     * 1000 + 2 × 300 = 1600 seconds. A null or empty string splits into no values, giving an empty
     * series whose summary flag is false.
     */
    public Timeseries getPrecipitationForecast()
    {
        List<Datapoint> datapoints = new ArrayList<>();
        String[] precipitationValues = TextUtils.split(precipitationForecast != null ? precipitationForecast : "", ",");

        for (int i = 0; i < precipitationValues.length; i++)
        {
            byte intensity = Byte.valueOf(precipitationValues[i]);
            Datapoint datapoint = new Datapoint(
                    ConversionHelper.byteValueToMillimeters(intensity),
                    PrecipitationHelper.Type.getTypeFromByteValue(intensity).toString(),
                    startingTimestamp.getTime() / 1000 + (i * delta)
            );
            datapoints.add(datapoint);
        }

        return new Timeseries(datapoints, new TimeseriesSummary(!datapoints.isEmpty()));
    }

    /**
     * A null or empty string yields an empty map. Otherwise each comma-separated entry is read as
     * key=value, so keys and values must not contain ',' or '='. A repeated key keeps its last
     * value.
     */
    public Map<String, String> getQuadindices()
    {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(quadindices))
        {
            String[] quadindices_ = quadindices.split(",");
            for (String quadindex : quadindices_)
            {
                String[] split = quadindex.split("=");
                map.put(split[0], split[1]);
            }
        }
        return map;
    }

    /**
     * True as soon as any step's rate is strictly above the LIGHT intensity threshold. The user's
     * own precipitationLevel is not consulted here.
     */
    public boolean isPrecipitationExpected()
    {
        for (Datapoint point : getPrecipitationForecast().getSeries())
        {
            if (point.getPrecipitationRate() > PrecipitationHelper.Intensity.LIGHT.getMillimeters())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Only a true result records the current send time through the database, which restarts the
     * two-hour silence. A disabled location also unsubscribes from all of its stored topics before
     * returning false.
     */
    public boolean mayReceiveNotifications(Context context)
    {
        BuienalarmDatabase database = BuienalarmDatabase.getInstance(context);
        if (!areNotificationsEnabled)
        {
            unsubscribeFromNotifications();
            return false;
        }

        // With no earlier alert, a date far in the past is stored in the field so the silence
        // check below passes.
        if (timeOfLastNotification == null)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.set(0, 0, 0);
            timeOfLastNotification = calendar.getTime();
        }

        if (System.currentTimeMillis() - timeOfLastNotification.getTime() > SILENCE_TIME_MILLIS)
        {
            if (isEnabledForTheEntireDay)
            {
                database.updateTimeOfLastPushNotification(this);
                return true;
            }

            // The window is rebuilt around now using only the times of day from startTime and
            // stopTime. With start 22:00, stop 06:00 and now 02:00, start moves back to yesterday
            // at 22:00 and stop moves forward to today at 06:00, so now lies inside. Both bounds
            // are strict, so a now equal to start or stop is outside.
            Calendar now = Calendar.getInstance();

            Calendar start = Calendar.getInstance();
            start.setTime(startTime);
            // Setting only the date keeps the hour, minute, second and millisecond copied from
            // startTime.
            start.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
            if (start.getTime().after(now.getTime()))
            {
                start.add(Calendar.DAY_OF_YEAR, -1);
            }

            Calendar stop = Calendar.getInstance();
            stop.setTime(stopTime);
            // The stop time is placed on the same day as start and pushed one day later when it
            // falls before start, which covers windows that cross midnight.
            stop.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DATE));
            if (stop.getTime().before(start.getTime()))
            {
                stop.add(Calendar.DAY_OF_YEAR, 1);
            }

            if (now.getTime().after(start.getTime()) && now.getTime().before(stop.getTime()))
            {
                database.updateTimeOfLastPushNotification(this);
                return true;
            }
        }

        return false;
    }

    /**
     * Dynamic locations go to the dynamic store and every other subclass goes to the static store.
     */
    public void save()
    {
        AppLog.log("Saving location properties");
        BuienalarmDatabase database = BuienalarmDatabase.getInstance(BuienalarmApplication.getContext());
        if (this instanceof DynamicLocation)
        {
            database.putDynamicLocation(this);
        }
        else
        {
            database.putStaticLocation(this);
        }
    }

    /**
     * Inverse of getPrecipitationForecast: for example, the bytes [0, 12, -3] are stored as
     * "0,12,-3", and an empty list is stored as "".
     */
    public void setPrecipitationForecast(List<Byte> precipitationForecast)
    {
        String[] precipitationValues = new String[precipitationForecast.size()];

        for (int i = 0; i < precipitationForecast.size(); i++)
        {
            precipitationValues[i] = String.valueOf(precipitationForecast.get(i));
        }

        this.precipitationForecast = TextUtils.join(",", precipitationValues);
    }

    /**
     * Inverse of getQuadindices; entries follow the map's iteration order, and an empty map gives
     * "", which reads back as an empty map.
     */
    public void setQuadindices(Map<String, String> quadindices)
    {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : quadindices.entrySet())
        {
            if (builder.length() == 0)
            {
                builder.append(String.format("%s=%s", entry.getKey(), entry.getValue()));
            }
            else
            {
                builder.append(String.format(",%s=%s", entry.getKey(), entry.getValue()));
            }
        }
        this.quadindices = builder.toString();
    }

    /**
     * Alerts must be enabled and both coordinates must be set. The topic lookup runs on the IO
     * scheduler and its result is handled on the main thread. On success the resolved map replaces
     * the stored topics through the database, and each value is subscribed to as a messaging
     * topic. Failures are only logged and recorded, so the location keeps its earlier topics.
     */
    public void subscribeToNotifications()
    {
        final BuienalarmDatabase db = BuienalarmDatabase.getInstance(BuienalarmApplication.getContext());

        if (!areNotificationsEnabled)
        {
            AppLog.log("Not registering for new topic: notifications not enabled");
            return;
        }

        if (latitude != BOGUS_COORDINATE && longitude != BOGUS_COORDINATE)
        {
            Disposable disposable = ApiManager.getInstance().fetchSubscription(getLatLng())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Subscription>()
                    {
                        @Override
                        public void onSuccess(Subscription subscription)
                        {
                            db.updateQuadindices(Location.this, subscription.getResolvedSources());

                            for (Map.Entry<String, String> entry : subscription.getResolvedSources().entrySet())
                            {
                                String placeId = entry.getKey();
                                String quadIndex = entry.getValue();
                                FirebaseMessaging.getInstance().subscribeToTopic(quadIndex);
                            }
                        }

                        @Override
                        public void onError(Throwable e)
                        {
                            AppLog.log("Error: %s", e.getMessage());
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    });

            return;
        }

        AppLog.log("Not registering for new topic: coordinates not properly set up");
    }

    /**
     * Line format: "-" for a dynamic or "+" for a static location, the raw topic string, then
     * "full day" or an HH:mm-HH:mm window with "0" for a missing end. The level code follows, then
     * the last alert time in epoch seconds, or "0" when there has been none.
     */
    @Override
    public String toString()
    {
        DateFormat fm = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return String.format(Locale.getDefault(), "\n%s %s, %s, %s, %s, %s, %s",
                (this instanceof DynamicLocation ? "-" : "+"),
                getTitle(),
                quadindices,
                getAreNotificationsEnabled() ? "enabled" : "disabled",
                getIsEnabledForeTheEntireDay() ? "full day" : "" + ((getStartTime() != null ? fm.format(getStartTime()) : "0")) + "-" + (getStopTime() != null ? fm.format(getStopTime()) : "0"),
                "level " + getPrecipitationLevel().getLevelCode(),
                "last " + ((getTimeOfLastNotification() != null ? String.valueOf(getTimeOfLastNotification().getTime() / 1000) : "0"))
        );
    }

    /**
     * Leaves every topic in the stored map but keeps the map itself, so a later call leaves the
     * same topics again.
     */
    public void unsubscribeFromNotifications()
    {
        Map<String, String> quadindices = getQuadindices();
        if (quadindices.size() == 0)
        {
            AppLog.log("Not unsubscribing: not subscribed to a topic");
            return;
        }

        for (Map.Entry<String, String> entry : quadindices.entrySet())
        {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(entry.getValue());
        }
    }

    public String getAdministrativeArea()
    {
        return administrativeArea;
    }

    public boolean getAreNotificationsEnabled()
    {
        return areNotificationsEnabled;
    }

    public String getCity()
    {
        return city;
    }

    public String getCountry()
    {
        return country;
    }

    public String getCountryCode()
    {
        return countryCode;
    }

    public int getDelta()
    {
        return delta;
    }

    public Long getId()
    {
        return _id;
    }

    public boolean getIsEnabledForeTheEntireDay()
    {
        return isEnabledForTheEntireDay;
    }

    public LatLng getLatLng()
    {
        return new LatLng(latitude, longitude);
    }

    @Override
    public double getLatitude()
    {
        return latitude;
    }

    @Override
    public double getLongitude()
    {
        return longitude;
    }

    /**
     * Converts the stored code back to an enum; an unknown code becomes LIGHT.
     */
    public PrecipitationLevel getPrecipitationLevel()
    {
        return PrecipitationLevel.getPrecipitationLevel(precipitationLevel);
    }

    public String getQuadindicesAsString()
    {
        return quadindices;
    }

    public Date getStartTime()
    {
        return startTime;
    }

    public Date getStartingTimestamp()
    {
        return startingTimestamp;
    }

    public Date getStopTime()
    {
        return stopTime;
    }

    public int getTemperature()
    {
        return temperature;
    }

    public Date getTimeOfLastNotification()
    {
        return timeOfLastNotification;
    }

    public String getTitle()
    {
        return title;
    }

    public boolean isDynamic()
    {
        return this instanceof DynamicLocation;
    }

    public void setAdministrativeArea(String administrativeArea)
    {
        this.administrativeArea = administrativeArea;
    }

    public void setAreNotificationsEnabled(boolean areNotificationsEnabled)
    {
        this.areNotificationsEnabled = areNotificationsEnabled;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    public void setCountryCode(String countryCode)
    {
        this.countryCode = countryCode;
    }

    public void setDelta(int delta)
    {
        this.delta = delta;
    }

    public void setId(long id)
    {
        this._id = id;
    }

    public void setIsEnabledForTheEntireDay(boolean isEnabledForTheEntireDay)
    {
        this.isEnabledForTheEntireDay = isEnabledForTheEntireDay;
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    public void setPrecipitationLevel(PrecipitationLevel precipitationLevel)
    {
        this.precipitationLevel = precipitationLevel.getLevelCode();
    }

    public void setStartTime(Date startTime)
    {
        this.startTime = startTime;
    }

    public void setStartingTimestamp(Date startingTimestamp)
    {
        this.startingTimestamp = startingTimestamp;
    }

    public void setStopTime(Date stopTime)
    {
        this.stopTime = stopTime;
    }

    public void setTemperature(int temperature)
    {
        this.temperature = temperature;
    }

    public void setTimeOfLastNotification(Date timeOfLastNotification)
    {
        this.timeOfLastNotification = timeOfLastNotification;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    interface OnUnsubscribeListener
    {
        void onUnSubscribe();
    }
}
