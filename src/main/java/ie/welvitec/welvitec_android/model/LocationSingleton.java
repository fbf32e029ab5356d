/*
 * Wraps LocationManager for app-wide listeners. The first permitted addLocationListener starts
 * updates from every enabled provider; the system listener caches each fix and passes it to all
 * listeners; removing the last listener stops the updates. getLocation serves the cache or the
 * newest last-known fix. The instance takes its context from AppSettings, so AppSettings.init must
 * run first.
 */
package ie.welvitec.welvitec_android.model;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** The device location from Android's LocationManager, shared with the listeners. */
public class LocationSingleton {

    public interface FlipLocationListener {
        void onLocationChanged(Location location);

        void onLocationConnectResumed();

        void onLocationConnectFailed(Error error);
    }

    public enum Error { PERMISSION_DENIED, NO_PROVIDER }

    private static LocationSingleton sInstance;

    private final Context mContext;
    private final LocationManager mManager;
    /**
     * Holds each listener at most once.
     */
    private final List<FlipLocationListener> mListeners = new ArrayList<>();
    private Location mLocation;
    /**
     * True while updates are registered; keeps startUpdates from registering twice.
     */
    private boolean mUpdating;

    private final LocationListener mSystemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLocation = location;
            // Iterating a copy lets a listener remove itself during delivery without a
            // ConcurrentModificationException.
            for (FlipLocationListener l : new ArrayList<>(mListeners)) l.onLocationChanged(location);
        }

        @Override
        public void onProviderEnabled(String provider) {
            for (FlipLocationListener l : new ArrayList<>(mListeners)) l.onLocationConnectResumed();
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private LocationSingleton(Context context) {
        mContext = context;
        mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationSingleton getInstance() {
        if (sInstance == null) sInstance = new LocationSingleton(AppSettings.getInstance().getContext());
        return sInstance;
    }

    public void addLocationListener(FlipLocationListener listener) {
        // The listener stays registered even when a failure is reported below, and only this
        // listener hears the failure.
        if (!mListeners.contains(listener)) mListeners.add(listener);
        if (!hasPermission()) {
            listener.onLocationConnectFailed(Error.PERMISSION_DENIED);
        } else if (!startUpdates()) {
            listener.onLocationConnectFailed(Error.NO_PROVIDER);
        }
    }

    public void deleteListener(FlipLocationListener listener) {
        mListeners.remove(listener);
        // Updates stop only when the list empties while they are running.
        if (mListeners.isEmpty() && mUpdating) {
            mManager.removeUpdates(mSystemListener);
            mUpdating = false;
        }
    }

    /** The latest known location; a location at 0,0 when none is known. */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        if (mLocation == null && hasPermission() && mManager != null) {
            for (String provider : mManager.getProviders(true)) {
                Location last = mManager.getLastKnownLocation(provider);
                // Keeps the newest fix across providers by time; e.g. fixes with times 1000 and
                // 2000 leave the one at 2000.
                if (last != null && (mLocation == null || last.getTime() > mLocation.getTime())) mLocation = last;
            }
        }
        // Location("none") has latitude and longitude 0, as the method comment says; it is not
        // cached.
        return mLocation != null ? mLocation : new Location("none");
    }

    private boolean hasPermission() {
        return mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("MissingPermission")
    private boolean startUpdates() {
        // Updates that are already running count as success.
        if (mUpdating) return true;
        if (mManager == null) return false;
        for (String provider : mManager.getProviders(true)) {
            // Asks each enabled provider for fixes at least 60,000 ms and 50 m apart, delivered on
            // the main looper.
            mManager.requestLocationUpdates(provider, 60_000L, 50f, mSystemListener, Looper.getMainLooper());
            mUpdating = true;
        }
        // False only when no provider is enabled.
        return mUpdating;
    }
}
