/*
 * Shows the current user's profile as a list of title/content rows below a tappable avatar header,
 * and lets the user edit several rows through dialogs. Each editor writes into a fixed row index
 * of the adapter's list, and save() reads those same indices back into user, so the order of
 * adapter.add calls in initView is a contract shared by all of them. Edits stay in the adapter
 * until save() copies them into user and calls UserAction.editUser. A picked avatar is applied and
 * uploaded at once in onActivityResult, apart from saving. isEdit records that an editor was
 * opened, so the back key asks before leaving.
 */
package com.myapp.youxin.ui.user;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.myapp.youxin.R;
import com.myapp.youxin.action.ImgLoader;
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.adapter.PersonListAdapter;
import com.myapp.youxin.model.User;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.myapp.youxin.utils.IntentUtil;
import com.telvitor.cmn.dialog.EditDialog;
import com.telvitor.cmn.dialog.ListDialog;
import com.telvitor.cmn.dialog.SelectDialog;
import com.telvitor.cmn.img.ByteFactory;
import com.telvitor.cmn.photo.PhotoActivity;
import com.telvitor.cmn.utils.ThemeUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class PersonalActivity extends BaseActivity {
    private ImageView iv;
    private ListView listView;
    private PersonalActivity act;
    private TextView tv_save;
    private PersonListAdapter adapter;
    /**
     * Profile object taken from the app in onCreate and changed in place by save().
     */
    private User user;
    // 是否改变了修改资料中的内容
    private boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        user = app.getCurrentUser();
        // The TextView returned by ThemeUtil.setTheme is made visible and relabelled to act as the
        // save button.
        tv_save = ThemeUtil.setTheme(this, R.layout.activity_personal, "修改资料");
        tv_save.setVisibility(View.VISIBLE);
        tv_save.setText("保存");

        // initView must run before setListener, because setListener attaches listeners to listView
        // and reads adapter, both created in initView.
        initView();
        setListener();
    }

    public void initView() {

        listView = (ListView) findViewById(R.id.personal_listview);
        adapter = new PersonListAdapter(this);
        // listview中嵌入布局
        View header = LayoutInflater.from(this).inflate(
                R.layout.view_personal, null);
        // The header takes ListView position 0, so every list row sits one position after its
        // adapter index; onItemClick subtracts one.
        listView.addHeaderView(header);

        iv = (ImageView) findViewById(R.id.view_persional_iv);

        // Row order fixes the indices used elsewhere: 0 ID, 1 card, 2 nickname, 3 note, 4
        // birthday, 5 region, 6 emotion, 7 password. Reordering means updating every hard-coded
        // index in the editors and save().
        adapter.add("ID", "" + user.getId());
        adapter.add("个人名片", "查看>>");
        adapter.add("昵称", user.getNickname());
        adapter.add("签名/心情", CommonUtil.getString(user.getNote()));
        adapter.add("出生日期", CommonUtil.getString(user.getBirthday()));
        adapter.add("地区", CommonUtil.getString(user.getAdress()));
        adapter.add("情感状况", CommonUtil.getString(user.getEmotion()));
        adapter.add("修改密码", "修改>>");

        ImgLoader.loadAvator(this, iv, user.getAvator());

        listView.setAdapter(adapter);
        listView.setCacheColorHint(Color.TRANSPARENT);
        header.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // At most 1 picture; the result is only accepted in onActivityResult when resultCode
                // is PhotoActivity.OK.
                IntentUtil.toPhotoActivity(act, 1);
            }
        });

    }

    public void setListener() {
        tv_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                save();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 因为加入了listview中嵌入布局，所以position要-1才与实际list索引匹配。
                Map<String, Object> map = adapter.getItem(position - 1);
                String title = (String) map.get("title");
                String content = (String) map.get("content");
                // The placeholder text is cleared so the edit dialog opens empty instead of
                // prefilled with it.
                if (content.equals("未填写")) {
                    content = "";
                }
                // The title picks the editor. Each EditDialog gets an OnEditListener with the row
                // index to write and its length limit, e.g. (2, 10) writes the nickname row with
                // at most 10 characters.
                if (title.contains("昵称")) {
                    // Set as soon as an editor opens, not when content changes, so even a
                    // cancelled dialog makes back show the save prompt.
                    isEdit = true;
                    EditDialog dialog = new EditDialog(act, content,
                            "请输入昵称(不超过10个字)", "取消", "确定");
                    dialog.setOnEditListener(new OnEditListener(2, 10));
                } else if (title.contains("签名")) {
                    isEdit = true;
                    EditDialog dialog = new EditDialog(act, content,
                            "请输入签名(不超过150字)", "取消", "确定");
                    dialog.setOnEditListener(new OnEditListener(3, 150));
                } else if (title.equals("出生日期")) {
                    isEdit = true;
                    Calendar c = Calendar.getInstance();
                    // The picker opens at the birthday stored on user, converted by
                    // CommonUtil.birthdayToTime. It does not start from the row's current text.
                    c.setTime(CommonUtil.birthdayToTime(user.getBirthday()));
                    // Calendar.MONTH is zero-based, as DatePickerDialog expects; dateListener adds
                    // one back when formatting.
                    new DatePickerDialog(act, dateListener,
                            c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                            c.get(Calendar.DAY_OF_MONTH)).show();
                } else if (title.equals("地区")) {
                    isEdit = true;
                    EditDialog dialog = new EditDialog(act, content,
                            "请输入省份城市(不超过20字)", "取消", "确定");
                    dialog.setOnEditListener(new OnEditListener(5, 20));
                } else if (title.equals("情感状况")) {
                    isEdit = true;
                    String[] arr = new String[]{"单身", "有对象", "已婚", "离异"};
                    ListDialog dialog = new ListDialog(act,
                            "请选择", arr);
                    dialog.setOnListClickListener(new ListDialog.OnListClickListener() {

                        @Override
                        public void onClick(String content) {
                            // Row 6 is the emotion row. The chosen option string replaces its
                            // content.
                            adapter.getListItem().get(6)
                                    .put("content", content);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else if (title.equals("修改密码")) {
                    // This activity finishes without calling save(), so edits still held only in
                    // the list are dropped.
                    IntentUtil.to(act, PasswordActivity.class);
                    act.finish();
                } else if (title.equals("个人名片")) {
                    UserAction.toCard(act, user.getId());
                }
            }
        });
    }

    // 监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is handled here and never passed to super; repeats are ignored, and
        // other keys get the default handling.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            if (isEdit) {
                saveDialog();
            } else {
                finish();
            }
            // Cleared after handling, so if the activity is still showing, the next back press
            // finishes without prompting.
            isEdit = false;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    public void saveDialog() {
        // Confirm saves, and save() also finishes; cancel finishes without saving.
        SelectDialog dialog = new SelectDialog(this,
                "你可能对资料进行了修改操作，确认保存吗?");
        dialog.setOnSelectListener(new SelectDialog.OnSelectListener() {

            @Override
            public void onConfirm() {
                save();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    public void save() {
        // Every writer puts a String into "content", which makes the casts below hold.
        List<Map> list = adapter.getListItem();


        user.setNickname((String) list.get(2).get("content"));
        String note = (String) list.get(3).get("content");
        user.setNote(note);
        // Only the note row turns the placeholder back into null; the other rows are copied as
        // shown.
        if (note.equals("未填写")) {
            user.setNote(null);

        }
        user.setBirthday((String) list.get(4).get("content"));
        user.setAdress((String) list.get(5).get("content"));
        user.setEmotion((String) list.get(6).get("content"));
        // finish() follows straight after starting the edit request and does not wait for its
        // outcome.
        UserAction.editUser(user, this);
        finish();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PhotoActivity.OK is the result code the photo picker returns on success; any other result leaves the
        // avatar unchanged.
        if (resultCode == PhotoActivity.OK) {
            String path = CommonUtil.getPath(data);
            iv.setImageBitmap(ByteFactory.getAvatorBitmap(path));
            // The avatar upload starts here, separate from the save button.
            UserAction.setAvatar(act, path);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dialog callback bound to one adapter row: index is the row to overwrite and limit is the
     * maximum length after line breaks are stripped.
     */
    private class OnEditListener implements EditDialog.OnEditListener {

        // 索引
        private int index;
        private int limit;

        public OnEditListener(int index, int limit) {
            this.limit = limit;
            this.index = index;
        }

        @Override
        public void onFinish(String content) {
            // All line breaks are removed so the value stays on one line, e.g. "ab\r\ncd" becomes
            // "abcd".
            content = content.replaceAll("\\r\\n", "");
            content = content.replaceAll("\\n", "");
            content = content.replaceAll("\\r", "");
            // 如果不是初始状态

            if (!content.equals("")) {
                // Empty input is ignored and the row is left unchanged, so a field cannot be
                // cleared here. With limit 10, an 11-character value is rejected with a toast and
                // a 10-character one is accepted.
                if (content.length() > limit) {

                    Toast.makeText(act, "字数不能超过" + limit + "个!",
                            Toast.LENGTH_SHORT).show();
                } else if (content.contains("--")) {

                    Toast.makeText(act, "含有不支持的字符  -- !",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Accepted text replaces the row content, and the list is redrawn.
                    adapter.getListItem().get(index)
                            .put("content", content);
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    // 设置生日的监听器
    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, so one is added. No zero padding is used, e.g.
            // monthOfYear 2 and day 3 give "…-3-3".
            String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

            // Row 4 is the birthday row that save() reads back.
            adapter.getListItem().get(4)
                    .put("content", date);
            adapter.notifyDataSetChanged();
        }
    };

}
