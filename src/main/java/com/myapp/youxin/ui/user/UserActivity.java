/*
 * Shows another user's profile and lets the logged-in user act on it: chat, block, add or delete
 * as a friend, view records, and give or request coins. onCreate parses the profile from the
 * launching intent, then initView fills every view from it once and wires the click handlers. Two
 * User objects drive all decisions: friend is the profile shown, and user is the current account
 * taken from app. The handlers call the private helpers, which build an Action, send it through a
 * JsonTask and report the outcome with toasts. The local friend table is read through dbUser and
 * the block list through BlackList.
 */
package com.myapp.youxin.ui.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.action.ImgLoader;
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.db.BeanData;
import com.myapp.youxin.db.BlackList;
import com.myapp.youxin.model.Msg;
import com.myapp.youxin.model.User;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.ui.console.AddVipActivity;
import com.myapp.youxin.ui.console.EditUserActivity;
import com.myapp.youxin.ui.msg.RecordPrivilegeActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.myapp.youxin.utils.IntentUtil;
import com.myapp.youxin.view.NickView;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.dialog.EditDialog;
import com.telvitor.cmn.dialog.EditDialog.OnEditListener;
import com.telvitor.cmn.dialog.SelectDialog;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.Map;
import java.util.UUID;

public class UserActivity extends BaseActivity {

    private ImageView iv_avator;
    private NickView tv_nickname;
    private TextView tv_age, tv_constellation, tv_distance, tv_active, tv_value, tv_lv, tv_vip, tv_note, tv_adress,
            tv_id, tv_emotion, tv_date, tv_add_black, tv_add_friend;
    private RelativeLayout btn_record, btn_add_black, btn_give, btn_ask, btn_add_friend;
    private Button btn_chat;

    /**
     * friend is the profile on screen and user is the signed-in account; comparing their ids
     * decides whether this is a self-view.
     */
    private User friend, user;
    private UserActivity act;

    private String checkMsg;
    private EditText et_check;

    private LinearLayout chat_parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        user = app.getCurrentUser();
        ThemeUtil.setTheme(this, R.layout.activity_user, "用户资料");
        // initView dereferences friend right away, so the "user" extra must hold a JSON-serialized
        // User.
        final String json = getIntent().getStringExtra("user");
        friend = JSON.parseObject(json, User.class);
        initView();
    }

    public void initView() {
        iv_avator = (ImageView) findViewById(R.id.user_avator);
        tv_nickname = (NickView) findViewById(R.id.user_nickname);
        tv_age = (TextView) findViewById(R.id.user_age);
        tv_constellation = (TextView) findViewById(R.id.user_constellation);
        tv_distance = (TextView) findViewById(R.id.user_distance);
        tv_active = (TextView) findViewById(R.id.user_active);
        tv_value = (TextView) findViewById(R.id.user_value);
        tv_lv = (TextView) findViewById(R.id.user_lv);
        tv_vip = (TextView) findViewById(R.id.user_vip);
        tv_note = (TextView) findViewById(R.id.user_note_content);
        tv_adress = (TextView) findViewById(R.id.user_adress);
        tv_emotion = (TextView) findViewById(R.id.user_emotion);
        tv_date = (TextView) findViewById(R.id.user_register_date);
        tv_id = (TextView) findViewById(R.id.user_id);
        tv_add_black = (TextView) findViewById(R.id.user_tv_add_black);
        tv_add_friend = (TextView) findViewById(R.id.user_tv_add_friend);

        btn_record = (RelativeLayout) findViewById(R.id.user_btn_record);
        btn_add_black = (RelativeLayout) findViewById(R.id.user_btn_add_black);
        btn_add_friend = (RelativeLayout) findViewById(R.id.user_btn_add_friend);
        btn_give = (RelativeLayout) findViewById(R.id.user_btn_give);
        btn_ask = (RelativeLayout) findViewById(R.id.user_btn_ask);
        btn_chat = (Button) findViewById(R.id.user_btn_chat);
        chat_parent = (LinearLayout) findViewById(R.id.user_chat_parent);
        ImgLoader.loadAvator(this, iv_avator, friend.getAvator());
        // The profile is serialized and parsed back as a plain Map because NickView.setText takes
        // its fields in that form rather than as a User.
        Map friend_obj = JSON.parseObject(JSON.toJSONString(friend), Map.class);
        tv_nickname.setText(20, Color.WHITE, friend_obj);
        // The extra listeners exist only when the current id is 1 or 20450. Inside, only id 1
        // opens AddVipActivity, so for 20450 the VIP label does nothing. Both ids can open
        // EditUserActivity from the activity label.
        if (user.getId() == 1 || user.getId() == 20450) {
            tv_vip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (user.getId() == 1) {
                        Intent intent = new Intent(act, AddVipActivity.class);
                        intent.putExtra("id", friend.getId());
                        act.startActivity(intent);
                    }
                }
            });
            tv_active.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(act, EditUserActivity.class);
                    intent.putExtra("id", friend.getId());
                    act.startActivity(intent);
                }
            });
        }
        String constellation = CommonUtil.getConstellation(friend.getBirthday());
        tv_constellation.setText(constellation);
        // A sex value of 1 picks the female background and symbol; any other value, including 0,
        // picks the male one.
        final int sex = friend.getSex();
        if (sex == 1) {
            tv_age.setBackgroundResource(R.drawable.bg_female);
            tv_age.append("♀");
        } else {
            tv_age.setBackgroundResource(R.drawable.bg_male);
            tv_age.append("♂");
        }
        final String birthday = friend.getBirthday();
        // The age goes after the symbol, giving for example "♀23 ". A null or empty birthday shows
        // " ? " instead.
        if (birthday != null && !birthday.equals("")) {
            int age = CommonUtil.getAge(birthday);
            tv_age.append(age + " ");
        } else {
            tv_age.append(" ? ");
        }
        tv_value.setText(friend.getValue() + "");
        tv_lv.setText(friend.getLv() + "");
        tv_date.setText(CommonUtil.timeToString(friend.getDate(), "yyyy-MM-dd"));
        tv_vip.setText(friend.getVip() + "");
        // The label is set from the stored block list here, and the click handler below then
        // treats the label text as the current state.
        boolean flag = BlackList.contain(act, friend.getId());
        if (flag) {
            tv_add_black.setText("移除黑名单");
        } else {
            tv_add_black.setText("加入黑名单");
        }
        btn_add_black.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler toggles by comparing the label, so each click flips both the stored
                // entry and the text in step.
                if (tv_add_black.getText().toString().equals("移除黑名单")) {
                    BlackList.remove(act, friend.getId());
                    tv_add_black.setText("加入黑名单");
                    ToastUtil.show(act, "已移除黑名单");
                } else {
                    BlackList.put(act, friend.getId());
                    tv_add_black.setText("移除黑名单");
                    ToastUtil.show(act, "已加入黑名单");
                }
            }
        });
        tv_emotion.append(CommonUtil.getString(friend.getEmotion()));
        // The distance is divided by 1000 and labelled km, so 2500 shows "2.5km  |  ". Zero or
        // negative values leave the view unchanged.
        if (friend.getDistance() > 0) {
            float m = friend.getDistance() / (float) 1000;
            tv_distance.setText(m + "km  |  ");
        }
        tv_active.setText(CommonUtil.getTime(friend.getActive()));
        // Online or offline status is appended only when the viewer's vip level is above 0.
        if (user.getVip() > 0) {
            String str = friend.getOnline() == 1 ? "在线" : "离线";
            tv_active.append("  |  " + str);
        }
        tv_id.setText(friend.getId() + "");
        tv_adress.setText(CommonUtil.getString(friend.getAdress()));
        tv_note.setText(CommonUtil.getString(friend.getNote()));
        // On one's own profile the chat area and button are hidden.
        if (user.getId() == friend.getId()) {
            chat_parent.setVisibility(View.GONE);
            btn_chat.setVisibility(View.GONE);
        }
        // A row in the local friend table means the two are already friends, so the add button
        // reads as delete.
        User tmp = dbUser.getUserById(friend.getId());
        if (tmp != null) {
            tv_add_friend.setText("删除好友");
        }
        btn_chat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int state = friend.getState();
                User tmp = dbUser.getUserById(friend.getId());
                // Chat is refused only when all three hold. For example, state 1, viewer vip 0 and
                // no local friend row shows the toast. Raising vip to 1, or having the friend row,
                // opens the chat instead.
                if (state > 0 && user.getVip() == 0 && tmp == null) {
                    ToastUtil.show(act, "对方已设置免打扰状态，非VIP用户暂时无法聊天");
                } else {
                    // The friend id is stored before the chat screen opens, ahead of
                    // IntentUtil.toPrivilege.
                    BeanData.setFriendId(act, friend.getId());
                    IntentUtil.toPrivilege(act, friend.getNickname(), friend.getAvator());
                }
            }
        });
        // If a handler is registered under "DlgPrivilegeActivity", the chat button is hidden
        // regardless of the checks above.
        Handler privilegeHandler = app.getHandler("DlgPrivilegeActivity");
        if (privilegeHandler != null) {
            btn_chat.setVisibility(View.GONE);
        }
        btn_record.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(act, RecordPrivilegeActivity.class);
                intent.putExtra("id", friend.getId());
                startActivity(intent);
            }
        });
        iv_avator.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (friend.getAvator() == null) {
                    ToastUtil.show(act, "该用户没有设置头像!");
                } else {
                    IntentUtil.toImage(act, friend.getAvator());
                }
            }
        });

        btn_add_friend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Friendship is checked again at click time, so deleting or adding follows the
                // current table rather than the label set when the screen opened.
                User user_tmp = dbUser.getUserById(friend.getId());
                if (user_tmp != null) {
                    delFriend();
                } else {
                    int state = friend.getState();
                    // The same state and vip rule as chat applies, but an existing friendship
                    // never reaches this branch.
                    if (state > 0 && user.getVip() == 0) {
                        ToastUtil.show(act, "对方已设置免打扰状态，非VIP用户无法暂时无法添加好友");
                    } else {
                        // When the user finishes the dialog, the entered text is sent as the
                        // verification message and the activity closes right after the request
                        // starts.
                        EditDialog dialog = new EditDialog(act, "", "请输入验证消息", "取消", "发送");
                        dialog.setOnEditListener(new EditDialog.OnEditListener() {
                            @Override
                            public void onFinish(String content) {
                                addFriend(content);
                                act.finish();
                            }
                        });
                    }
                }
            }
        });

        btn_ask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EditDialog dialog = new EditDialog(act, "送给TA一句话!");
                dialog.setOnEditListener(new OnEditListener() {
                    @Override
                    public void onFinish(String content) {
                        askCoin(content);
                    }
                });
            }
        });
        btn_give.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EditDialog dialog = new EditDialog(act, "请输入要赠送金币的数量(至少20个)");
                dialog.setOnEditListener(new OnEditListener() {
                    @Override
                    public void onFinish(String content) {
                        try {
                            // Non-numeric input throws and is caught, showing "enter a number". So
                            // "15" is rejected as too few, while "20" or more is passed to
                            // giveCoin.
                            int value = Integer.parseInt(content);
                            if (value < 20) {
                                ToastUtil.show(act, "金币太少了，都不好意思送!");
                            } else {
                                giveCoin(value);
                            }
                        } catch (Exception e) {
                            ToastUtil.show(act, "请输入一个数字!");
                        }
                    }
                });
            }
        });
        // The give and request-coin buttons are hidden on one's own profile.
        if (user.getId() == friend.getId()) {
            btn_give.setVisibility(View.GONE);
            btn_ask.setVisibility(View.GONE);
        }
    }

    /**
     * Sends sender, accepter and amount as the "giveCoin" action of the "user" group. The reply's
     * "result" entry must equal "success" to count as done; any other value is shown to the user
     * as the message.
     */
    private void giveCoin(int value) {
        Action action = Action.build(this, "giveCoin", "user");
        action.put("sender", user.getId());
        action.put("accepter", friend.getId());
        action.put("value", value);
        JsonTask task = new JsonTask(action);
        task.start(new TaskListener() {
            @Override
            public void onExecute(Map<String, Object> data) {
                String result = (String) data.get("result");
                if (!"success".equals(result)) {
                    ToastUtil.show(act, result);
                } else {
                    ToastUtil.show(act, "赠送成功");
                }
            }

            @Override
            public void onErr(String json, String err) {
                ToastUtil.show(act, err);
            }
        });
    }

    /**
     * Builds a private message carrying a fixed system prefix plus the user's text, with a random
     * UUID id, unread flag and the current time. Its description "privilege" is reused as the
     * action name, so the two must stay in step.
     */
    private void askCoin(String content) {
        Msg msg = new Msg();
        msg.setId(UUID.randomUUID().toString());
        msg.setAccepter(friend.getId());
        msg.setContent("[系统消息][向你索要了一次金币]" + content);
        msg.setFlag(Msg.FLAG_UNREAD);
        msg.setDate(System.currentTimeMillis());
        msg.setDescription("privilege");

        msg.setSender(user.getId());
        msg.setAvator(user.getAvator());
        msg.setSenderName(user.getNickname());

        // Any successful reply shows the success toast; the content of data is not inspected.
        Action action = new Action(msg.getDescription(), "msg");
        action.put("msg", JSON.toJSONString(msg));
        JsonTask task = new JsonTask(action);
        task.start(new TaskListener() {
            @Override
            public void onExecute(Map<String, Object> data) {
                ToastUtil.show(act, "你成功的向对方发起了索要金币的消息");
            }

            @Override
            public void onErr(String json, String err) {
                ToastUtil.show(act, err);
            }
        });
    }

    /**
     * Sends a friend request as a Msg tagged "reqAddFriend" with description "checkMessage", using
     * the typed text as content. The friend relationship is not written locally here; the toast
     * says it waits for the other side to confirm.
     */
    public void addFriend(String checkMsg) {
        Msg msg = new Msg();
        msg.setAccepter(friend.getId());
        msg.setId(UUID.randomUUID().toString());
        msg.setSender(user.getId());
        msg.setContent(checkMsg);
        msg.setAvator(user.getAvator());
        msg.setSenderName(user.getNickname());
        msg.setTag("reqAddFriend");
        msg.setDescription("checkMessage");
        long date = System.currentTimeMillis();
        msg.setDate(date);
        Action action = new Action("checkMessage", "msg");
        action.put("msg", JSON.toJSONString(msg));
        JsonTask task = new JsonTask(action);
        task.start(new TaskListener() {

            @Override
            public void onExecute(Map<String, Object> data) {
                Toast.makeText(act, "验证消息已发送，等待对方确认!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onErr(String json, String err) {
                // Every failure is reported as a network error, whatever err contains.
                Toast.makeText(act, "网络连接错误，发送失败!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks for confirmation first. On confirm, UserAction notifies the server, the local friend
     * row is deleted, and the screen closes; cancel does nothing.
     */
    public void delFriend() {
        SelectDialog dialog = new SelectDialog(UserActivity.this, "提示", "真的要狠心删除这位好友吗?", "犹豫一下", "果断删除");
        dialog.setOnSelectListener(new SelectDialog.OnSelectListener() {
            @Override
            public void onConfirm() {
                UserAction.deleteFriend(friend.getId(), app);
                dbUser.deleteById(friend.getId());
                act.finish();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * This runs after onCreate, so the views keep the data drawn from the intent, and only the
     * click handlers that read friend later see the restored object.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String json = savedInstanceState.getString("friend");
            friend = JSON.parseObject(json, User.class);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // friend is saved as JSON under "friend", the same key onRestoreInstanceState reads back.
        outState.putString("friend", JSON.toJSONString(friend));
        super.onSaveInstanceState(outState);
    }
}
