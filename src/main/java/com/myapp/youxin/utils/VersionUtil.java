/*
 * Checks the server for a newer app build and, if one exists, offers to download and install its
 * APK. updateVersion sends the current version name and user id in a JsonTask, then compares the
 * returned code with the installed versionCode. showUpdateDialog asks the user, and getNetworkType
 * picks the path: no network gives a toast, Wi-Fi downloads at once, and mobile data first shows
 * the size in confirmDialog. downLoadFile streams the file on a background thread, sends progress
 * through updateDialog to the activity's handler, and openFile passes the finished file to the
 * package installer.
 */
package com.myapp.youxin.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.myapp.MyApp;
import com.telvitor.cmn.img.HttpConnection;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.ui.common.MyTabActivity;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.dialog.DownLoadDialog;
import com.telvitor.cmn.dialog.SelectDialog;
import com.telvitor.cmn.img.FileCache;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Map;

public class VersionUtil {
	/**
	 * Results of getNetworkType; it returns 0 when there is no usable network.
	 */
	public static final int NETTYPE_WIFI = 0x01;
	public static final int NETTYPE_CMWAP = 0x02;
	public static final int NETTYPE_CMNET = 0x03;

	/*
	 * 更新版本
	 */
	public static void updateVersion(final Activity act, final TextView tv) {
		// getCurrentUser() must be non-null here because its id goes into the request.
		MyApp app = MyApp.getApp(act);
		final String now_version = getAppVersionName(act);
		Action action = new Action("updateVersion", "common");
		action.put("version", now_version);
		action.put("id", app.getCurrentUser().getId());
		JsonTask task;
		// A non-null TextView marks a check the user asked for: it shows a loading message,
		// receives the version name, and gets a toast when there is nothing newer. With a null
		// TextView the check runs silently.
		if (tv != null) {
			task = new JsonTask(action);
			task.showLoading(act, "正在对比新版本");
		} else {
			task = new JsonTask(action);
		}

		task.start(new TaskListener() {

			@Override
			public void onExecute(Map<String, Object> map) {
				// The reply holds the version record as a JSON string under "version", so it is
				// parsed a second time.
				String json = (String) map.get("version");
				if (json != null) {
					// 解析数据
					Map<String, Object> version = JSON.parseObject(json);
					if (version != null) {
						String number = (String) version.get("name");
						if (tv != null)
							tv.setText(number);
						// If "code" or "size" is missing, unboxing the null Integer throws
						// NullPointerException.
						int code = (Integer) version.get("code");
						String url = (String) version.get("url");
						String content = (String) version.get("content");
						int size = (Integer) version.get("size");

						// The dialog opens only when the server code is strictly higher; for
						// example, server 12 against installed 11 opens it. A failed lookup
						// returns Integer.MAX_VALUE, so no update is offered.
						int now_code = getAppVersionCode(act);
						if (code > now_code) {
							// 展示升级界面
							showUpdateDialog(act, content, url, size);
						} else if (tv != null) {
							ToastUtil.show(act, "当前已经是最新版本了");
						}
					}
				}
			}

			@Override
			public void onErr(String json, String err) {

			}

		});
	}

	/**
	 * 获取网络类型
	 * 
	 * @param act
	 * @return
	 */
	public static int getNetworkType(Activity act) {
		// Stays 0 when there is no active network or when its type is neither mobile nor Wi-Fi,
		// and showUpdateDialog treats both cases as no connection.
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) act
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			int nType = networkInfo.getType();
			// Mobile data defaults to CMWAP. Only an extra-info string equal to "cmnet", ignoring
			// case, gives CMNET, and both values lead to confirmDialog.
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				// mobile data also without a carrier string
				netType = NETTYPE_CMWAP;
				String extraInfo = networkInfo.getExtraInfo();
				if (extraInfo != null && !extraInfo.equals("")) {
					if (extraInfo.toLowerCase().equals("cmnet")) {
						netType = NETTYPE_CMNET;
					} else {
						netType = NETTYPE_CMWAP;
					}
				}
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				netType = NETTYPE_WIFI;
			}
		}
		return netType;
	}

	/**
	 * 展示升级提示对话框
	 * 
	 * @param act
	 * @param title_content
	 * @param httpUrl
	 * @param fileSize
	 */
	public static void showUpdateDialog(final Activity act,
			String title_content, final String httpUrl, float fileSize) {
		final float size = fileSize;
		final SelectDialog dialog = new SelectDialog(act, "发现有新的版本,现在升级吗？",
				title_content, "下次再说", "升级");
		dialog.setOnSelectListener(new SelectDialog.OnSelectListener() {

			@Override
			public void onConfirm() {
				// Only Wi-Fi skips the size confirmation.
				int net = getNetworkType(act);
				if (net == 0) {
					Toast.makeText(act, "没有可用的网络连接，请检查网咯！", Toast.LENGTH_SHORT)
							.show();
				} else if (net == NETTYPE_WIFI) {
					downLoadFile(httpUrl, act);
				} else {
					confirmDialog(httpUrl, act, size);
				}
			}

			@Override
			public void onCancel() {
			}

		});
	}

	private static void confirmDialog(final String httpUrl,
			final Activity act, final float size) {
		// 提示升级
		float f = size / (1024 * 1024);
		BigDecimal b = new BigDecimal(f);

		String content = "当前不是Wifi网络环境，确认更新吗？(安装包大小只有"
				+ b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "M)";
		final SelectDialog dialog = new SelectDialog(act, "温馨提示", content, "取消",
				"更新");
		dialog.setOnSelectListener(new SelectDialog.OnSelectListener() {
			@Override
			public void onConfirm() {
				downLoadFile(httpUrl, act);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * 得到版本名称
	 * 
	 * @param act
	 * @return
	 */
	public static String getAppVersionName(Activity act) {
		// Returns "V" plus the name, for example "V1.2". A null or empty name returns "", while a
		// lookup exception falls through and returns just "V".
		String versionName = "";
		try {
			PackageManager pm = act.getPackageManager();
			PackageInfo pi;
			pi = pm.getPackageInfo(act.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
		}
		return "V" + versionName;
	}

	/**
	 * 得到版本code
	 * 
	 * @param act
	 * @return
	 */
	public static int getAppVersionCode(Activity act) {
		// The default is kept on failure, so no server code can look newer than the installed
		// build.
		int versionCode = Integer.MAX_VALUE;
		try {
			PackageManager pm = act.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(act.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (Exception e) {

		}
		return versionCode;
	}

	/**
	 * 下载APK文件
	 * 
	 * @param httpUrl
	 */
	protected static void downLoadFile(final String httpUrl,
			final Activity act) {
		// 显示下载提示框
		final DownLoadDialog dialog = new DownLoadDialog(act);

		// 设置文件目录
		String filepath = FileCache.getSDPath();
		// An empty path from FileCache.getSDPath is treated as having no storage, and nothing is
		// downloaded.
		if (filepath.equals("")) {
			ToastUtil.show(act, "没有可用的SD卡存储设备，请检查确认后再更新!");
		} else {
			// The name is fixed, so each download overwrites the previous APK.
			final String fileName = "youxin.apk";
			File root = new File(FileCache.getDirectory(".Youxin"));
			if (!root.exists()) {
				root.mkdir();
			}
			final File file = new File(root, fileName);
			// Network and file I/O run off the UI thread. The dialog is touched only through
			// runOnUiThread or the activity's handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpConnection conn = new HttpConnection(httpUrl, "GET");
					FileOutputStream fos = null;
					try {
						// 从服务器下载安装包
						float allSize = conn.getContentLength();
						fos = new FileOutputStream(file);
						InputStream in = conn.conn();
						int len = 0;
						byte buf[] = new byte[1024];
						float sum = 0f;
						while ((len = in.read(buf)) != -1) {
							sum += len;
							fos.write(buf, 0, len);
							// Percent is bytes so far over the reported length; for example,
							// 524,288 of 2,097,152 gives 25. It is posted once per chunk of up to
							// 1024 bytes.
							float percent = (sum / allSize) * 100;
							updateDialog(act, percent, dialog);
						}

						// 打开文件
						openFile(file, act);
					} catch (Exception e) {
						// 下载失败: 关闭下载框并提示
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								ToastUtil.show(act, "下载失败，请稍后再试");
							}
						});
					} finally {
						// 成功或中途失败都关闭文件和连接
						conn.close();
						try {
							if (fos != null)
								fos.close();
						} catch (IOException e) {
						}
					}
				}
			}).start();
		}
	}

	private static void updateDialog(final Activity act,
			final float percent, final DownLoadDialog dialog) {
		// Only MyTabActivity and BaseActivity expose a handler. Other activities get no progress
		// updates, although the download still runs.
		Handler handler = null;
		if (act instanceof MyTabActivity) {
			handler = ((MyTabActivity) act).handler;
		} else if (act instanceof BaseActivity) {
			handler = ((BaseActivity) act).handler;
		}
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {

					dialog.update(percent);
				}
			});
		}
	}

	/**
	 * 打开文件
	 * 
	 * @param file
	 * @param act
	 */
	private static void openFile(File file, Activity act) {
		Log.e("OpenFile", file.getName());
		Intent intent = new Intent();
		// NEW_TASK lets the installer start from the download thread's call with only an activity
		// reference.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 设置intent的Action属性
		intent.setAction(Intent.ACTION_VIEW);
		// APK的MIME类型
		String type = "application/vnd.android.package-archive";
		// 设置intent的data和Type属性
		intent.setDataAndType(Uri.fromFile(file), type);
		// 跳转
		act.startActivity(intent);
	}
}
