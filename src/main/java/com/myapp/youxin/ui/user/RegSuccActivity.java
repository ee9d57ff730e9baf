/*
 * After registration, collects a nickname, a birthday and an avatar for the current user before
 * entering the main tab screen. Picking an avatar uploads it at once in onActivityResult and sets
 * check. The finish button refuses to go on until check is true, the trimmed nickname is non-empty
 * and a birthday has been picked. It then updates user, sends it with UserAction.editUser, stores
 * it as JSON through BeanData.setUser, opens MyTabActivity and closes itself.
 */
package com.myapp.youxin.ui.user;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.db.BeanData;
import com.myapp.youxin.model.User;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.ui.common.MyTabActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.myapp.youxin.utils.IntentUtil;
import com.telvitor.cmn.img.ByteFactory;
import com.telvitor.cmn.photo.PhotoActivity;
import com.telvitor.cmn.utils.ThemeUtil;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.Calendar;

/**
 * 注册结束后设置个人资料
 */
public class RegSuccActivity extends BaseActivity {
    private RegSuccActivity act;
    private ImageView iv_avator;
    private Button btn_finish;
    private TextView tv_birthday,tv_setBirthday;
    private EditText et_nickname;
    private User user;
    /**
     * True once an avatar has been picked; it gates the finish button.
     */
    private boolean check = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.setTheme(this, R.layout.activity_regsucc, "注册成功");
        act = this;
        user = app.getCurrentUser();
        et_nickname = (EditText) findViewById(R.id.regsucc_nickname);
        btn_finish = (Button) findViewById(R.id.regsucc_btn_finish);
        tv_birthday = (TextView) findViewById(R.id.regsucc_tv_birthday);
        tv_setBirthday = (TextView) findViewById(R.id.regsucc_tv_setBirthday);
        iv_avator = (ImageView) findViewById(R.id.regsucc_iv_avator);
        // Underlines the set-birthday text. setFlags replaces all other paint flags on that view.
        tv_setBirthday.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
        et_nickname.setText(user.getNickname());

        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String birthday = tv_birthday.getText().toString();
                // The avatar check comes first, so a missing avatar is reported before any
                // nickname or birthday problem.
                if(!check){
                    Toast.makeText(act,"上传一个好看的头像可以增加人气喔", Toast.LENGTH_SHORT).show();
                }else{
                    String nickname = et_nickname.getText().toString().trim();
                    if(nickname.length() == 0){
                        ToastUtil.show(act,"请填写昵称");
                    }else if(birthday.equals("1990-0-1")){
                        Toast.makeText(act,"你还没设置生日!", Toast.LENGTH_SHORT).show();
                    }else{
                        user.setBirthday(birthday);
                        user.setNickname(nickname);
                        UserAction.editUser(user, act);
                        // The user is stored locally as JSON right after the edit request starts,
                        // so the stored copy matches the object sent.
                        BeanData.setUser(JSON.toJSONString(user), act);
                        IntentUtil.to(act, MyTabActivity.class);
                        finish();
                    }

                }
            }
        });

        iv_avator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.toPhotoActivity(act, 1);
            }
        });

        tv_setBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // The picker starts on today's date moved back 18 years.
                c.add(Calendar.YEAR, -18);
                DatePickerDialog dialog = new DatePickerDialog(act, dateListener, c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });
    }


    // 设置生日的监听器
    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
            // Builds year-month-day with a one-based month and no padding, e.g. monthOfYear 0 and
            // day 5 give "…-1-5".
            String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            tv_birthday.setText(date);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == PhotoActivity.OK) {
            String path = CommonUtil.getPath(data);
            iv_avator.setImageBitmap(ByteFactory.getAvatorBitmap(path));
            UserAction.setAvatar(act, path);
            // Only a successful pick with result code PhotoActivity.OK unlocks the finish button.
            check = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
