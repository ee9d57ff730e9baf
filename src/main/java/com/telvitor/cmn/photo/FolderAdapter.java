/*
 * Grid adapter for image folders: each cell shows the folder's first image and a caption with its
 * name and image count. AlbumActivity fills the list through getListItem and then calls
 * notifyDataSetChanged, so the list returned here is the one the adapter draws from. Cells are
 * recycled through a ViewHolder stored in the view tag.
 */
package com.telvitor.cmn.photo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvitor.cmn.R;
import com.telvitor.cmn.ui.SuperActivity;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;

	protected SuperActivity act;

	/**
	 * Starts empty and is mutated in place by callers. setListItem replaces it, after which
	 * earlier getListItem references no longer affect the grid.
	 */
	protected List<ImageFolder> listItem = new ArrayList<ImageFolder>();

	public FolderAdapter(SuperActivity act) {
		mInflater = LayoutInflater.from(act);
		this.act = act;
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	public List<ImageFolder> getListItem() {
		return listItem;
	}

	public void setListItem(List<ImageFolder> listItem) {
		this.listItem = listItem;
	}

	@Override
	public ImageFolder getItem(int position) {
		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		ImageView iv;
		TextView tv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new cell is inflated and its child views are cached only when there is no recycled
		// view. Otherwise the holder is read back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.grid_album, null);
			holder.iv = (ImageView) convertView
					.findViewById(R.id.grid_album_image);
			holder.tv = (TextView) convertView.findViewById(R.id.grid_album_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageFolder folder = listItem.get(position);

		// Every call asks the same getInstance(3, LIFO) loader to load the first image into this
		// cell's ImageView.
		ImageLoader.getInstance(3,
				ImageLoader.Type.LIFO).loadImage(folder
				.getFirstImagePath(), holder.iv);
		String name = folder.getName();
		int count = folder.getCount();
		// Folder name, two spaces, count and the suffix; "DCIM" with 5 images gives "DCIM  5张".
		holder.tv.setText(name + "  " + count + "张");
		return convertView;
	}
}
