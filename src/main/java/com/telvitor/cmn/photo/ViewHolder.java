package com.telvitor.cmn.photo;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 网格单元的View缓存，放在单元View的tag中复用
 */
public class ViewHolder {

	private SparseArray<View> mViews = new SparseArray<View>();

	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		// The tag links the cell view to its holder, so get can find it for a recycled
		// convertView.
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView,
			ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// Every convertView must come from this class with the same layoutId.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * Each id is looked up once per cell, then served from mViews.
	 */
	public View getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}

	public void setImageResource(int viewId, int drawableId) {
		((ImageView) getView(viewId)).setImageResource(drawableId);
	}

	/**
	 * 从本地路径异步载入图片
	 */
	public void setImageByUrl(int viewId, String url) {
		// Asks for 3 threads, newest request first; only the first getInstance call sets these.
		ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(url,
				(ImageView) getView(viewId));
	}

	/**
	 * 只能选一张时不显示选择标记(点击即返回)
	 */
	public void setIsMuti(int viewId, int max) {
		getView(viewId).setVisibility(max > 1 ? View.VISIBLE : View.GONE);
	}
}
