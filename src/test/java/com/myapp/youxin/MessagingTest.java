/*
 * Robolectric tests that drive the messaging screens against an in-process Backend, Server and
 * Push. Each test registers two users, logs the app in as the first and builds its tables, then
 * clicks through real activities. The checks read list rows, the local message database, the
 * queues Backend returns for a user, and notifications, toasts and dialogs. The push channel must
 * be opened with connect after login before any pushed message can reach the app. tearDown closes
 * it so the next test starts without a link.
 */
package com.myapp.youxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.myapp.youxin.db.DBInit;
import com.myapp.youxin.db.DBMsg;
import com.myapp.youxin.mina.Client;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.receiver.HeartReceiver;
import com.myapp.youxin.server.Push;
import com.myapp.youxin.server.Server;
import com.myapp.youxin.service.IMService;
import com.myapp.youxin.ui.common.MyTabActivity;
import com.myapp.youxin.ui.common.SessionActivity;
import com.myapp.youxin.ui.msg.DlgPrivilegeActivity;
import com.myapp.youxin.ui.msg.RecordPrivilegeActivity;
import com.myapp.youxin.ui.user.LoginActivity;
import com.myapp.youxin.ui.user.UserActivity;
import com.myapp.youxin.utils.NotificationUtil;
import com.telvitor.cmn.img.FileCache;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 消息: 推送通道、私聊、离线消息、会话、聊天记录、好友验证、黑名单
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
	/**
	 * Shared by every helper. me and friend are the registration replies; the tests read their id,
	 * nickname and username.
	 */
	private MyApp app;
	private JSONObject me, friend;

	@Before
	public void setUp() {
		// Started before any register call, because registering goes through Backend.
		Backend.start();
		// Storage reports as mounted because the image and voice tests write files into FileCache
		// directories.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		me = Backend.register("小红", 1);
		friend = Backend.register("小刚", 0);
		app = MyApp.getApp(RuntimeEnvironment.getApplication());
		login(me);
	}

	@After
	public void tearDown() {
		// Closing the client after each test means the next test's connect opens a fresh link.
		Client.close();
	}

	/** Stores user in the app as a login does, with the tables the start screen creates. */
	private void login(JSONObject user) {
		Backend.loginAs(user);
		new DBInit(app).init();
	}

	/** The app's push channel, connected as the logged-in user. */
	private void connect() throws Exception {
		// The frame is the current user's id in braces, the same frame the beat loop in
		// longMessageArrivesAfterManyShortFrames repeats. Waiting for Push.online makes sure later
		// pushes have a channel to travel on.
		Client.send(app, "{" + app.getCurrentUser().getId() + "}");
		assertTrue(Backend.waitFor(() -> Push.online(app.getCurrentUser().getId())));
	}

	/** The profile of user as the app shows it. */
	private UserActivity card(JSONObject user) {
		// The user travels as a JSON string in the "user" extra.
		Intent card = new Intent(app, UserActivity.class).putExtra("user", user.toJSONString());
		return Robolectric.buildActivity(UserActivity.class, card).setup().get();
	}

	/** The chat with friend, opened from its profile's chat button. */
	private DlgPrivilegeActivity openChat() throws Exception {
		Activity user = card(friend);
		user.findViewById(R.id.user_btn_chat).performClick();
		// The cast fails with ClassCastException if the chat button starts a different screen.
		return (DlgPrivilegeActivity) Backend.next(user);
	}

	/** A private message from one user to another, sent through the stand-in. */
	private static JSONObject say(JSONObject from, JSONObject to, String content) {
		JSONObject m = new JSONObject();
		// A random UUID lets a test find this exact message later through DBMsg.loadById.
		m.put("id", UUID.randomUUID().toString());
		m.put("sender", from.getIntValue("id"));
		m.put("senderName", from.getString("nickname"));
		m.put("accepter", to.getIntValue("id"));
		m.put("content", content);
		m.put("tag", "");
		// The type is 0 here, while the image and voice tests expect 1 and 2 on messages the app
		// builds.
		m.put("type", 0);
		m.put("date", System.currentTimeMillis());
		m.put("description", "privilege");
		// The message is sent under the same "privilege" action name that box later reads as a
		// key.
		Backend.call("msg", "privilege", "msg", m.toJSONString());
		return m;
	}

	/** What the stand-in holds for user under key (offline queue), taken away as msg/loadAllMessage does. */
	private static JSONArray box(JSONObject user, String key) {
		// A missing key gives an empty array, so size checks pass and index access fails clearly
		// instead of with a null.
		String list = Backend.call("msg", "loadAllMessage", "id", user.getIntValue("id")).getString(key);
		return list == null ? new JSONArray() : JSON.parseArray(list);
	}

	/** texts of the views with id in the rows of list, in order */
	private static String texts(ListView list, int id) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with no recycled view builds a fresh row for every adapter position,
			// including positions off screen, independently of list's on-screen children.
			View row = list.getAdapter().getView(i, null, list);
			TextView tv = row == null ? null : (TextView) row.findViewById(id);
			// Walks from the found view up to the row and drops it if it or any ancestor below the
			// row is not VISIBLE. A hidden state label therefore adds nothing. With two rows where
			// only the first label shows "a", the result is "a|", and an empty adapter gives "".
			for (View v = tv; v != null && v != row; v = (View) v.getParent())
				tv = v.getVisibility() == View.VISIBLE ? tv : null;
			if (tv != null)
				sb.append(tv.getText()).append('|');
		}
		return sb.toString();
	}

	@Test
	public void heartbeatKeepsPushChannelAndReconnectsAfterLoss() throws Exception {
		int id = me.getIntValue("id");
		// Cleared before the tab screen is built, so the later true value can only come from the
		// connection that screen makes.
		app.setUiActive(false);
		ActivityController<MyTabActivity> tab = Robolectric.buildActivity(MyTabActivity.class).setup();
		SessionActivity session = Robolectric.buildActivity(SessionActivity.class).setup().get(); // the first tab
		// the tab screen's first beat connects; only the stand-in's {h} sets both flags
		assertTrue(Backend.waitFor(() -> Push.online(id) && app.isActive() && app.isUiActive()));
		// Robolectric records the startService call without running the service, so the test
		// creates IMService itself to make it schedule its alarm.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(IMService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(IMService.class, service).create();
		ShadowAlarmManager.ScheduledAlarm beat = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The beat repeats every 40000 ms.
		assertEquals(40000, beat.interval);

		// two beats went unanswered: the next one shows the banner and connects again
		app.setActive(false);
		app.setUiActive(false);
		// Firing the alarm's PendingIntent delivers one beat. Idling the main looper then runs the
		// UI work that fills in the banner text.
		beat.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("与服务器断开连接，正在尝试重连", ((TextView) session.findViewById(R.id.view_check_tverr)).getText().toString());
		View banner = session.findViewById(R.id.view_check_err);
		// The banner is captured in a final local for the lambda. The wait ends only once the link
		// is back, both flags are set again and the banner is gone.
		assertTrue(Backend.waitFor(() -> Push.online(id) && app.isActive() && app.isUiActive() && banner.getVisibility() == View.GONE));
		tab.destroy(); // stops the tab screen's beat timer
	}

	@Test
	public void beatAfterTheServerClosesTheLinkConnectsAgain() throws Exception {
		connect();
		int id = me.getIntValue("id");
		// The server closes its side of my link.
		Push.drop(id);
		assertTrue(Backend.waitFor(() -> !Push.online(id)));
		Thread.sleep(300); // the app sees the link close
		// This beat arrives by broadcast rather than by alarm. It has to open a new link, because
		// the old one is already closed.
		app.sendBroadcast(new Intent(HeartReceiver.ACTION).putExtra("name", HeartReceiver.HEART));
		assertTrue(Backend.waitFor(() -> Push.online(id)));
	}

	@Test
	public void longMessageArrivesAfterManyShortFrames() throws Exception {
		connect();
		// 30 frames, 20 ms apart, so many short replies come in before the long message.
		for (int i = 0; i < 30; i++) { // beats, each answered by a short frame
			Client.send(app, "{" + me.getIntValue("id") + "}");
			Thread.sleep(20);
		}
		StringBuilder text = new StringBuilder();
		// Seven characters repeated 300 times give a 2100-character message.
		for (int i = 0; i < 300; i++)
			text.append("很长的一条消息");
		JSONObject sent = say(friend, me, text.toString());
		assertTrue(Backend.waitFor(() -> new DBMsg(app).loadById(sent.getString("id")) != null));
	}

	@Test
	public void privateTextAndFaceAreDeliveredAckedAndAnswered() throws Exception {
		connect();
		DlgPrivilegeActivity chat = openChat();
		EditText et = (EditText) chat.findViewById(R.id.view_input_content);
		et.setText("你好啊");
		// With the cursor after the 3 characters, the face goes in at the end.
		et.setSelection(3);
		chat.findViewById(R.id.view_input_iconface).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		GridView faces = (GridView) chat.findViewById(R.id.page_face_grid);
		faces.performItemClick(null, 0, 0);
		// the delete key takes the whole face, then one character
		chat.findViewById(R.id.face_del).performClick();
		chat.findViewById(R.id.face_del).performClick();
		faces.performItemClick(null, 0, 0);
		chat.findViewById(R.id.view_input_send).performClick();
		ListView list = (ListView) chat.findViewById(R.id.message_listview);
		// The single right-side row shows its state label once the send succeeds.
		assertTrue(Backend.waitFor(() -> texts(list, R.id.item_right_state).equals("送达|")));

		JSONObject got = box(friend, "privilege").getJSONObject(0);
		assertTrue(got.getString("content").matches("你好<img src='face_\\d+'/>"));
		// The queued copy carries state 2. The acknowledgement below moves it to 3.
		assertEquals(2, got.getIntValue("state"));
		// the friend's app acknowledges it; the stand-in pushes ackMessage back
		Backend.call("msg", "ackMessage", "state", 3, "msg", got.toJSONString());
		// Comparing from Integer.valueOf(3) keeps a null state from throwing while the wait polls.
		assertTrue(Backend.waitFor(() -> Integer.valueOf(3).equals(chat.getDbMsg().loadById(got.getString("id")).get("state"))));

		say(friend, me, "在吗");
		assertTrue(Backend.waitFor(() -> texts(list, R.id.item_left_content).equals("在吗|")));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The incoming text becomes the notification's content, and tapping the notification opens
		// the tab screen.
		assertEquals("在吗", shadowOf(shadowOf(nm).getNotification(NotificationUtil.MSG_ID)).getContentText());
		assertEquals(MyTabActivity.class.getName(), shadowOf(shadowOf(nm).getNotification(NotificationUtil.MSG_ID).contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// The app acknowledges the incoming message itself, so the friend's ackMessage queue gets
		// an entry with state 3.
		assertTrue(Backend.waitFor(() -> box(friend, "ackMessage").getJSONObject(0).getIntValue("state") == 3));
	}

	@Test
	public void privateImageIsUploadedBeforeTheMessage() throws Exception {
		connect();
		DlgPrivilegeActivity chat = openChat();
		File photo = new File(FileCache.getDirectory("DCIM"), "p.png");
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		// An 8 by 8 PNG stands in the album as the picked photo.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		chat.findViewById(R.id.view_input_iconimg).performClick();
		chat.findViewById(R.id.view_imagepicker_img).performClick();
		Intent album = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The picker's result returns the file paths as a JSON array in the "photos" extra.
		shadowOf(chat).receiveResult(album, 6666, new Intent().putExtra("photos", JSON.toJSONString(new String[] { photo.getPath() })));
		ListView list = (ListView) chat.findViewById(R.id.message_listview);
		assertTrue(Backend.waitFor(() -> texts(list, R.id.item_right_state).equals("送达|")));

		JSONObject got = box(friend, "privilege").getJSONObject(0);
		assertEquals(1, got.getIntValue("type"));
		assertTrue(got.getString("content").startsWith("/image/msg/"));
		// The message content is a server path under /image/msg/, and Server.files holds that
		// path, so the upload finished before the message was queued.
		assertTrue(Server.files.containsKey(got.getString("content")));

		// a long press on the picture offers the menu and opens no picture
		while (shadowOf(chat).getNextStartedActivity() != null);
		View pic = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.item_right_content);
		pic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// One second of looper time passes while the finger is down, long enough for the
		// long-press timeout to fire before the up event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pic.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(chat).getNextStartedActivity());
	}

	@Test
	public void privateVoiceIsRecordedAndSent() throws Exception {
		connect();
		DlgPrivilegeActivity chat = openChat();
		// With the input empty, this button opens the voice picker rather than sending.
		chat.findViewById(R.id.view_input_send).performClick(); // 语音
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.view_input_voicepicker).getVisibility());
		// press and hold the microphone for a second, as a finger on the screen does
		int[] at = new int[2];
		View mic = chat.findViewById(R.id.voicePicker_start);
		mic.getLocationInWindow(at);
		View window = chat.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// Events go to the decor view at the microphone's window position plus 5 pixels, so they
		// are routed through the window as a real touch is.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
		FileOutputStream out = new FileOutputStream(new File(FileCache.getDirectory(".Youxin"), "voice.amr"));
		out.write("#!AMR\n1234".getBytes("US-ASCII")); // what the microphone recorded
		out.close();
		// Real time passes as well, matching the event times t and t + 1200.
		Thread.sleep(1200);
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
		chat.findViewById(R.id.voicePicker_send).performClick();
		ListView list = (ListView) chat.findViewById(R.id.message_listview);
		assertTrue(Backend.waitFor(() -> texts(list, R.id.item_right_state).equals("送达|")));

		JSONObject got = box(friend, "privilege").getJSONObject(0);
		assertEquals(2, got.getIntValue("type"));
		assertEquals("1", got.getString("tag"));
		// The content is the recorded file's bytes in Base64 with no line breaks.
		assertEquals(android.util.Base64.encodeToString("#!AMR\n1234".getBytes("US-ASCII"), android.util.Base64.NO_WRAP), got.getString("content"));
	}

	@Test
	public void offlineMessagesArriveAtLogin() throws Exception {
		// Sent before any login or connect, so the server keeps it for me.
		JSONObject sent = say(friend, me, "你不在的时候");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_et_username)).setText(me.getString("username"));
		((EditText) login.findViewById(R.id.login_et_password)).setText("123456");
		login.findViewById(R.id.login_btn_login).performClick();
		// The message is stored locally as part of login, before any chat is opened.
		assertTrue(Backend.waitFor(() -> new DBMsg(app).loadById(sent.getString("id")) != null));
		ListView list = (ListView) openChat().findViewById(R.id.message_listview);
		assertEquals("你不在的时候|", texts(list, R.id.item_left_content));
		// Exactly one acknowledgement is queued for the sender.
		assertTrue(Backend.waitFor(() -> box(friend, "ackMessage").size() == 1));
	}

	@Test
	public void sessionsShowLastMessageAndUnreadUntilOpened() throws Exception {
		connect();
		ActivityController<SessionActivity> c = Robolectric.buildActivity(SessionActivity.class).setup();
		ListView list = (ListView) c.get().findViewById(R.id.dialog_listview);
		// Row 0 is the check-message row, so sessions start at position 1. That is why the item
		// click below uses 1.
		list.getChildAt(0).performLongClick(); // the check-message row above the sessions
		say(friend, me, "第一条");
		say(friend, me, "第二条");
		// "2|" means a single session row showing two unread messages.
		assertTrue(Backend.waitFor(() -> texts(list, R.id.item_session_unread).equals("2|")));
		assertEquals("小刚|", texts(list, R.id.item_session_title));
		assertEquals("第二条|", texts(list, R.id.item_session_detail));

		list.performItemClick(null, 1, 0);
		DlgPrivilegeActivity chat = (DlgPrivilegeActivity) Backend.next(c.get());
		assertEquals("第一条|第二条|", texts((ListView) chat.findViewById(R.id.message_listview), R.id.item_left_content));
		// The full lifecycle cycle makes the sessions screen reload. Its unread label is then
		// hidden, so texts skips it and returns "".
		c.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", texts(list, R.id.item_session_unread));
	}

	@Test
	public void historyPagesAndClears() throws Exception {
		for (int i = 1; i <= 31; i++)
			say(friend, me, "消息" + i);
		connect();
		UserActivity user = card(friend);
		// The queued messages are pulled in after connect. The wait checks the local count for
		// this friend.
		assertTrue(Backend.waitFor(() -> user.getDbMsg().getPrivilegeCount(friend.getIntValue("id")) == 32));
		user.findViewById(R.id.user_btn_record).performClick();
		RecordPrivilegeActivity rec = (RecordPrivilegeActivity) Backend.next(user);
		ListView list = (ListView) rec.findViewById(R.id.chatLog_listview);
		// 32 stored rows at 30 per page make 2 pages. The second page holds the last 2 rows, 消息30
		// and 消息31.
		assertEquals("/2", ((TextView) rec.findViewById(R.id.chatLog_tv_total)).getText().toString());
		assertEquals(30, list.getAdapter().getCount());
		rec.findViewById(R.id.chatLog_tv_next).performClick();
		assertEquals("消息30|消息31|", texts(list, R.id.item_left_content));
		rec.findViewById(R.id.chatLog_tv_last).performClick();
		assertEquals(30, list.getAdapter().getCount());

		rec.findViewById(R.id.chatLog_tv_clear).performClick();
		// The right button of the confirm dialog performs the clear. The local rows are then gone
		// and the screen finishes.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_right).performClick();
		assertEquals(0, rec.getDbMsg().getPrivilegeCount(friend.getIntValue("id")));
		assertTrue(rec.isFinishing());
	}

	@Test
	public void friendRequestIsAcceptedAndBothBecomeFriends() throws Exception {
		UserActivity user = card(friend);
		user.findViewById(R.id.user_btn_add_friend).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.cmn_edit_et)).setText("我是小红");
		edit.findViewById(R.id.cmn_edit_right).performClick();
		// A toast confirms that the request was sent.
		assertTrue(Backend.waitFor(() -> "验证消息已发送，等待对方确认!".equals(ShadowToast.getTextOfLatestToast())));

		// the friend's app: the request arrives when it connects, and is accepted
		login(friend);
		ListView list = (ListView) checkList().findViewById(R.id.checkList_listview);
		assertEquals("好友申请|", texts(list, R.id.item_check_title));
		assertEquals("附加消息:我是小红|", texts(list, R.id.item_check_detail));
		// The request id is saved to compare with the answer row seen later as me.
		Object request = ((Map<?, ?>) list.getAdapter().getItem(0)).get("id");
		// Clicking accept on a freshly built row changes the adapter's data, so the next texts
		// call shows the accepted label.
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_check_btn).performClick();
		assertEquals("已同意|", texts(list, R.id.item_check_support));
		assertTrue(Backend.waitFor(() -> Backend.call("user", "getFriendList", "id", me.getIntValue("id")).getIntValue("size") == 1));
		// On the server, each user's friend list now holds the other user.
		assertEquals(me.getIntValue("id"), JSON.parseArray(Backend.call("user", "getFriendList", "id", friend.getIntValue("id")).getString("list")).getJSONObject(0).getIntValue("id"));

		// back in my app the answer shows, with the request's id
		Client.close();
		login(me);
		list = (ListView) checkList().findViewById(R.id.checkList_listview);
		assertEquals("对方已同意添加你为好友|", texts(list, R.id.item_check_detail));
		assertEquals(request, ((Map<?, ?>) list.getAdapter().getItem(0)).get("id"));
	}

	/** Connects, waits for the sessions tab to count one new check message and opens the check list from there. */
	private Activity checkList() throws Exception {
		// The sessions screen exists before connect, so it is there to count the check message
		// that arrives once the link is up.
		SessionActivity session = Robolectric.buildActivity(SessionActivity.class).setup().get();
		connect();
		TextView count = (TextView) session.findViewById(R.id.view_check_title);
		// The wait ends only when exactly one new check message is counted.
		assertTrue(Backend.waitFor(() -> count.getText().toString().equals("1条新的消息")));
		session.findViewById(R.id.view_check_msg).performClick();
		return Backend.next(session);
	}

	@Test
	public void blacklistedSenderIsNotShown() throws Exception {
		JSONObject other = Backend.register("小亮", 0);
		UserActivity user = card(friend);
		// The friend is blacklisted from the profile before any link exists.
		user.findViewById(R.id.user_btn_add_black).performClick();
		assertEquals("已加入黑名单", ShadowToast.getTextOfLatestToast());
		connect();
		ActivityController<SessionActivity> c = Robolectric.buildActivity(SessionActivity.class).setup();
		ListView list = (ListView) c.get().findViewById(R.id.dialog_listview);
		// The blacklisted message is sent first, so waiting for the other user's row also gives it
		// time to be handled.
		JSONObject blocked = say(friend, me, "黑名单");
		say(other, me, "朋友");
		assertTrue(Backend.waitFor(() -> texts(list, R.id.item_session_title).equals("小亮|")));
		// The blacklisted message was never stored, not merely left off the sessions list.
		assertNull(c.get().getDbMsg().loadById(blocked.getString("id")));
	}
}
