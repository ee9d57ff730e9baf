/*
 * Full-screen swipeable image viewer that takes the image urls, start index, count, cache
 * directory and server base path from intent extras. Each page is filled from the local cache,
 * first full size, then a 300x300 copy, then a bundled default. A page with no full-size cached
 * copy keeps its url as its view tag. Selecting such a page shows a loading frame and fetches
 * basePath + url on a background thread. The handler then shows the result on the main thread and
 * hides the frame if that page is still current. A download button saves the current image through
 * FileCache.
 */
package com.telvitor.cmn.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvitor.cmn.R;
import com.telvitor.cmn.adapter.MyPagerAdapter;
import com.telvitor.cmn.img.FileCache;
import com.telvitor.cmn.img.ImageDisplayer;
import com.telvitor.cmn.img.ImageOption;
import com.telvitor.cmn.img.RomoteResource;
import com.telvitor.cmn.utils.NzhUtil;
import com.telvitor.cmn.utils.ScreenUtil;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageActivity extends SuperActivity implements ViewPager.OnPageChangeListener {

	private String cachePath;

	private String basePath;

	private ViewPager pager;

	private int count = 0;

	private int currIndex;

	private TextView tv_index;

	private List<View> list = new ArrayList<View>();

	private FrameLayout frame;

	private ImageView iv_down;

	private ImageActivity act;

	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		// Window flags and the no-title feature come before setContentView, because Android
		// requires window features to be requested before content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image);
		// initUrl must run first, since initView builds one page per url.
		initUrl();
		initView();
		pager.setCurrentItem(currIndex);
		// Called directly so the first page starts its network load even when no page-change
		// callback fires, for example when currIndex is 0.
		onChange(currIndex);
	}

	private void initUrl() {
		Intent intent = getIntent();
		count = intent.getIntExtra("count", 0);
		currIndex = intent.getIntExtra("currIndex", 0);
		cachePath = intent.getStringExtra("cachePath");
		// Creation aborts when checkObj rejects either path, because page loading and saving both
		// depend on them.
		if (!NzhUtil.checkObj(cachePath)) {
			throw new RuntimeException("");
		}
		basePath = intent.getStringExtra("basePath");
		if (!NzhUtil.checkObj(basePath)) {
			throw new RuntimeException("");
		}
		String tmp = intent.getStringExtra("urls");
		// With count 0 or 1 the extra is used whole and unsplit. Otherwise "a,b,c" gives three
		// urls. The indicator later uses count, not urls.length.
		if (count <= 1) {
			urls = new String[] { tmp };
		} else {
			urls = tmp.split(",");
		}
	}

	private void initView() {
		pager = (ViewPager) findViewById(R.id.image_vPager);
		pager.setOnPageChangeListener(this);
		MyPagerAdapter adapter = new MyPagerAdapter(list);
		pager.setAdapter(adapter);
		for (int i = 0; i < urls.length; i++) {
			addPage(i, urls[i]);
		}
		adapter.notifyDataSetChanged();
		tv_index = (TextView) findViewById(R.id.image_index);
		// The int sum is formed before concatenation: currIndex 2 and count 5 give "3/5".
		tv_index.setText(currIndex + 1 + "/" + count);
		if (count <= 1) {
			tv_index.setVisibility(View.GONE);
		}
		frame = (FrameLayout) findViewById(R.id.image_frame);

		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.loading_image);
		ImageView iv_loading = (ImageView) findViewById(R.id.image_loading);
		iv_loading.startAnimation(anim);
		// The loading frame stays hidden until onChange finds a page that still needs a network
		// load.
		frame.setVisibility(View.GONE);
		iv_down = (ImageView) findViewById(R.id.image_down);
		iv_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Saves the url of the page now showing into cachePath, and the toast shows
					// the string downLoad returns.
					String str = FileCache.downLoad(cachePath,
							urls[currIndex]);
					ToastUtil.show(act, str);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show(act, "保存失败");
				}
			}
		});
	}

	/**
	 * 添加一页
	 * 
	 * @param position
	 * @param url
	 */
	private void addPage(int position, String url) {
		// The view tag keeps the url only while no full-size cached copy exists. The ImageView tag
		// is set to true whenever any cached bitmap, full or reduced, is shown.
		View view = LayoutInflater.from(act).inflate(R.layout.page_image, null);
		view.setTag(url);
		ImageView iv = (ImageView) view.findViewById(R.id.image_iv);
		Bitmap bitmap = FileCache.loadFullSize(cachePath, url);
		if (bitmap == null) {
			bitmap = FileCache.loadBySize(cachePath, url, 300, 300);
		} else {
			view.setTag(null);
		}
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.image_default);
		} else {
			iv.setTag(true);
		}
		list.add(view);
		display(iv, bitmap);

	}

	private void display(ImageView iv, Bitmap img) {
		ImageOption option = new ImageOption();
		option.setFullSize(true);
		option.setRatio(true);
		option.setWidth(ScreenUtil.getWip(this));
		option.setHeight(ScreenUtil.getHip(this));
		option.setImageView(iv);
		ImageDisplayer displayer = new ImageDisplayer(this, option);
		displayer.display(img);
	}

	@Override
	public void onPageSelected(int arg0) {

		currIndex = arg0;
		onChange(arg0);
	}

	private void onChange(int position) {
		// Guards against positions with no page built.
		if (position < list.size()) {
			tv_index.setText(currIndex + 1 + "/" + count);
			View view = list.get(position);
			// A non-null tag means this page still needs its full-size image from the network, so
			// every visit starts another fetch.
			if (view.getTag() != null) {
				String url = (String) view.getTag();
				frame.setVisibility(View.VISIBLE);
				loadFromNet(position, url);
			} else {
				frame.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Created with the activity on the main thread, so setCommomImage updates views on that
	 * thread.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int index = msg.arg1;
			setCommomImage(msg, index);
		}

	};

	public void loadFromNet(final int index, final String url) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread. A failed fetch leaves img null, and that null is still
				// posted so the page can be settled.
				Bitmap img = RomoteResource.loadFullSize(basePath + url);
				if (img != null) {
					FileCache.save(cachePath, img, url, true);
				}
				Message msg = new Message();
				msg.obj = img;
				// The page index travels with the message, since the user may have swiped away
				// before the fetch ends.
				msg.arg1 = index;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 设置内容
	 * 
	 * @param msg
	 */
	private void setCommomImage(Message msg, int index) {
		View view = list.get(index);
		ImageView iv = (ImageView) view.findViewById(R.id.image_iv);
		Bitmap bitmap = null;
		// On success the image replaces the cached one, and clearing the tag stops further fetches
		// for this page.
		if (msg.obj != null) {
			bitmap = (Bitmap) msg.obj;
			display(iv, bitmap);
			view.setTag(null);
		} else {
			// On failure the error image appears only when no cached bitmap was shown. A page with
			// a cached copy keeps its tag and is fetched again on its next visit.
			if (iv.getTag() == null) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.image_err);
				display(iv, bitmap);
				view.setTag(null);
			}
		}
		// The frame is hidden only when the finished page is still the current one.
		if (index == currIndex) {
			frame.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		System.runFinalization();
		super.onDestroy();
	}

}
