/*
 * Drives the discovery screens of a logged-in user against the running backend and checks both
 * what each screen shows and what the backend then stores. Each test registers a fresh user, who
 * starts with 100 coins as the sums below show, logs that user into the app and builds the
 * activities one at a time. Work that finishes off the main thread is awaited with Backend.waitFor
 * before anything is asserted. Before each test, setUp starts the backend and builds the app's
 * local tables, so screens built straight away find them in place.
 */
package com.myapp.youxin;

import static com.myapp.youxin.PeopleTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.myapp.youxin.db.BeanData;
import com.myapp.youxin.db.DBInit;
import com.myapp.youxin.ui.common.CommunityActivity;
import com.myapp.youxin.ui.common.GhostActivity;
import com.myapp.youxin.ui.common.LotteryActivity;
import com.myapp.youxin.ui.console.PushActivity;
import com.myapp.youxin.ui.user.SignActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * 发现页: 签到升级、抽奖、附近的鬼、一键打招呼、各菜单和点击统计
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	@Before
	public void setUp() {
		Backend.start();
		// Builds the local tables the app otherwise makes at launch, because these tests build
		// screens directly and never pass through a launch.
		new DBInit(RuntimeEnvironment.getApplication()).init();
	}

	/** taps the menu row with this title */
	static void menu(CommunityActivity act, String title) {
		// Reads each adapter item as a map and clicks every row whose title equals the given
		// title, so a title that is not present clicks nothing. The click listener receives a null
		// view.
		ListView list = (ListView) act.findViewById(R.id.com_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((Map) list.getAdapter().getItem(i)).get("title")))
				list.performItemClick(null, i, 0);
		}
	}

	@Test
	public void signAddsCoinsOnlyOnceInSixHours() throws Exception {
		JSONObject me = Backend.register("阿签", 0);
		Backend.loginAs(me);
		SignActivity act = Robolectric.buildActivity(SignActivity.class).setup().get();
		act.findViewById(R.id.sign_btn_sign).performClick();
		assertTrue(Backend.waitFor(() -> toast("签到成功，金币+10")));
		// The new user starts with 100 coins, so one sign-in shows 110: 100 + 10.
		assertEquals("金币：110", text(act, R.id.sign_tv_value));
		assertEquals(110, server(me).getIntValue("value"));
		// A second screen for the same user must open with the button disabled and labelled as
		// already signed.
		SignActivity again = Robolectric.buildActivity(SignActivity.class).setup().get();
		assertFalse(again.findViewById(R.id.sign_btn_sign).isEnabled());
		assertEquals("已签到", text(again, R.id.sign_btn_text));

		// 另一台手机上的旧资料还没签过, 服务器拒绝
		Backend.loginAs(me);
		SignActivity other = Robolectric.buildActivity(SignActivity.class).setup().get();
		other.findViewById(R.id.sign_btn_sign).performClick();
		assertTrue(Backend.waitFor(() -> toast("距离上次签到还不到6小时，请稍后再来")));
		// The balance is still 110, so the six-hour limit holds on the backend and not only on the
		// screen.
		assertEquals(110, server(me).getIntValue("value"));
	}

	@Test
	public void levelUpCostsTheClientFormulaAndRefusesWhenShort() throws Exception {
		JSONObject me = Backend.register("阿升", 0);
		Backend.loginAs(me);
		SignActivity act = Robolectric.buildActivity(SignActivity.class).setup().get();
		// Each step costs 20, 40 and then 80 coins: 100 − 20 − 40 leaves the 40 checked below,
		// which is short of the 80 the next step needs.
		assertEquals("LV1-LV2:  -20", text(act, R.id.sign_nextlv));
		for (int lv = 2; lv <= 3; lv++) {
			act.findViewById(R.id.sign_uplv).performClick();
			inDialog(R.id.dialog_select_right).performClick();
			// lv changes on every pass, so its text is copied into a final local that the lambda
			// can capture.
			final String shown = "我的等级: " + lv;
			assertTrue(Backend.waitFor(() -> shown.equals(text(act, R.id.sign_lv))));
		}
		assertEquals("LV3-LV4:  -80", text(act, R.id.sign_nextlv));
		assertEquals("金币：40", text(act, R.id.sign_tv_value));
		act.findViewById(R.id.sign_uplv).performClick();
		// There is no wait here: the refusal toast must be showing as soon as the click returns,
		// before any reply could arrive.
		assertTrue(toast("金币不足"));
		assertFalse(act.findViewById(R.id.sign_uplv).isEnabled());
		// The backend still holds level 3 and 40 coins, so the refused step changed nothing there.
		assertEquals(3, server(me).getIntValue("lv"));
		assertEquals(40, server(me).getIntValue("value"));
	}

	@Test
	public void lotteryOnceADayAddsThePrize() throws Exception {
		JSONObject me = Backend.register("阿奖", 0);
		Backend.loginAs(me);
		LotteryActivity act = Robolectric.buildActivity(LotteryActivity.class).setup().get();
		// The test presses start twice and then touches the top text, and afterwards it waits for
		// the prize text instead of relying on timing.
		act.findViewById(R.id.lottery_start).performClick();
		act.findViewById(R.id.lottery_start).performClick();
		final TextView top = (TextView) act.findViewById(R.id.lottery_top);
		top.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(Backend.waitFor(() -> top.getText().toString().startsWith("金币 +")));
		// substring(4) drops the four characters of "金币 +", so "金币 +30" gives 30, and the backend
		// must then hold 130.
		int prize = Integer.parseInt(top.getText().toString().substring(4));
		assertEquals(100 + prize, server(me).getIntValue("value"));

		LotteryActivity again = Robolectric.buildActivity(LotteryActivity.class).setup().get();
		// A second screen on the same day must show the draw as already used.
		assertFalse(again.findViewById(R.id.lottery_start).isEnabled());
		assertEquals("已抽奖", text(again, R.id.lottery_start));
	}

	@Test
	public void lotteryAdShowsOnceAWeekAndRollingStopsWhenLeft() throws Exception {
		Backend.loginAs(Backend.register("阿广", 0));
		Context ctx = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(LotteryActivity.class).setup();
		// Opening the screen once stores the time the ad was shown.
		assertNotNull(BeanData.get(ctx, "lottery_ad_time"));
		// 广告11分钟前显示过, 一周内不再显示
		final String shown = "" + (System.currentTimeMillis() - 11 * 60 * 1000);
		BeanData.put(ctx, "lottery_ad_time", shown);
		ActivityController<LotteryActivity> c = Robolectric.buildActivity(LotteryActivity.class).setup();
		// The stored time is unchanged, so the second opening did not show the ad again.
		assertEquals(shown, BeanData.get(ctx, "lottery_ad_time"));

		// 数字滚动时离开
		c.get().findViewById(R.id.lottery_start).performClick();
		// The screen is paused, stopped and destroyed while the numbers roll. After the looper
		// runs and 200 ms pass, its handler must hold no message 0.
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(200);
		assertFalse(c.get().handler.hasMessages(0));
	}

	@Test
	public void ghostCostsTwentyCoinsOrRefusesWhenShort() throws Exception {
		JSONObject me = Backend.register("阿鬼", 0);
		Backend.loginAs(me);
		CommunityActivity act = Robolectric.buildActivity(CommunityActivity.class).setup().get();
		menu(act, "附近的鬼");
		inDialog(R.id.dialog_select_right).performClick();
		// GhostActivity starts only after the backend replies, which is why the test waits; 100 −
		// 20 leaves the 80 checked below.
		assertTrue(Backend.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null));
		assertEquals(GhostActivity.class.getName(), started(act));
		assertEquals(80, server(me).getIntValue("value"));

		// 10 coins is below the 20 that the ghost list costs.
		admin(me, "value", 10);
		Backend.loginAs(me);
		CommunityActivity poor = Robolectric.buildActivity(CommunityActivity.class).setup().get();
		menu(poor, "附近的鬼");
		inDialog(R.id.dialog_select_right).performClick();
		assertTrue(Backend.waitFor(() -> toast("金币不足，查看附近的鬼需要20金币")));
		// No screen may be started for the user who was refused.
		assertNull(shadowOf(poor).getNextStartedActivity());
	}

	@Test
	public void greetAllCostsFiftyAndReachesTheChosenSex() throws Exception {
		// b is registered with sex 1 and c with sex 0, and the female choice below must reach b
		// only.
		JSONObject me = Backend.register("阿招", 0), b = Backend.register("被招小兰", 1), c = Backend.register("被招阿伟", 0);
		Backend.loginAs(me);
		PushActivity act = Robolectric.buildActivity(PushActivity.class).setup().get();
		act.findViewById(R.id.push_female).performClick();
		((EditText) act.findViewById(R.id.push_content)).setText("大家好，交个朋友吧");
		act.findViewById(R.id.push_send).performClick();
		inDialog(R.id.dialog_select_right).performClick();
		assertTrue(Backend.waitFor(() -> toast("一键打招呼成功")));
		assertTrue(waiting(b, "privilege").contains("大家好，交个朋友吧"));
		assertFalse(waiting(c, "privilege").contains("大家好，交个朋友吧"));
		// 100 − 50 leaves 50.
		assertEquals(50, server(me).getIntValue("value"));

		// 40 is short of the 50 that a greeting to everyone costs.
		admin(me, "value", 40);
		((EditText) act.findViewById(R.id.push_content)).setText("还有人吗");
		act.findViewById(R.id.push_send).performClick();
		inDialog(R.id.dialog_select_right).performClick();
		assertTrue(Backend.waitFor(() -> toast("金币不足50，无法一键打招呼")));
	}

	@Test
	public void menuRowsOpenTheirScreensAndCountClicks() throws Exception {
		JSONObject me = Backend.register("阿发", 0);
		Backend.loginAs(me);
		final CommunityActivity act = Robolectric.buildActivity(CommunityActivity.class).setup().get();
		final String[][] rows = { { "升级签到", "SignActivity" }, { "成为会员/获取金币", "SaleActivity" }, { "免费赚金币", "YoumiActivity" },
				{ "附近的人", "NearUserActivity" }, { "当前在线", "OnlineActivity" }, { "等级排行榜", "RankActivity" },
				{ "一键打招呼", "PushActivity" }, { "摇一摇", "ShakeActivity" }, { "欢乐抽奖", "LotteryActivity" },
				{ "游戏中心", "GameListActivity" }, { "会员特权", "ContentActivity" } };
		// 每行点一次, 除了免费赚金币都记一次 (成为会员/获取金币记作成为会员); 一行记上了再点下一行
		for (String[] row : rows) {
			// The statistics key is "dir" followed by the title up to any slash, so "成为会员/获取金币" is
			// read as "dir成为会员".
			final String dir = "dir" + row[0].split("/")[0];
			final int before = Backend.call("user", "statistics").getIntValue(dir);
			menu(act, row[0]);
			assertTrue(Backend.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null));
			// Matches the simple class name after the last dot, whatever package the class is in.
			assertTrue(started(act).endsWith("." + row[1]));
			if (!row[0].equals("免费赚金币"))
				assertTrue(Backend.waitFor(() -> Backend.call("user", "statistics").getIntValue(dir) == before + 1));
		}
	}
}
