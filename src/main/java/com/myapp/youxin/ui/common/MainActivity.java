/*
 * Immediately opens StartActivity and finishes itself, so this entry screen never stays in the
 * back stack.
 */
package com.myapp.youxin.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.myapp.youxin.utils.IntentUtil;

public class MainActivity extends Activity {

    private ViewPager mPager;
    private ImageView iv, btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentUtil.to(this, StartActivity.class);
        finish();
    }
}
