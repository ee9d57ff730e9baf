/*
 * Turns Html image sources into drawable resources found by name, such as the <img src='face_N'/>
 * text that FaceView inserts. A source with no matching drawable returns null. Type 2 is drawn in
 * a fixed 40 by 30 box, and any other type in a size-by-size square; both go through
 * ScreenUtil.translate.
 */
package com.myapp.youxin.view;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.myapp.youxin.utils.ScreenUtil;
import com.telvitor.cmn.ui.SuperActivity;

/**
 * 工具类：[通过Html输入表情]
 * 
 * 
 */
public class FaceImageGetter implements Html.ImageGetter {

	private SuperActivity activity;
	/**
	 * Default edge before ScreenUtil.translate converts it for the screen.
	 */
	private int size = 45;
	private int type;

	/**
	 * Constructor
	 * 
	 * @param activity
	 * @param type
	 *            2.使用固定大小;其他使用size
	 */
	public FaceImageGetter(SuperActivity activity, int type) {
		this.activity = activity;
		this.type = type;
		size = ScreenUtil.translate(activity, size);
	}

	/**
	 * Constructor
	 * 
	 * @param activity
	 * @param type
	 * @param size
	 */
	public FaceImageGetter(SuperActivity activity, int type, int size) {
		this.activity = activity;
		this.type = type;
		this.size = ScreenUtil.translate(activity, size);
	}

	@Override
	public Drawable getDrawable(String source) {
		int id;
		Drawable drawable = null;
		try {
			// An unknown name gives id 0, and getDrawable(0) throws Resources.NotFoundException,
			// which the catch turns into a null result.
			id = activity.getResources().getIdentifier(source, "drawable",
					activity.getPackageName());
			drawable = activity.getResources().getDrawable(id);
			// 设置表情x,y方向拉伸
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
					.getIntrinsicHeight());
			if (type == 2) {
				drawable.setBounds(0, 0, ScreenUtil.translate(activity, 40.0F),
						ScreenUtil.translate(activity, 30.0F));
			} else {
				drawable.setBounds(0, 0, size, size);
			}
		} catch (Exception e) {
			drawable = null;
		}
		return drawable;
	}
}
