package org.altaren.android.buienalarm.model.weatherdata;

/**
 * One 3-hour block, filled field by field by WeatherForecastListener. Timestamps in seconds.
 */
public class WeatherDataHourly {
    public long timestampFrom;
    public long timestampTo;
    public int temperature;
    public int precipitationIndex;
    public String icon;
}
