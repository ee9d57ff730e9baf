/*
 * Unbound service whose creation schedules a repeating, device-waking broadcast of the
 * HeartReceiver action about every 40 seconds of elapsed real time. Its destruction cancels that
 * alarm. The cancel rebuilds a PendingIntent from the same stored intent and request code 0, which
 * AlarmManager matches against the scheduled one.
 */
package com.myapp.youxin.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.receiver.HeartReceiver;

/**
 * @description: IM服务
 */
public class IMService extends Service {
	public static final String ACTION = "IMService";
	private MyApp app;

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind, so the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = MyApp.getApp(this);
		Log.d("out", "IM服务启动....");
		startHeart();
	}

	/**
	 * Kept so onDestroy can rebuild an equal PendingIntent. It stays null if startHeart never ran,
	 * and then nothing is cancelled.
	 */
	private Intent intent;

	public void startHeart() {
		intent = new Intent();
		intent.setAction(HeartReceiver.ACTION);//"Heart"
		intent.putExtra("name", HeartReceiver.HEART);

		PendingIntent pendingintent = PendingIntent.getBroadcast(
				IMService.this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager time = (AlarmManager) getSystemService(Service.ALARM_SERVICE);

		// The first beat is due at once. setInexactRepeating lets the system shift and batch later
		// beats, so the 40-second period is not exact.
		long triggerAtime = SystemClock.elapsedRealtime();
		time.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				triggerAtime, 40 * 1000, pendingintent);//心跳周期40秒
	}

	@Override
	public void onDestroy() {
		if (intent != null) {
			intent.setAction(HeartReceiver.ACTION);//"Heart"
			PendingIntent pendingintent = PendingIntent.getBroadcast(
					IMService.this, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager time = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
			time.cancel(pendingintent);
			super.onDestroy();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}
