/*
 * Reverse geocodes the coordinates carried in an incoming intent and reports one result through
 * the ResultReceiver carried in the same intent. onReceive asks the platform Geocoder for up to
 * five addresses, picks a locality name or a joined address line, and hands it to sendResult with
 * result code 0. When the lookup throws or yields nothing, it calls sendError with code 1 and a
 * localized message. The receiver is stored in mReceiver during onReceive and read by sendResult,
 * so both helpers only work after it is set.
 */
package org.altaren.android.buienalarm.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import logging.AppLog;

import org.altaren.android.buienalarm.R;

public class FetchAddressBroadcastReceiver extends BroadcastReceiver {

  protected ResultReceiver mReceiver;

  /**
   * Reverse geocodes the location passed in the intent and sends the result
   * to the receiver passed in the intent.
   */
  @Override
  public void onReceive(Context context, Intent intent) {

    // Get a geocoder instance, get the latitude and longitude
    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
    // Stays empty unless a catch block sets it, which lets the no-results branch tell a thrown
    // error from a lookup that simply found nothing.
    String errorMessage = "";

    // Get the receiver and location passed through extras.
    mReceiver = intent.getParcelableExtra(
            "org.altaren.android.drops.RECEIVER");
    // Missing extras default to -1, which lies inside the valid latitude and longitude range, so
    // the lookup runs on that point instead of being rejected.
    double latitude = intent.getDoubleExtra("org.altaren.android.drops.LATITUDE_DATA_EXTRA", -1);
    double longitude = intent.getDoubleExtra("org.altaren.android.drops.LONGITUDE_DATA_EXTRA", -1);

    List<Address> addresses = null;

    // IOException covers network or service failures and IllegalArgumentException covers
    // out-of-range coordinates; either one leaves addresses null.
    try {
      // Get up to five addresses.
      addresses = geocoder.getFromLocation(latitude, longitude, 5);
    } catch (IOException ioException) {
      // Catch network or other I/O problems.
      errorMessage = context.getString(R.string.service_not_available);
      AppLog.error(ioException);
    } catch (IllegalArgumentException illegalArgumentException) {
      // Catch invalid latitude or longitude values.
      errorMessage = context.getString(R.string.invalid_lat_long_used);
      AppLog.warn("%s. Latitude = %f, Longitude = %f",
      errorMessage, latitude, longitude);
      AppLog.error(illegalArgumentException);
    }

    // Handle case where no address was found.
    if (addresses == null || addresses.size() == 0) {
      // An error message from the catch blocks is kept; only an empty message is replaced with the
      // no-address text.
      if (errorMessage.isEmpty()) {
        errorMessage = context.getString(R.string.no_address_found);
        AppLog.warn( errorMessage);
      }
      // 1 is the failure result code
      sendError(1, errorMessage);
    } else {
      Address addressOverride = null;
      // Takes the first address that has a locality; e.g. if results 0 and 1 lack one and result 2
      // has it, result 2 is used.
      for (Address a : addresses) {
        if (a.getLocality() != null) {
          addressOverride = a;
          break;
        }
      }
      String address;
      String city = null;
      String country = null;
      String countryCode = null;
      String administrativeArea = null;

      if (addressOverride != null) {
        // Address text and city are both the locality; country, country code and admin area may
        // still be null and are then left out of the bundle.
        address = addressOverride.getLocality();
        city = addressOverride.getLocality();
        country = addressOverride.getCountryName();
        countryCode = addressOverride.getCountryCode();
        administrativeArea = addressOverride.getAdminArea();
      } else {
        // No result has a locality, so the first result's address lines are joined with ", " while
        // city and the other fields stay null; with no address lines getMaxAddressLineIndex
        // returns -1 and the joined text is empty.
        Address fallbackAddress = addresses.get(0);
        ArrayList<String> addressFragments = new ArrayList<String>();

        // Fetch the address lines using getAddressLine and join them.
        for(int i = 0; i <= fallbackAddress.getMaxAddressLineIndex(); i++) {
          addressFragments.add(fallbackAddress.getAddressLine(i));
        }
        address = TextUtils.join(", ", addressFragments);
      }
      AppLog.info( "Address found: %s", address);

      // 0 is the success result code
      sendResult(0, address,
              city,
              country,
              countryCode,
              administrativeArea,
              latitude, longitude);
    }
  }

  private void sendResult(int resultCode,
                          String address,
                          String city,
                          String country,
                          String countryCode,
                          String administrativeArea,
                          double latitude,
                          double longitude) {
    Bundle bundle = new Bundle();
    // The address, or the error message, is always put; the four optional strings only when
    // non-null, so readers of the bundle must treat their keys as possibly absent.
    bundle.putString("org.altaren.android.drops.RESULT_DATA_KEY", address);
    if (city != null) {
      bundle.putString("org.altaren.android.drops.RESULT_CITY_KEY", city);
    }
    if (country != null) {
      bundle.putString("org.altaren.android.drops.RESULT_COUNTRY_KEY", country);
    }
    if (countryCode != null) {
      bundle.putString("org.altaren.android.drops.RESULT_COUNTRY_CODE_KEY", countryCode);
    }
    if (administrativeArea != null) {
      bundle.putString("org.altaren.android.drops.RESULT_ADMINISTRATIVE_AREA_KEY", administrativeArea);
    }
    // Coordinates are echoed back: the request's values on success, -1 and -1 when coming from
    // sendError.
    bundle.putDouble("org.altaren.android.drops.LATITUDE_DATA_EXTRA", latitude);
    bundle.putDouble("org.altaren.android.drops.LONGITUDE_DATA_EXTRA", longitude);
    mReceiver.send(resultCode, bundle);
  }


  private void sendError(int resultCode, String message) {
    // Errors reuse the result bundle, with the message under the address key and both coordinates
    // set to -1.
    sendResult(resultCode, message, null, null, null, null, -1, -1);
  }
}
