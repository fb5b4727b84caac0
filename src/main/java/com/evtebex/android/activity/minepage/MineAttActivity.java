/*
 * Shows the people linked to the current user in one list, with two tabs that each request a
 * different is_worker value. onCreate picks the endpoint once from the "type" extra (0 selects the
 * likes list, any other value the fans list), and both tabs post to that same URL. The first tab
 * loads right away. Each successful response is parsed into FollowItem objects, and the result
 * reaches the adapter inside a runnable posted to the list view.
 */
package com.evtebex.android.activity.minepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

// is_worker 为0是关注用户，为1是关注老师
public class MineAttActivity extends BaseActivity {

    /**
     * meiyeTab requests is_worker=1 and userTab requests is_worker=0; the selected tab is marked
     * by swapping colorFont and colorFontDown.
     */
    private Button meiyeTab, userTab;
    private String token;
    private String url;
    private Activity activity;
    private FollowAdapter adapter;
    private ListView listView;
    /**
     * Read from the "type" extra; it chooses both the endpoint and the title text.
     */
    int type;
    /**
     * Rebuilt on every response and handed to the adapter inside the posted runnable.
     */
    private List<FollowItem> users = new ArrayList<>();

    private View.OnClickListener tabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_meiye:
                    meiyeTab.setTextColor(getResources().getColor(R.color.colorFont));
                    userTab.setTextColor(getResources().getColor(R.color.colorFontDown));
                    loadTeacherList();
                    break;
                case R.id.btn_user:
                    meiyeTab.setTextColor(getResources().getColor(R.color.colorFontDown));
                    userTab.setTextColor(getResources().getColor(R.color.colorFont));
                    loadUserList();
                    break;
                default:
                    break;
                }
        }
    };

    /**
     * Reads the "data" array of the response. Each entry supplies nickname, avatar, is_follow as a
     * string, member_id and sex, and getIntValue gives 0 for missing numbers. An empty array still
     * reaches the post below, so switching to an empty tab clears the previous tab's rows.
     */
    private void parseUserList(String queryMsg) {
        JSONArray usersArray = JSON.parseObject(queryMsg).getJSONArray("data");
        if(users!=null) {
            users.clear();
        }
        users.clear();
        if(usersArray.isEmpty() || usersArray.equals("")){

        }else {
            for (int i = 0; i < usersArray.size(); i++) {
                JSONObject jo = (JSONObject) usersArray.get(i);
                FollowItem item = new FollowItem();
                item.setNickname(jo.getString("nickname"));
                item.setAvatarUrl(jo.getString("avatar"));
                item.setFollowState(jo.getString("is_follow"));
                item.setMemberId(jo.getIntValue("member_id"));
                item.setSex(jo.getIntValue("sex"));
                users.add(item);
            }
        }
        // setData and notifyDataSetChanged run together on the list view's thread, so the
        // adapter's data and its redraw stay in step.
        listView.post(new Runnable() {
            @Override
            public void run() {
                adapter.setData(users);
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Must run after onCreate creates the adapter, because the list binds it here.
     */
    private void initViews() {
        meiyeTab = (Button)findViewById(R.id.btn_meiye);
        userTab = (Button)findViewById(R.id.btn_user);
        listView = (ListView) findViewById(R.id.myatt_listview);
        listView.setAdapter(adapter);
        meiyeTab.setOnClickListener(tabListener);
        userTab.setOnClickListener(tabListener);
    }

    /**
     * Requests a single page of up to 10000 entries with is_worker=1. Only responses whose success
     * flag is set are parsed, and failures are ignored.
     */
    private void loadTeacherList() {
        String timeStamp = TimeUtils.currentTimestamp();
        token = Preferences.getInstance(activity).getString("token");
        String queryParams = "page=" + 1 + "&page_size=" + 10000 + "&is_worker=" + 1 + "&time=" + timeStamp
                + "&token=" + token;
        HttpPoster.post(url, queryParams, new ResponseCallback() {
                @Override
                public void onSuccess(ApiResult apiResult) {
                    if (apiResult.success) {
                        parseUserList(apiResult.message);
                    }
                }

                @Override
                public void onFailure(String errMsg) {

                }
        });
    }

    /**
     * Same request as loadTeacherList but with is_worker=0; both post to the url chosen in
     * onCreate.
     */
    private void loadUserList() {
        String timeStamp = TimeUtils.currentTimestamp();
        token = Preferences.getInstance(activity).getString("token");
        String queryParams = "page=" + 1 + "&page_size=" + 10000 + "&is_worker=" + 0 + "&time=" + timeStamp
                + "&token=" + token;
        HttpPoster.post(url, queryParams, new ResponseCallback() {
                @Override
                public void onSuccess(ApiResult apiResult) {
                    if (apiResult.success) {
                        parseUserList(apiResult.message);
                    }
                }
                @Override
                public void onFailure(String errMsg) {

                }
        });
    }

    /**
     * Any click on the left icon closes the screen.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    MineAttActivity.this.finish();
                    break;
                }
        }
    };
    /**
     * The title is one of two fixed strings chosen by type: 0 uses the first string, any other
     * value the second.
     */
    private void initTitleBar() {
        TitleBar title = new TitleBar(MineAttActivity.this);
        title.setLeftIcon(R.drawable.back_nav);
        title.setTitle(type == 0 ? "\u6211\u7684\u5173\u6ce8" : "\u6211\u7684\u7c89\u4e1d");
        title.setLeftIconClickListener(backListener);
    }

    /**
     * url must be set before loadTeacherList runs, and the adapter must exist before initViews
     * binds it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_att);
        activity = this;
        adapter = new FollowAdapter(activity);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        if (type == 0) {
            url = "https://api.example:8766/v1/user/mylikeslist";
        } else {
            url = "https://api.example:8766/v1/user/myfanslist";
        }
        initTitleBar();
        initViews();
        loadTeacherList();
    }
}
