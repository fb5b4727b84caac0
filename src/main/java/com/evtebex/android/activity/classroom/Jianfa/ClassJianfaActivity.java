/*
 * Shows a list of teaching entries for one category. onCreate reads the category id from the
 * launching Intent, builds the adapter and the list, then posts a list request. The HTTP success
 * callback wraps the response text in a Message and hands it to the handler, which parses the
 * "data" array into JianfaItem objects, copies them into the adapter and posts a refresh to the
 * list view. The adapter must exist before initListView binds it and before any response arrives,
 * which is why onCreate creates it first. Failures are ignored, so the list stays as it was.
 */
package com.evtebex.android.activity.classroom.Jianfa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;
import com.evtebex.android.base.BaseActivity;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.http.HttpPoster;
import com.evtebex.android.http.ResponseCallback;
import com.evtebex.android.model.ApiResult;
import com.evtebex.android.util.Preferences;

import java.util.ArrayList;
import java.util.List;

public class ClassJianfaActivity extends BaseActivity {

    /**
     * The request parameters are kept as fields and rebuilt on every requestClassList call; title
     * and author are sent as empty strings.
     */
    private String timeStamp;
    private String queryParams;
    private String title;
    private String author;
    private int views;
    private int likes;
    private int recommend;
    private int catId;
    /**
     * isTop is never assigned in this class, so the query always carries istop=0.
     */
    private int isTop;
    private int categoryId;
    private String token;
    private String url;
    /**
     * Scratch list that parseClassList refills; the adapter keeps its own copy through setData.
     */
    private List<JianfaItem> items =  new ArrayList<>();
    private ListView listView;
    private JianfaAdapter adapter;
    private Activity activity;
    private int page, pageSize;

    /**
     * Any click on the title bar's left icon closes the screen, since the switch has only a
     * default branch.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    ClassJianfaActivity.this.finish();
                    break;
            }
        }
    };

    /**
     * Only what == 1 is acted on. requestClassList calls handleMessage directly, so this runs on
     * the thread that delivers the HTTP callback, not through the message queue.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                parseClassList(msg.obj.toString());
            }
        }
    };

    /**
     * Expects a JSON object whose "data" array holds entries with title, id, desc, pic_url and a
     * nested author object (member_id, nickname, teacher_cat). If the "data" array is missing, the
     * current list and screen are left untouched.
     */
    private void parseClassList(String queryMsg) {
        JSONArray classArray = JSON.parseObject(queryMsg).getJSONArray("data");
        if (classArray != null) {
            if (items != null) {
                items.clear();
            }
            for (int i = 0; i < classArray.size(); i++) {
                JSONObject jo = (JSONObject) classArray.get(i);
                String jianfa_title = jo.getString("title");
                int jianfa_id = jo.getIntValue("id");
                JSONObject authorObj = jo.getJSONObject("author");
                // getIntValue yields 0 for a missing member_id, while getString yields null; the
                // adapter checks for null before it shows the nickname line.
                int jianfa_memberId = authorObj.getIntValue("member_id");
                String jianfa_nickname = authorObj.getString("nickname");
                String jianfa_teacherCat = authorObj.getString("teacher_cat");
                String jianfa_desc = jo.getString("desc");
                String jianfa_picUrl = jo.getString("pic_url");

                JianfaItem item = new JianfaItem();
                item.setId(jianfa_id);
                item.setTitle(jianfa_title);
                item.setMemberId(jianfa_memberId);
                item.setAuthor(authorObj);
                item.setDesc(jianfa_desc);
                item.setNickname(jianfa_nickname);
                item.setTeacherCat(jianfa_teacherCat);
                item.setPicUrl(jianfa_picUrl);

                items.add(item);
                Log.d("data", "handleClassData:id : " + jianfa_id);
                Log.d("data", "handleClassData:member_id : " + jianfa_memberId);
            }
            Log.d("data","handleClassData: list:" + items.toString());
            // setData copies the entries, so clearing items on the next response does not change
            // what the adapter is showing.
            adapter.setData(items);
            // 刷新界面
            listView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Builds a form-encoded body for page 1 with up to 10 entries in category id, using views=1,
     * likes=1 and recommend=0. It adds the current timestamp and the stored token, then posts the
     * body to the list endpoint.
     */
    private void requestClassList(int id) {
        title = "";
        author = "";
        views = 1;
        likes = 1;
        recommend = 0;
        catId = id;
        page = 1;
        pageSize = 10;
        timeStamp = TimeUtils.currentTimestamp();
        token = Preferences.getInstance(activity).getString("token");
        // Keys are joined in alphabetical order and values are appended as-is, so an empty title
        // gives "title=&token=...".
        queryParams = "author=" + author + "&cat_id=" + catId + "&istop=" + isTop + "&likes=" + likes + "&page=" + page
                + "&page_size=" + pageSize + "&recommend=" + recommend + "&time=" + timeStamp + "&title=" + title + "&token=" + token
                + "&views=" + views;
        url = "https://api.example:8766/v1/teaching/list";
        HttpPoster.post(url, queryParams, new ResponseCallback() {
            @Override
            public void onSuccess(ApiResult apiResult) {
                // The response text in apiResult.message is passed on without checking
                // apiResult.success; parseClassList then acts only if a "data" array is present.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = apiResult.message;
                handler.handleMessage(msg);
            }

            @Override
            public void onFailure(String errMsg) {

            }
        });

    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("").setLeftIcon(R.drawable.back_nav)
                .setLeftIconClickListener(backListener);
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);

    }

    /**
     * The category id comes from the "jianfadata" extra and defaults to 0 when absent. The adapter
     * must be created before initListView attaches it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_jianfa);
        activity = this;
        Intent intent = getIntent();
        categoryId = intent.getIntExtra("jianfadata",0);
        adapter = new JianfaAdapter(activity);
        initTitleBar();
        initListView();
        requestClassList(categoryId);
    }

    /**
     * These lifecycle overrides add nothing beyond the superclass behaviour.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
