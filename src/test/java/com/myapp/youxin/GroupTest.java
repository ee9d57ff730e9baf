/*
 * Walks a user through the group screens against the running backend: listing, creating and
 * editing, finding, joining, muting, leaving, dissolving, members, group chat and chat history.
 * The other parties are played through direct backend calls. group creates a group for an owner,
 * join makes the owner accept a user, say posts a member's message, and groupsOf and waiting read
 * back what the backend holds. On the app side, login also builds the local tables. Screens are
 * reached by the same clicks and started intents a user would follow, with Backend.next building
 * each next screen. tearDown closes the push client after every test, so a connection made in one
 * test does not carry into the next.
 */
package com.myapp.youxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.myapp.youxin.action.MessageAction;
import com.myapp.youxin.db.DBInit;
import com.myapp.youxin.mina.Client;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.server.Push;
import com.myapp.youxin.server.Server;
import com.myapp.youxin.ui.common.SessionActivity;
import com.myapp.youxin.ui.group.GroupActivity;
import com.myapp.youxin.ui.group.GroupCreateActivity;
import com.myapp.youxin.ui.group.GroupDataActivity;
import com.myapp.youxin.ui.group.GroupFindActivity;
import com.myapp.youxin.ui.group.GroupMemberActivity;
import com.myapp.youxin.ui.msg.CheckListActivity;
import com.myapp.youxin.ui.msg.DlgGroupActivity;
import com.myapp.youxin.ui.msg.DlgRoomActivity;
import com.myapp.youxin.ui.msg.RecordGroupActivity;
import com.myapp.youxin.ui.search.SearchGroupActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 群组: 我的群组、建群改群、找群、群资料(入群、接收屏蔽、退出、解散)、群成员、群聊、群聊记录
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	@After
	public void tearDown() {
		Client.close();
	}

	/** a group made by owner through the stand-in's own group/createGroup */
	private static JSONObject group(JSONObject owner, String name, String type) {
		// Uses the owner's password, 123456, which every Backend.register user gets. The reply
		// carries the group as a JSON string, which is parsed into an object.
		JSONObject res = Backend.call("group", "createGroup", "id", owner.getIntValue("id"), "username", owner.getString("username"),
				"password", "123456", "name", name, "intro", "简介", "type", type, "avator", "/image/avator/g.png");
		return JSON.parseObject(res.getString("group"));
	}

	/** the owner lets user into the group, as the owner's app answers a request */
	private static void join(JSONObject g, JSONObject owner, JSONObject user) {
		JSONObject m = new JSONObject();
		// Builds the checkMessage that the owner's app sends when agreeing: the owner is the
		// sender, the joining user is the accepter, and a fresh UUID is the id. The call must
		// answer success, or the test fails here.
		m.put("id", UUID.randomUUID().toString());
		m.put("sender", owner.getIntValue("id"));
		m.put("accepter", user.getIntValue("id"));
		m.put("groupId", g.getIntValue("id"));
		m.put("tag", "agreeJoinGroup");
		m.put("description", "checkMessage");
		assertEquals("success", Backend.call("msg", "checkMessage", "msg", m.toJSONString()).getString("result"));
	}

	/** another member's message to the group */
	private static void say(JSONObject g, JSONObject sender, String content) {
		JSONObject m = new JSONObject();
		m.put("id", UUID.randomUUID().toString());
		m.put("groupId", g.getIntValue("id"));
		m.put("groupName", g.getString("name"));
		m.put("sender", sender.getIntValue("id"));
		m.put("senderName", sender.getString("nickname"));
		m.put("content", content);
		// The message has an empty tag and the current time as its date, like a member's app
		// sends.
		m.put("tag", "");
		m.put("date", System.currentTimeMillis());
		m.put("description", "groupChat");
		assertEquals("success", Backend.call("msg", "groupChat", "msg", m.toJSONString()).getString("result"));
	}

	/** the user's groups on the server */
	private static JSONArray groupsOf(JSONObject user) {
		String list = Backend.call("group", "loadMyGroupList", "id", user.getIntValue("id"), "start", 0).getString("list");
		// When the reply has no list, the user has no groups, and this is read as an empty array.
		return list == null ? new JSONArray() : JSON.parseArray(list);
	}

	/** the group messages waiting for user in msg/loadAllMessage */
	private static String waiting(JSONObject user) {
		// String.valueOf turns a missing groupChat entry into the text "null", which the tests
		// compare against when nothing is waiting.
		return String.valueOf(Backend.call("msg", "loadAllMessage", "id", user.getIntValue("id")).getString("groupChat"));
	}

	/** Stores user in the app as a login does, with the tables the start screen creates. */
	private static MyApp login(JSONObject user) {
		Backend.loginAs(user);
		MyApp app = MyApp.getApp(RuntimeEnvironment.getApplication());
		new DBInit(app).init();
		return app;
	}

	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static int position(ListView list, Object key, Object value) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			// Ids are compared as strings, so an Integer id in the data matches a String one.
			// Items that are not maps are skipped, and the result is -1 when no item matches.
			if (o instanceof Map && String.valueOf(value).equals(String.valueOf(((Map) o).get(key))))
				return i;
		}
		return -1;
	}

	private static View rowView(ListView list, int pos) {
		return list.getAdapter().getView(pos, null, list);
	}

	private static void clickRow(ListView list, int pos) {
		// Calls the listener directly with a null view, so no row has to be laid out. pos is a
		// list position and so counts any header rows.
		list.getOnItemClickListener().onItemClick(list, null, pos, 0);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	private static void confirm() {
		// Presses the right button of the latest dialog, the button these tests use to accept a
		// prompt.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_right).performClick();
	}

	private static boolean toast(String text) {
		// Only the latest toast is compared, so an earlier toast with the same text does not
		// match.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** My groups → the group's chat */
	private static DlgGroupActivity chat(JSONObject g) throws Exception {
		final GroupActivity act = open(GroupActivity.class, null);
		final ListView list = (ListView) act.findViewById(R.id.group_listview);
		// The list fills only after the backend replies, so the test waits before clicking.
		assertTrue(Backend.waitFor(() -> position(list, "id", g.get("id")) > 0));
		clickRow(list, position(list, "id", g.get("id")));
		return (DlgGroupActivity) Backend.next(act);
	}

	/** My groups → chat → the group's profile */
	private static GroupDataActivity profile(JSONObject g) throws Exception {
		DlgGroupActivity dlg = chat(g);
		// The head icon of the chat screen leads to the group's profile.
		dlg.findViewById(R.id.head_common_iv).performClick();
		return (GroupDataActivity) Backend.next(dlg);
	}

	@Test
	public void myGroupsListsOnlyMyGroupsAndOpensTheChat() throws Exception {
		JSONObject a = Backend.register("群主甲", 0), b = Backend.register("路人乙", 1);
		JSONObject mine = group(a, "读书会", "读书"), other = group(b, "别人的群", "游戏");
		login(a);
		final GroupActivity act = open(GroupActivity.class, null);
		final ListView list = (ListView) act.findViewById(R.id.group_listview);
		assertTrue(Backend.waitFor(() -> position(list, "id", mine.get("id")) > 0));
		assertEquals(-1, position(list, "id", other.get("id")));
		// The owner is the only member, so the count shows 1 before the slash.
		assertEquals("[1/100]", text(rowView(list, position(list, "id", mine.get("id"))), R.id.group_item_count));
		clickRow(list, position(list, "id", mine.get("id")));
		DlgGroupActivity dlg = (DlgGroupActivity) Backend.next(act);
		assertEquals("读书会", text(dlg, R.id.head_common_title));
	}

	@Test
	public void myGroupsListsAllOfMoreThanTwentyGroups() throws Exception {
		JSONObject a = Backend.register("多群主", 0);
		JSONObject last = null;
		// Makes 23 groups, more than twenty. The list must end up holding all of them, counted on
		// the wrapped adapter so that header rows are left out.
		for (int i = 1; i <= 23; i++)
			last = group(a, "群" + i, "读书");
		login(a);
		final ListView list = (ListView) open(GroupActivity.class, null).findViewById(R.id.group_listview);
		final JSONObject g = last;
		assertTrue(Backend.waitFor(() -> position(list, "id", g.get("id")) > 0));
		assertEquals(23, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void createGroupWithAvatarThenEditItAsOwner() throws Exception {
		JSONObject a = Backend.register("建群者", 0);
		login(a);
		final GroupCreateActivity act = open(GroupCreateActivity.class, null);
		type(act, R.id.group_edit_name, "摄影社");
		type(act, R.id.group_edit_type, "摄影");
		type(act, R.id.group_edit_intro, "一起拍照");
		act.findViewById(R.id.group_edit_finish).performClick();
		// Without an avatar, the form refuses as soon as the button is pressed.
		assertTrue(toast("你还没有设置头像"));

		// Writes an 8×8 PNG into the app's files folder, to be handed back as the picked photo.
		File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "g.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		act.findViewById(R.id.group_edit_avator).performClick();
		Intent pick = shadowOf(act).getNextStartedActivity();
		// Answers the picker's intent with request code 6666 and a "photos" extra that holds a
		// JSON array of file paths.
		shadowOf(act).receiveResult(pick, 6666, new Intent().putExtra("photos", JSON.toJSONString(new String[] { png.getPath() })));
		act.findViewById(R.id.group_edit_finish).performClick();
		assertTrue(Backend.waitFor(() -> act.isFinishing()));
		assertTrue(toast("创建成功!"));
		JSONObject g = groupsOf(a).getJSONObject(0);
		assertEquals("摄影社", g.getString("name"));
		// The avatar upload can land after the group already exists, so the wait is on the
		// backend's file map holding the avatar's path.
		assertTrue(Backend.waitFor(() -> Server.files.containsKey(g.getString("avator"))));

		// 群主在群资料里修改
		GroupDataActivity data = open(GroupDataActivity.class, new Intent().putExtra("group", g.toJSONString()));
		// The owner's profile offers an edit button, which reopens the create form with its finish
		// button labelled "修改".
		data.findViewById(R.id.group_data_edit).performClick();
		final GroupCreateActivity edit = (GroupCreateActivity) Backend.next(data);
		assertEquals("修改", text(edit, R.id.group_edit_finish));
		type(edit, R.id.group_edit_name, "摄影协会");
		edit.findViewById(R.id.group_edit_finish).performClick();
		assertTrue(Backend.waitFor(() -> toast("修改成功")));
		assertEquals("摄影协会", groupsOf(a).getJSONObject(0).getString("name"));
	}

	@Test
	public void findGroupsByNameIdOrType() throws Exception {
		JSONObject a = Backend.register("棋手", 0), b = Backend.register("找群的人", 1);
		JSONObject g = group(a, "围棋同好会", "围棋"), other = group(a, "象棋同好会", "象棋");
		login(b);
		GroupFindActivity find = open(GroupFindActivity.class, null);
		find.findViewById(R.id.findGroup_btn).performClick();
		// An empty query is refused before any search screen opens.
		assertTrue(toast("请输入查询信息!"));
		type(find, R.id.findGroup_et, "围棋同好");
		find.findViewById(R.id.findGroup_btn).performClick();
		final SearchGroupActivity search = (SearchGroupActivity) Backend.next(find);
		final ListView list = (ListView) search.findViewById(R.id.search_listview);
		assertTrue(Backend.waitFor(() -> position(list, "id", g.get("id")) > 0));
		assertEquals(-1, position(list, "id", other.get("id")));

		// Searching by the other group's id must list that group and drop the first one.
		type(search, R.id.head_search_et, other.getString("id"));
		assertTrue(Backend.waitFor(() -> position(list, "id", other.get("id")) > 0 && position(list, "id", g.get("id")) < 0));
		// "围棋" matches 围棋同好会 but not 象棋同好会, so only g stays in the list.
		type(search, R.id.head_search_et, "围棋");
		assertTrue(Backend.waitFor(() -> position(list, "id", g.get("id")) > 0 && position(list, "id", other.get("id")) < 0));
		clickRow(list, position(list, "id", g.get("id")));
		GroupDataActivity data = (GroupDataActivity) Backend.next(search);
		// A user who is not a member sees the join button.
		assertEquals("加入该群", text(data, R.id.group_data_btn));
	}

	@Test
	public void joinRequestIsAcceptedByTheOwnerInCheckList() throws Exception {
		JSONObject a = Backend.register("群主丙", 0), b = Backend.register("申请者", 1);
		JSONObject g = group(a, "跑步群", "运动");
		login(b);
		final GroupDataActivity data = open(GroupDataActivity.class, new Intent().putExtra("group", g.toJSONString()));
		data.findViewById(R.id.group_data_btn).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.cmn_edit_et)).setText("我也跑步");
		ShadowDialog.getLatestDialog().findViewById(R.id.cmn_edit_right).performClick();
		assertTrue(Backend.waitFor(() -> toast("请求消息已发送!")));
		// After sending, the button reads as already applied and is disabled.
		assertEquals("已申请加入", text(data, R.id.group_data_btn));
		assertFalse(data.findViewById(R.id.group_data_btn).isEnabled());

		// 群主登录后收到申请, 在验证消息里同意
		MyApp app = login(a);
		// Loads the waiting messages the way a login does, so that the join request reaches the
		// session screen.
		MessageAction.loadAllMsg(app, "login");
		final SessionActivity session = open(SessionActivity.class, null);
		assertTrue(Backend.waitFor(() -> "1条新的消息".equals(text(session, R.id.view_check_title))));
		session.findViewById(R.id.view_check_msg).performClick();
		CheckListActivity check = (CheckListActivity) Backend.next(session);
		ListView list = (ListView) check.findViewById(R.id.checkList_listview);
		View row = rowView(list, 0);
		assertEquals("入群申请", text(row, R.id.item_check_title));
		// A join request shows the group's name where a user's nickname would otherwise be.
		assertEquals("跑步群", text(row, R.id.item_check_nickname));
		row.findViewById(R.id.item_check_btn).performClick();
		// The row changes at once; the membership on the backend is awaited next.
		assertEquals("已同意", text(rowView(list, 0), R.id.item_check_support));
		assertTrue(Backend.waitFor(() -> groupsOf(b).size() == 1));
		assertEquals(g.get("id"), groupsOf(b).getJSONObject(0).get("id"));
	}

	@Test
	public void memberBlocksAndAcceptsGroupMessages() throws Exception {
		JSONObject a = Backend.register("群主丁", 0), b = Backend.register("怕吵的人", 1);
		JSONObject g = group(a, "广场舞", "舞蹈");
		join(g, a, b);
		login(b);
		GroupDataActivity data = profile(g);
		assertEquals("查看群成员", text(data, R.id.group_data_btn));
		data.findViewById(R.id.group_data_msgclose).performClick();
		// msgclose mutes the group, and the backend then stores accept −1 for this member.
		assertTrue(Backend.waitFor(() -> groupsOf(b).getJSONObject(0).getIntValue("accept") == -1));
		say(g, a, "今晚八点");
		// A member who has muted the group has no group message waiting.
		assertEquals("null", waiting(b));

		data.findViewById(R.id.group_data_msgaccept).performClick();
		// msgaccept sets accept back to 0, and the next message waits for the member again.
		assertTrue(Backend.waitFor(() -> groupsOf(b).getJSONObject(0).getIntValue("accept") == 0));
		say(g, a, "明晚八点");
		assertTrue(waiting(b).contains("明晚八点"));
	}

	@Test
	public void memberLeavesTheGroup() throws Exception {
		JSONObject a = Backend.register("群主戊", 0), b = Backend.register("要走的人", 1);
		JSONObject g = group(a, "钓鱼群", "钓鱼");
		join(g, a, b);
		login(b);
		GroupDataActivity data = profile(g);
		// A plain member sees neither the delete button nor the edit button.
		assertEquals(View.GONE, data.findViewById(R.id.group_data_del).getVisibility());
		assertEquals(View.GONE, data.findViewById(R.id.group_data_edit).getVisibility());
		data.findViewById(R.id.group_data_exit).performClick();
		confirm();
		assertTrue(Backend.waitFor(() -> toast("退出群组成功!")));
		// The profile screen closes after the member leaves.
		assertTrue(data.isFinishing());
		assertEquals(0, groupsOf(b).size());
		// The owner still has the group.
		assertEquals(1, groupsOf(a).size());
	}

	@Test
	public void ownerDissolvesTheGroup() throws Exception {
		JSONObject a = Backend.register("群主己", 0), b = Backend.register("成员庚", 1);
		JSONObject g = group(a, "临时群", "临时");
		join(g, a, b);
		login(a);
		GroupDataActivity data = profile(g);
		// The owner has no exit button, only delete.
		assertEquals(View.GONE, data.findViewById(R.id.group_data_exit).getVisibility());
		data.findViewById(R.id.group_data_del).performClick();
		confirm();
		assertTrue(Backend.waitFor(() -> toast("解散群组成功!")));
		assertEquals(0, groupsOf(a).size());
		// Dissolving the group removes it from the member as well.
		assertEquals(0, groupsOf(b).size());
	}

	@Test
	public void ownerSeesMembersAndRemovesOne() throws Exception {
		JSONObject a = Backend.register("群主辛", 0), b = Backend.register("被移除的人", 1);
		JSONObject g = group(a, "篮球群", "篮球");
		join(g, a, b);
		login(a);
		GroupDataActivity data = profile(g);
		data.findViewById(R.id.group_data_btn).performClick();
		GroupMemberActivity members = (GroupMemberActivity) Backend.next(data);
		final ListView list = (ListView) members.findViewById(R.id.gmember_listview);
		assertTrue(Backend.waitFor(() -> position(list, "id", b.get("id")) > 0));
		// The owner's row is marked with a [群主] prefix.
		assertTrue(text(rowView(list, position(list, "id", a.get("id"))), R.id.item_user_other).startsWith("[群主]"));
		View row = rowView(list, position(list, "id", b.get("id")));
		// The owner sees a remove action in place of the member's description.
		assertEquals("移除群组", text(row, R.id.item_user_desc));
		row.findViewById(R.id.item_user_desc).performClick();
		confirm();
		// The row is gone at once, before the backend has finished, so the backend's side is
		// awaited next.
		assertEquals(-1, position(list, "id", b.get("id")));
		assertTrue(Backend.waitFor(() -> groupsOf(b).size() == 0));
	}

	@Test
	public void groupChatFromTheChatScreenIsSentToMembers() throws Exception {
		JSONObject a = Backend.register("群主壬", 0), b = Backend.register("成员癸", 1);
		JSONObject g = group(a, "吃货群", "美食");
		join(g, a, b);
		login(a);
		final DlgGroupActivity dlg = chat(g);
		type(dlg, R.id.view_input_content, "火锅走起");
		dlg.findViewById(R.id.view_input_send).performClick();
		final ListView list = (ListView) dlg.findViewById(R.id.message_listview);
		// The sent row's state turns to 送达 once the backend has answered.
		assertTrue(Backend.waitFor(() -> "送达".equals(text(rowView(list, position(list, "content", "火锅走起")), R.id.item_right_state))));
		assertTrue(waiting(b).contains("火锅走起"));
		// The sender gets no waiting copy of their own message.
		assertEquals("null", waiting(a));
	}

	@Test
	public void groupChatArrivesByLoadAllMessageAndPushAndOpensFromSessions() throws Exception {
		JSONObject a = Backend.register("群主子", 0), b = Backend.register("新成员丑", 1);
		JSONObject g = group(a, "登山群", "户外");
		join(g, a, b);
		// The message is sent before b has ever logged in.
		say(g, a, "周六出发");
		MyApp app = login(b);
		// 从没打开过群聊的人收到第一条群消息
		MessageAction.loadAllMsg(app, "login");
		final SessionActivity session = open(SessionActivity.class, null);
		final ListView sessions = (ListView) session.findViewById(R.id.dialog_listview);
		assertTrue(Backend.waitFor(() -> position(sessions, "id", g.get("id")) > 0));
		// A new group session's title is drawn in the colour 0xff411e76.
		assertEquals(0xff411e76, ((TextView) rowView(sessions, position(sessions, "id", g.get("id"))).findViewById(R.id.item_session_title)).getCurrentTextColor());

		// Sends the user's id in braces over the push client. The wait below shows that the
		// backend then counts b as online, so the next message is pushed to b.
		Client.send(app, "{" + b.getIntValue("id") + "}");
		assertTrue(Backend.waitFor(() -> Push.online(b.getIntValue("id"))));
		say(g, a, "带好水");
		assertTrue(Backend.waitFor(() -> {
			// setSessionUI redraws the sessions on each poll so the new count shows. The 2 counts
			// the message loaded at login plus the pushed one.
			session.setSessionUI();
			return Integer.valueOf(2).equals(((Map) sessions.getAdapter().getItem(position(sessions, "id", g.get("id")))).get("unRead"));
		}));
		// 群不在本地缓存里: 经 group/loadMyGroupById 打开
		clickRow(sessions, position(sessions, "id", g.get("id")));
		assertTrue(Backend.waitFor(() -> shadowOf(session).peekNextStartedActivity() != null));
		DlgGroupActivity dlg = (DlgGroupActivity) Backend.next(session);
		ListView list = (ListView) dlg.findViewById(R.id.message_listview);
		// Both the loaded message and the pushed message appear in the chat.
		assertTrue(position(list, "content", "周六出发") >= 0);
		assertTrue(position(list, "content", "带好水") >= 0);
	}

	@Test
	public void sessionOfAGroupLeftIsDroppedWhenOpened() throws Exception {
		JSONObject a = Backend.register("群主寅", 0), b = Backend.register("被移出的人", 1);
		JSONObject g = group(a, "老乡群", "老乡");
		join(g, a, b);
		say(g, a, "大家好");
		MyApp app = login(b);
		MessageAction.loadAllMsg(app, "login");
		// b is removed on the backend after the session was saved locally, so the session row
		// still shows.
		Backend.call("group", "removeUserFromGroup", "id", a.getIntValue("id"), "password", "123456", "groupId", g.get("id"), "friendId", b.get("id"));
		final SessionActivity session = open(SessionActivity.class, null);
		final ListView sessions = (ListView) session.findViewById(R.id.dialog_listview);
		assertTrue(Backend.waitFor(() -> position(sessions, "id", g.get("id")) > 0));
		clickRow(sessions, position(sessions, "id", g.get("id")));
		assertTrue(Backend.waitFor(() -> toast("你已经不属于该群成员")));
		// Opening the session drops it from the list and starts no screen.
		assertTrue(Backend.waitFor(() -> position(sessions, "id", g.get("id")) < 0));
		assertNull(shadowOf(session).getNextStartedActivity());
	}

	@Test
	public void groupChatHistoryShowsTheGroupsMessages() throws Exception {
		JSONObject a = Backend.register("群主卯", 0);
		// other gets no messages, and none of its rows may appear in g's history.
		JSONObject g = group(a, "日记群", "日记"), other = group(a, "别的群", "日记");
		login(a);
		final DlgGroupActivity dlg = chat(g);
		for (String s : new String[] { "第一篇", "第二篇" }) {
			type(dlg, R.id.view_input_content, s);
			dlg.findViewById(R.id.view_input_send).performClick();
		}
		dlg.findViewById(R.id.head_common_iv).performClick();
		GroupDataActivity data = (GroupDataActivity) Backend.next(dlg);
		data.findViewById(R.id.group_data_log).performClick();
		RecordGroupActivity log = (RecordGroupActivity) Backend.next(data);
		ListView list = (ListView) log.findViewById(R.id.chatLog_listview);
		assertTrue(position(list, "content", "第一篇") >= 0);
		assertTrue(position(list, "content", "第二篇") >= 0);
		// The total field reads "/1" for these two messages.
		assertEquals("/1", text(log, R.id.chatLog_tv_total));
		assertEquals(-1, position(list, "groupId", other.get("id")));
	}

	@Test
	public void roomHistoryShowsTheRoomsMessages() throws Exception {
		login(Backend.register("聊天室的人", 0));
		DlgRoomActivity room = open(DlgRoomActivity.class, null);
		type(room, R.id.view_input_content, "大家好");
		room.findViewById(R.id.view_input_send).performClick();
		// The room's history button opens the same record screen that a group's history button
		// opens.
		room.findViewById(R.id.message_head_log).performClick();
		RecordGroupActivity log = (RecordGroupActivity) Backend.next(room);
		assertTrue(position((ListView) log.findViewById(R.id.chatLog_listview), "content", "大家好") >= 0);
	}
}
