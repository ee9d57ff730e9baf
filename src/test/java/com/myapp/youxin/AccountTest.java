package com.myapp.youxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.myapp.youxin.db.Setting;
import com.myapp.youxin.model.User;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.server.CommonModule;
import com.myapp.youxin.server.Server;
import com.myapp.youxin.server.Store;
import com.myapp.youxin.ui.common.DebugActivity;
import com.myapp.youxin.ui.common.MyTabActivity;
import com.myapp.youxin.ui.common.SettingActivity;
import com.myapp.youxin.ui.common.StartActivity;
import com.myapp.youxin.ui.common.VersionActivity;
import com.myapp.youxin.ui.user.LoginActivity;
import com.myapp.youxin.ui.user.PasswordActivity;
import com.myapp.youxin.ui.user.PersonalActivity;
import com.myapp.youxin.ui.user.RegSuccActivity;
import com.myapp.youxin.ui.user.RegisterNickActivity;
import com.myapp.youxin.ui.user.RegisterPwdActivity;
import com.myapp.youxin.ui.user.RegisterUsernameActivity;
import com.telvitor.cmn.dialog.SelectDialog;
import com.telvitor.cmn.img.FileCache;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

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
 * 账号: 登录、注册、改密码、资料、设置
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	@After
	public void tearDown() {
		com.myapp.youxin.mina.Client.close();
	}

	private static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	private static void click(Activity act, int id) {
		act.findViewById(id).performClick();
	}

	private static String started(Activity act) throws Exception {
		Backend.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent next = shadowOf(act).peekNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	private static boolean toast(String text) throws Exception {
		return Backend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** a small real PNG, as the album would hand back */
	private static Intent photo() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return new Intent().putExtra("photos", JSON.toJSONString(Collections.singletonList(f.getPath())));
	}

	private static JSONObject server(JSONObject user) {
		return Store.users.get(user.getIntValue("id"));
	}

	@Test
	public void loginOpensTabsAndWrongPasswordShowsReason() throws Exception {
		JSONObject user = Backend.register("小明", 0);
		final LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) act.findViewById(R.id.login_et_username)).setText(user.getString("username"));
		((EditText) act.findViewById(R.id.login_et_password)).setText("654321");
		act.findViewById(R.id.login_btn_login).performClick();
		assertTrue(toast("密码错误"));
		assertEquals(null, shadowOf(act).getNextStartedActivity());

		((EditText) act.findViewById(R.id.login_et_password)).setText("123456");
		act.findViewById(R.id.login_btn_login).performClick();
		assertTrue(Backend.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null));
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(MyTabActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void startWithStoredUserLogsInAgainAndOpensTabs() throws Exception {
		JSONObject user = Backend.register("小红", 1);
		Backend.loginAs(user);
		Backend.call("user", "editUser", "id", user.get("id"), "password", "123456", "nickname", "红红");
		StartActivity act = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertNull(shadowOf(act).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(MyTabActivity.class.getName(), started(act));
		MyApp app = MyApp.getApp(act);
		assertTrue(Backend.waitFor(() -> "红红".equals(app.getCurrentUser().getNickname())));
	}

	@Test
	public void registerInThreeSteps() throws Exception {
		String username = String.format("138%08d", System.nanoTime() % 100000000);
		Activity act = Robolectric.buildActivity(RegisterUsernameActivity.class).setup().get();
		type(act, R.id.register_username_et, username);
		click(act, R.id.register_username_next);
		assertEquals(RegisterPwdActivity.class.getName(), started(act));

		act = Backend.next(act);
		type(act, R.id.register_pwd_et1, "abcdef");
		type(act, R.id.register_pwd_et2, "abcdef");
		click(act, R.id.register_pwd_next);
		assertEquals(RegisterNickActivity.class.getName(), started(act));

		act = Backend.next(act);
		type(act, R.id.register_nick_et, "小刚");
		click(act, R.id.register_nick_finish);
		assertEquals("请选择性别!", ShadowToast.getTextOfLatestToast());
		click(act, R.id.register_male);
		click(act, R.id.register_nick_finish);
		assertEquals(RegSuccActivity.class.getName(), started(act));
		JSONObject u = Store.byUsername(username);
		assertEquals("小刚", u.getString("nickname"));
		assertEquals(0, u.getIntValue("sex"));
		assertEquals("abcdef", u.getString("password"));
	}

	@Test
	public void registerRefusesTakenUsername() throws Exception {
		JSONObject user = Backend.register("小白", 0);
		Activity act = Robolectric.buildActivity(RegisterUsernameActivity.class).setup().get();
		type(act, R.id.register_username_et, user.getString("username"));
		click(act, R.id.register_username_next);
		assertTrue(toast("该账号已被注册"));
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void registerRefusesMismatchedPasswords() {
		Activity act = Robolectric.buildActivity(RegisterPwdActivity.class).setup().get();
		type(act, R.id.register_pwd_et1, "abcdef");
		type(act, R.id.register_pwd_et2, "abcdeg");
		click(act, R.id.register_pwd_next);
		assertEquals("两次密码输入不一致!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void regSuccSetsNicknameBirthdayAndAvatar() throws Exception {
		JSONObject user = Backend.register("新人", 0);
		Backend.loginAs(user);
		RegSuccActivity act = Robolectric.buildActivity(RegSuccActivity.class).setup().get();
		click(act, R.id.regsucc_btn_finish);
		assertEquals("上传一个好看的头像可以增加人气喔", ShadowToast.getTextOfLatestToast());

		click(act, R.id.regsucc_iv_avator);
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), 6666, photo());
		assertTrue(Backend.waitFor(() -> server(user).getString("avator") != null
				&& Server.files.containsKey(server(user).getString("avator"))));

		click(act, R.id.regsucc_tv_setBirthday);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(1995, 0, 9);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		type(act, R.id.regsucc_nickname, "阿新");
		click(act, R.id.regsucc_btn_finish);
		assertEquals(MyTabActivity.class.getName(), started(act));
		assertTrue(Backend.waitFor(() -> "阿新".equals(server(user).getString("nickname"))));
		assertEquals("1995-1-9", server(user).getString("birthday"));
		assertTrue(Server.files.containsKey(server(user).getString("avator")));
	}

	@Test
	public void avatarFromAMissingPictureSaysItCannotBeRead() throws Exception {
		Backend.loginAs(Backend.register("坏图", 0));
		RegSuccActivity act = Robolectric.buildActivity(RegSuccActivity.class).setup().get();
		Intent data = photo();
		// the picked picture is gone from the phone
		new File(JSON.parseArray(data.getStringExtra("photos")).getString(0)).delete();
		click(act, R.id.regsucc_iv_avator);
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), 6666, data);
		assertTrue(Backend.waitFor(() -> ShadowToast.showedToast("图片读取失败!")));
	}

	@Test
	public void changePasswordThenLoginWithNewOne() throws Exception {
		JSONObject user = Backend.register("小李", 0);
		Backend.loginAs(user);
		Activity act = Robolectric.buildActivity(PasswordActivity.class).setup().get();
		type(act, R.id.password_old, "123456");
		type(act, R.id.password_new, "1234567");
		click(act, R.id.password_edit);
		assertEquals(LoginActivity.class.getName(), started(act));
		assertEquals("密码修改成功，请重新登录!", ShadowToast.getTextOfLatestToast());

		act = Backend.next(act);
		type(act, R.id.login_et_username, user.getString("username"));
		type(act, R.id.login_et_password, "1234567");
		click(act, R.id.login_btn_login);
		assertEquals(MyTabActivity.class.getName(), started(act));
	}

	@Test
	public void changePasswordRefusesWrongOldPassword() throws Exception {
		JSONObject user = Backend.register("小张", 0);
		Backend.loginAs(user);
		Activity act = Robolectric.buildActivity(PasswordActivity.class).setup().get();
		type(act, R.id.password_old, "000000");
		type(act, R.id.password_new, "1234567");
		click(act, R.id.password_edit);
		assertTrue(toast("原密码错误"));
		assertNull(shadowOf(act).getNextStartedActivity());
		assertEquals("123456", server(user).getString("password"));
	}

	@Test
	public void editProfileAndAvatarComeBackOnNextLogin() throws Exception {
		JSONObject user = Backend.register("旧名", 0);
		Backend.loginAs(user);
		PersonalActivity act = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		ListView list = act.findViewById(R.id.personal_listview);
		// header is row 0, the nickname row 3
		list.performItemClick(null, 3, 3);
		ViewGroup dialog = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) dialog.findViewById(R.id.cmn_edit_et)).setText("新名");
		dialog.findViewById(R.id.cmn_edit_right).performClick();
		click(act, R.id.head_common_btn);
		assertTrue(Backend.waitFor(() -> "新名".equals(server(user).getString("nickname"))));

		act = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		// the header row "头像 点击更换" opens the album
		((HeaderViewListAdapter) ((ListView) act.findViewById(R.id.personal_listview)).getAdapter()).getView(0, null, null).performClick();
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), 6666, photo());
		assertTrue(Backend.waitFor(() -> server(user).getString("avator") != null
				&& Server.files.containsKey(server(user).getString("avator"))));

		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_btn_login);
		assertEquals(MyTabActivity.class.getName(), started(login));
		User u = MyApp.getApp(login).getCurrentUser();
		assertEquals("新名", u.getNickname());
		assertEquals(server(user).getString("avator"), u.getAvator());
	}

	@Test
	public void settingSwitchesAndFilterAndMute() throws Exception {
		JSONObject user = Backend.register("设置", 0);
		Backend.loginAs(user);
		SettingActivity act = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(act, R.id.setting_voice);
		click(act, R.id.setting_vibrator);
		assertFalse(Setting.getState("1", act));
		assertFalse(Setting.getState("2", act));
		click(act, R.id.setting_filter);
		click(act, R.id.setting_mute);
		User u = MyApp.getApp(act).getCurrentUser();
		assertTrue(Backend.waitFor(() -> u.getFilter() == 0 && u.getState() == 1));
		assertEquals(0, server(user).getIntValue("filter"));
		assertEquals(1, server(user).getIntValue("state"));

		act = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("关", ((TextView) act.findViewById(R.id.setting_voice)).getText().toString());
		assertEquals("开", ((TextView) act.findViewById(R.id.setting_filter)).getText().toString());
		assertEquals("开", ((TextView) act.findViewById(R.id.setting_mute)).getText().toString());
	}

	@Test
	public void settingClearsImageCache() throws Exception {
		Backend.loginAs(Backend.register("缓存", 0));
		File dir = new File(FileCache.getDirectory(".Youxin"));
		dir.mkdirs();
		new File(dir, "0_a.jpg").createNewFile();
		new File(dir, "1_a.jpg").createNewFile();
		SettingActivity act = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView tv = act.findViewById(R.id.seting_cache_title);
		assertEquals("图片缓存       共" + dir.listFiles().length + "个", tv.getText().toString());
		click(act, R.id.seting_cache_btn);
		assertTrue(Backend.waitFor(() -> "清理完毕    剩余0个文件".equals(tv.getText().toString())));
		assertEquals(0, dir.listFiles().length);
	}

	@Test
	public void settingSwitchAccountAndExit() throws Exception {
		JSONObject user = Backend.register("切换", 0);
		Backend.loginAs(user);
		SettingActivity act = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(act, R.id.setting_exit);
		clickText((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), "切换账号");
		assertEquals(LoginActivity.class.getName(), started(act));
		assertTrue(act.isFinishing());
		assertFalse(MyApp.getApp(act).isLogin());
		assertTrue(Backend.waitFor(() -> server(user).getIntValue("online") == 0));

		server(user).put("online", 1);
		MyTabActivity tab = Robolectric.buildActivity(MyTabActivity.class).setup().get();
		act = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(act, R.id.setting_exit);
		clickText((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出程序");
		assertTrue(act.isFinishing());
		assertTrue(tab.isFinishing());
		assertTrue(Backend.waitFor(() -> server(user).getIntValue("online") == 0));
	}

	private static void clickText(ViewGroup root, String text) {
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
				((View) v.getParent()).performClick();
			else if (v instanceof ViewGroup)
				clickText((ViewGroup) v, text);
		}
	}

	@Test
	public void versionCheckShowsNameAndNewerVersionOffersUpdate() throws Exception {
		Backend.loginAs(Backend.register("版本", 0));
		VersionActivity act = Robolectric.buildActivity(VersionActivity.class).setup().get();
		click(act, R.id.version_tv_update);
		assertTrue(toast("当前已经是最新版本了"));
		assertEquals("1.0", ((TextView) act.findViewById(R.id.version_tv_new)).getText().toString());

		MyApp.getApp(act).setLogin(false);
		CommonModule.version.put("code", 2);
		try {
			MyTabActivity tab = Robolectric.buildActivity(MyTabActivity.class).setup().get();
			assertTrue(Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SelectDialog));
			TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_title);
			assertEquals("发现有新的版本,现在升级吗？", title.getText().toString());
			assertTrue(MyApp.getApp(tab).isLogin());
		} finally {
			CommonModule.version.put("code", 1);
		}
	}

	@Test
	public void feedbackReachesServer() throws Exception {
		JSONObject user = Backend.register("反馈", 0);
		Backend.loginAs(user);
		DebugActivity act = Robolectric.buildActivity(DebugActivity.class).setup().get();
		type(act, R.id.debug_content, "发不出图片");
		click(act, R.id.debug_send);
		assertEquals("问题报告已发送！", ShadowToast.getTextOfLatestToast());
		assertTrue(act.isFinishing());
		assertTrue(Backend.waitFor(() -> Backend.call("common", "loadDebugList", "start", 0).getString("list").contains("发不出图片")));
	}
}
