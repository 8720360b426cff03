package org.altaren.android.buienalarm.model.weatherdata;

/**
 * Summary of the next 24 hours, filled field by field by WeatherForecastListener.
 */
public class WeatherDataToday {
    public int temperature;
    public int temperatureLow;
    public int temperatureHigh;
    public int precipitationIndex;
    public double windSpeed;
    public int windSpeedBeaufort;
    public int windBearing;
    public String icon;
    public long sunRise;
    public long sunSet;
}
