/*
 * Shows shop items in item_sale rows, each with name, price and a buy button. The button's tag
 * holds the row position. On click the item's "skip" flag decides whether its "url" opens in an
 * outside app or in the in-app WebViewActivity titled "商城".
 */
package com.myapp.youxin.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.myapp.youxin.R;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.ui.common.WebViewActivity;
import com.telvitor.cmn.adapter.MyBaseAdapter;

import java.util.Map;

public class SaleListAdapter extends MyBaseAdapter {

	public SaleListAdapter(BaseActivity act) {
		super(act);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_sale, null);
			holder = new ViewHolder();		
            holder.name = (TextView) convertView.findViewById(R.id.item_sale_name);
            holder.price = (TextView) convertView.findViewById(R.id.item_sale_price);
            holder.btn = (Button) convertView.findViewById(R.id.item_sale_btn);
            convertView.setTag(holder);
            
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Map<String, Object>map= listItem.get(position);
		
        String name = map.get("name").toString();

        holder.btn.setText("购买");
        // The position is stored in the tag and read back at click time, so a recycled button acts
        // on the row it currently shows.
        holder.btn.setTag(position);
        
        holder.btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				
				Map<String, Object> item = listItem.get(position);
				int skip = (Integer)item.get("skip");
				String url = (String) item.get("url");
				// skip 1 hands the URL to whatever app handles ACTION_VIEW, such as a browser. Any
				// other value keeps the user inside the app.
				if(skip == 1) {
					
					final Intent i = new Intent(Intent.ACTION_VIEW); 
					i.setData(Uri.parse(url)); 
					act.startActivity(i);
				} else {
					Intent intent = new Intent(act, WebViewActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title", "商城");
					act.startActivity(intent);
				}
				
			}
		});
        
        
        holder.name.setText(name);
        // Price is shown as is via toString, so its format comes from the server data.
        holder.price.setText(map.get("price").toString());

		return convertView;
	}

	private class ViewHolder {
		public TextView name;
        public TextView price;
        public Button btn;
	}
}
