/*
 * Final registration step. It reads username and password from the launching intent's extras, asks
 * for a nickname and a sex, and sends a "register" Action for "user". The finish button validates
 * first: the nickname is trimmed and stripped of line breaks, must be 1 to 10 characters long, and
 * a sex must be chosen. On a "success" result the returned user JSON is parsed and set on MyApp,
 * then RegSuccActivity opens and this activity finishes. Any other result string is shown as a
 * toast.
 */
package com.myapp.youxin.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.model.User;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.myapp.youxin.utils.ExitApplication;
import com.myapp.youxin.utils.IntentUtil;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.Map;

public class RegisterNickActivity extends BaseActivity {

    // 昵称设置
    private EditText et_nickname;
    private Button btn_finish;
    // 昵称
    private String nickname;
    /**
     * -1 until a radio button is checked; the listener sets 0 for male and 1 for female.
     */
    private int sex = -1;

    private RadioGroup rg;
    private RadioButton rb_male;
    private RadioButton rb_female;

    private RegisterNickActivity act;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 将activity实例加入销毁器中
        ExitApplication.getInstance().addActivity(this);
        act = this;
        super.onCreate(savedInstanceState);
        ThemeUtil.setTheme(this, R.layout.activity_register_nick, "注册(3/3)");

        initView();

    }

    public void initView() {

        rg = (RadioGroup) findViewById(R.id.register_sex);
        rb_male = (RadioButton) findViewById(R.id.register_male);
        rb_female = (RadioButton) findViewById(R.id.register_female);

        et_nickname = (EditText) findViewById(R.id.register_nick_et);
        btn_finish = (Button) findViewById(R.id.register_nick_finish);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id is compared with each button's id; any other id leaves sex
                // unchanged.
                if (rb_male.getId() == checkedId) {
                    sex = 0;
                } else if (rb_female.getId() == checkedId) {
                    sex = 1;
                }
            }
        });

        btn_finish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nickname = et_nickname.getText().toString().trim();
                // Line breaks are removed after trimming, so "ab\ncd" becomes "abcd" and counts as
                // 4 characters against the limit of 10.
                nickname = nickname.replaceAll("\\r\\n", "");
                nickname = nickname.replaceAll("\\n", "");
                nickname = nickname.replaceAll("\\r", "");

                if (nickname.length() == 0) {
                    Toast.makeText(act, "请输入昵称!", Toast.LENGTH_SHORT).show();
                } else if (nickname.length() > 10) {
                    Toast.makeText(act, "昵称长度不能超过10个字符!",
                            Toast.LENGTH_SHORT).show();
                } else if (sex < 0) {
                    Toast.makeText(act, "请选择性别!",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Anything register() throws while building and starting the request is caught
                    // and shown as a toast instead of crashing; failures reported by the task go
                    // to onErr.
                    try {
                        register();
                    } catch (Exception e) {
                        ToastUtil.show(act, "内部调用异常，请联系QQ123456789帮你解决");
                    } catch (Error e) {
                        ToastUtil.show(act, "内部调用错误，请联系QQ123456789帮你解决");
                    }
                }

            }
        });
    }

    public void register(){
        Intent intent = getIntent();
        String username = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the phone-state permission; a SecurityException thrown here is caught
        // by the caller's Exception handler.
        String DEVICE_ID = tm.getDeviceId();
        Action action = new Action("register", "user");
        action.put("username", username);
        action.put("password", password);
        action.put("nickname", nickname);
        action.put("device", DEVICE_ID);
        // The platform SDK version and the sex code go in the request alongside the credentials
        // and the nickname.
        action.put("androidCode", CommonUtil.getAndroidSDKVersion());
        action.put("sex",sex);
        JsonTask task = new JsonTask(action);
        // The task shows its own loading dialog while the request runs.
        task.showLoading(this, "正在注册");
        task.start(new TaskListener() {

            @Override
            public void onExecute(Map<String, Object> map) {
                String result = (String) map.get("result");
                // Any result other than "success" is taken as a message for the user and shown as
                // is.
                if (!result.equals("success")) {
                    Toast.makeText(act, result, Toast.LENGTH_SHORT).show();
                } else {
                    String json = (String) map.get("user");
                    // The "user" value is a JSON string, parsed into User with fastjson.
                    User user = JSON.parseObject(json, User.class);
                    // The server's user object becomes the app user before moving on, so
                    // RegSuccActivity can read it through getCurrentUser.
                    MyApp.getApp(act).setUser(user);
                    IntentUtil.to(act, RegSuccActivity.class);
                    act.finish();
                }
            }

            @Override
            public void onErr(String json, String err) {
                // Transport or parse failures show the error text from the task.
                Toast.makeText(act, err, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
