/*
 * Backs a grid of face images, where each entry holds a drawable resource id and that drawable's
 * name. getView sizes every cell to a third of the height given to the constructor and tags the
 * image with the name. setFaceLsitener attaches a handler that reads the tag and appends the face
 * to the input field as an image span laid over a text marker.
 */
package com.myapp.youxin.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;

import com.myapp.youxin.R;
import com.myapp.youxin.ui.common.BaseActivity;
import com.telvitor.cmn.adapter.MyBaseAdapter;

import java.util.HashMap;
import java.util.Map;

public class FaceListAdapter extends MyBaseAdapter {


	private EditText et;
	private SpannableString spannableString;
	private int height;
	
	public FaceListAdapter(BaseActivity act,EditText et,int height) {
		super(act);
		this.et = et;
		// Stored minus 10, so each cell is (height-10)/3 tall: a height of 310 gives cells of 100
		// px.
		this.height = height-10;
		
	}

	/**
	 * key is the drawable id shown in the grid; value is its resource name, which is used to find
	 * the same image again on click.
	 */
	public void put(int key, String value) {
		Map<String,Object> item = new HashMap<String, Object>();
		item.put("id", key);
		item.put("name", value);
		listItem.add(item);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_face, null);
			holder = new ViewHolder();
			holder.face=(ImageView) convertView.findViewById(R.id.item_face_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Map<String,Object> item = listItem.get(position);
		
		// Applied on every bind, recycled or not; the float division result is truncated to an
		// int.
		AbsListView.LayoutParams param  = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int) (height/3f));
		convertView.setLayoutParams(param);
		holder.face.setImageResource((Integer) item.get("id"));
		// The name set on the tag is what the click handler reads.
		holder.face.setTag(item.get("name"));
		return convertView;
	}

	private class ViewHolder {
		public ImageView face;

	}

	public void setFaceLsitener(ImageView iv) {
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageView iv = (ImageView) v;
				String name = (String) iv.getTag();
				// The field's text keeps this markup with the name, while the span draws the named
				// drawable over all of it, so the user sees an image but the text still holds the
				// marker.
				String face = "<img src='" + name + "'/>";
				// getIdentifier looks the drawable up by name in this app's package.
				int resource_ID = act.getResources().getIdentifier( name, "drawable", act.getPackageName());
				Bitmap bitmap = BitmapFactory.decodeResource(act.getResources(),resource_ID);
				ImageSpan imageSpan = new ImageSpan(act, bitmap);
				spannableString = new SpannableString(face);
				spannableString.setSpan(imageSpan, 0, face.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// append adds the face at the end of the field's text, not at the cursor.
				et.append(spannableString);
			}
		});
	}

}
