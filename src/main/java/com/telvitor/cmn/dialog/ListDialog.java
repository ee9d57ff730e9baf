/*
 * A dialog that shows a title and one clickable row for each string, each row followed by a
 * divider one pixel high. The rows are built in code during onCreate, which runs when the dialog
 * is first shown. setOnListClickListener both stores the listener and shows the dialog, so that
 * call is what opens it. A click dismisses the dialog and then passes the row's string, kept as
 * the view's tag, to the listener.
 */
package com.telvitor.cmn.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.telvitor.cmn.R;
import com.telvitor.cmn.utils.ScreenUtil;

import java.util.Arrays;
import java.util.List;

public class ListDialog extends Dialog {
	private TextView tv;
	private Activity context;
	private LinearLayout parent;
	private String title;
	private List<String> list;
	private OnListClickListener listener;

	public ListDialog(Activity context, String title, String[] arr) {
		super(context, R.style.nzh_dialog);
		this.title = title;
		// Arrays.asList gives a fixed-size list backed by arr, so later changes to the array's
		// elements show through.
		this.list = Arrays.asList(arr);
		this.context=context;
	}
	public ListDialog(Activity context, String title, List<String> list) {
		super(context, R.style.nzh_dialog);
		this.title = title;
		this.list = list;
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the window feature to be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_list);
		parent =(LinearLayout) findViewById(R.id.dialog_list_parent);
		tv=(TextView) findViewById(R.id.dialog_list_tv);
		init();
	}

	private void init() {
		tv.setText(title);
		for(String str:list){
			addView(str);
		}
	}
	private void addView(String str) {
		LinearLayout item=new LinearLayout(context);
		LayoutParams params2=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int padding = ScreenUtil.translate(context, 20);
		item.setPadding(0, padding, 0, padding);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setLayoutParams(params2);
		item.setBackgroundResource(R.drawable.btn_dialog);
		item.setClickable(true);
		// The tag carries the row's string, so the click handler reads it back from the clicked
		// view.
		item.setTag(str);
		
		TextView mTv=new TextView(context);
		mTv.setText(str);
		float textSize = ScreenUtil.translate(context, 20);
		// COMPLEX_UNIT_PX applies the value as raw pixels, so the size is not scaled again by the
		// platform.
		mTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mTv.setTextColor(0xff666666);
		
		LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity=Gravity.CENTER_HORIZONTAL;
		mTv.setLayoutParams(params);
		
		
		View line=new View(context);
		LayoutParams params3=new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		// Unlike the padding and text size, these margins are plain pixel values that are not
		// passed through ScreenUtil.
		params3.leftMargin=15;
		params3.rightMargin=15;
		line.setLayoutParams(params3);
		line.setBackgroundColor(0xffe6e6e6);
		
		item.addView(mTv);
		
		
		parent.addView(item);
		parent.addView(line);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str=(String) v.getTag();
				// The dialog is dismissed before the listener runs, so the listener sees it
				// already closing.
				dismiss();
				listener.onClick(str);
			}
		});
	}
	public void setOnListClickListener(OnListClickListener listener){
		this.listener=listener;
		this.show();
		// Set after show, this lets the back key and outside taps close the dialog without calling
		// the listener.
		this.setCancelable(true);
	}

	public interface OnListClickListener{
		public void onClick(String str);
	}
}
