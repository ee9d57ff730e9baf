/*
 * An auto-scrolling image carousel. setUrl builds one ImageView per URL, gives them to a
 * MyPagerAdapter, sizes the PagerCircleView indicator to match and starts a timer. On each tick
 * the timer task increments counter and posts a page change to the activity's handler, which wraps
 * the counter with counter % size. onPageSelected writes the shown page back into counter and the
 * indicator, so manual swipes and timed moves share one position.
 */
package com.telvitor.cmn.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telvitor.cmn.R;
import com.telvitor.cmn.adapter.MyPagerAdapter;
import com.telvitor.cmn.img.BaseImgLoader;
import com.telvitor.cmn.ui.SuperActivity;
import com.telvitor.cmn.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PagerView extends FrameLayout implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private PagerCircleView circle;
    private int size;
    private int resId;
    private SuperActivity act;

    public PagerView(Context c, AttributeSet attr) {
        super(c, attr);
        // The context must be a SuperActivity, because the timer uses its handler and its
        // isFinishing state.
        act = (SuperActivity) c;
        View v = LayoutInflater.from(c).inflate(R.layout.view_pager, this);
        pager = (ViewPager) v.findViewById(R.id.view_pager_parent);
        circle = (PagerCircleView) v.findViewById(R.id.view_pager_circle);
    }

    /**
     * 
     * 描述：set urls.
     * 
     * @param urls
     * @param defHeight
     *            the default height
     * @param loader
     */
    public void setUrl(String[] urls, int defHeight, BaseImgLoader loader,
                       int resId) {
        this.resId = resId;
        List<View> list = new ArrayList<View>();
        MyPagerAdapter pAdapter = new MyPagerAdapter(list);
        pager.setAdapter(pAdapter);
        // 6 is the dot size and spacing before the indicator converts it to pixels.
        circle.init(urls.length, 6);
        // size is the divisor for timed scrolling, so urls must not be empty or the posted page
        // change divides by zero.
        size = urls.length;
        pager.setOnPageChangeListener(this);
        for (String url : urls) {
            list.add(getPagerView(url, defHeight, loader));
        }
        // The pager is told about the views only after all of them are in the list.
        pAdapter.notifyDataSetChanged();
        setTimerScroll();
    }

    /**
     * The field is static and shared by every PagerView, so starting one carousel cancels the
     * timer any other instance started, and only the latest one keeps scrolling.
     */
    private static Timer timer;

    private void setTimerScroll() {
        if (timer != null)
            try {
                timer.cancel();
            } catch (Exception e) {
            }
        timer = new Timer();
        // The first tick comes after 2500 ms and then every 2500 ms on the Timer's own thread. The
        // pager is only touched inside the Runnable posted to the handler.
        timer.schedule(new TimerTask() {
            public void run() {
                // Once the activity finishes, the scrolling ends and lets go of it and this view.
                if (act.isFinishing()) {
                    cancel();
                    return;
                }
                counter++;
                act.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With 3 pages, ticks move counter through 1, 2, 3, 4, which shows pages
                        // 1, 2, 0, 1.
                        pager.setCurrentItem(counter % size);
                    }
                });
            }
        }, 2500, 2500);
    }

    /**
     * This is written on the timer thread and in onPageSelected, and read on the handler thread.
     */
    private int counter = 0;

    private ImageView getPagerView(String url, int defHeight,
                                   BaseImgLoader loader) {
        ImageView iv = new ImageView(act);
        // defHeight is in dp and converted to pixels. The same pixel height goes to the loader.
        int height = ScreenUtil.dip2px(act, defHeight);
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                ScreenUtil.getWip(act), height);
        iv.setLayoutParams(layout);
        // resId is passed as both the errImg and the nullImg image.
        loader.limpid(350, 350).fullWidthScreen(height).errImg(resId)
                .nullImg(resId).load(iv, url);
        return iv;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Keeps the indicator dot and the timer's counter in step with the visible page, including
     * pages the user swipes to.
     */
    @Override
    public void onPageSelected(int arg0) {
        counter = arg0;
        circle.setSelected(arg0);
    }
}
