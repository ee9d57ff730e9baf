/*
 * Binds image names to grid cells and keeps a list of selected full paths, built as dir + "/" +
 * name. A tap toggles selection up to max. With max 1 the first pick ends the screen at once.
 * onSelected returns the selection as a JSON array under "photos" with result PhotoActivity.OK.
 */
package com.telvitor.cmn.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.telvitor.cmn.R;
import com.telvitor.cmn.utils.ScreenUtil;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.LinkedList;
import java.util.List;

public class PhotoAdapter extends BasePhotoAdapter<String> {

	private String mDirPath;

	private int size;

	/**
	 * Holds full paths rather than bare names; every contains, add and remove uses the same dir +
	 * "/" + item string.
	 */
	public List<String> mSelectedImage;

	private Activity act;

	private int max = 1;

	public PhotoAdapter(Activity act, List<String> mDatas, int itemLayoutId,
			String dirPath, int max) {
		super(act, mDatas, itemLayoutId);
		this.mSelectedImage = new LinkedList<String>();
		this.act = act;
		this.mDirPath = dirPath;
		this.max = max;
		int wp = ScreenUtil.getWip(act);
		// Three cells across after a margin: with wp 1080 and dip2px returning 36, the cell side
		// is (1080 - 36) / 3 = 348 px.
		size = (int) ((wp - ScreenUtil.dip2px(act, 12.0F)) / 3.0F);
	}

	public void onSelected() {
		int size = mSelectedImage.size();
		// An empty selection finishes without calling setResult, so the caller never receives
		// PhotoActivity.OK.
		if (size == 0) {
			act.finish();
		} else {
			Intent intent = new Intent();
			intent.putExtra("photos", JSON.toJSONString(mSelectedImage));
			act.setResult(PhotoActivity.OK, intent);
			act.finish();
		}
	}

	@Override
	public void convert(ViewHolder helper, final String item) {
		// Cells are recycled, so placeholder and unselected images are set first, before the
		// item's own state is restored.
		helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
		helper.setImageResource(R.id.id_item_select,
				R.drawable.picture_unselected);
		helper.setIsMuti(R.id.id_item_select, max);
		helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);

		final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageView
				.getLayoutParams();
		params.height = size;
		params.width = size;
		mImageView.setLayoutParams(params);
		final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);
		// The dark tint is cleared so a recycled cell does not keep another item's selected look.
		mImageView.setColorFilter(null);
		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSelectedImage.contains(mDirPath + "/" + item)) {
					mSelectedImage.remove(mDirPath + "/" + item);
					mSelect.setImageResource(R.drawable.picture_unselected);
					mImageView.setColorFilter(null);
				} else {
					// At the limit the tap is refused with a toast, and nothing is added.
					if (mSelectedImage.size() == max) {
						ToastUtil.show(act, "最多选" + max + "张");
						return;
					}
					mSelectedImage.add(mDirPath + "/" + item);
					mSelect.setImageResource(R.drawable.pictures_selected);
					mImageView.setColorFilter(Color.parseColor("#77000000"));
					// In single-pick mode the first selection returns immediately.
					if (max == 1) {
						onSelected();
					}
				}
			}
		});
		// Restores the selected look for items already picked when their cell is rebound.
		if (mSelectedImage.contains(mDirPath + "/" + item)) {
			mSelect.setImageResource(R.drawable.pictures_selected);
			mImageView.setColorFilter(Color.parseColor("#77000000"));
		}
	}
}
