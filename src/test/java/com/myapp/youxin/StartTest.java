/*
 * Checks the app's first screens under Robolectric. Starting with no signed-in user should open
 * the login screen and finish the start screen. A login attempt with an empty username should stop
 * at a prompt toast, with no dialog, no second toast and no new screen.
 */
package com.myapp.youxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.myapp.youxin.ui.common.StartActivity;
import com.myapp.youxin.ui.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 启动页和登录页
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		// Both host properties are set before each test, so they are already in place when any
		// activity is built.
		System.setProperty("youxin.host", "127.0.0.1");
		System.setProperty("youxin.mina.host", "127.0.0.1");
	}

	@Test
	public void startWithoutUserOpensLogin() {
		StartActivity act = Robolectric.buildActivity(StartActivity.class).setup().get();
		// getNextStartedActivity removes the intent from the shadow's queue and returns it. If
		// nothing was started it returns null, and the next line then fails with a
		// NullPointerException rather than an assertion error.
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(act.isFinishing());
	}

	@Test
	public void loginWithEmptyUsernamePromptsAndSendsNothing() throws Exception {
		LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) act.findViewById(R.id.login_et_password)).setText("123456");
		act.findViewById(R.id.login_btn_login).performClick();
		assertEquals("请输入用户名 !", ShadowToast.getTextOfLatestToast());
		// a request would show the loading dialog and end in another toast
		for (int i = 0; i < 10; i++) {
			// Each round runs the main looper's pending work and then sleeps 100 ms, which gives a
			// background request about one second to post back.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// A count of exactly one means the empty-username prompt was the only toast shown.
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(act).getNextStartedActivity());
	}
}
