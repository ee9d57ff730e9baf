/*
 * Hosts the four main tabs, each backed by its own activity and tagged "1" to "4", and colours the
 * selected tab's title. On create it also registers its handler with the app under NAME so other
 * code can toggle the dots on the first and fourth tabs. It starts IMService, starts a 25 s timer
 * that broadcasts UI heartbeats to HeartReceiver, and listens for connectivity changes. onDestroy
 * undoes the receiver, the handler registration and the timer set up in onCreate.
 */
package com.myapp.youxin.ui.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.myapp.youxin.R;
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.db.DBMsg;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.receiver.ConnectionReceiver;
import com.myapp.youxin.receiver.HeartReceiver;
import com.myapp.youxin.service.IMService;
import com.myapp.youxin.ui.tweet.TweetActivity;
import com.myapp.youxin.utils.ExitApplication;
import com.myapp.youxin.utils.UIHandler;
import com.myapp.youxin.utils.VersionUtil;
import com.myapp.youxin.view.TabView;

import java.util.Timer;
import java.util.TimerTask;

public class MyTabActivity extends TabActivity {

    public static final String NAME = "MyTabActivity";

    private TabView view1, view2, view3, view4;
    private MyApp app;
    private Timer timer;
    private MyTabActivity act;
    private ConnectionReceiver mReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = MyApp.getApp(this);
        act = this;
        ExitApplication.getInstance().addActivity(this);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mytab);
        setTab();
        // Registered after setTab so the tab views exist before any badge message reaches the
        // handler.
        app.register(NAME, handler);

        this.app = MyApp.getApp(this);

        startHeart();
        startUIHeart();

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mReceiver = new ConnectionReceiver();
        this.registerReceiver(mReceiver, mFilter);

        //升级功能
        if (!app.isLogin()) {
            VersionUtil.updateVersion(this, null);
            app.setLogin(true);
        }

        //上传地理位置
        UserAction.upLoadLocation(this);

        //查询动态未读
        DBMsg db = new DBMsg(this);
        // Any unread BBS entry in the local database shows the dot on the fourth tab at start.
        int count = db.loadUnReadBBSCount();
        if (count > 0) {
            view4.setPoint(View.VISIBLE);
        }
    }

    private void startHeart() {
        Intent service = new Intent(this, IMService.class);
        this.startService(service);
    }



    /**
     * Posts an ongoing, non-clearable status-bar notification with the given icon; tapping it
     * relaunches with this activity's starting intent. The id is always R.drawable.icon, so a
     * repeat call replaces the earlier notification.
     */
    private void addIconToStatusbar(int resid) {
        NotificationManager mn = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification ic = new Notification();
        ic.icon = resid;
        ic.flags |= Notification.FLAG_ONGOING_EVENT;
        ic.flags |= Notification.FLAG_NO_CLEAR;
        PendingIntent intent = PendingIntent.getActivity(this, 0, getIntent(), 0);
        ic.contentIntent = intent;
        mn.notify(R.drawable.icon, ic);
    }

    public void setTab() {
        // num is a zero-based tab index from the launching intent, defaulting to the first tab,
        // while the tab tags are one-based.
        int num = getIntent().getIntExtra("num", 0);

        TabHost tabHost = getTabHost();

        view1 = new TabView(this, R.drawable.tab1_1, R.drawable.tab1_2, "会话");
        TabHost.TabSpec spec1 = tabHost.newTabSpec("1");
        spec1.setIndicator(view1);
        Intent intent_me_main1 = new Intent(this, SessionActivity.class);
        spec1.setContent(intent_me_main1);

        view2 = new TabView(this, R.drawable.tab2_1, R.drawable.tab2_2, "我的");
        TabHost.TabSpec spec2 = tabHost.newTabSpec("2");
        spec2.setIndicator(view2);
        Intent intent_me_main2 = new Intent(this, ContactsActivity.class);
        spec2.setContent(intent_me_main2);

        view3 = new TabView(this, R.drawable.tab3_1, R.drawable.tab3_2, "发现");
        TabHost.TabSpec spec3 = tabHost.newTabSpec("3");
        spec3.setIndicator(view3);
        Intent intent_me_main3 = new Intent(this, CommunityActivity.class);
        spec3.setContent(intent_me_main3);

        view4 = new TabView(this, R.drawable.tab4_1, R.drawable.tab4_2, "动态");
        TabHost.TabSpec spec4 = tabHost.newTabSpec("4");
        spec4.setIndicator(view4);
        Intent intent_me_main4 = new Intent(this, TweetActivity.class);
        spec4.setContent(intent_me_main4);

        tabHost.addTab(spec1);
        tabHost.addTab(spec2);
        tabHost.addTab(spec3);
        tabHost.addTab(spec4);
        // For example, num 2 selects the third tab, whose tag "3" the listener call below then
        // highlights.
        tabHost.setCurrentTab(num);
        tabHost.setOnTabChangedListener(new TabClickListener());
        // the starting tab's title is highlighted, whichever tab that is
        new TabClickListener().onTabChanged(tabHost.getCurrentTabTag());
    }

    class TabClickListener implements TabHost.OnTabChangeListener {
        @Override
        public void onTabChanged(String tabId) {
            // The tags here are "1" to "4", so parsing succeeds for these tabs. All titles are
            // reset to grey first, then only the matching one gets the highlight colour.
            int num = Integer.parseInt(tabId);
            view1.setTitleColor(0xff666666);
            view2.setTitleColor(0xff666666);
            view3.setTitleColor(0xff666666);
            view4.setTitleColor(0xff666666);

            switch (num) {
                case 1:
                    view1.setTitleColor(0xff411e76);
                    break;
                case 2:
                    view2.setTitleColor(0xff411e76);
                    break;
                case 3:
                    view3.setTitleColor(0xff411e76);
                    break;
                case 4:
                    view4.setTitleColor(0xff411e76);
                    break;
            }
        }
    }

    /**
     * Badge messages from UIHandler: the session codes show or hide the first tab's dot, and the
     * theme codes do the same for the fourth tab's dot. Other codes are ignored.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == UIHandler.TAB_SESSION_VISIABLE) {
                view1.setPoint(View.VISIBLE);
            } else if (msg.what == UIHandler.TAB_SESSION_GONE) {
                view1.setPoint(View.GONE);
            } else if (msg.what == UIHandler.TAB_THEME_VISIABLE) {
                view4.setPoint(View.VISIBLE);
            } else if (msg.what == UIHandler.TAB_THEME_GONE) {
                view4.setPoint(View.GONE);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // 注销广播接收者
        unregisterReceiver(mReceiver);
        app.unRegister(NAME);
        // Any exception from cancelling is ignored so that super.onDestroy still runs.
        try {
            timer.cancel();
            timer = null;
        } catch (Exception ex) {

        }
        super.onDestroy();
    }

    private void startUIHeart() {
        UIHandler.notifySession(app, "", UIHandler.SESSION_CONN);
        timer = new Timer();
        // The first beat fires at once and then every 25,000 ms on the timer thread. Each beat
        // sends an explicit broadcast to HeartReceiver with the name extra set to UIHeart.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 发送广播
                Intent intent = new Intent(act, HeartReceiver.class);
                intent.putExtra("name", "UIHeart");
                act.sendBroadcast(intent);
            }
        }, 0, 25000);

    }

}
