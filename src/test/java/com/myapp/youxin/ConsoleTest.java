/*
 * Checks the administrator's console screens against the running backend: which user sees the
 * console row, where each console button leads, editing and banning a user, statistics, membership
 * entries, feedback reports and searching all users. The app is logged in as Backend.admin to
 * reach these screens. Data is seeded and read back through Backend.call, and results that arrive
 * on other threads are awaited with Backend.waitFor. The card helper opens a user's card from the
 * console the way an avatar tap does, and stored reads that user back as the backend holds it.
 */
package com.myapp.youxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.db.DBInit;
import com.myapp.youxin.server.Store;
import com.myapp.youxin.ui.common.CommunityActivity;
import com.myapp.youxin.ui.common.DebugActivity;
import com.myapp.youxin.ui.console.ConsoleActivity;
import com.myapp.youxin.ui.console.DebugListActivity;
import com.myapp.youxin.ui.console.EditUserActivity;
import com.myapp.youxin.ui.console.StatActivity;
import com.myapp.youxin.ui.console.VipActivity;
import com.myapp.youxin.ui.search.SearchAllUserActivity;
import com.myapp.youxin.ui.user.UserActivity;
import com.telvitor.cmn.adapter.MyBaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * 控制台: 管理员(id 1)的各个界面
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	/** The row of the community list titled title, or -1. */
	private static int row(ListView lv, String title) {
		// Compares each item's "title" entry as a map. The result is -1 when the row is absent,
		// which the first test relies on for a user who is not the admin.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (title.equals(((Map<?, ?>) lv.getAdapter().getItem(i)).get("title")))
				return i;
		}
		return -1;
	}

	/** The admin opens user id's card, as any avatar tap does. */
	private static UserActivity card(int id) throws Exception {
		Backend.loginAs(Backend.admin);
		// the local tables StartActivity makes at every launch
		new DBInit(RuntimeEnvironment.getApplication()).init();
		final ConsoleActivity console = Robolectric.buildActivity(ConsoleActivity.class).setup().get();
		// toCard starts the card screen only after the user has loaded, so the test waits until an
		// intent is queued and then builds the screen with Backend.next.
		UserAction.toCard(console, id);
		assertTrue(Backend.waitFor(() -> shadowOf(console).peekNextStartedActivity() != null));
		return (UserActivity) Backend.next(console);
	}

	private static JSONObject stored(int id) {
		// Asks as user 1, the admin, and parses the user, which the reply carries as a JSON
		// string.
		return JSON.parseObject(Backend.call("user", "loadUserById", "userId", id, "myId", 1).getString("user"));
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void consoleOnlyForAdminAndEachButtonOpensItsScreen() throws Exception {
		Backend.loginAs(Backend.register("路人", 0));
		ListView lv = Robolectric.buildActivity(CommunityActivity.class).setup().get().findViewById(R.id.com_listview);
		// An ordinary user's discovery list has no console row.
		assertEquals(-1, row(lv, "控制台"));

		Backend.loginAs(Backend.admin);
		CommunityActivity com = Robolectric.buildActivity(CommunityActivity.class).setup().get();
		lv = com.findViewById(R.id.com_listview);
		lv.performItemClick(null, row(lv, "控制台"), 0);
		ConsoleActivity console = (ConsoleActivity) Backend.next(com);
		// buttons and screens are parallel arrays: the i-th button must start the i-th screen.
		// getNextStartedActivity removes the intent it returns, so each check sees only the latest
		// click.
		int[] buttons = { R.id.main_user, R.id.main_stats, R.id.main_vip, R.id.main_debug, R.id.main_search };
		Class<?>[] screens = { EditUserActivity.class, StatActivity.class, VipActivity.class, DebugListActivity.class, SearchAllUserActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			console.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(console).getNextStartedActivity().getComponent().getClassName());
		}
		// Clearing the cache asks for confirmation in a dialog. After that, the backend's log
		// gains a line ending in " common/clearCache".
		console.findViewById(R.id.main_cache).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_right).performClick();
		assertTrue(Backend.waitFor(() -> Backend.call("common", "loadMylog").getString("list").contains(" common/clearCache\n")));
		console.findViewById(R.id.main_log).performClick();
		assertTrue(Backend.waitFor(() -> shadowOf(console).peekNextStartedActivity() != null));
		// The log screen is started with the whole log text in its "content" extra.
		String log = shadowOf(console).getNextStartedActivity().getStringExtra("content");
		// (?s) lets .* run across newlines, so the timestamped clearCache line may sit anywhere in
		// the log.
		assertTrue(log.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d common/clearCache\n.*"));
	}

	@Test
	public void editUserShowsTheUserAndSavesAdminFields() throws Exception {
		JSONObject u = Backend.register("小红", 1);
		// Gives the user an avatar path first, so that the delete-avatar button has something to
		// clear.
		Backend.call("user", "editUser", "id", u.get("id"), "username", u.get("username"), "password", "123456", "avator", "/image/avator/a.png");
		UserActivity card = card(u.getIntValue("id"));
		card.findViewById(R.id.user_active).performClick();
		final EditUserActivity ed = (EditUserActivity) Backend.next(card);
		// The form fills in only after the user loads, so the test waits on the nickname.
		assertTrue(Backend.waitFor(() -> text(ed, R.id.edituser_nickname).equals("小红")));
		assertTrue(text(ed, R.id.edituser_other).contains("邮箱:" + u.getString("username")));
		// The username is shown as the mail address, and the password must not appear anywhere in
		// that text.
		assertFalse(text(ed, R.id.edituser_other).contains("123456"));
		assertEquals("1", text(ed, R.id.edituser_sex));

		((EditText) ed.findViewById(R.id.edituser_nickname)).setText("红红");
		((EditText) ed.findViewById(R.id.edituser_value)).setText("500");
		((EditText) ed.findViewById(R.id.edituser_vip)).setText("2");
		((EditText) ed.findViewById(R.id.edituser_lv)).setText("7");
		((EditText) ed.findViewById(R.id.edituser_role)).setText("女神");
		// Deleting the avatar must leave an empty avator field on the backend, as checked below.
		ed.findViewById(R.id.edituser_deleteAvator).performClick();
		ed.findViewById(R.id.edituser_edit).performClick();
		// A successful save closes the form, so the wait ends once the form is finishing.
		assertTrue(Backend.waitFor(() -> ed.isFinishing()));
		assertEquals("success", ShadowToast.getTextOfLatestToast());
		JSONObject s = stored(u.getIntValue("id"));
		assertEquals("红红", s.getString("nickname"));
		assertEquals(500, s.getIntValue("value"));
		assertEquals(2, s.getIntValue("vip"));
		assertEquals(7, s.getIntValue("lv"));
		assertEquals("女神", s.getString("role"));
		assertEquals("", s.getString("avator"));
	}

	@Test
	public void banButtonsFlipTheirFlags() throws Exception {
		int id = Backend.register("小黑", 0).getIntValue("id");
		UserActivity card = card(id);
		card.findViewById(R.id.user_active).performClick();
		final EditUserActivity ed = (EditUserActivity) Backend.next(card);
		// The save button is enabled once the user has loaded, so the test waits for that before
		// pressing any ban button.
		assertTrue(Backend.waitFor(() -> ed.findViewById(R.id.edituser_edit).isEnabled()));
		ed.findViewById(R.id.edituser_admin_edit).performClick();
		ed.findViewById(R.id.edituser_admin_post).performClick();
		// The chat button is pressed twice: its label goes to banned and back again, so its flag
		// ends where it started.
		ed.findViewById(R.id.edituser_admin_send).performClick();
		assertEquals("聊天已封", text(ed, R.id.edituser_admin_send));
		ed.findViewById(R.id.edituser_admin_send).performClick();
		assertEquals("聊天", text(ed, R.id.edituser_admin_send));
		ed.findViewById(R.id.edituser_edit).performClick();
		assertTrue(Backend.waitFor(() -> ed.isFinishing()));
		// Only the edit and post bans remain, and their two flags together make 8 | 1 = 9.
		assertEquals(8 | 1, stored(id).getIntValue("admin"));

		card.findViewById(R.id.user_active).performClick();
		final EditUserActivity again = (EditUserActivity) Backend.next(card);
		assertTrue(Backend.waitFor(() -> again.findViewById(R.id.edituser_edit).isEnabled()));
		assertEquals("修改已封", text(again, R.id.edituser_admin_edit));
		assertEquals("回帖已封", text(again, R.id.edituser_admin_post));
		// Nothing was done to the dynamics flag, so its button keeps its plain label.
		assertEquals("动态", text(again, R.id.edituser_admin_theme));
	}

	@Test
	public void statisticsCountTheStoreAndShowMemory() throws Exception {
		Backend.register("统计女", 1);
		Backend.loginAs(Backend.admin);
		final StatActivity act = Robolectric.buildActivity(StatActivity.class).setup().get();
		assertTrue(Backend.waitFor(() -> text(act, R.id.stat_tv_all).length() > 0));
		// The expected counts come from the backend's in-memory store. Summing sex counts the
		// women when every user's sex is 0 or 1.
		int all = Store.users.size(), female = 0;
		for (JSONObject u : Store.users.values())
			female += u.getIntValue("sex");
		assertTrue(text(act, R.id.stat_tv_online).startsWith("用户量:" + all));
		// Shifting right by 20 turns bytes into megabytes, so 536870912 bytes gives max:512.
		assertTrue(text(act, R.id.stat_tv_online).contains("max:" + (Runtime.getRuntime().maxMemory() >> 20)));
		assertTrue(text(act, R.id.stat_tv_all).startsWith("男:" + (all - female) + "   女:" + female));
		// Every user in the store is expected to count as registered today.
		assertTrue(text(act, R.id.stat_tv_reg).contains("今日注册:  " + all));
	}

	@Test
	public void addListAndDeleteVip() throws Exception {
		final int id = Backend.register("会员", 0).getIntValue("id");
		Backend.loginAs(Backend.admin);
		VipActivity vips = Robolectric.buildActivity(VipActivity.class).setup().get();
		vips.findViewById(R.id.vip_add).performClick();
		final Activity add = Backend.next(vips);
		((EditText) add.findViewById(R.id.vip_add_id)).setText("" + id);
		((EditText) add.findViewById(R.id.vip_add_count)).setText("3");
		((EditText) add.findViewById(R.id.vip_add_rmb)).setText("30");
		add.findViewById(R.id.vip_add_btn).performClick();
		assertTrue(Backend.waitFor(() -> add.isFinishing()));
		assertEquals("success", ShadowToast.getTextOfLatestToast());
		assertEquals(3, stored(id).getIntValue("vip"));

		vips = Robolectric.buildActivity(VipActivity.class).setup().get();
		final ListView lv = vips.findViewById(R.id.vip_listview);
		// The list adapter wraps the data adapter together with its header views. Rows are
		// therefore read from the wrapped adapter, while list positions are one higher.
		final MyBaseAdapter adapter = (MyBaseAdapter) ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		// userId is compared with the Integer id, so the first row must be the entry just added.
		assertTrue(Backend.waitFor(() -> adapter.getCount() > 0 && adapter.getItem(0).get("userId").equals(id)));
		View rowView = adapter.getView(0, null, lv);
		assertEquals("vip3  rmb:30", ((TextView) rowView.findViewById(R.id.item_user_desc)).getText().toString());

		// Counting toasts lets the wait notice a new "success" even when the previous toast had
		// the same text.
		final int toasts = ShadowToast.shownToastCount();
		// Position 1 is the first data row, one past the header; the dialog then confirms the
		// deletion.
		lv.getOnItemLongClickListener().onItemLongClick(lv, rowView, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_right).performClick();
		assertTrue(Backend.waitFor(() -> ShadowToast.shownToastCount() > toasts));
		assertEquals("success", ShadowToast.getTextOfLatestToast());
		assertEquals(0, stored(id).getIntValue("vip"));
	}

	@Test
	public void feedbackListShowsWhatDebugActivitySent() throws Exception {
		JSONObject u = Backend.register("反馈者", 0);
		Backend.loginAs(u);
		DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
		// The nanoTime suffix keeps this report apart from any earlier report the backend still
		// holds.
		final String content = "聊天页面打不开" + System.nanoTime();
		((EditText) debug.findViewById(R.id.debug_content)).setText(content);
		debug.findViewById(R.id.debug_send).performClick();
		// The toast is checked at once, because it is shown on sending, before any reply arrives.
		assertEquals("问题报告已发送！", ShadowToast.getTextOfLatestToast());
		// the report is posted without a reply: wait until the stand-in has it
		assertTrue(Backend.waitFor(() -> Backend.call("common", "loadDebugList", "start", 0).getString("list").contains(content)));

		Backend.loginAs(Backend.admin);
		final DebugListActivity act = Robolectric.buildActivity(DebugListActivity.class).setup().get();
		final ListView lv = act.findViewById(R.id.debug_list_listview);
		final MyBaseAdapter adapter = (MyBaseAdapter) ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		// The report just sent must be the first row of the list.
		assertTrue(Backend.waitFor(() -> adapter.getCount() > 0 && content.equals(adapter.getItem(0).get("content"))));
		View rowView = adapter.getView(0, null, lv);
		assertEquals(content, ((TextView) rowView.findViewById(R.id.item_debug_content)).getText().toString());
		// The device text starts with the phone model followed by a comma.
		assertTrue(((TextView) rowView.findViewById(R.id.item_debug_device)).getText().toString().startsWith(Build.MODEL + ","));
		assertEquals(u.getIntValue("id"), adapter.getItem(0).get("userId"));
	}

	@Test
	public void searchAllUsersFindsByNicknameAndOpensCard() throws Exception {
		// A suffix of up to five digits makes a clash with earlier nicknames unlikely.
		final String nick = "查" + (System.nanoTime() % 100000);
		final JSONObject u = Backend.register(nick, 1);
		Backend.loginAs(Backend.admin);
		final SearchAllUserActivity act = Robolectric.buildActivity(SearchAllUserActivity.class).setup().get();
		final ListView lv = act.findViewById(R.id.search_listview);
		final MyBaseAdapter adapter = (MyBaseAdapter) ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		((EditText) act.findViewById(R.id.head_search_et)).setText(nick);
		// Setting the text runs the search without any button press. The new user, registered
		// last, is expected in the last row.
		assertTrue(Backend.waitFor(() -> adapter.getCount() > 0 && adapter.getItem(adapter.getCount() - 1).get("id").equals(u.getIntValue("id"))));
		int i = adapter.getCount() - 1;
		View rowView = adapter.getView(i, null, lv);
		assertEquals("(" + u.getIntValue("id") + ")" + u.getString("username"), ((TextView) rowView.findViewById(R.id.item_user_other)).getText().toString());

		// i + 1 is the list position of adapter row i, one past the header.
		lv.performItemClick(rowView, i + 1, 0);
		assertTrue(Backend.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null));
		UserActivity card = (UserActivity) Backend.next(act);
		// Only the digits of the id field are compared, whatever label surrounds them.
		assertEquals("" + u.getIntValue("id"), text(card, R.id.user_id).replaceAll("\\D", ""));
	}
}
