/*
 * Drives the contacts, user card, search, nearby, online, rank and shake screens against the
 * backend that Backend.start brings up. Other users' apps are played by direct backend calls and
 * by raw push connections. Each test first registers users and sets up friendships, locations and
 * online state through helpers such as befriend, online, locate and fix. It then logs in as one
 * user, builds the screen with Robolectric and polls with Backend.waitFor, because the screens
 * fill in asynchronously. List helpers find rows by the integer "id" in each adapter item's map,
 * and connectors opened by online are kept in a static list that tearDown disposes after every
 * test.
 */
package com.myapp.youxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.db.BeanData;
import com.myapp.youxin.db.BlackList;
import com.myapp.youxin.db.DBInit;
import com.myapp.youxin.mina.JsonCodecFactory;
import com.myapp.youxin.server.Push;
import com.myapp.youxin.server.Server;
import com.myapp.youxin.ui.common.ContactsActivity;
import com.myapp.youxin.ui.msg.DlgPrivilegeActivity;
import com.myapp.youxin.ui.msg.RecordPrivilegeActivity;
import com.myapp.youxin.ui.search.SearchUserActivity;
import com.myapp.youxin.ui.user.NearUserActivity;
import com.myapp.youxin.ui.user.OnlineActivity;
import com.myapp.youxin.ui.user.RankActivity;
import com.myapp.youxin.ui.user.ShakeActivity;
import com.myapp.youxin.ui.user.UserActivity;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * 好友、用户名片、找人、附近的人、当前在线、排行榜、摇一摇
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
	/**
	 * Every connector opened by online is kept here so tearDown can dispose it; the field is
	 * static because the helpers that add to it are static.
	 */
	private static List<NioSocketConnector> channels = new ArrayList<NioSocketConnector>();

	@Before
	public void setUp() {
		// Starts the backend that every helper below reaches through Backend.
		Backend.start();
		// the tables the start screen makes
		new DBInit(RuntimeEnvironment.getApplication()).init();
	}

	@After
	public void tearDown() {
		// Closes the app's own push client first, then the connectors opened by online; clearing
		// the list keeps the next test from disposing them a second time.
		com.myapp.youxin.mina.Client.close();
		for (NioSocketConnector c : channels)
			c.dispose();
		channels.clear();
	}

	/** a asks b for friendship and b agrees, as their two apps do it */
	static void befriend(JSONObject a, JSONObject b) {
		// The order is required: the request must be checked before the agreement, and the first
		// argument is the one who asks, so befriend(c, me) makes c the requester.
		check(a, b, "reqAddFriend");
		check(b, a, "agreeAddFriend");
	}

	private static void check(JSONObject from, JSONObject to, String tag) {
		// Builds the message the app would send for a friend action, with a fresh UUID as its id
		// so repeated calls never share one; any result other than "success" fails the test at
		// once.
		JSONObject m = new JSONObject().fluentPut("id", UUID.randomUUID().toString()).fluentPut("sender", id(from))
				.fluentPut("accepter", id(to)).fluentPut("tag", tag);
		assertEquals("success", Backend.call("msg", "checkMessage", "msg", m.toJSONString()).getString("result"));
	}

	/** user's app opens its push channel, as mina.Client does */
	static void online(JSONObject user) throws Exception {
		// Each simulated user gets a separate NIO connector, registered for disposal in tearDown.
		NioSocketConnector c = new NioSocketConnector();
		channels.add(c);
		// The same UTF-8 JSON codec the push channel uses; the bare handler adapter ignores
		// anything pushed back.
		c.getFilterChain().addLast("codec", new ProtocolCodecFilter(new JsonCodecFactory(Charset.forName("UTF-8"))));
		c.setHandler(new IoHandlerAdapter());
		ConnectFuture f = c.connect(new InetSocketAddress(Server.HOST, 8080));
		f.awaitUninterruptibly();
		// The announcement is the user id wrapped in braces, so id 12 is sent as {12}.
		f.getSession().write("{" + id(user) + "}");
		// Waits until Push lists the user as online, so later checks for [在线] do not race the
		// connection.
		assertTrue(Backend.waitFor(() -> Push.online(id(user))));
	}

	/** user's app reports where he is */
	static void locate(JSONObject user, double lat, double lng) {
		// Sets the location directly on the server and bypasses this device; fix instead sets what
		// the app itself reads.
		Backend.call("user", "upLoadLocation", "userId", id(user), "latitude", lat, "longitude", lng);
	}

	/** the fix Android's LocationManager reports on this device */
	static void fix(double lat, double lng) {
		// Only the Robolectric shadow changes: the GPS provider is enabled and its last known
		// location is replaced by these coordinates, stamped with the current time.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	static JSONObject server(JSONObject user) {
		// Reads the user's record as the server holds it; the "user" field comes back as JSON text
		// and is parsed a second time.
		return JSON.parseObject(Backend.call("user", "loadUserById", "userId", id(user), "myId", 0).getString("user"));
	}

	static String waiting(JSONObject user, String key) {
		// String.valueOf turns a missing key into the text "null", so a contains check then fails
		// instead of throwing.
		return String.valueOf(Backend.call("msg", "loadAllMessage", "id", id(user)).getString(key));
	}

	/**
	 * Returns the index of the first adapter item that is a Map whose "id" equals the given int,
	 * or -1; the value must be an Integer, so an id stored as a Long or a String never matches.
	 */
	static int position(ListView list, int id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof Map && Integer.valueOf(id).equals(((Map) o).get("id")))
				return i;
		}
		return -1;
	}

	static Map row(ListView list, int id) {
		// Returns null when no row has the id, which the tests use to assert that a row was
		// removed.
		return position(list, id) < 0 ? null : (Map) list.getAdapter().getItem(position(list, id));
	}

	/**
	 * Only Map items are collected, so any other entries in the adapter are skipped.
	 */
	static List<Map> rows(ListView list) {
		List<Map> rows = new ArrayList<Map>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Map)
				rows.add((Map) list.getAdapter().getItem(i));
		}
		return rows;
	}

	static View rowView(ListView list, int id) {
		// Builds a fresh row view through the adapter instead of reading a ListView child, so the
		// row need not be laid out on screen.
		return list.getAdapter().getView(position(list, id), null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity act, int id) {
		return text(act.getWindow().getDecorView(), id);
	}

	static View inDialog(int id) {
		// Reads from the most recently shown dialog, so the dialog must be opened first.
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	static void listDialogClick(String item) {
		// A list dialog item is found as the view whose tag equals the item text.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(item).performClick();
	}

	/**
	 * Fills the shared edit dialog and presses its right button.
	 */
	static void editDialog(String text) {
		((EditText) inDialog(R.id.cmn_edit_et)).setText(text);
		inDialog(R.id.cmn_edit_right).performClick();
	}

	static boolean toast(String text) {
		// Only the latest toast is compared; wrapped in waitFor, this polls until that text
		// becomes the latest.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** the screen act starts next, once it has started one */
	static Activity next(Activity act) throws Exception {
		// Peeking leaves the started intent in place for Backend.next.
		assertTrue(Backend.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null));
		return Backend.next(act);
	}

	static String started(Activity act) {
		// getNextStartedActivity removes the intent it returns, so a second call sees the intent
		// started after it.
		return shadowOf(act).getNextStartedActivity().getComponent().getClassName();
	}

	static int id(JSONObject user) {
		// getIntValue yields 0 when the key is absent.
		return user.getIntValue("id");
	}

	/** the console sets one of user's numbers */
	static void admin(JSONObject user, String key, int value) {
		// Calls editUser with id 1 and the admin account's username, then mirrors the value into
		// the local JSONObject so later reads of user agree with the server.
		Backend.call("user", "editUser", "id", 1, "username", Backend.admin.getString("username"), "password", "123456", "userId", id(user), "admin", 0, key, value);
		user.put(key, value);
	}

	@Test
	public void contactsShowFriendsOnlineWithRemarkAndDeleteBothSides() throws Exception {
		// me asks b for friendship, while c asks me; only c opens a push channel, so b must show
		// as offline and c as online.
		JSONObject me = Backend.register("阿强", 0), b = Backend.register("小红", 1), c = Backend.register("小刚", 0);
		final int bid = id(b);
		befriend(me, b);
		befriend(c, me);
		online(c);
		Backend.loginAs(me);
		final ContactsActivity act = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		final ListView list = (ListView) act.findViewById(R.id.contact_listview);
		// Rows arrive from the server, so both are awaited before any text is read.
		assertTrue(Backend.waitFor(() -> row(list, bid) != null && row(list, id(c)) != null));
		assertEquals("小红", text(rowView(list, bid), R.id.view_nick_name));
		assertTrue(text(rowView(list, bid), R.id.item_user_other).startsWith("[离线]"));
		assertTrue(text(rowView(list, id(c)), R.id.item_user_other).startsWith("[在线]"));

		// 长按 → 修改备注: 备注代替昵称, 重新加载时由服务器带回
		list.getOnItemLongClickListener().onItemLongClick(list, null, position(list, bid), 0);
		listDialogClick("修改备注");
		editDialog("同学小红");
		assertTrue(Backend.waitFor(() -> "同学小红".equals(text(rowView(list, bid), R.id.view_nick_name))));
		// Reloads from the server; the locally stored user list must then carry the remark, which
		// is checked as raw JSON text.
		act.loadFriendList();
		assertTrue(Backend.waitFor(() -> String.valueOf(act.getDbUser().loadUserList()).contains("\"remark\":\"同学小红\"")));

		// 长按 → 删除好友: 两边的好友列表都没有了
		list.getOnItemLongClickListener().onItemLongClick(list, null, position(list, bid), 0);
		listDialogClick("删除好友");
		// Confirms the deletion in the select dialog; the row is gone at once without waiting,
		// while the server side is polled.
		inDialog(R.id.dialog_select_right).performClick();
		assertNull(row(list, bid));
		// b ends with no friends, and me keeps exactly one, c.
		assertTrue(Backend.waitFor(() -> Backend.call("user", "getFriendList", "id", bid, "start", 0).getIntValue("size") == 0));
		assertEquals(1, Backend.call("user", "getFriendList", "id", id(me), "start", 0).getIntValue("size"));
	}

	@Test
	public void cardShowsDistanceAndRemarkAndOpensChatHistoryBlacklist() throws Exception {
		JSONObject me = Backend.register("阿明", 0), b = Backend.register("小丽", 1);
		final int bid = id(b);
		befriend(me, b);
		// The remark is stored on the server beforehand, so the card must show 丽丽 rather than b's
		// nickname.
		Backend.call("user", "addRemark", "id", id(me), "friendId", bid, "remark", "丽丽");
		locate(b, 30.0, 120.0);
		Backend.loginAs(me);
		// 本机定位在她以北约1.1公里, 像主界面那样上报
		fix(30.01, 120.0);
		// upLoadLocation reads the shadowed fix and sends it; waiting for a latitude on the server
		// record makes sure a distance can be computed.
		UserAction.upLoadLocation(RuntimeEnvironment.getApplication());
		assertTrue(Backend.waitFor(() -> server(me).get("latitude") != null));

		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		final ListView list = (ListView) contacts.findViewById(R.id.contact_listview);
		assertTrue(Backend.waitFor(() -> row(list, bid) != null));
		list.performItemClick(null, position(list, bid), 0);
		UserActivity card = (UserActivity) next(contacts);
		assertEquals("丽丽", text(card, R.id.view_nick_name));
		// The two points are 0.01 degrees of latitude apart, which is about 0.01 × 111.2 km =
		// 1.112 km; the distance is shown with three decimals followed by a separator.
		assertEquals("1.112km  |  ", text(card, R.id.user_distance));

		card.findViewById(R.id.user_btn_add_black).performClick();
		assertTrue(toast("已加入黑名单"));
		// The blacklist entry is checked on the device through BlackList.
		assertTrue(BlackList.contain(card, bid));

		card.findViewById(R.id.user_btn_chat).performClick();
		assertEquals(DlgPrivilegeActivity.class.getName(), started(card));
		// The chat target is read back from BeanData rather than from an intent extra.
		assertEquals(bid, BeanData.getFriendId(card));

		card.findViewById(R.id.user_btn_record).performClick();
		Intent record = shadowOf(card).getNextStartedActivity();
		assertEquals(RecordPrivilegeActivity.class.getName(), record.getComponent().getClassName());
		// The history screen gets the friend id as an int extra named "id".
		assertEquals(bid, record.getIntExtra("id", 0));
	}

	@Test
	public void cardGivesAtLeastTwentyCoinsNotMoreThanOwnedAndAsksForCoins() throws Exception {
		JSONObject me = Backend.register("阿亮", 0), b = Backend.register("小美", 1);
		Backend.loginAs(me);
		ContactsActivity host = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		// No friendship is needed; the card is opened by UserAction.toCard from any host activity.
		UserAction.toCard(host, id(b));
		UserActivity card = (UserActivity) next(host);

		card.findViewById(R.id.user_btn_give).performClick();
		editDialog("10");
		// Ten is refused without waiting, so this refusal is shown synchronously on the click.
		assertTrue(toast("金币太少了，都不好意思送!"));
		card.findViewById(R.id.user_btn_give).performClick();
		editDialog("500");
		// The 500 refusal is polled for, so it arrives asynchronously.
		assertTrue(Backend.waitFor(() -> toast("金币不足")));
		card.findViewById(R.id.user_btn_give).performClick();
		editDialog("30");
		assertTrue(Backend.waitFor(() -> toast("赠送成功")));
		// The results show that both users start with 100: 100 − 30 = 70 and 100 + 30 = 130.
		assertEquals(70, server(me).getIntValue("value"));
		assertEquals(130, server(b).getIntValue("value"));

		card.findViewById(R.id.user_btn_ask).performClick();
		editDialog("借我点金币吧");
		assertTrue(Backend.waitFor(() -> toast("你成功的向对方发起了索要金币的消息")));
		// The request reaches b as a waiting privilege message: the fixed system prefix followed
		// by the typed text.
		assertTrue(waiting(b, "privilege").contains("[系统消息][向你索要了一次金币]借我点金币吧"));
	}

	@Test
	public void searchFindsUserByIdOrNickname() throws Exception {
		JSONObject me = Backend.register("阿搜", 0), b = Backend.register("寻人小燕", 1);
		final int bid = id(b);
		Backend.loginAs(me);
		SearchUserActivity act = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
		final ListView list = (ListView) act.findViewById(R.id.search_listview);
		assertTrue(Backend.waitFor(() -> rows(list).size() > 0));
		EditText et = (EditText) act.findViewById(R.id.head_search_et);
		// Both the numeric id and a nickname fragment must find b, and every row shown must match
		// the query.
		for (final String search : new String[] { "" + bid, "寻人" }) {
			et.setText(search);
			assertTrue(Backend.waitFor(() -> row(list, bid) != null));
			for (Map r : rows(list))
				assertTrue(r.get("id").toString().equals(search) || r.get("nickname").toString().contains(search));
		}
	}

	@Test
	public void searchTypedQuicklyShowsOnlyTheLastQueryAndRefreshKeepsIt() throws Exception {
		JSONObject me = Backend.register("阿快", 0), b = Backend.register("快找小燕", 1), c = Backend.register("快找阿强", 0);
		Backend.loginAs(me);
		SearchUserActivity act = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
		final ListView list = (ListView) act.findViewById(R.id.search_listview);
		assertTrue(Backend.waitFor(() -> rows(list).size() > 0));
		// 前一个查询的结果还没到就接着打字
		EditText et = (EditText) act.findViewById(R.id.head_search_et);
		et.setText("快找");
		et.setText("快找小燕");
		assertTrue(Backend.waitFor(() -> row(list, id(b)) != null));
		// Gives a late answer to the first query time to arrive, then runs the queued main-thread
		// work, so any result that overwrote the list would be visible now.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(row(list, id(c)));
		assertEquals(1, rows(list).size());

		Backend.pullToRefresh(list);
		// The refresh is done when the pull header is empty; it must repeat the last query and
		// leave the single row.
		assertTrue(Backend.waitFor(() -> Backend.header(list).isEmpty()));
		assertEquals(1, rows(list).size());
	}

	@Test
	public void nearbyListsOthersByDistanceWithSexFilter() throws Exception {
		JSONObject me = Backend.register("阿近", 0), b = Backend.register("近邻小芳", 1), c = Backend.register("远处小云", 1), d = Backend.register("中间阿东", 0);
		final int bid = id(b), cid = id(c), did = id(d);
		// All three share one longitude, so distance depends on latitude alone: 0.005, 0.01 and
		// 0.03 degrees from the device fix, which orders them b, d, c.
		locate(b, -33.905, 18.4);
		locate(d, -33.91, 18.4);
		locate(c, -33.93, 18.4);
		Backend.loginAs(me);
		fix(-33.9, 18.4);
		NearUserActivity act = Robolectric.buildActivity(NearUserActivity.class).setup().get();
		final ListView list = (ListView) act.findViewById(R.id.nearuser_listView);
		assertTrue(Backend.waitFor(() -> row(list, bid) != null && row(list, cid) != null && row(list, did) != null));
		assertTrue(position(list, bid) < position(list, did) && position(list, did) < position(list, cid));
		// 0.005 degrees is about 0.556 km, shown as 0.56km.
		assertTrue(text(rowView(list, bid), R.id.item_user_other).startsWith("0.56km | "));
		// Opening the screen also reports the device fix to the server.
		assertEquals(-33.9, server(me).getDoubleValue("latitude"), 1e-9);

		act.findViewById(R.id.head_common_btn).performClick();
		listDialogClick("只看女生");
		// The filter keeps b and c, both registered with 1, and drops d, registered with 0.
		assertTrue(Backend.waitFor(() -> row(list, did) == null && row(list, bid) != null && row(list, cid) != null));
	}

	@Test
	public void onlineListsConnectedUsersWithSexFilterAndRankByLevel() throws Exception {
		JSONObject me = Backend.register("阿在", 0), b = Backend.register("在线小青", 1), c = Backend.register("在线阿华", 0), d = Backend.register("离线阿木", 0);
		final int bid = id(b), cid = id(c);
		online(b);
		online(c);
		Backend.loginAs(me);
		OnlineActivity act = Robolectric.buildActivity(OnlineActivity.class).setup().get();
		final ListView list = (ListView) act.findViewById(R.id.online_listview);
		assertTrue(Backend.waitFor(() -> row(list, bid) != null && row(list, cid) != null));
		// d never opened a push channel, so d is not listed.
		assertNull(row(list, id(d)));
		assertTrue(text(rowView(list, bid), R.id.item_user_other).startsWith("[在线]"));
		act.findViewById(R.id.head_common_btn).performClick();
		listDialogClick("只看男生");
		// This filter keeps c, registered with 0, and drops b, registered with 1.
		assertTrue(Backend.waitFor(() -> row(list, bid) == null && row(list, cid) != null));

		// d appears in the rank list after the level change even though d is offline.
		admin(d, "lv", 60);
		RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
		final ListView ranks = (ListView) rank.findViewById(R.id.rank_listview);
		assertTrue(Backend.waitFor(() -> row(ranks, id(d)) != null));
		assertTrue(text(rowView(ranks, id(d)), R.id.item_user_other).startsWith("等级:60"));
		List<Map> rows = rows(ranks);
		// Adjacent rows may tie but never rise in lv, so the list runs from high to low.
		for (int i = 1; i < rows.size(); i++)
			assertTrue((Integer) rows.get(i - 1).get("lv") >= (Integer) rows.get(i).get("lv"));
	}

	@Test
	public void shakeWithGreetingMatchesRecentShakerAndOpensChat() throws Exception {
		JSONObject me = Backend.register("阿摇", 0), b = Backend.register("摇摇小雪", 1);
		// 她的手机上报了位置 (定位没有给出地名), 刚摇过, 还没人和她匹配
		Backend.loginAs(b);
		fix(30.0, 120.0);
		UserAction.upLoadLocation(RuntimeEnvironment.getApplication());
		assertTrue(Backend.waitFor(() -> server(b).get("latitude") != null));
		// This direct call stands in for her app's shake; it must not return success, since she
		// shook alone.
		assertFalse("success".equals(Backend.call("user", "shake", "userId", id(b), "content", "有人吗").getString("result")));
		Backend.loginAs(me);
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added to the shadow SensorManager before the screen is created.
		shadowOf(sm).addSensor(accel);
		final ShakeActivity act = Robolectric.buildActivity(ShakeActivity.class).setup().get();
		final EditText et = (EditText) act.findViewById(R.id.shake_et);

		act.findViewById(R.id.shake_btn).performClick();
		// The button fills in a greeting asynchronously; the greeting is kept so the test can
		// check that b received it.
		assertTrue(Backend.waitFor(() -> et.getText().length() > 0));
		String greeting = et.getText().toString();
		// A single event with x at 30 against gravity of 9.8 on z stands in for a shake.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[] { 30, 5, 9.8f }).build());
		assertTrue(Backend.waitFor(() -> act.findViewById(R.id.shake_card).getVisibility() == View.VISIBLE));
		assertEquals("摇摇小雪", text(act, R.id.shake_nickname));
		// Both place parts fall back to 未知 because her fix carried no place names.
		assertEquals("来自未知未知", text(act, R.id.shake_city));
		assertTrue(waiting(b, "privilege").contains(greeting));

		// Tapping the match card opens a private chat with b, and b's id is read back from
		// BeanData.
		act.findViewById(R.id.shake_card).performClick();
		assertEquals(DlgPrivilegeActivity.class.getName(), started(act));
		assertEquals(id(b), BeanData.getFriendId(act));
	}
}
