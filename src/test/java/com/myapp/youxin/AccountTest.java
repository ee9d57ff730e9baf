package com.myapp.youxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.myapp.youxin.ui.common.MyTabActivity;
import com.myapp.youxin.ui.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

	@Test
	public void loginOpensTabsAndWrongPasswordShowsReason() throws Exception {
		JSONObject user = Backend.register("小明", 0);
		final LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) act.findViewById(R.id.login_et_username)).setText(user.getString("username"));
		((EditText) act.findViewById(R.id.login_et_password)).setText("654321");
		act.findViewById(R.id.login_btn_login).performClick();
		assertTrue(Backend.waitFor(() -> ShadowToast.shownToastCount() > 0));
		assertEquals(null, shadowOf(act).getNextStartedActivity());

		((EditText) act.findViewById(R.id.login_et_password)).setText("123456");
		act.findViewById(R.id.login_btn_login).performClick();
		assertTrue(Backend.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null));
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(MyTabActivity.class.getName(), next.getComponent().getClassName());
	}
}
