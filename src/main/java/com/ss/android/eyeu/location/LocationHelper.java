/*
 * Finds a street address for the device's most recent fix. The single shared instance keeps only
 * the application context. getAddress picks the newest last-known location across the enabled
 * providers, then asks the Geocoder for one address. Any failure along the way gives null.
 */
package com.ss.android.eyeu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

/**
 * Address of the device's last known location, or null when there is none or it cannot be read.
 */
public class LocationHelper {
    private static LocationHelper instance;
    private final Context context;

    private LocationHelper(Context context) {
        // Keeping the application context means the singleton never holds an activity that was
        // passed in.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads calling first at once cannot build two instances; later calls
     * ignore their context argument.
     */
    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    public Address getAddress() {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location last = null;
            // Only enabled providers are asked, and the fix with the latest timestamp wins,
            // whichever provider gave it.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
            if (last == null || !Geocoder.isPresent()) {
                return null;
            }
            // getFromLocation blocks while it looks the address up.
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(last.getLatitude(), last.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (Exception e) {
            return null;
        }
    }
}
