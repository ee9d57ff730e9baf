/*
 * Runs a once-a-day lottery screen. A button starts a 20 ms timer that rolls two-digit numbers
 * into the top text view through a main-thread handler, and a second press stops the roll and
 * turns that view into a scratch card. Touching the card asks the server for the prize, adds the
 * returned coins to the current user and records the draw date, which initView compares with
 * today's yyyy-MM-dd date to lock the button. A full-screen spot ad is shown on create at most
 * once per seven days, tracked by a stored timestamp.
 */
package com.myapp.youxin.ui.common;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.db.BeanData;
import com.myapp.youxin.model.User;
import com.myapp.youxin.utils.ScreenUtil;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.NzhUtil;
import com.telvitor.cmn.utils.ThemeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import net.youmi.android.nm.sp.SpotManager;

public class LotteryActivity extends BaseActivity {

    private LotteryActivity act;
    private TextView tv_top;
    private Button btn_start;
    private User user;
    /**
     * Non-null only while the numbers are rolling; the handler and the stop branch both rely on
     * that.
     */
    private Timer timer = null;
    private Random random = new Random();
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Receives roll numbers from the timer thread and sets them on the main thread. The timer null
     * check drops messages still queued after stop, so a late number cannot overwrite the
     * scratch-card text.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (timer != null) {
                String tip = (String) msg.obj;
                tv_top.setText(tip);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.setTheme(this, R.layout.activity_lottery, "欢乐抽奖");
        user = app.getCurrentUser();
        act = this;
        initView();

        String key = "lottery_ad_time";
        String time = BeanData.get(this, key);
        // Shows the ad when the stored time is more than 604,800,000 ms (seven days) old, then
        // stores the current time so the next showing waits another week.
        if (System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000L > NzhUtil.toLong(time)) {
            SpotManager.getInstance(act).setImageType(2);
            SpotManager.getInstance(act).setAnimationType(2);
            SpotManager.getInstance(act).showSpot(act, null);
            BeanData.put(this, key, "" + System.currentTimeMillis());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SpotManager.getInstance(this).onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SpotManager.getInstance(this).onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SpotManager.getInstance(this).onDestroy();
        // Leaving while the numbers roll stops the timer thread.
        if (timer != null) {
            timer.cancel();
        }
    }

    public void initView() {
        tv_top = (TextView) findViewById(R.id.lottery_top);
        btn_start = (Button) findViewById(R.id.lottery_start);

        // user.getLottery holds the last draw date in the same yyyy-MM-dd form, so an equal string
        // means a draw was already made today and the button is locked.
        if (format.format(new Date()).equals(user.getLottery())) {
            btn_start.setEnabled(false);
            btn_start.setText("已抽奖");
        }

        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button label doubles as the state: the start label begins a roll, and any
                // other label stops it.
                if (btn_start.getText().toString().equals("开始")) {
                    btn_start.setText("停止");
                    timer = new Timer();
                    // Fires at once and then every 20 ms on the timer's own thread, which is why
                    // the text goes through the handler instead of being set here.
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            // nextInt(30) yields 0 to 29; one-digit values get a leading zero, so
                            // 7 shows as "-- 07 --" and 23 as "-- 23 --".
                            int temp = random.nextInt(30);
                            Message msg = new Message();
                            if (temp < 10) {
                                msg.obj = "-- 0" + temp + " --";
                            } else {
                                msg.obj = "-- " + temp + " --";
                            }
                            handler.sendMessage(msg);
                        }

                    }, 0, 20);
                } else {
                    // Cancelling stops new ticks, and nulling makes the handler ignore ticks
                    // already queued.
                    timer.cancel();
                    timer = null;
                    tv_top.setBackgroundColor(Color.DKGRAY);
                    tv_top.setText("用力刮开有奖");
                    tv_top.setTextColor(0x88aaaaaa);
                    int size = ScreenUtil.translate(act, 30);
                    tv_top.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    // Hiding the button means no second roll can start; the card is now the only
                    // way forward.
                    btn_start.setVisibility(View.GONE);

                    tv_top.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            loadLottery();
                            // A disabled view no longer calls its touch listener, so the rest of
                            // this gesture and later touches send no further draw request.
                            // Returning false leaves the event to the view's normal handling.
                            tv_top.setEnabled(false);
                            return false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the loadLottery user action with the user's id behind a loading dialog. On success the
     * map must hold an Integer value and a String date: value is shown and added to the user's
     * coin total, and date becomes the user's lottery date so the button stays locked when the
     * screen is opened again that day.
     */
    public void loadLottery() {
        Action action = new Action("loadLottery", "user");
        action.put("id", user.getId());
        JsonTask task = new JsonTask(action);
        task.showLoading(act, "正在开奖");

        task.start(new  TaskListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onExecute(Map<String, Object> map) {
                int value = (Integer) map.get("value");
                String date = (String) map.get("date");
                tv_top.setText("金币 +" + value);
                tv_top.setBackgroundColor(0x44000000);
                int size = ScreenUtil.translate(act, 30);
                tv_top.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                tv_top.setTextColor(0xff555555);

                // Updating the cached user and handing it to app keeps the app's current user in
                // step with the server result.
                user.setValue(user.getValue() + value);
                user.setLottery(date);
                app.setUser(user);
            }

            @Override
            public void onErr(String json, String err) {
                // The card takes a touch again, so the user can retry the draw.
                JsonTask.showErr(act);
                tv_top.setEnabled(true);
            }
        });
    }
}
