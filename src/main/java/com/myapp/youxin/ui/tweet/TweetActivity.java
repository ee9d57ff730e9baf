package com.myapp.youxin.ui.tweet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.myapp.youxin.R;
import com.myapp.youxin.ui.common.OnExitActivity;
import com.myapp.youxin.utils.ExitApplication;
import com.myapp.youxin.utils.IntentUtil;
import com.myapp.youxin.utils.ScreenUtil;
import com.myapp.youxin.utils.UIHandler;
import com.telvitor.cmn.adapter.MyPagerAdapter;
import com.telvitor.cmn.view.ViewHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab host with three pages (all, mine, replies) and a sliding cursor under the tab titles; a dot
 * flags unread replies.
 */
public class TweetActivity extends OnExitActivity {
	public static final String NAME = "TweetActivity";
	/**
	 * Set elsewhere to ask the "all" page to reload the next time this activity restarts.
	 */
	public static boolean ALL_REFREASH = false;

	private int offset = 0;	   		// 动画图片偏移量
	private int currIndex = 0; 		// 当前页卡编号

	private ImageView cursor;		//动画图片
	private View point;
	private TextView t1, t2, t3;			//页卡头标
	private ViewPager mPager;				//页卡内容
	private List<View> listViews;			// Tab页面列表

	private TweetMyPage myPage;
	private TweetAllPage allPage;
	private TweetReplyPage replayPage;

	private TweetActivity act;

	/**
	 * Any message to this handler just shows the unread dot; it is registered under NAME so other
	 * parts of the app can post to it.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			point.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		// Paired with unRegister in onDestroy, so the handler is not left registered after the
		// activity is gone.
		app.register(NAME, handler);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_tweet);

		initHeader();
		InitImageView();
		InitTextView();
		InitViewPager();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (allPage != null && ALL_REFREASH) {
			// Cleared before refreshing so one request triggers exactly one reload.
			ALL_REFREASH = false;
			allPage.refresh();
		}
	}

	@Override
	protected void onDestroy() {
		app.unRegister(NAME);
		myPage = null;
		allPage = null;
		replayPage = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		int count = dbMsg.loadUnReadBBSCount();
		if (count > 0) {
			point.setVisibility(View.VISIBLE);
		} else {
			point.setVisibility(View.GONE);
		}
	}

	private void initHeader() {
		ViewHeader header = (ViewHeader) findViewById(R.id.tweet_header);
		header.init("\u52a8\u6001", "\u53d1\u5e03", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.to(act, TweetAddActivity.class);
			}
		});
	}

	private void InitTextView() {
		point = findViewById(R.id.tweet_point);
		t1 = (TextView) findViewById(R.id.guest_text1);
		t2 = (TextView) findViewById(R.id.guest_text2);
		t3 = (TextView) findViewById(R.id.guest_text3);
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));
	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.guest_vPager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		listViews.add(mInflater.inflate(R.layout.page_tweet, null));
		listViews.add(mInflater.inflate(R.layout.page_tweet, null));
		listViews.add(mInflater.inflate(R.layout.page_tweet, null));
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// Only pages 0 and 1 are set up here; the reply page is built when tab 2 is first
		// selected.
		allPage = new TweetAllPage();
		allPage.init(this, listViews.get(0),handler);
		myPage = new TweetMyPage();
		myPage.init(this, listViews.get(1),handler);
	}

	private void InitImageView() {
		// One third of the screen width, the width of one tab; the cursor moves in multiples of
		// it.
		offset = ScreenUtil.getWip(this) / 3;
		cursor = (ImageView) findViewById(R.id.guest_cursor);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line);
		// Crops the line image to a single tab wide and 5px high.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, offset, 5);
		cursor.setImageBitmap(bitmap);
	}

	//更新小圆点
	public void updatePoint() {
		point.setVisibility(View.GONE); //消除小圆点
		UIHandler.notifyTab(app, UIHandler.TAB_THEME_GONE);  //通知更新消息总数
	}

	//页卡切换监听
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			// Selecting the current page again leaves animation null and the setFillAfter call
			// below throws; every move must have a branch.
			switch (position) {
			case 0:
				if (currIndex == 1) {
					// 由中间移到左边位置
					animation = new TranslateAnimation(offset, 0, 0, 0);
				} else if (currIndex == 2) {
					updatePoint();
					animation = new TranslateAnimation(offset * 2, 0, 0, 0);
				}
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, offset, 0, 0);
				} else if (currIndex == 2) {
					updatePoint();
					animation = new TranslateAnimation(offset * 2, offset, 0, 0);
				}
				break;
			case 2:  //回复页
				// A new TweetReplyPage is built and initialised every time tab 2 is selected.
				replayPage = new TweetReplyPage();
				replayPage.init(act, listViews.get(2),handler);

				updatePoint(); 
				// Opening the reply tab marks every reply as read, matching the dot being cleared.
				dbMsg.markAllBBS(); //全部回帖置为已读
				
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, offset * 2, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(offset, offset * 2, 0, 0);
				}
				break;
			}
			// Updated before the animation starts so the next move begins from this tab.
			currIndex = position;
			// Fill-after keeps the cursor at its end position, because the translation does not
			// move the view itself.
			animation.setFillAfter(true); // True:图片停在动画结束位置
			animation.setDuration(100);
			cursor.startAnimation(animation); // 让动画图片在前面动画的结束点开始
			changeTextColor(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index); // 让动画切换到相应页面
			changeTextColor(index);
		}
	};

	private void changeTextColor(int index) {
		t1.setTextColor(0xff666666);
		t2.setTextColor(0xff666666);
		t3.setTextColor(0xff666666);

		if (index == 0) {
			t1.setTextColor(0xff5c92e4);
		} else if (index == 1) {
			t2.setTextColor(0xff5c92e4);
		} else if (index == 2) {
			t3.setTextColor(0xff5c92e4);
		}
	}
}
