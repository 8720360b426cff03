/*
 * Requests a reverse-geocoded address for a coordinate and hands the outcome to a listener.
 * fetchAddress sends a broadcast to FetchAddressBroadcastReceiver carrying the coordinate and an
 * AddressResultReceiver. When the result comes back, that inner receiver reads the coordinate and
 * address parts from the result bundle and calls the listener's finish or error method. The
 * listener and the arguments bundle are read only at that moment, so setListener and setArguments
 * must be called before the result arrives.
 */
package org.altaren.android.buienalarm.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.altaren.android.buienalarm.model.Location;
import org.altaren.android.buienalarm.receivers.FetchAddressBroadcastReceiver;

public class GeocoderHelper {
    private Context context;
    private GeocoderListener listener;
    private Bundle arguments = null;

    public GeocoderHelper(Context context) {
        this.context = context;
    }

    /**
     * Callback for a finished lookup; args is the bundle set through setArguments, passed back
     * unchanged and possibly null.
     */
    public interface GeocoderListener {
        void onGeocoderFinish(double lat, double lon, String formattedAddress, String city, String country, String countryCode, String administrativeArea, Bundle args);
        void onGeocoderError(double lat, double lon, String error, Bundle args);
    }

    @SuppressLint("ParcelCreator")
    public class AddressResultReceiver extends ResultReceiver {

        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        /**
         *  Receives the geocoding result and passes it on to the listener.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            double lat = resultData.getDouble("org.altaren.android.drops.LATITUDE_DATA_EXTRA");
            double lon = resultData.getDouble("org.altaren.android.drops.LONGITUDE_DATA_EXTRA");

            String formattedAddress = resultData.getString("org.altaren.android.drops.RESULT_DATA_KEY");
            String city = resultData.getString("org.altaren.android.drops.RESULT_CITY_KEY");
            String country = resultData.getString("org.altaren.android.drops.RESULT_COUNTRY_KEY");
            String countryCode = resultData.getString("org.altaren.android.drops.RESULT_COUNTRY_CODE_KEY");
            String administrativeArea = resultData.getString("org.altaren.android.drops.RESULT_ADMINISTRATIVE_AREA_KEY");

            // Without a listener the result is dropped. Result code 0 means success. Any other
            // code reports an error, with the string stored under the address key passed as the
            // error text.
            if (getListener() != null) {
                if (resultCode == 0)
                    getListener().onGeocoderFinish(lat, lon, formattedAddress, city, country, countryCode, administrativeArea, getArguments());
                else
                    getListener().onGeocoderError(lat, lon, formattedAddress, getArguments());
            }
        }
    }

    /**
     * Delegates to the coordinate overload with the location's latitude and longitude.
     */
    public void fetchAddress(Location location) {
        fetchAddress(location.getLatitude(), location.getLongitude());
    }

    public void fetchAddress(double latitude, double longitude) {
        // The Handler is bound to the calling thread's Looper, so results are delivered on that
        // thread and the caller must have a Looper.
        AddressResultReceiver addressReceiver = new AddressResultReceiver(new Handler());

        Intent intentService = new Intent(this.context, FetchAddressBroadcastReceiver.class);
        intentService.setAction("org.altaren.android.drops.intent.action.FETCH_ADDRESS");

        intentService.putExtra("org.altaren.android.drops.RECEIVER", addressReceiver);
        intentService.putExtra("org.altaren.android.drops.LATITUDE_DATA_EXTRA", latitude);
        intentService.putExtra("org.altaren.android.drops.LONGITUDE_DATA_EXTRA", longitude);

        context.sendBroadcast(intentService);
    }

    private GeocoderListener getListener() {
        return listener;
    }

    private Bundle getArguments() {
        return arguments;
    }


    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public void setListener(GeocoderListener listener) {
        this.listener = listener;
    }


}
