/*
 * A singleton that forwards settings and queries to an implementation object reached by
 * reflection. loadImpl builds the class name from aq.a(a_3) plus ReflectNames.implClassName(),
 * loads the class once and constructs it with a_3. Each public query or setter then runs loadImpl
 * and invokes a method named by ReflectNames. Every reflective failure is swallowed, so callers
 * get false, null or the given default instead of an exception. The async methods pass a task
 * built with this manager to am.a and do nothing when the callback is null.
 */
package net.youmi.android;

import android.content.Context;

import java.lang.reflect.Constructor;

import net.youmi.android.onlineconfig.OnlineConfigCallBack;
import net.youmi.android.onlineconfig.ntp.NtpResultListener;
import net.youmi.android.update.AppUpdateInfo;
import net.youmi.android.update.CheckAppUpdateCallBack;

import x.y.h.am;
import x.y.h.aq;
import x.y.h.u;
import x.y.h.v;

public class AdManager extends x.y.h.g {

	/**
	 * volatile makes a fully constructed instance visible to threads that skip the lock in
	 * getInstance.
	 */
	private static volatile AdManager instance = null;

	private Object implInstance = null;
	private Class implClass = null;

	private AdManager(Context context)
	{
		super(context);
	}

	// Loads the implementation class by reflection and creates its instance once.
	private void loadImpl() {
		try {
			// If loading throws, implClass stays null and each later call tries again. Until then
			// the callers' getMethod calls throw and they fall back to their defaults.
			if (this.implClass == null) {
				String pn = aq.a(this.a_3);
				this.implClass = getClass().getClassLoader().loadClass(pn + ReflectNames.implClassName());
			}

			if (this.implInstance == null) {
				Constructor constructor = this.implClass.getDeclaredConstructor(new Class[] { Context.class });
				// This allows a constructor that is not public to be used.
				constructor.setAccessible(true);
				this.implInstance = constructor.newInstance(new Object[] { this.a_3 });
			}
		}
		catch (Throwable e) {
		}
	}

	private void applyLogSwitch(boolean enable) {
		try {
			loadImpl();
			// Boolean.TYPE looks up a method taking a primitive boolean, not a Boolean.
			this.implClass.getMethod(ReflectNames.logSwitchMethodName(),
					new Class[] { Boolean.TYPE }).invoke(this.implInstance, new Object[] { Boolean.valueOf(enable) });
		} catch (Throwable e) {
		}
	}

	private boolean applyAppInfo(String appId, String appSecret)
	{
		try
		{
			loadImpl();
			this.implClass.getMethod(ReflectNames.sendAppInfoMethodName(),
					new Class[] { String.class, String.class }).invoke(this.implInstance, new Object[] { appId, appSecret });
			return true;
		}
		catch (Throwable e)
		{
		}
		return false;
	}

	/**
	 * The first check avoids locking once the instance exists, and the second check inside the
	 * lock stops two threads from creating two instances. Only the first caller's context is kept;
	 * later arguments are ignored.
	 */
	public static AdManager getInstance(Context context) {
		if (instance == null) {
			synchronized (AdManager.class) {
				if (instance == null) {
					instance = new AdManager(context);
				}
			}
		}
		return instance;
	}

	public void asyncCheckAppUpdate(CheckAppUpdateCallBack checkAppUpdateCallBack)
	{
		if (checkAppUpdateCallBack != null)
			am.a(new UpdateCheckTask(this, checkAppUpdateCallBack));
	}

	public void asyncCheckIsReachNtpTime(int year, int month, int day, NtpResultListener ntpResultListener)
	{
		if (ntpResultListener != null)
			am.a(new NtpCheckTask(this, year, month, day, ntpResultListener));
	}

	public void asyncGetOnlineConfig(String key, OnlineConfigCallBack onlineConfigCallBack)
	{
		if (onlineConfigCallBack != null)
			am.a(new OnlineConfigTask(this, key, onlineConfigCallBack));
	}

	public void init(String appId, String appSecret, boolean isEnableYoumiLog)
	{
		v.a(isEnableYoumiLog);

		u.a(this.a_3, appId);
		u.b(this.a_3, appSecret);

		x.y.h.i.a(this.a_3);
		// The implementation receives the app id and secret before the log switch, and only after
		// the four static calls above have run.
		applyAppInfo(appId, appSecret);
		applyLogSwitch(isEnableYoumiLog);
	}

	public boolean isDownloadTipsDisplayOnNotification()
	{
		try
		{
			loadImpl();
			Object result = this.implClass.getMethod(ReflectNames.downloadTipsGetterName(), new Class[0]).invoke(this.implInstance, new Object[0]);
			// The result is read through its text, so only a value printing as "true" in any
			// letter case gives true. null, "false" or anything else gives false.
			if ((result != null) && (Boolean.parseBoolean(result.toString())))
				return true;
		}
		catch (Throwable e)
		{
		}
		return false;
	}

	public boolean isInstallationSuccessTipsDisplayOnNotification()
	{
		try
		{
			loadImpl();
			Object result = this.implClass.getMethod(ReflectNames.installTipsGetterName(), new Class[0]).invoke(this.implInstance, new Object[0]);
			if ((result != null) && (Boolean.parseBoolean(result.toString())))
				return true;
		}
		catch (Throwable e)
		{
		}
		return false;
	}

	public void setIsDownloadTipsDisplayOnNotification(boolean display)
	{
		try
		{
			loadImpl();
			this.implClass.getMethod(ReflectNames.downloadTipsSetterName(), new Class[] { Boolean.TYPE }).invoke(this.implInstance, new Object[] { Boolean.valueOf(display) });
		}
		catch (Throwable e)
		{
		}
	}

	public void setIsInstallationSuccessTipsDisplayOnNotification(boolean display)
	{
		try
		{
			loadImpl();
			this.implClass.getMethod(ReflectNames.installTipsSetterName(), new Class[] { Boolean.TYPE }).invoke(this.implInstance, new Object[] { Boolean.valueOf(display) });
		}
		catch (Throwable e)
		{
		}
	}

	public AppUpdateInfo syncCheckAppUpdate()
	{
		try
		{
			loadImpl();
			Object result = this.implClass.getMethod(ReflectNames.syncUpdateMethodName(), new Class[0]).invoke(this.implInstance, new Object[0]);
			// A null result or any failure gives null. Otherwise the result's text is passed with
			// a_3 to AppUpdateInfo.
			if (result != null)
			{
				AppUpdateInfo updateInfo = new AppUpdateInfo(this.a_3, result.toString());
				return updateInfo;
			}
		}
		catch (Throwable e)
		{
		}
		return null;
	}

	public boolean syncCheckIsReachNtpTime(int year, int month, int day)
	{
		try
		{
			loadImpl();
			// The three values are boxed to match a method declared with three int parameters.
			Object result = this.implClass.getMethod(ReflectNames.ntpCheckMethodName(), new Class[] { Integer.TYPE, Integer.TYPE, Integer.TYPE }).invoke(this.implInstance, new Object[] { Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day) });
			if ((result != null) && (Boolean.parseBoolean(result.toString())))
				return true;
		}
		catch (Throwable e)
		{
		}
		return false;
	}

	public String syncGetOnlineConfig(String key, String defaultValue)
	{
		try
		{
			loadImpl();
			Object result = this.implClass.getMethod(ReflectNames.onlineConfigMethodName(), new Class[] { String.class, String.class }).invoke(this.implInstance, new Object[] { key, defaultValue });
			// Returns defaultValue when the call fails or yields null.
			if (result != null)
			{
				String str = result.toString();
				return str;
			}
		}
		catch (Throwable e)
		{
		}
		return defaultValue;
	}
}
