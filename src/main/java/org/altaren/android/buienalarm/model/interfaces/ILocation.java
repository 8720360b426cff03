/*
 * Contract for any object that reports its position as a latitude and longitude pair.
 */
package org.altaren.android.buienalarm.model.interfaces;

public interface ILocation
{
    double getLatitude();

    double getLongitude();
}
