/*
 * Shows a sales page: a list headed by a note text, plus a link that opens the VIP privilege text.
 * A single loadSale request made on create fills both. That request sets the note, stores the
 * privilege text in tq and reveals the link, then appends the parsed list rows to the adapter. tq
 * is kept across instance-state save and restore under the key "tq".
 */
package com.myapp.youxin.ui.common;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.adapter.SaleListAdapter;
import com.myapp.youxin.utils.IntentUtil;
import com.myapp.youxin.utils.ScreenUtil;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ThemeUtil;

import java.util.List;
import java.util.Map;

public class SaleActivity extends BaseActivity {

    private ListView listView;
    private SaleListAdapter adapter;

    private TextView tv_back;
    private TextView tv_look;
    private TextView tv_note;
    private String tq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale);

        initView();
        load();
    }

    public void initView() {
        tv_back = (TextView) findViewById(R.id.sale_back);
        ThemeUtil.setBack(tv_back, this);

        tv_look = (TextView) findViewById(R.id.sale_look);
        listView = (ListView) findViewById(R.id.sale_listview);
        adapter = new SaleListAdapter(this);
        listView.setCacheColorHint(Color.TRANSPARENT);

        tv_note = new TextView(this);
        // The header text size scales with ScreenUtil.getWip at 20 px per 480; for example, 960
        // gives 40 px.
        float size = ScreenUtil.getWip(this) * 20 / 480;
        tv_note.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        tv_note.setTextColor(0xff555555);

        // The header is added before setAdapter, which older Android versions require.
        listView.addHeaderView(tv_note);
        listView.setAdapter(adapter);
        // Hidden until load succeeds, since tq is still unset before then.
        tv_look.setVisibility(View.GONE);
        tv_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.toContentActivity(act, "VIP特权", tq);
            }
        });
    }


    /**
     * On success the map must hold String content and tequan and an Integer size. When size is
     * non-zero it must also hold a JSON array string, list, which fastjson parses into one map per
     * row for the adapter. A size of 0 leaves the list untouched.
     */
    public void load() {
        Action action = new Action("loadSale", "common");
        JsonTask task = new JsonTask(action);
        task.showLoading(this, "正在加载");

        task.start(new  TaskListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onExecute(Map<String, Object> map) {
                String content = (String) map.get("content");
                tq = (String) map.get("tequan");
                tv_note.setText(content);
                tv_look.setVisibility(View.VISIBLE);

                int size = (Integer) map.get("size");
                if (size != 0) {
                    String list = (String) map.get("list");
                    List<Map> maps = JSON.parseArray(list, Map.class);
                    adapter.getListItem().addAll(maps);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onErr(String json, String err) {
                // A failure only shows a toast, and the link stays hidden.
                Toast.makeText(act, err, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            tq = savedInstanceState.getString("tq");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("tq", tq);
        super.onSaveInstanceState(outState);
    }
}
