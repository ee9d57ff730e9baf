/*
 * Checks two library views whose state changes from another thread's timing: the image fade and
 * the pager carousel. Each test sleeps in real time and then idles the main looper, so changes
 * posted from those threads run before the asserts.
 */
package com.telvitor.cmn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.telvitor.cmn.img.BaseImgLoader;
import com.telvitor.cmn.img.FadeAlpha;
import com.telvitor.cmn.ui.SuperActivity;
import com.telvitor.cmn.view.PagerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's views that change on a thread's clock: the fade and the carousel.
 */
@RunWith(RobolectricTestRunner.class)
public class TimedViewsTest {

	@Test
	public void fadeStepsReachTheImage() throws Exception {
		SuperActivity act = Robolectric.buildActivity(SuperActivity.class).setup().get();
		ImageView iv = new ImageView(act);
		FadeAlpha.setImages(iv, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		// The loop stops once alpha drops below 255, or after 50 rounds of about 100 ms each,
		// roughly five seconds.
		for (int i = 0; i < 50 && iv.getImageAlpha() >= 255; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(iv.getImageAlpha() < 255);
	}

	@Test
	public void carouselStopsWhenItsActivityFinishes() throws Exception {
		SuperActivity act = Robolectric.buildActivity(SuperActivity.class).setup().get();
		PagerView view = new PagerView(act, null);
		act.setContentView(view);
		// Three empty URLs are given with the value 100, together with a loader whose path is
		// empty and whose cache path is ".test".
		view.setUrl(new String[] { "", "", "" }, 100, new BaseImgLoader(act) {
			protected String getPath() {
				return "";
			}

			protected String getCachePath() {
				return ".test";
			}
		}, R.drawable.image_err);
		act.finish();
		// After three seconds the pager must still be on item 0, so no page change ran once the
		// activity was finishing.
		Thread.sleep(3000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ViewPager) view.findViewById(R.id.view_pager_parent)).getCurrentItem());
	}
}
