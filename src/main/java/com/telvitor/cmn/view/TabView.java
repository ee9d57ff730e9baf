/*
 * A tab item built in code. It inflates R.layout.view_tab, gives its icon a StateListDrawable that
 * switches between two drawables by selection state, and offers setters for the title colour, the
 * text size and a hint point that starts hidden.
 */
package com.telvitor.cmn.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvitor.cmn.R;
import com.telvitor.cmn.utils.ScreenUtil;

public class TabView extends RelativeLayout {

    private TextView tv;
    private ImageView imageView;
    private View point;

    /**
     *
     * 描述：根据Context生成一个TabView.
     *
     * @param ctx
     * @param imgfrom1
     *            : 未选中时的图片
     * @param imgto1
     *            : 选中时的图片
     * @param title
     */
    public TabView(Context ctx, int imgfrom1, int imgto1, String title) {
        super(ctx);
        View v = LayoutInflater.from(ctx).inflate(R.layout.view_tab, this);
        imageView = (ImageView) v.findViewById(R.id.view_tab_iv);
        point = v.findViewById(R.id.view_tab_point);
        tv = (TextView) v.findViewById(R.id.view_tab_tv);
        // A StateListDrawable uses the first state set the view matches, so the selected entry
        // must come before the enabled one. Otherwise an enabled, selected tab would always show
        // imgfrom1.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(SELECTED_STATE_SET, getResources().getDrawable(imgto1));
        drawable.addState(ENABLED_STATE_SET, getResources().getDrawable(imgfrom1));
        imageView.setImageDrawable(drawable);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        tv.setText(title);
        // The point starts GONE. setPoint takes a View visibility constant such as VISIBLE or
        // GONE.
        point.setVisibility(View.GONE);
    }

    /**
     *
     * 描述：设置字体颜色.
     *
     * @param color
     */
    public void setTitleColor(int color) {
        tv.setTextColor(color);
    }

    /**
     *
     * 描述：设置提示点的可见性.
     *
     * @param visibility
     */
    public void setPoint(int visibility) {
        point.setVisibility(visibility);
    }

    public void setTextSize(Activity act, int dp) {
        // The dp value is converted by ScreenUtil.translate and applied as raw pixels, so the
        // TextView does not scale it a second time.
        float px = ScreenUtil.translate(act, dp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }
}
