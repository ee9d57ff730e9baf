/*
 * Shows a user's display name with optional vip, coin and role badges, all driven by a raw Map of
 * fields. All three setText overloads end in setText(Map, int); the third first sets the name's
 * pixel size through ScreenUtil.translate. Keys read are "vip", "value", "role", "remark" and
 * "nickname", and remark wins over nickname when non-empty. Only the two-argument constructor
 * inflates the children.
 */
package com.myapp.youxin.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.myapp.youxin.R;
import com.myapp.youxin.utils.CommonUtil;
import com.myapp.youxin.utils.ScreenUtil;

import java.util.Map;

public class NickView extends RelativeLayout {
	private TextView tv_name;
	private TextView tv_vip;
	private TextView tv_role;
	private TextView tv_coin;
	private Activity act;

	public NickView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		act = (Activity) context;
		View view = LayoutInflater.from(context).inflate(R.layout.view_nick, this);
		tv_name = (TextView) view.findViewById(R.id.view_nick_name);
		tv_vip = (TextView) view.findViewById(R.id.view_nick_vip);
		tv_coin = (TextView) view.findViewById(R.id.view_nick_coin);
		tv_role = (TextView) view.findViewById(R.id.view_nick_role);
	}

	public NickView(Context context) {
		super(context);
	}

	/** 设置内容 */
	public void setText(Map item) {
		setText(item, Color.DKGRAY);
	}

	/** 设置内容 */
	public void setText(Map item, int color) {
		// The name colour and the vip badge change only when "vip" is present, and it must be an
		// Integer or the cast throws. Without it they keep whatever an earlier call on this view
		// set.
		if (item.get("vip") != null) {
			int vip = (Integer) item.get("vip");
			if (vip <= 0) {
				tv_name.setTextColor(color);
				tv_vip.setVisibility(View.GONE);
			} else {
				tv_vip.setVisibility(View.VISIBLE);
				tv_name.setTextColor(0xFFDE2156);
				tv_vip.setText(CommonUtil.getVip(vip));
			}
		}
		// The coin and role badges are hidden first, so badges from an earlier call on a reused
		// view don't linger.
		tv_coin.setVisibility(View.GONE);
		if (item.get("value") != null) {
			// The boundary is strict: a value of 3000 stays hidden and 3001 shows the badge.
			if ((Integer) item.get("value") <= 3000) {
				tv_coin.setVisibility(View.GONE);
			} else {
				tv_coin.setVisibility(View.VISIBLE);
				tv_coin.setText(" 豪 ");
			}
		}
		tv_role.setVisibility(View.GONE);
		Object role = item.get("role");
		// A role that is null or whose text is empty keeps the badge hidden.
		if (role != null && !"".equals(role.toString())) {
			tv_role.setVisibility(View.VISIBLE);
			tv_role.setText(role.toString());
		}
		String remark = CommonUtil.getString(item.get("remark"));
		String nickname = CommonUtil.getString(item.get("nickname"));
		// An empty remark falls back to the nickname.
		if (remark.length() == 0)
			tv_name.setText(nickname);
		else
			tv_name.setText(remark);
	}

	/** 设置内容 */
	public void setText(int nicksize, int color, Map item) {
		tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.translate(act, nicksize));
		setText(item, color);
	}
}
