/*
 * Fills views for a post. setImageLayout lays out its '|'-separated images as a grid of three per
 * row, each opening the full image viewer at that index when tapped. addPostChild lists the post's
 * replies, one styled TextView per reply, under a thin divider line.
 */
package com.myapp.youxin.utils;

import android.annotation.SuppressLint;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.action.ImgLoader;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.view.FaceImageGetter;

import java.util.List;
import java.util.Map;

public class TweetUtil {
	public static void setImageLayout(final LinearLayout parent,final BaseActivity act,final Map item,final float parentWidth){
		// Clearing first lets a reused row be refilled without keeping the previous post's images;
		// an empty or missing image string leaves it empty.
		parent.removeAllViews();
		final String images = (String)item.get("images");
		if(images==null||images.equals(""))return;
		// The grid is built in a task posted to the activity's handler, so the views appear after
		// this method returns.
		act.handler.post(new Runnable() {
			@Override
			public void run() {
				// Three tiles per row, each a third of the parent less 10, e.g. parentWidth 600
				// gives 190-pixel squares with 5-pixel left and top margins.
				float width = parentWidth / 3 - 10;
				String[] arr = ((String)item.get("images")).split("[|]");
				LinearLayout layout=null;
				int k=0;
				for(final String str:arr){
					// A new horizontal row starts at tiles 0, 3, 6 and so on, so layout is always
					// set before the first addView.
					if(k%3==0){
						layout = new LinearLayout(act);
						LayoutParams params = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						layout.setOrientation(LinearLayout.HORIZONTAL);
						layout.setLayoutParams(params);
						parent.addView(layout);
					}
					ImageView iv = new ImageView(act);
					LayoutParams param = new LayoutParams(
							(int)width, (int)width);
					param.leftMargin=5;
					param.topMargin=5;
					iv.setLayoutParams(param);
					
					ImgLoader.with(act)
							.limpid(100, 100)
							.size((int)width, (int)width)
							.load(iv, str);
					
					final int currIndex = k;
					iv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// Passes the original '|' string with the tile's index; toImage
							// converts the separators and opens at that picture.
							IntentUtil.toImage(act, images, arr.length, currIndex);
						}
					});
					
					layout.addView(iv);
					k++;
				}
			}
		});
	}
	@SuppressLint("NewApi") 
	public static void addPostChild(LinearLayout child,Map item,BaseActivity act){
		child.removeAllViews();
		// childCount must be present as an Integer; when it is zero or less, no divider and no
		// replies are added.
		int childCount=(Integer)item.get("childCount");
		if(childCount>0){
			View line = new View(act);
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, 2);
			line.setBackgroundColor(0xdddddddd);
			params.bottomMargin = 15;
			line.setLayoutParams(params);
			child.addView(line);
			String json=(String)item.get("child");
			List<Map> children = JSON.parseArray(json, Map.class);
			for(Map m:children){
				// Each reply reads "nickname：" then its content, then its time; the content is
				// parsed as HTML so face image tags become inline images.
				String nickname = CommonUtil.getString(m.get("nickname"))+"：";
				String content = CommonUtil.getString(m.get("content"))+"  ";
				String time=CommonUtil.getTime(m.get("date"));
				String text=nickname+time;
				int start1=nickname.length();
				int start2=text.length();
				
				Spanned cont = Html.fromHtml(content, new FaceImageGetter(act, 0, 27), null);
				
				SpannableStringBuilder styledText = new SpannableStringBuilder(text);  
				// With exclusive-exclusive spans, text inserted at start1 is left out of both
				// spans: the nickname and time keep their styles and the inserted content keeps
				// only its own.
				styledText.setSpan(new TextAppearanceSpan(act, R.style.post_style1), 0, start1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				styledText.setSpan(new TextAppearanceSpan(act, R.style.post_style3), start1, start2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				TextView tv = new TextView(act);
				
				tv.setTextIsSelectable(true);
				
				// The reply map rides on the view as its tag for code that later reads it back.
				tv.setTag(m);
				tv.setTextColor(0xff666666);
				LayoutParams p = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				p.bottomMargin=5;
				tv.setLayoutParams(p);
				// the reply content goes between the nickname and the time
				styledText.insert(start1, cont);
				tv.setText(styledText,BufferType.SPANNABLE);
				child.addView(tv);
			}
		}
	}
}
