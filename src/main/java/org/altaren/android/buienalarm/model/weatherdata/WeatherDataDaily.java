package org.altaren.android.buienalarm.model.weatherdata;

/**
 * One day, filled field by field by WeatherForecastListener. Timestamp in seconds.
 */
public class WeatherDataDaily {
    public long timestamp;
    public String icon;
    public int temperature;
    public int temperatureHigh;
    public int temperatureLow;
    public int precipitationIndex;
    public double cloudCover;
    public double windSpeed;
    public int windSpeedBeaufort;
    public int windBearing;
}
