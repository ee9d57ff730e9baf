/*
 * A panel of emoticon pages that inserts the chosen face into a bound EditText. The two-argument
 * constructor inflates the layout, reads the pager height and wires the five tab icons and a
 * delete key. init(EditText) must run next: it stores the target field, builds the default tab and
 * sets face_height. Each tab's init method builds grid pages over a range of face_N drawable
 * numbers. Clicking a cell appends the face's tag text covered by an ImageSpan, and the delete key
 * removes one face or one character before the cursor.
 */
package com.myapp.youxin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.myapp.youxin.R;
import com.myapp.youxin.adapter.FaceListAdapter;
import com.myapp.youxin.ui.common.BaseActivity;
import com.telvitor.cmn.adapter.MyPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FaceView extends RelativeLayout {
	private BaseActivity act;
	/**
	 * Taken from the pager's layout height and passed to each page's FaceListAdapter.
	 */
	private int height;// 每个page的高度
	private ViewPager mPager;// 页卡内容
	private MyPagerAdapter adapter;
	private EditText et;
	private ImageView iv_del, iv_tieba, iv_weixin, iv_qq, iv_ali, iv_momo;
	/**
	 * Pixel edge of the square bitmaps inserted into the EditText.
	 */
	private int face_height;

	/**
	 * Builds one grid page from faces start (inclusive) to end (exclusive); for example, 1 and 22
	 * cover face_1 through face_21. It then adds the page to listViews.
	 */
	private void createFacePage(int start, int end, List<View> listViews) {
		ViewGroup view = (ViewGroup) act.getLayoutInflater().inflate(
				R.layout.page_face, null);
		GridView grid = (GridView) view.findViewById(R.id.page_face_grid);
		grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		final FaceListAdapter adapter = new FaceListAdapter(act, et, height);
		grid.setAdapter(adapter);

		fillFace(start, end, adapter);

		listViews.add(view);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				String name = (String) adapter.getItem(position).get("name");
				// The stored text is an Html img tag naming the drawable, which is the form
				// FaceImageGetter.getDrawable resolves. The ImageSpan covers the whole tag, so the
				// tag displays as one picture.
				String face = "<img src='" + name + "'/>";
				int resource_ID = act.getResources().getIdentifier(name,
						"drawable", act.getPackageName());
				Bitmap bitmap = BitmapFactory
						.decodeResource(act.getResources(), resource_ID);
				// Scales and crops the face to a face_height square.
				bitmap = ThumbnailUtils.extractThumbnail(bitmap,
						face_height, face_height);
				ImageSpan imageSpan = new ImageSpan(act, bitmap);
				SpannableString spannableString = new SpannableString(face);
				spannableString.setSpan(imageSpan, 0, face.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				et.append(spannableString);
			}
		});
	}

	// 填充表情图标
	public void fillFace(int start, int end, FaceListAdapter adapter) {
		// Numbers with no drawable (id 0) are skipped, so gaps in the numbering leave no empty
		// cells.
		for (int i = start; i < end; i++) {
			int resource_ID = getResources().getIdentifier("face_" + i,
					"drawable", act.getPackageName());
			if (resource_ID != 0) {
				adapter.put(resource_ID, "face_" + i);
			}
		}
	}

	/**
	 * Clears the highlight on every tab icon, then highlights the clicked one and rebuilds the
	 * pager with its faces.
	 */
	class OnChangeListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Alpha 0, so the unselected background is fully transparent. The selected colour
			// below is opaque light grey.
			int color = 0x00cccccc;
			iv_qq.setBackgroundColor(color);
			iv_tieba.setBackgroundColor(color);
			iv_weixin.setBackgroundColor(color);
			iv_momo.setBackgroundColor(color);
			iv_ali.setBackgroundColor(color);
			iv_tieba.setBackgroundColor(color);
			color = 0xffe5e5e5;
			switch (id) {
			case R.id.face_qq:
				iv_qq.setBackgroundColor(color);
				initQQ();
				break;
			case R.id.face_tieba:
				iv_tieba.setBackgroundColor(color);
				initTieba();
				break;
			case R.id.face_weixin:
				iv_weixin.setBackgroundColor(color);
				initWeixin();
				break;
			case R.id.face_momo:
				iv_momo.setBackgroundColor(color);
				initMomo();
				break;
			case R.id.face_ali:
				iv_ali.setBackgroundColor(color);
				initAli();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * init overwrites this value, so it must be called after init to take effect.
	 */
	public void setFaceHeight(int height) {
		this.face_height = height;
	}

	public FaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(EditText et) {
		this.et = et;
		initTieba();
		// The cast requires the EditText to sit in a LinearLayout with a fixed pixel height; for
		// example, a height of 90 gives faces of 84.
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) et
				.getLayoutParams();
		// 取得的是实际设置的高度，是控件+填充的高度
		face_height = params1.height - 6;
	}

	public FaceView(Context context) {
		super(context);
	}

	public FaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor sets act, mPager and the icons, and init plus every tab method
		// depend on them.
		act = (BaseActivity) context;
		LayoutInflater.from(act).inflate(R.layout.view_face, this);
		mPager = (ViewPager) findViewById(R.id.face_vPager);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPager
				.getLayoutParams();
		height = params.height;
		iv_del = (ImageView) findViewById(R.id.face_del);
		iv_qq = (ImageView) findViewById(R.id.face_qq);
		iv_tieba = (ImageView) findViewById(R.id.face_tieba);
		iv_weixin = (ImageView) findViewById(R.id.face_weixin);
		iv_ali = (ImageView) findViewById(R.id.face_ali);
		iv_momo = (ImageView) findViewById(R.id.face_momo);

		OnChangeListener listener = new OnChangeListener();
		iv_qq.setOnClickListener(listener);
		iv_tieba.setOnClickListener(listener);
		iv_weixin.setOnClickListener(listener);
		iv_momo.setOnClickListener(listener);
		iv_ali.setOnClickListener(listener);

		iv_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 删除光标前的一个表情(它的ImageSpan盖住的文字)或一个字
				int end = FaceView.this.et.getSelectionStart();
				// Covers a cursor at the start and a missing selection (-1).
				if (end <= 0)
					return;
				Editable text = FaceView.this.et.getText();
				int start = end - 1;
				// Widens the range to the start of any ImageSpan ending exactly at the cursor. For
				// example, with "ab<img src='face_3'/>" and the cursor at 21, the span covers 2 to
				// 21, so all 19 tag characters go.
				for (ImageSpan span : text.getSpans(start, end, ImageSpan.class)) {
					if (text.getSpanEnd(span) == end)
						start = Math.min(start, text.getSpanStart(span));
				}
				text.delete(start, end);
			}
		});
	}

	/**
	 * Faces 1 to 36 in two pages. Each tab method replaces the pager adapter and returns to the
	 * first page.
	 */
	public void initTieba() {
		List<View> listViews = new ArrayList<>();
		createFacePage(1, 22, listViews);
		createFacePage(22, 37, listViews);
		this.adapter = new MyPagerAdapter(listViews);
		mPager.setAdapter(this.adapter);// 给mPager设置Adapter
		mPager.setCurrentItem(0);
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Faces 37 to 109 in four pages.
	 */
	public void initQQ() {
		List<View> listViews = new ArrayList<>();
		createFacePage(37, 58, listViews);
		createFacePage(58, 79, listViews);
		createFacePage(79, 100, listViews);
		createFacePage(100, 110, listViews);
		this.adapter = new MyPagerAdapter(listViews);
		mPager.setAdapter(this.adapter);// 给mPager设置Adapter
		mPager.setCurrentItem(0);
		this.adapter.notifyDataSetChanged();
	}

	public void initWeibo() {
	}

	/**
	 * Faces 110 to 135 in two pages.
	 */
	public void initWeixin() {
		List<View> listViews = new ArrayList<>();
		createFacePage(110, 131, listViews);
		createFacePage(131, 136, listViews);
		this.adapter = new MyPagerAdapter(listViews);
		mPager.setAdapter(this.adapter);// 给mPager设置Adapter
		mPager.setCurrentItem(0);
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Faces 300 to 367 in four pages.
	 */
	public void initMomo() {
		List<View> listViews = new ArrayList<>();
		createFacePage(300, 321, listViews);
		createFacePage(321, 342, listViews);
		createFacePage(342, 363, listViews);
		createFacePage(363, 368, listViews);
		this.adapter = new MyPagerAdapter(listViews);
		mPager.setAdapter(this.adapter);// 给mPager设置Adapter
		mPager.setCurrentItem(0);
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Faces 400 to 439 in two pages.
	 */
	public void initAli() {
		List<View> listViews = new ArrayList<>();
		createFacePage(400, 421, listViews);
		createFacePage(421, 440, listViews);
		this.adapter = new MyPagerAdapter(listViews);
		mPager.setAdapter(this.adapter);// 给mPager设置Adapter
		mPager.setCurrentItem(0);
		this.adapter.notifyDataSetChanged();
	}

}
