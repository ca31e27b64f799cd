/*
 * Gets one location fix for joining a protected table. requestLocation registers for GPS and
 * network updates, onLocationChanged filters the readings, and finish hands either the fix or an
 * error to pendingCallback and tears everything down. pendingCallback is the shared state: while
 * it is null, readings are ignored, and finish clears it before calling back, so a result reaches
 * it at most once. All updates arrive on the main looper, the same thread mainHandler uses.
 */
package app.club;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

/**
 * Obtém uma localização recente e precisa para entrar em mesas protegidas.
 */
public final class LocationFinder implements LocationListener {
    /**
     * Must be non-null when a fix arrives, or the fix is dropped.
     */
    public FixCallback pendingCallback;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * finish removes any pending posting of this task from mainHandler.
     */
    public final UiTask timeoutTask = new UiTask(18, this);
    public final MainActivity activity;
    public final LocationManager locationManager;

    public LocationFinder(MainActivity activity) {
        this.activity = activity;
        locationManager = activity.getSystemService(LocationManager.class);
    }

    public void requestLocation() {
        try {
            boolean accepted = false;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager != null && locationManager.isProviderEnabled(provider)) {
                    // A minTime and minDistance of 0 ask for every update. Both providers may be
                    // registered at once, and whichever reading first passes the filter wins.
                    locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                    accepted = true;
                }
            }
            // If no provider is enabled, or there is no LocationManager at all, the request ends
            // at once with an error.
            if (!accepted) {
                finish("Ative a localização do Android para entrar nesta mesa protegida.", null);
            }
        } catch (SecurityException permissionDenied) {
            finish("Autorize a localização precisa para entrar nesta mesa protegida.", null);
        } catch (RuntimeException unavailable) {
            finish("Não foi possível obter a localização. Verifique a permissão e tente novamente.", null);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (pendingCallback == null || location == null) return;
        // Age is measured on the elapsed-realtime clock, so wall-clock changes do not affect it. A
        // fix stamped 45 s ago gives 45_000_000_000 ns and is skipped.
        long ageNanos = SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos();
        // Aceita apenas leituras com precisão de até 100 m e no máximo 30 s de idade.
        if (!location.hasAccuracy() || location.getAccuracy() < 0 || location.getAccuracy() > 100 || ageNanos < 0 || ageNanos > 30_000_000_000L) {
            return;
        }
        finish(null, ApiClient.jsonOf(
                "latitude", location.getLatitude(),
                "longitude", location.getLongitude(),
                "accuracy", location.getAccuracy()));
    }

    @Override public void onProviderEnabled(String provider) {}
    @Override public void onProviderDisabled(String provider) {}
    @Override public void onStatusChanged(String provider, int status, Bundle extras) {}

    public void finish(String error, JSONObject location) {
        FixCallback callback = pendingCallback;
        pendingCallback = null;
        mainHandler.removeCallbacks(timeoutTask);
        // A single removeUpdates on this listener unregisters it from every provider
        // requestLocation registered.
        if (locationManager != null) locationManager.removeUpdates(this);
        if (callback != null) callback.onFix(location, error);
    }

    /** The join waiting for a location: it gets the fix, or null and the error. */
    public interface FixCallback {
        void onFix(JSONObject fix, String error);
    }
}
