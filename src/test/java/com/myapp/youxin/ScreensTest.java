/*
 * Checks the help and password pages, sharing, the hobby and role pickers, the room chat, and
 * reporting through to the admin's decision. Each test starts the backend and logs in where the
 * screen needs a user. It then builds the activity with Robolectric, drives its views and polls
 * with Backend.waitFor wherever the screen waits for a server answer.
 */
package com.myapp.youxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.myapp.youxin.adapter.MessageListAdapter;
import com.myapp.youxin.adapter.TextAdapter;
import com.myapp.youxin.db.DBInit;
import com.myapp.youxin.server.CommonModule;
import com.myapp.youxin.ui.common.HelpActivity;
import com.myapp.youxin.ui.common.ShareActivity;
import com.myapp.youxin.ui.common.TextListActivity;
import com.myapp.youxin.ui.console.ReportActivity;
import com.myapp.youxin.ui.console.ReportDetailActivity;
import com.myapp.youxin.ui.msg.DlgRoomActivity;
import com.myapp.youxin.ui.user.FindPasswordActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 应用里没有入口的页面：帮助、找回密码、分享、爱好/角色选择、社区聊天室、举报
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	private static String title(Activity act) {
		// The title is read from the header view defined in the cmn library's resources.
		return ((TextView) act.findViewById(com.telvitor.cmn.R.id.head_common_title)).getText().toString();
	}

	@Test
	public void helpAndFindPasswordShowTheirPages() {
		assertEquals("帮助说明", title(Robolectric.buildActivity(HelpActivity.class).setup().get()));
		assertEquals("找会密码", title(Robolectric.buildActivity(FindPasswordActivity.class).setup().get()));
	}

	@Test
	public void shareAsksForTheLatestVersion() throws Exception {
		Backend.loginAs(Backend.register("分享者", 0));
		ShareActivity act = Robolectric.buildActivity(ShareActivity.class).setup().get();
		((EditText) act.findViewById(R.id.share_content)).setText("快来悠信");
		// Sharing shows a loading dialog at once; the test waits for it to close and expects no
		// toast at all.
		act.findViewById(R.id.share_btn).performClick();
		final Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertTrue(Backend.waitFor(() -> !loading.isShowing()));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hobbyListFiltersAndReturnsPick() throws Exception {
		Backend.loginAs(Backend.register("爱好者", 0));
		// The "action" extra chooses which list the screen loads.
		final TextListActivity act = Robolectric.buildActivity(TextListActivity.class,
				new Intent().putExtra("action", "loadHobbyList")).setup().get();
		ListView lv = (ListView) act.findViewById(R.id.text_listview);
		final TextAdapter adapter = (TextAdapter) lv.getAdapter();
		assertTrue(Backend.waitFor(() -> adapter.getCount() > 3));
		((EditText) act.findViewById(R.id.text_et)).setText("球");
		// After filtering, exactly three items remain, and each contains 球.
		assertTrue(Backend.waitFor(() -> adapter.getCount() == 3));
		for (String s : adapter.getListItem())
			assertTrue(s.contains("球"));
		// Tapping position 1 finishes the screen with HOBBY_OK and returns that item's text as
		// "text".
		lv.performItemClick(null, 1, 1);
		assertTrue(act.isFinishing());
		assertEquals(TextListActivity.HOBBY_OK, shadowOf(act).getResultCode());
		assertEquals(adapter.getItem(1), shadowOf(act).getResultIntent().getStringExtra("text"));
	}

	@Test
	public void roleListByOwnSexReturnsTypedText() throws Exception {
		// The user is registered with 1, so the role list offered contains 女神 but not 大叔.
		Backend.loginAs(Backend.register("选角色", 1));
		final TextListActivity act = Robolectric.buildActivity(TextListActivity.class,
				new Intent().putExtra("action", "loadRoleList")).setup().get();
		final TextAdapter adapter = (TextAdapter) ((ListView) act.findViewById(R.id.text_listview)).getAdapter();
		assertTrue(Backend.waitFor(() -> adapter.getListItem().contains("女神")));
		assertFalse(adapter.getListItem().contains("大叔"));
		((EditText) act.findViewById(R.id.text_et)).setText("女");
		assertTrue(Backend.waitFor(() -> adapter.getCount() == 3));
		// The button returns the typed text 女 itself, not a list item, under ROLE_OK.
		act.findViewById(R.id.text_btn).performClick();
		assertEquals(TextListActivity.ROLE_OK, shadowOf(act).getResultCode());
		assertEquals("女", shadowOf(act).getResultIntent().getStringExtra("text"));
	}

	@Test
	public void roomChatIsSentAndMarkedByServer() throws Exception {
		Backend.loginAs(Backend.register("聊天室", 0));
		// The room screen needs the local tables, which this class does not create in setUp.
		new DBInit(RuntimeEnvironment.getApplication()).init();
		DlgRoomActivity act = Robolectric.buildActivity(DlgRoomActivity.class).setup().get();
		((EditText) act.findViewById(R.id.view_input_content)).setText("大家好");
		act.findViewById(R.id.view_input_send).performClick();
		final MessageListAdapter adapter = (MessageListAdapter) ((ListView) act.findViewById(R.id.message_listview)).getAdapter();
		assertEquals("大家好", adapter.getListItem().get(0).get("content"));
		// The sent line appears at the top at once; its state becomes 2 only later and
		// asynchronously.
		assertTrue(Backend.waitFor(() -> Integer.valueOf(2).equals(((Map<?, ?>) adapter.getListItem().get(0)).get("state"))));
	}

	@Test
	public void reportNeedsShortReasonAndScreenshot() {
		ReportActivity act = Robolectric.buildActivity(ReportActivity.class).setup().get();
		EditText et = (EditText) act.findViewById(R.id.report_content);
		// new char[101] holds 101 NUL characters; replacing each one gives 101 copies of 长, a
		// length the screen rejects.
		et.setText(new String(new char[101]).replace('\0', '长'));
		act.findViewById(R.id.report_commit).performClick();
		assertEquals("举报原因字数太长！", ShadowToast.getTextOfLatestToast());
		et.setText("骂人");
		// Both checks run on the click itself, so their toasts are read without waiting.
		act.findViewById(R.id.report_commit).performClick();
		assertEquals("请添加截图证据！", ShadowToast.getTextOfLatestToast());
		act.findViewById(R.id.report_img).performClick();
		// The screenshot button opens a content picker through ACTION_GET_CONTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(act).getNextStartedActivity().getAction());
	}

	@Test
	public void adminDecisionOnReportIsRecorded() throws Exception {
		JSONObject reporter = Backend.register("举报者", 0), bad = Backend.register("被举报", 1);
		Backend.loginAs(Backend.admin);
		// The report is built by hand and passed as the "json" extra; its id of 7 is the key
		// looked up later in CommonModule.reports.
		JSONObject report = new JSONObject();
		report.put("id", 7);
		report.put("myId", reporter.getIntValue("id"));
		report.put("userId", bad.getIntValue("id"));
		report.put("time", System.currentTimeMillis());
		report.put("nickname", "被举报");
		report.put("content", "骂人");
		report.put("url", "/image/report/1.jpg");
		report.put("state", 0);
		final ReportDetailActivity act = Robolectric.buildActivity(ReportDetailActivity.class,
				new Intent().putExtra("json", report.toJSONString())).setup().get();
		assertEquals("被举报者:" + bad.getIntValue("id"), ((TextView) act.findViewById(R.id.report_accepter)).getText().toString());
		((EditText) act.findViewById(R.id.report_reason)).setText("属实");
		act.findViewById(R.id.report_support).performClick();
		// Supporting the report must be confirmed in an alert; the screen then finishes, and the
		// server records state 1, the reason and the admin as handler.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Backend.waitFor(() -> act.isFinishing()));
		assertTrue(Backend.waitFor(() -> CommonModule.reports.containsKey(7)));
		JSONObject d = CommonModule.reports.get(7);
		assertEquals(1, d.getIntValue("state"));
		assertEquals("属实", d.getString("reason"));
		assertEquals(Backend.admin.getIntValue("id"), d.getIntValue("handler"));
	}
}
