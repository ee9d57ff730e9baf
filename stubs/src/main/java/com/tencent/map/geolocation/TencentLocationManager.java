// Stand-in for the Tencent location SDK (not available here): hands on the fixes that
// Android's own LocationManager reports: the last known fix at once, later ones as they come.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {
	public static final int COORDINATE_TYPE_GCJ02 = 1;

	private static TencentLocationManager instance;
	private Context context;
	private LocationManager lm;
	private Map<TencentLocationListener, LocationListener> listeners = new HashMap<TencentLocationListener, LocationListener>();

	private TencentLocationManager(Context context) {
		this.context = context.getApplicationContext();
		lm = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized TencentLocationManager getInstance(Context context) {
		// one per application: a new application (a new test run) gets its own LocationManager
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new TencentLocationManager(context);
		return instance;
	}

	/**
	 * The type is ignored in this stub, so fixes keep the coordinates Android reports, unlike the
	 * Tencent SDK, which converts them to the requested system such as GCJ-02.
	 */
	public void setCoordinateType(int type) {
	}

	public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
		final LocationListener l = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new TencentLocation(location, address(location)), TencentLocation.ERROR_OK, "OK");
			}
		};
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		Location last = null;
		synchronized (listeners) {
			listeners.put(listener, l);
		}
		for (String provider : lm.getProviders(true)) {
			lm.requestLocationUpdates(provider, request.getInterval(), 0, l, looper);
			Location loc = lm.getLastKnownLocation(provider);
			if (loc != null && (last == null || loc.getTime() > last.getTime()))
				last = loc;
		}
		if (last != null) {
			final Location fix = last;
			new Handler(looper).post(new Runnable() {
				public void run() {
					synchronized (listeners) {
						if (listeners.get(listener) != l)
							return;
					}
					l.onLocationChanged(fix);
				}
			});
		}
		// This stub always returns 0, even when no provider is enabled and no fix will ever come.
		return 0;
	}

	public void removeUpdates(TencentLocationListener listener) {
		LocationListener l;
		synchronized (listeners) {
			l = listeners.remove(listener);
		}
		if (l != null)
			lm.removeUpdates(l);
	}

	private Address address(Location location) {
		try {
			List<Address> list = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			return list == null || list.isEmpty() ? null : list.get(0);
		} catch (Exception e) {
			return null;
		}
	}
}
