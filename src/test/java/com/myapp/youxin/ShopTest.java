/*
 * Tests the shop list, the privilege pages, the game center with its admin add and delete, and the
 * offer and ad screens. Rows are read through find and row, which skip the ListView's header and
 * footer positions and unwrap a HeaderViewListAdapter to reach the app's MyBaseAdapter data. The
 * game helper reads the server's game list, so the tests can check what a UI action changed on the
 * server. Games are added through direct backend calls, and then the screens are built with
 * Robolectric and polled with Backend.waitFor.
 */
package com.myapp.youxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.myapp.youxin.server.Server;
import com.myapp.youxin.ui.common.CommunityActivity;
import com.myapp.youxin.ui.common.GameListActivity;
import com.myapp.youxin.ui.common.LotteryActivity;
import com.myapp.youxin.ui.common.SaleActivity;
import com.myapp.youxin.ui.common.WebViewActivity;
import com.myapp.youxin.ui.common.YoumiActivity;
import com.myapp.youxin.ui.console.GameAddActivity;
import com.myapp.youxin.ui.user.SignActivity;
import com.telvitor.cmn.adapter.MyBaseAdapter;
import com.telvitor.cmn.ui.ContentActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 商城、游戏中心、积分墙和插屏广告
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	/** list position (header rows counted) of the row whose key equals value, else -1 */
	static int find(ListView lv, String key, String value) {
		// Searches data rows only, from the first position after the headers up to but not
		// including the footers; values are compared as strings, so a numeric 0 matches "0".
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			if (value.equals(String.valueOf(row(lv, i).get(key))))
				return i;
		}
		return -1;
	}

	/** the data of the row at list position pos */
	static Map<?, ?> row(ListView lv, int pos) {
		ListAdapter a = lv.getAdapter();
		// Unwraps the adapter only when headers or footers wrapped it, then reads the app
		// adapter's list directly.
		if (a instanceof HeaderViewListAdapter)
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		// Converts a list position to a data index: with one header, position 1 is item 0.
		return ((MyBaseAdapter) a).getListItem().get(pos - lv.getHeaderViewsCount());
	}

	private static JSONObject game(String name) {
		// Loads the server list from start 0; its "list" field is JSON text parsed here, and the
		// method returns the first game with exactly that name, or null.
		JSONArray list = JSON.parseArray(Backend.call("common", "loadGameList", "start", 0).getString("list"));
		for (int i = 0; i < list.size(); i++) {
			if (name.equals(list.getJSONObject(i).getString("name")))
				return list.getJSONObject(i);
		}
		return null;
	}

	@Test
	public void shopListsItemsAndOpensWebViewOrBrowser() throws Exception {
		Backend.loginAs(Backend.register("买家", 0));
		final SaleActivity act = Robolectric.buildActivity(SaleActivity.class).setup().get();
		final ListView lv = (ListView) act.findViewById(R.id.sale_listview);
		assertTrue(Backend.waitFor(() -> lv.getAdapter().getCount() > 1));
		assertEquals(View.VISIBLE, act.findViewById(R.id.sale_look).getVisibility());
		// Rows with skip 0 open in WebViewActivity and rows with skip 1 open in a browser; the
		// test needs one of each.
		int web = find(lv, "skip", "0"), browser = find(lv, "skip", "1");
		Map<?, ?> item = row(lv, web);

		// The row view comes from the list's own adapter at the header-counted position, the same
		// counting that find uses.
		View row = lv.getAdapter().getView(web, null, lv);
		assertEquals(item.get("name"), ((TextView) row.findViewById(R.id.item_sale_name)).getText().toString());
		row.findViewById(R.id.item_sale_btn).performClick();
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(item.get("url"), intent.getStringExtra("url"));

		lv.getAdapter().getView(browser, null, lv).findViewById(R.id.item_sale_btn).performClick();
		intent = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The browser case uses ACTION_VIEW with the url as the intent's data rather than as an
		// extra.
		assertEquals(row(lv, browser).get("url"), intent.getDataString());

		act.findViewById(R.id.sale_look).performClick();
		// The look button shows the privileges text in the library's ContentActivity.
		Activity content = Backend.next(act);
		assertTrue(content instanceof ContentActivity);
		assertTrue(((TextView) content.findViewById(com.telvitor.cmn.R.id.cmn_content_tv)).getText().toString().startsWith("会员特权"));
	}

	@Test
	public void vipPrivilegesOpenContentFromCommunity() throws Exception {
		Backend.loginAs(Backend.register("看特权", 1));
		final CommunityActivity act = Robolectric.buildActivity(CommunityActivity.class).setup().get();
		ListView lv = (ListView) act.findViewById(R.id.com_listview);
		// find runs without waiting, so the community list must already be filled when setup
		// returns.
		int pos = find(lv, "title", "会员特权");
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		assertTrue(Backend.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null));
		Activity content = Backend.next(act);
		assertEquals(ContentActivity.class, content.getClass());
		assertTrue(((TextView) content.findViewById(com.telvitor.cmn.R.id.cmn_content_tv)).getText().toString().startsWith("会员特权"));
	}

	@Test
	public void gameTapCountsClickAndOpensLandscape() throws Exception {
		// Games added with mode 1 open in landscape; "hot" counts taps on the server, so a single
		// tap gives 1.
		Backend.call("common", "addGame", "name", "横屏赛车", "url", "http://" + Server.HOST + "/race.html", "orderNo", 1, "mode", 1, "avator", "");
		Backend.loginAs(Backend.register("玩家", 0));
		final GameListActivity act = Robolectric.buildActivity(GameListActivity.class).setup().get();
		final ListView lv = (ListView) act.findViewById(R.id.game_listview);
		assertTrue(Backend.waitFor(() -> find(lv, "name", "横屏赛车") > 0));
		int pos = find(lv, "name", "横屏赛车");
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		Activity web = Backend.next(act);
		assertEquals(WebViewActivity.class, web.getClass());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, web.getRequestedOrientation());
		// The tap count reaches the server asynchronously.
		assertTrue(Backend.waitFor(() -> game("横屏赛车").getIntValue("hot") == 1));
	}

	@Test
	public void adminDeletesGameOthersCannot() throws Exception {
		Backend.call("common", "addGame", "name", "待删游戏", "url", "http://" + Server.HOST + "/del.html", "orderNo", 2, "mode", 0, "avator", "");
		Backend.loginAs(Backend.register("普通玩家", 0));
		GameListActivity act = Robolectric.buildActivity(GameListActivity.class).setup().get();
		final ListView plain = (ListView) act.findViewById(R.id.game_listview);
		assertTrue(Backend.waitFor(() -> find(plain, "name", "待删游戏") > 0));
		int pos = find(plain, "name", "待删游戏");
		// For a plain user the long press returns false and shows no dialog.
		assertEquals(false, plain.getOnItemLongClickListener().onItemLongClick(plain, null, pos, pos));
		assertNull(ShadowDialog.getLatestDialog());

		Backend.loginAs(Backend.admin);
		act = Robolectric.buildActivity(GameListActivity.class).setup().get();
		final ListView lv = (ListView) act.findViewById(R.id.game_listview);
		assertTrue(Backend.waitFor(() -> find(lv, "name", "待删游戏") > 0));
		pos = find(lv, "name", "待删游戏");
		AdapterView.OnItemLongClickListener l = lv.getOnItemLongClickListener();
		// For the admin it returns true and opens a confirm dialog, whose right button deletes the
		// game on the server.
		assertTrue(l.onItemLongClick(lv, lv.getAdapter().getView(pos, null, lv), pos, pos));
		ShadowDialog.getLatestDialog().findViewById(com.telvitor.cmn.R.id.dialog_select_right).performClick();
		assertTrue(Backend.waitFor(() -> "删除成功，请刷新列表".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(game("待删游戏"));
		// This dialog is kept to show that the refresh opens no new dialog.
		Dialog confirm = ShadowDialog.getLatestDialog();
		Backend.pullToRefresh(lv);
		assertTrue(Backend.waitFor(() -> Backend.header(lv).isEmpty()));
		assertNull(shadowOf(act).getNextStartedActivity());
		assertSame(confirm, ShadowDialog.getLatestDialog());
		// The first child is the pull header; a height of 0 means it collapsed once the refresh
		// finished.
		assertEquals(0, lv.getChildAt(0).getMeasuredHeight());
		assertEquals(-1, find(lv, "name", "待删游戏"));
		int games = Backend.call("common", "loadGameList", "start", 0).getIntValue("size");
		// The wrapped adapter, headers excluded, must hold exactly as many games as the server
		// reports.
		assertEquals(games, ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void adminAddsGameWithIcon() throws Exception {
		Backend.loginAs(Backend.admin);
		final GameAddActivity act = Robolectric.buildActivity(GameAddActivity.class).setup().get();
		act.findViewById(R.id.game_add_btn).performClick();
		// Missing fields are reported before a missing icon, and both checks answer on the click
		// without waiting.
		assertEquals("信息填写不完整", ShadowToast.getTextOfLatestToast());
		((EditText) act.findViewById(R.id.game_add_name)).setText("新游戏");
		((EditText) act.findViewById(R.id.game_add_url)).setText("http://" + Server.HOST + "/new.html");
		((EditText) act.findViewById(R.id.game_add_index)).setText("3");
		((EditText) act.findViewById(R.id.game_add_mode)).setText("1");
		act.findViewById(R.id.game_add_btn).performClick();
		assertEquals("请选择游戏图标", ShadowToast.getTextOfLatestToast());

		act.findViewById(R.id.game_add_avator).performClick();
		Intent pick = shadowOf(act).getNextStartedActivity();
		// A real PNG from the app's resources is copied to a temp file so the upload has a
		// readable image.
		File icon = File.createTempFile("icon", ".png");
		Files.copy(Paths.get("src/main/res/drawable/avator.png"), icon.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// Feeds the picker's answer back with result code 6666 and a "photos" extra holding a JSON
		// array of file paths.
		shadowOf(act).receiveResult(pick, 6666, new Intent().putExtra("photos", JSON.toJSONString(new String[] { icon.getPath() })));
		act.findViewById(R.id.game_add_btn).performClick();
		assertTrue(Backend.waitFor(() -> act.isFinishing()));
		assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());
		final JSONObject g = game("新游戏");
		assertEquals(1, g.getIntValue("mode"));
		// The icon's server key must turn up in Server.files, which shows that the upload was
		// stored.
		assertTrue(Backend.waitFor(() -> Server.files.containsKey(g.getString("avator"))));
	}

	@Test
	public void offersAndSpotAdsShowNothing() throws Exception {
		Backend.loginAs(Backend.register("赚金币", 0));
		YoumiActivity act = Robolectric.buildActivity(YoumiActivity.class).setup().get();
		act.findViewById(R.id.youmi_get).performClick();
		act.findViewById(R.id.youmi_log).performClick();
		// Sign and lottery are taken through their whole lifecycle, and like the two buttons they
		// must start nothing.
		Activity sign = Robolectric.buildActivity(SignActivity.class).setup().pause().stop().destroy().get();
		Activity lottery = Robolectric.buildActivity(LotteryActivity.class).setup().pause().stop().destroy().get();
		for (Activity a : new Activity[] { act, sign, lottery })
			assertNull(shadowOf(a).getNextStartedActivity());
		// None of the three screens showed any dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
