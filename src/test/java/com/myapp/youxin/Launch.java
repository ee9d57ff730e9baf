/*
 * Checks by hand that the app starts against a local server on 127.0.0.1. It launches the launcher
 * activity and follows each activity it starts for about four seconds, then prints the last screen
 * reached with its visible texts and hints.
 */
package com.myapp.youxin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.myapp.youxin.server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 启动程序: starts the server stand-in, points the app at 127.0.0.1, launches the manifest's
 * launcher activity, runs the main looper for a few seconds and prints the screen that shows and
 * its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		// Both host properties are set before the server and the app start, so anything that reads
		// them during launch sees the loopback address.
		System.setProperty("youxin.host", "127.0.0.1");
		System.setProperty("youxin.mina.host", "127.0.0.1");
		Server.start();
		Context context = RuntimeEnvironment.getApplication();
		Activity act = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		// 40 rounds of idling plus 100 ms of real sleep give background threads about 4 seconds.
		// Each round launches every activity started since the last one, so act ends as the most
		// recent screen.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
			Intent next;
			// An intent without a component, such as an implicit one, ends this round's loop. It
			// has already been taken off the queue, so it is never launched.
			while ((next = shadowOf(act).getNextStartedActivity()) != null && next.getComponent() != null)
				act = launch(next);
		}
		System.out.println("Screen: " + act.getClass().getName());
		print(act.getWindow().getDecorView());
	}

	private Activity launch(Intent intent) throws Exception {
		// asSubclass throws ClassCastException if the named class is not an Activity.
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private void print(View v) {
		// isShown is false when the view or any ancestor is not visible, so a hidden subtree is
		// skipped whole.
		if (!v.isShown())
			return;
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			// An empty text falls back to the hint, so an empty field that has a hint still prints
			// its hint.
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0)
				System.out.println("  " + v.getClass().getSimpleName() + ": " + text);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
