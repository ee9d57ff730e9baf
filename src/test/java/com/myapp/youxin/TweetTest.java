/*
 * Drives the tweet screens end to end under Robolectric. Before each test Backend.start runs, and
 * Client.close runs after each. Each test registers users, creates themes or replies through
 * Backend.call and logs one user in with Backend.loginAs. It then builds the activity under test
 * and polls with Backend.waitFor until lists, counters or dots show the expected state. Helpers
 * reach into the views: page reads TweetActivity's private list of pages, row and floor find shown
 * rows by their text, and photos writes real PNG files. Many outcomes are also checked on the
 * backend through Backend.call and Server.files.
 */
package com.myapp.youxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.myapp.youxin.action.FileTask;
import com.myapp.youxin.db.DBInit;
import com.myapp.youxin.mina.Client;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.server.Server;
import com.myapp.youxin.ui.common.MyTabActivity;
import com.myapp.youxin.ui.tweet.PostChildActivity;
import com.myapp.youxin.ui.tweet.PostListActivity;
import com.myapp.youxin.ui.tweet.TweetActivity;
import com.myapp.youxin.ui.tweet.TweetAddActivity;
import com.telvitor.cmn.bean.FileURL;
import com.telvitor.cmn.img.FileCache;
import com.telvitor.cmn.photo.AlbumActivity;
import com.telvitor.cmn.ui.ImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/**
 * 动态: 列表、发布(表情、图片、草稿)、回复、楼中楼、点赞、删除、看大图
 */
@RunWith(RobolectricTestRunner.class)
public class TweetTest {

	@Before
	public void setUp() {
		// Each test registers its own users and data after this call.
		Backend.start();
	}

	@After
	public void tearDown() {
		// Closes the Client after every test, so a connection opened in one test is not still open
		// in the next.
		Client.close();
	}

	/** a theme made by user through the stand-in's own action */
	private static JSONObject theme(JSONObject user, String content, String images) {
		// The answer holds the new theme as a JSON string under "theme", so it is parsed a second
		// time to give callers fields such as id. Pass an empty images string for a text-only
		// tweet.
		return JSON.parseObject(Backend.call("theme", "addTheme", "id", user.get("id"), "content", content, "images", images).getString("theme"));
	}

	/** a top-level reply by user, made through the stand-in's own action */
	private static void reply(JSONObject user, JSONObject theme, int accepter, String content) {
		// The tests pass as accepter the id of the user whose notifications should show the reply.
		// The tag is always empty here.
		Backend.call("theme", "addPost", "themeId", theme.get("id"), "parentId", 0, "id", user.get("id"), "accepter", accepter, "content", content, "tag", "");
	}

	/** the list of page i of the tweets tab (全部, 我的, 回复) */
	private static ListView page(TweetActivity act, int i) throws Exception {
		// listViews is private to TweetActivity, so it is read by reflection. Each element is a
		// page view that holds its own tweet_listview, so the list is looked up inside the chosen
		// page.
		Field f = TweetActivity.class.getDeclaredField("listViews");
		f.setAccessible(true);
		return (ListView) ((List<View>) f.get(act)).get(i).findViewById(R.id.tweet_listview);
	}

	/** the shown row of list whose text view id holds text, or null */
	private static View row(ListView list, int id, String text) {
		// Only rows currently laid out as children are searched, so a row that is not yet bound or
		// is scrolled off gives null. This is why callers poll row inside Backend.waitFor. The
		// match uses contains, so a shorter search text also matches longer content.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView tv = list.getChildAt(i).findViewById(id);
			if (tv != null && tv.getText().toString().contains(text))
				return list.getChildAt(i);
		}
		return null;
	}

	/** the replies shown under the floor of list whose content holds text */
	private static String floor(ListView list, String text) {
		View row = row(list, R.id.item_post_content, text);
		ViewGroup child = row == null ? null : (ViewGroup) row.findViewById(R.id.item_post_child);
		// The nested reply text is read from the second child of item_post_child. With no matching
		// row, no child container, or fewer than two children, the result is the empty string,
		// which keeps contains checks safe while polling.
		return child == null || child.getChildCount() < 2 ? "" : ((TextView) child.getChildAt(1)).getText().toString();
	}

	private static void clickRow(ListView list, View row) {
		// getPositionForView counts header views, so the position matches what the list passes to
		// its item click listener. The same number is also passed as the item id.
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, pos);
	}

	private static void confirm() {
		// Precondition: a dialog must have been shown. Otherwise getLatestDialog is null and this
		// throws.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_right).performClick();
	}

	private static void send(View input, String text) {
		((EditText) input.findViewById(R.id.view_input_content)).setText(text);
		// The text is set before the send button is clicked, so the click sees the new content.
		input.findViewById(R.id.view_input_send).performClick();
	}

	/** n small real PNG files, as the album hands back */
	private static Intent photos(int n) throws Exception {
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			// The files are named t0.png, t1.png and so on in the app cache directory, so a later
			// call overwrites files from an earlier one with the same index.
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "t" + i + ".png");
			Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
			// Each file gets its own color. For i = 0 the color is opaque black (0xff000000), and
			// for i = 1 it is 0xff1f3355.
			b.eraseColor(0xff000000 | i * 0x1f3355);
			FileOutputStream out = new FileOutputStream(f);
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			paths.add(f.getPath());
		}
		// The paths travel as a JSON array string under the "photos" extra. AlbumActivity returns
		// its picks in this same form in PhotoPickerTest.
		return new Intent().putExtra("photos", JSON.toJSONString(paths));
	}

	/** the first face grid under root */
	private static GridView grid(ViewGroup root) {
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			// Depth-first search. A GridView child is returned at once, any other ViewGroup is
			// searched recursively, and plain views are skipped.
			GridView g = v instanceof GridView ? (GridView) v : v instanceof ViewGroup ? grid((ViewGroup) v) : null;
			if (g != null)
				return g;
		}
		return null;
	}

	@Test
	public void tabsListAllMineAndRepliesWithUnreadDot() throws Exception {
		JSONObject me = Backend.register("动态甲", 0), other = Backend.register("动态乙", 1);
		Backend.loginAs(me);
		JSONObject mine = theme(me, "甲的第一条动态", "");
		theme(other, "乙的第一条动态", "");
		new DBInit(RuntimeEnvironment.getApplication()).init();
		MyTabActivity main = Robolectric.buildActivity(MyTabActivity.class).setup().get();
		// The indicator view of the tab tagged "4" has its own view_tab_point. That dot is checked
		// later alongside the tweet_point dot inside TweetActivity.
		View tabDot = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(main.getTabHost()).getSpecByTag("4"))).getIndicatorAsView().findViewById(R.id.view_tab_point);
		TweetActivity act = Robolectric.buildActivity(TweetActivity.class).setup().get();
		ListView all = page(act, 0), my = page(act, 1);
		// Lists load in the background, so the test polls until both users' themes are shown on
		// the first page.
		assertTrue(Backend.waitFor(() -> row(all, R.id.item_tweet_content, "乙的第一条动态") != null
				&& row(all, R.id.item_tweet_content, "甲的第一条动态") != null));
		assertTrue(Backend.waitFor(() -> row(my, R.id.item_tweet_content, "甲的第一条动态") != null));
		// Once me's theme has appeared on the second page, the other user's theme must not appear
		// there.
		assertNull(row(my, R.id.item_tweet_content, "乙的第一条动态"));
		Backend.pullToRefresh(my);
		// Right after the pull, the header shows the refreshing text. The next line waits for the
		// header text to become empty once the reload is done.
		assertEquals("正在刷新...", Backend.header(my));
		assertTrue(Backend.waitFor(() -> Backend.header(my).isEmpty()));
		assertNull(shadowOf(act).getNextStartedActivity());
		// The first child is the pull header, and it must collapse to zero height after the
		// refresh.
		assertEquals(0, my.getChildAt(0).getMeasuredHeight());
		// The list's adapter is wrapped because a header is added. A count of one shows the
		// refresh replaced the rows instead of appending a second copy.
		assertEquals(1, ((HeaderViewListAdapter) my.getAdapter()).getWrappedAdapter().getCount());
		View dot = act.findViewById(R.id.tweet_point);
		assertEquals(View.GONE, dot.getVisibility());

		// the heartbeat connects the push channel
		Client.send(MyApp.getApp(act), "{" + me.get("id") + "}");
		// The other user replies to me's theme with me's id as accepter. This should make both the
		// page dot and the tab dot visible.
		reply(other, mine, me.getIntValue("id"), "乙回复了甲");
		assertTrue(Backend.waitFor(() -> dot.getVisibility() == View.VISIBLE && tabDot.getVisibility() == View.VISIBLE));

		// Selecting the third page must hide the page dot once its replies are shown. The tab dot
		// is checked again after that page is refreshed.
		act.findViewById(R.id.guest_text3).performClick();
		ListView replies = page(act, 2);
		assertTrue(Backend.waitFor(() -> row(replies, R.id.item_reply_content, "乙回复了甲") != null));
		assertEquals(View.GONE, dot.getVisibility());
		Backend.pullToRefresh(replies);
		assertTrue(Backend.waitFor(() -> Backend.header(replies).isEmpty()));
		assertEquals(1, ((HeaderViewListAdapter) replies.getAdapter()).getWrappedAdapter().getCount());
		assertTrue(Backend.waitFor(() -> tabDot.getVisibility() == View.GONE));
		clickRow(replies, row(replies, R.id.item_reply_content, "乙回复了甲"));
		// peekNextStartedActivity leaves the intent in the queue, so Backend.next can still take
		// it and return the started PostListActivity.
		assertTrue(Backend.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null));
		PostListActivity post = (PostListActivity) Backend.next(act);
		TextView content = post.findViewById(R.id.post_post_count);
		// post_post_count holds the theme's reply count, which is 1 for the single reply made
		// above.
		assertEquals("1", content.getText().toString());
	}

	@Test
	public void postTweetWithFaceAndNineImagesKeepsDraft() throws Exception {
		JSONObject me = Backend.register("发布者", 0);
		Backend.loginAs(me);
		TweetAddActivity act = Robolectric.buildActivity(TweetAddActivity.class).setup().get();
		// Clicking the first face cell on the empty field inserts its img tag before the text
		// appended next.
		grid((ViewGroup) act.findViewById(R.id.tweetadd_face)).performItemClick(null, 0, 0);
		act.et_content.append("今天天气好");
		String draft = act.et_content.getText().toString();
		assertTrue(draft.startsWith("<img src='face_"));
		// Back with text in the field finishes the screen. Rebuilding it then restores the same
		// text, which proves the draft was kept.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(act.isFinishing());

		act = Robolectric.buildActivity(TweetAddActivity.class).setup().get();
		assertEquals(draft, act.et_content.getText().toString());
		LinearLayout tiles = act.findViewById(R.id.tweetadd_img_parent);
		((ViewGroup) tiles.getChildAt(0)).getChildAt(0).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(AlbumActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(9, pick.intent.getIntExtra("max", 0));
		// Ten photos come back but the counter reads 9/9, so only the first nine are kept.
		shadowOf(act).receiveResult(pick.intent, 6666, photos(10));
		assertEquals("9/9", ((TextView) act.findViewById(R.id.tweetadd_image_limit)).getText().toString());
		// a full strip: deleting one image gives the add tile back
		((ViewGroup) tiles.getChildAt(0)).getChildAt(1).performClick();
		// The tile's second child removes its image. The counter then drops to 8/9, and the add
		// tile shows again at index 8.
		assertEquals("8/9", ((TextView) act.findViewById(R.id.tweetadd_image_limit)).getText().toString());
		((ViewGroup) tiles.getChildAt(8)).getChildAt(0).performClick();
		pick = shadowOf(act).getNextStartedActivityForResult();
		// With eight images kept, the album is asked for only 9 − 8 = 1 more photo.
		assertEquals(1, pick.intent.getIntExtra("max", 0));
		shadowOf(act).receiveResult(pick.intent, 6666, photos(1));
		assertEquals("9/9", ((TextView) act.findViewById(R.id.tweetadd_image_limit)).getText().toString());

		// The header button posts the tweet, and confirm accepts the dialog that follows.
		act.findViewById(R.id.head_common_btn).performClick();
		confirm();
		assertTrue(Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().equals("发表成功!")));
		assertTrue(act.isFinishing());
		// After a successful post, the static ALL_REFREASH flag on TweetActivity is true.
		assertTrue(TweetActivity.ALL_REFREASH);
		JSONObject list = Backend.call("theme", "loadMyThemeList", "id", me.get("id"), "start", 0);
		// The user has only this theme, so the first entry of the list from start 0 is the one
		// just posted.
		JSONObject t = JSON.parseArray(list.getString("list"), JSONObject.class).get(0);
		assertEquals(draft, t.getString("content"));
		// Image URLs are joined with '|'. split takes a regex, so the bar is put in a character
		// class.
		String[] images = t.getString("images").split("[|]");
		assertEquals(9, images.length);
		// The files may still be uploading after the success toast, so the test polls until every
		// URL is present in Server.files.
		assertTrue(Backend.waitFor(() -> {
			for (String url : images)
				if (!Server.files.containsKey(url))
					return false;
			return true;
		}));
		act = Robolectric.buildActivity(TweetAddActivity.class).setup().get();
		// After a successful post the draft is gone, and a new screen opens with an empty field.
		assertEquals("", act.et_content.getText().toString());
	}

	@Test
	public void tweetTextIsCutAt500() {
		Backend.loginAs(Backend.register("话多", 0));
		TweetAddActivity act = Robolectric.buildActivity(TweetAddActivity.class).setup().get();
		// new char[600] is filled with '\0', and replace turns it into 600 copies of one
		// character.
		act.et_content.setText(new String(new char[600]).replace('\0', '字'));
		// The field keeps only the first 500 characters, and the counter shows the full 500/500.
		assertEquals(500, act.et_content.getText().length());
		assertEquals("500/500", ((TextView) act.findViewById(R.id.tweetadd_text_limit)).getText().toString());
	}

	@Test
	public void detailsListReplyPraiseAndDeleteReply() throws Exception {
		JSONObject me = Backend.register("回复者", 0), owner = Backend.register("楼主", 1);
		Backend.loginAs(me);
		JSONObject t = theme(owner, "楼主的动态", "");
		reply(owner, t, owner.getIntValue("id"), "楼主自己坐沙发");
		TweetActivity tab = Robolectric.buildActivity(TweetActivity.class).setup().get();
		ListView all = page(tab, 0);
		assertTrue(Backend.waitFor(() -> row(all, R.id.item_tweet_content, "楼主的动态") != null));
		clickRow(all, row(all, R.id.item_tweet_content, "楼主的动态"));
		// Clicking the row started PostListActivity, and Backend.next returns it.
		PostListActivity act = (PostListActivity) Backend.next(tab);
		ListView list = act.findViewById(R.id.post_listview);
		assertTrue(Backend.waitFor(() -> row(list, R.id.item_post_content, "楼主自己坐沙发") != null));
		// The sofa reply belongs to the owner, not to the logged-in user, so its delete button is
		// hidden.
		assertEquals(View.GONE, row(list, R.id.item_post_content, "楼主自己坐沙发").findViewById(R.id.item_post_del).getVisibility());
		// the theme on top takes the finger first; the list takes the pull over at the first move
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 10, 100, 0));
		// The drag runs 390 pixels, from y 10 to y 400, before the finger is released, which
		// triggers a refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
		assertEquals("正在刷新...", Backend.header(list));
		assertTrue(Backend.waitFor(() -> Backend.header(list).isEmpty()));
		assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());

		// The post button shows the input bar, and send fills it and submits.
		act.findViewById(R.id.post_lay_post).performClick();
		send(act.findViewById(R.id.post_input), "我来回复一下");
		assertTrue(Backend.waitFor(() -> row(list, R.id.item_post_content, "我来回复一下") != null));
		// The reply count goes from 1, the owner's own reply, to 2.
		assertEquals("2", ((TextView) act.findViewById(R.id.post_post_count)).getText().toString());
		// The owner's messages under bbsMessage contain the new text, which shows the reply was
		// delivered to the theme owner.
		String pushed = Backend.call("msg", "loadAllMessage", "id", owner.get("id")).getString("bbsMessage");
		assertTrue(pushed.contains("我来回复一下"));

		act.findViewById(R.id.post_lay_praise).performClick();
		assertTrue(Backend.waitFor(() -> "1".equals(((TextView) act.findViewById(R.id.post_praise_count)).getText().toString())));
		// The praise is also stored on the backend: the theme loaded again has a praise count of
		// 1.
		assertEquals(1, JSON.parseObject(Backend.call("theme", "loadThemeById", "themeId", t.get("id")).getString("theme")).getIntValue("praise"));

		View mine = row(list, R.id.item_post_content, "我来回复一下");
		// The user's own reply shows a delete button, unlike the owner's reply above.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.item_post_del).getVisibility());
		mine.findViewById(R.id.item_post_del).performClick();
		confirm();
		assertTrue(Backend.waitFor(() -> row(list, R.id.item_post_content, "我来回复一下") == null));
		// The deletion is also checked on the backend: the first page of posts no longer contains
		// the text.
		assertTrue(Backend.waitFor(() -> !Backend.call("theme", "loadPost", "themeId", t.get("id"), "start", 0).getString("list").contains("我来回复一下")));
	}

	@Test
	public void replyWithinReplyShowsUnderItsFloor() throws Exception {
		JSONObject me = Backend.register("楼中楼", 0), owner = Backend.register("层主", 1);
		Backend.loginAs(me);
		JSONObject t = theme(owner, "有楼层的动态", "");
		reply(owner, t, owner.getIntValue("id"), "一楼的话");
		// The theme JSON loaded from the backend goes in the "json" extra, so PostListActivity
		// opens directly without the tab screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostListActivity.class)
				.putExtra("json", Backend.call("theme", "loadThemeById", "themeId", t.get("id")).getString("theme"));
		PostListActivity act = Robolectric.buildActivity(PostListActivity.class, intent).setup().get();
		ListView list = act.findViewById(R.id.post_listview);
		assertTrue(Backend.waitFor(() -> row(list, R.id.item_post_content, "一楼的话") != null));
		row(list, R.id.item_post_content, "一楼的话").findViewById(R.id.item_post_post).performClick();
		// item_post_post started PostChildActivity for a result, and that child is built from the
		// same intent.
		ShadowActivity.IntentForResult toChild = shadowOf(act).getNextStartedActivityForResult();
		PostChildActivity child = Robolectric.buildActivity(PostChildActivity.class, toChild.intent).setup().get();
		send(child.findViewById(R.id.post_child_input), "楼中楼的回复");
		assertTrue(Backend.waitFor(() -> child.isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
		// The activities were built separately, so the child's result is handed to the parent by
		// hand.
		shadowOf(act).receiveResult(toChild.intent, Activity.RESULT_OK, shadowOf(child).getResultIntent());
		assertTrue(Backend.waitFor(() -> floor(list, "一楼的话").contains("楼中楼的回复")));
		assertTrue(Backend.call("msg", "loadAllMessage", "id", owner.get("id")).getString("bbsMessage").contains("楼中楼的回复"));

		// A new PostListActivity with the same intent loads the thread again. The nested reply
		// showing there proves it was stored, not only drawn.
		act = Robolectric.buildActivity(PostListActivity.class, intent).setup().get();
		ListView again = act.findViewById(R.id.post_listview);
		assertTrue(Backend.waitFor(() -> floor(again, "一楼的话").contains("楼中楼的回复")));
	}

	@Test
	public void authorDeletesOwnTweetOnly() throws Exception {
		JSONObject me = Backend.register("删除者", 0), other = Backend.register("旁人", 1);
		Backend.loginAs(me);
		JSONObject t = theme(me, "要删掉的动态", "");
		theme(other, "旁人的动态", "");
		TweetActivity act = Robolectric.buildActivity(TweetActivity.class).setup().get();
		ListView all = page(act, 0);
		assertTrue(Backend.waitFor(() -> row(all, R.id.item_tweet_content, "要删掉的动态") != null));
		// On another user's tweet the delete button is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, row(all, R.id.item_tweet_content, "旁人的动态").findViewById(R.id.item_tweet_delete).getVisibility());
		View del = row(all, R.id.item_tweet_content, "要删掉的动态").findViewById(R.id.item_tweet_delete);
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		confirm();
		assertTrue(Backend.waitFor(() -> row(all, R.id.item_tweet_content, "要删掉的动态") == null));
		// After deletion, loading the theme by id no longer returns "success" as its result.
		assertTrue(Backend.waitFor(() -> !"success".equals(Backend.call("theme", "loadThemeById", "themeId", t.get("id")).getString("result"))));
	}

	@Test
	public void tweetImageOpensInViewerFromImageServer() throws Exception {
		JSONObject me = Backend.register("看图者", 0), other = Backend.register("晒图者", 1);
		Backend.loginAs(me);
		// External storage reports 10000 total, free and available blocks.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
		// The URL is built from the "theme" value and the path of one generated PNG.
		FileURL url = new FileURL("theme", JSON.parseArray(photos(1).getStringExtra("photos")).getString(0));
		// the other user's phone uploads the picture as the app does
		new FileTask(RuntimeEnvironment.getApplication(), url).upLoad();
		// The upload runs in the background, so the test waits until the server holds the file
		// under the same URL.
		assertTrue(Backend.waitFor(() -> Server.files.containsKey(url.getUrl())));
		theme(other, "晒一张图", url.getUrl());
		TweetActivity tab = Robolectric.buildActivity(TweetActivity.class).setup().get();
		ListView all = page(tab, 0);
		assertTrue(Backend.waitFor(() -> {
			View r = row(all, R.id.item_tweet_content, "晒一张图");
			// The test waits until the row exists and its image container has at least one child.
			// Before that, the click below would have nothing to hit.
			return r != null && ((ViewGroup) r.findViewById(R.id.item_tweet_images)).getChildCount() > 0;
		}));
		LinearLayout images = row(all, R.id.item_tweet_content, "晒一张图").findViewById(R.id.item_tweet_images);
		((ViewGroup) images.getChildAt(0)).getChildAt(0).performClick();
		// Clicking the first image opens ImageActivity.
		Intent next = shadowOf(tab).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), next.getComponent().getClassName());
		ImageActivity img = Robolectric.buildActivity(ImageActivity.class, next).setup().get();
		// The test waits until image_frame is hidden. After that, FileCache must hold the
		// full-size file under the ".Youxin" cache name.
		assertTrue(Backend.waitFor(() -> img.findViewById(com.telvitor.cmn.R.id.image_frame).getVisibility() == View.GONE));
		assertTrue(FileCache.loadFullSize(".Youxin", url.getUrl()) != null);
		// the threads that fetched the pictures do not stay in a message loop
		assertTrue(Backend.waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> e.getKey().getName().startsWith("Timer")
				&& Arrays.toString(e.getValue()).contains("Looper.loop"))));
	}
}
