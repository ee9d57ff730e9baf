/*
 * Gets one location fix from the Tencent location SDK and reports it to a LocationListener as an
 * upLoadLocation Action, or null on failure or after a five-second timeout. startLocation arms the
 * timer and requests updates; the timer task and onLocationChanged each cancel the timer, remove
 * the updates and call the listener. setListener must be called before startLocation, since both
 * paths call the listener without a null check.
 */
package com.myapp.youxin.action;

import android.content.Context;

import com.myapp.youxin.listener.LocationListener;
import com.myapp.youxin.myapp.MyApp;
import com.telvitor.cmn.utils.ToastUtil;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.Timer;
import java.util.TimerTask;

public class TcentLocation implements TencentLocationListener {

	private static final int[] LEVELS = { 0, 1, 3, 4 };
	private static final int DEFAULT = 2;
	/**
	 * Takes index DEFAULT of LEVELS, so the request level is 3.
	 */
	private int mLevel = LEVELS[DEFAULT];
	private Context context;
	private TencentLocationManager mLocationManager;
	private LocationListener listener;
	private Timer timer;

	public TcentLocation(Context context) {
		this.context = context;
	}

	public void stopLocation() {
		mLocationManager.removeUpdates(this);
	}

	public void startLocation() {

		// give up after 5 seconds without a fix
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// the timer's thread ends with this task
				timer.cancel();
				stopLocation();
				listener.onLocate(null);
			}
		}, 5000);

		// mLocationManager is assigned only here, so stopLocation works only after startLocation
		// has run.
		mLocationManager = TencentLocationManager.getInstance(context);

		try {
			mLocationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);
			TencentLocationRequest request = TencentLocationRequest.create().setInterval(5000).setRequestLevel(mLevel);
			mLocationManager.requestLocationUpdates(request, this);
		} catch (Exception e) {
			ToastUtil.show(context, e.getMessage());
			e.printStackTrace();
		} catch (Error err) {
			err.printStackTrace();
			ToastUtil.show(context, err.getMessage());
		}

	}

	@Override
	public void onLocationChanged(TencentLocation loc, int error, String reason) {
		// Cancelling drops the pending five-second timeout task.
		timer.cancel();
		// 定位成功

		if (error == TencentLocation.ERROR_OK) {
			listener.onLocate(buildAction(context,loc));
		} else {
			listener.onLocate(null);
		}
		stopLocation();
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {
 	}

	
	
	public static Action buildAction(Context context,TencentLocation loc) {
		Action action = new Action("upLoadLocation", "user");
		action.put("userId", MyApp.getApp(context).getCurrentUser().getId());
		if (loc != null) {
			double lati = loc.getLatitude();
			double longi = loc.getLongitude();
			// Coordinates above 180 leave an Action holding only userId; for example, latitude 200
			// returns before any position is added.
			if(!(lati <= 180 && longi <= 180)) {
				return action;
			}
			
 			action.put("latitude", lati);
			action.put("longitude", longi);
			// Address parts are joined with dashes in the order province, city, district, town,
			// street, village, street number.
			String adress = loc.getProvince() + "-" + loc.getCity() + "-" + loc.getDistrict() + "-" + loc.getTown()
					+ "-" + loc.getStreet() + "-" + loc.getVillage() + "-" + loc.getStreetNo();
			action.put("location", adress);
		}
		return action;
	}
 

	public void setListener(LocationListener listener) {
		this.listener = listener;
	}

}
