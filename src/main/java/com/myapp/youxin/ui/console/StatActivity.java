/*
 * Fetches server and user statistics with the "statistics" user action and writes them as text
 * into five TextViews. load runs once from onCreate and again each time the title bar's refresh
 * text is tapped. On each reply every view is blanked and then rebuilt from the result map.
 * getPercent turns a count over the total user count into a two-decimal percentage string, used
 * for the online, active and retention rates. On error only a toast is shown, and the previous
 * text stays.
 */
package com.myapp.youxin.ui.console;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.ui.common.BaseActivity;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

/**
 * 统计内容
 */
public class StatActivity extends BaseActivity {
	private TextView tv_refresh;
	private TextView tv_online;// 在线人数
	private TextView tv_all;// 男女人数
	private TextView tv_version;// 各版本人数
	private TextView tv_reg;// 每天注册人数
	private TextView tv_active;// 活跃  留存

	/**
	 * Labels the registration counts for the six days before today.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setTheme returns a title-bar TextView, which is reused here as the refresh button.
		tv_refresh = ThemeUtil.setTheme(this, R.layout.activity_stat, "统计");
		tv_refresh.setText("刷新");
		tv_refresh.setVisibility(View.VISIBLE);

		tv_online = (TextView) findViewById(R.id.stat_tv_online);
		tv_all = (TextView) findViewById(R.id.stat_tv_all);
		tv_version = (TextView) findViewById(R.id.stat_tv_version);
		tv_reg = (TextView) findViewById(R.id.stat_tv_reg);
		tv_active = (TextView) findViewById(R.id.stat_tv_active);

		load();

		tv_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
	}

	public void load() {
		Action action = Action.build(this, "statistics", "user");
		JsonTask task = new JsonTask(action);
		task.start(new TaskListener() {
			@Override
			public void onExecute(Map<String, Object> result) {
				// Every view is blanked first, so if a later cast fails on a missing or
				// non-Integer key, the views not yet rewritten stay empty instead of showing old
				// figures.
				tv_online.setText("");
				tv_all.setText("");
				tv_version.setText("");
				tv_reg.setText("");
				tv_active.setText("");

				// Each of these keys must be present and parsed as an Integer; unboxing a missing
				// key throws NullPointerException.
				int all = (Integer) result.get("all");
				int online = (Integer) result.get("online");
				int male = (Integer) result.get("male");
				int female = (Integer) result.get("female");

				tv_online.setText("用户量:" + all);
				tv_online.append("  缓存:" + result.get("userCache"));
				tv_online.append("  连接:" + result.get("channelMap"));
				tv_online.append("\r\n\r\n");

				int total = (Integer) result.get("totalMemory");
				int free = (Integer) result.get("freeMemory");
				tv_online.append("max:" + result.get("maxMemory"));
				// Used memory is derived as total minus free; for example, total 512 and free 200
				// show used:312.
				tv_online.append("  used:" + (total - free));
				tv_online.append("  ap:" + result.get("availableProcessors"));
				tv_online.append("\r\n\r\n");

				tv_online.append("1:" + result.get("oneResult"));
				tv_online.append(" | 5:" + result.get("fiveResult"));
				tv_online.append(" | 10:" + result.get("tenResult"));
				tv_online.append(" | 60:" + result.get("minResult"));
				tv_online.append("\r\n");

				tv_online.append(" | M1:" + result.get("maxOne"));
				tv_online.append(" | M5:" + result.get("maxFive"));
				tv_online.append("\r\n\r\n");

				tv_online.append("当前在线:" + online);
				tv_online.append("    在线率:" + getPercent(all, online));

				tv_all.setText("男:" + male + "   女:" + female);
				// Float division keeps the fraction: male 300 and female 200 show 1.5.
				tv_all.append("   比例:" + (((float) male) / female));

				int todayActive = (Integer) result.get("todayActive");
				tv_active.setText("当天活跃:" + todayActive);
				tv_active.append("    活跃率:" + (getPercent(all, todayActive)));
				tv_active.append("\r\n\r\n");

				int active = (Integer) result.get("active");
				tv_active.append("三天内活跃: " + active + "\t");
				tv_active.append("  活跃率：" + getPercent(all, active));
				tv_active.append("\r\n\r\n");

				int retain1 = (Integer) result.get("retain1");
				tv_active.append("当前留存:" + retain1);
				tv_active.append("    留存率:" + getPercent(all, retain1));
				tv_active.append("\r\n\r\n");

				int retain3 = (Integer) result.get("retain3");
				tv_active.append("三天内留存:" + retain3);
				tv_active.append("  留存率:" + (getPercent(all, retain3)));

				tv_reg.setText("每天注册人数:\r\n");
				tv_reg.append("今日注册:  " + result.get("reg0") + "\r\n");

				// The calendar starts at now and moves back one day per pass, so pass i labels key
				// "reg"+i with the date i days ago: reg1 is yesterday and reg6 is six days back.
				// reg0 is today's count, shown above.
				Calendar c = Calendar.getInstance();
				for (int i = 1; i < 7; i++) {
					c.add(Calendar.DAY_OF_MONTH, -1);
					String text = format.format(c.getTime());
					tv_reg.append(text + ":  " + result.get("reg" + i) + "\r\n");
				}

				tv_version.setText("各版本用户数量:\r\n");
				// Any key containing "V4" is listed as a version count, in the map's key iteration
				// order.
				for (String key : result.keySet()) {
					if (key.contains("V4")) {
						tv_version.append(key + ":   " + result.get(key)
								+ "\r\n");
					}
				}

				tv_version.append("\r\n\r\n");
				tv_version.append("菜单点击量");
				tv_version.append("\r\n");
				// Keys starting with "dir" are menu click counts. replace removes every occurrence
				// of "dir" from the name, so "dirchat" shows as "chat".
				for (String key : result.keySet()) {
					if (key.startsWith("dir")) {
						tv_version.append(key.replace("dir", "") + ":   "
								+ result.get(key) + "\r\n");
					}
				}
			}

			@Override
			public void onErr(String json, String err) {
				ToastUtil.show(act, err);
			}
		});
	}

	/**
	 * Divides active by all in float, multiplies by 100 and rounds half-up to two decimals before
	 * appending "%". For all 8 and active 1: 0.125 becomes 12.5, the scale-2 value is 12.50, and
	 * the float prints as "12.5%", so trailing zeros are dropped.
	 */
	public String getPercent(int all, int active) {
		float count = active;
		float percent = (count / all) * 100;
		float rounded = new BigDecimal(percent).setScale(2, BigDecimal.ROUND_HALF_UP)
				.floatValue();
		return rounded + "%";
	}

}
