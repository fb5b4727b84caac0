/*
 * Shows search results for a keyword passed in the intent, in two tabs: posts (search type 0) and
 * users (search type 2). onCreate reads the keyword, the starting type and the login flag, builds
 * both adapters and selects the starting tab, then runs the first search. Each later tab selection
 * runs searchByType again with that tab's type. searchByType stores the type in searchType and
 * posts the query. The reply goes through the handler to handleResponse, which rebuilds the
 * matching list and then, on the UI thread, switches the grid to that list's adapter and layout.
 * searchType is shared state: it decides both how a reply is parsed and which adapter is shown.
 */
package com.evtebex.android.activity.search.s;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;
import com.evtebex.android.activity.DetailActivity;
import com.evtebex.android.activity.LoginActivity;
import com.evtebex.android.activity.minepage.CollectAdapter;
import com.evtebex.android.activity.minepage.CollectItem;
import com.evtebex.android.activity.minepage.FollowAdapter;
import com.evtebex.android.activity.minepage.FollowItem;
import com.evtebex.android.base.BaseActivity;
import com.evtebex.android.dialog.DialogHelper;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.http.HttpPoster;
import com.evtebex.android.http.ResponseCallback;
import com.evtebex.android.model.ApiResult;
import com.evtebex.android.util.Preferences;
import com.evtebex.android.activity.classroom.ClassExpandableGridView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class DynaUserActivity extends BaseActivity {
    private Activity activity;
    private CollectAdapter dynaAdapter;
    private FollowAdapter userAdapter;
    private ClassExpandableGridView gridView;
    private TextView titleText;
    /**
     * Read from the intent in onCreate; initialType picks both the starting tab and the first
     * search type.
     */
    private int backId,memberId,initialType;
    private String keyword;
    private TabLayout tabLayout;
    /**
     * Read once in onCreate, so logging in through the prompt does not change it while this screen
     * stays open.
     */
    private boolean isLogin;
    private DialogHelper dialogHelper;
    /**
     * Both lists are cleared and refilled on every reply, then passed to their adapter's setData.
     */
    private List<CollectItem> dynaList = new ArrayList<>();
    private List<FollowItem> userList = new ArrayList<>();
    /**
     * Request pieces kept as fields; searchByType overwrites all of them on each call.
     */
    String searchKeyword,requestParams,searchUrl,time,token;
    /**
     * handleResponse and the grid setup read searchType when a reply is handled, so a reply is
     * parsed by the type of the latest search.
     */
    int searchType,userType;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                handleResponse(msg.obj.toString());
            }
        }
    };

    /**
     * Clears both lists first, so a reply with empty data ends with an empty grid after the
     * adapter refresh instead of the previous results. Any exception, for example from a missing
     * data array, is only logged, and the grid is then not touched.
     */
    private void handleResponse(String jsonString) {
        try {
            if (dynaList != null){
                dynaList.clear();
            }
            if (userList != null){
                userList.clear();
            }
            JSONArray jsonArray = JSON.parseObject(jsonString).getJSONArray("data");
            if (jsonArray.isEmpty() || jsonArray.equals("")) {

            } else {
                Log.d("data", "dyna data:" + jsonArray.toString());
                // Type 0 rows are posts. Nickname and avatar come from the nested author object,
                // while member_id, title, content, pictures and counts come from the post itself.
                if (searchType == 0){
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                        JSONObject authorObject = jsonObject.getJSONObject("author");
                        JSONArray starsArray = jsonObject.getJSONArray("stars_records");
                        JSONArray chatArray = jsonObject.getJSONArray("chat_records");
                        JSONArray giftArray = jsonObject.getJSONArray("gift_records");
                        if (starsArray == null || starsArray.isEmpty()) {
                        } else starsArray.size();
                        if (chatArray == null || chatArray.isEmpty()) {
                        }else chatArray.size();
                        if (giftArray == null || giftArray.isEmpty()) {
                        } else giftArray.size();
                        String nickname = authorObject.getString("nickname");
                        int member_id = jsonObject.getIntValue("member_id");
                        String avatar = authorObject.getString("avatar");
                        CollectItem collectItem = new CollectItem();
                        collectItem.setMemberId(member_id);
                        collectItem.setNickname(nickname);
                        collectItem.setTitle(jsonObject.getString("title"));
                        collectItem.setContent(jsonObject.getString("content"));
                        collectItem.setHeadUrl(avatar);
                        collectItem.setImageUrls(jsonObject.getString("pic_url"));
                        collectItem.setDynamicId(jsonObject.getIntValue("id"));
                        collectItem.setIsLike(jsonObject.getIntValue("is_like"));
                        // getIntValue returns 0 for a missing field, so a post without likes or
                        // views shows "0"; a value of 12 becomes "12".
                        collectItem.setLikeCount(""+jsonObject.getIntValue("likes"));
                        collectItem.setSeenCount(""+jsonObject.getIntValue("views"));
                        dynaList.add(collectItem);
                    }
                }else if (searchType == 2){
                    // Type 2 rows are users, with their fields at the top level; is_follow is kept
                    // as a string.
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                        String nickname = jsonObject.getString("nickname");
                        int memberId = jsonObject.getIntValue("member_id");
                        String avatar = jsonObject.getString("avatar");
                        String isFollow  = jsonObject.getString("is_follow");
                        FollowItem followItem = new FollowItem();
                        followItem.setMemberId(memberId);
                        followItem.setNickname(nickname);
                        followItem.setAvatarUrl(avatar);
                        followItem.setFollowState(isFollow);
                        userList.add(followItem);
                    }
                }
            }
            // The adapter swap and layout changes are posted to the grid's queue, so they run on
            // the UI thread after this method returns.
            gridView.post(new Runnable() {
                @Override
                public void run() {
                 if (searchType == 0){
                     gridView.setAdapter(dynaAdapter);
                     // The click listener is attached again on each reply, and it reads the item
                     // back from the current adapter so the id matches the row that was tapped.
                     gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                         @Override
                         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                             Log.d("xm", "onItemClick: "+position);
                             if (isLogin) {
                                 int dynamicId = ((CollectItem)gridView.getAdapter().getItem(position)).getDynamicId();
                                 Intent intent = new Intent(activity, DetailActivity.class);
                                 intent.putExtra("dynamic_id", dynamicId);
                                 activity.startActivity(intent);
                             } else {
                                 // Not logged in: asks for confirmation, and the dialog's listener
                                 // opens LoginActivity.
                                 dialogHelper.showConfirm("提示", "查看此需要先登录，是否登录？", "否", "是", loginClickListener);
                             }
                         }
                     });
                     // Posts are laid out in two columns with spacing 20; users are laid out in
                     // one column with a row spacing of 2.
                     gridView.setNumColumns(2);
                     gridView.setHorizontalSpacing(20);
                     gridView.setVerticalSpacing(20);
                     Log.d("data", "mlistDyna:" + dynaList.toString());
                     dynaAdapter.setData(dynaList);
                     dynaAdapter.notifyDataSetChanged();
                 }else if (searchType == 2){
                     gridView.setAdapter(userAdapter);
                     // Tapping a user row only logs its position.
                     gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                         @Override
                         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                             Log.d("xm", "onItemClick: "+position);
                         }
                     });
                     gridView.setNumColumns(1);
                     gridView.setHorizontalSpacing(0);
                     gridView.setVerticalSpacing(2);
                     userAdapter.setData(userList);
                     userAdapter.notifyDataSetChanged();
                 }
                }
            });
        }catch (Exception e){
            Log.d("data", "exception:" + e.toString());
        }
    }


    private static String encodeParam(String value) {
        try {
            // String.valueOf turns a null keyword into the text "null"; UTF-8 is always supported,
            // so the catch only wraps the checked exception.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private  void searchByType(int type){
        searchKeyword = keyword;
        time = TimeUtils.currentTimestamp();
        token = Preferences.getInstance(activity).getString("token");
        searchType = type;
        // Only the keyword is URL-encoded. Example: keyword "a b" with type 2 gives content=a+b,
        // then the time and token, type=2 and usertype.
        requestParams = "content=" + encodeParam(searchKeyword) + "&time=" + time + "&token="+ token+"&type="+searchType+"&usertype="+userType;
        searchUrl = "https://api.service.example:8766/v1/dynamic/search";
        HttpPoster.post(searchUrl,requestParams,new ResponseCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                Message message = new Message();
                message.what = 1;
                // The handler calls toString on this object before parsing it as JSON.
                message.obj = result.message;
                handler.handleMessage(message);;

            }
            @Override
            public void onFailure(String message) {
            }
        });
    }


    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setLeftIcon(R.drawable.back_nav);
        titleBar.setTitle(keyword);
        titleBar.setLeftIconClickListener(backClickListener);
        titleText = (TextView) findViewById(R.id.mine_title);
    }

    private void initViews() {
        if (dynaAdapter == null) {
            dynaAdapter = new CollectAdapter(activity);
        }
        gridView = (ClassExpandableGridView) findViewById(R.id.dyna_user_gridview);
        tabLayout = (TabLayout)findViewById(R.id.tab_layout);
        // Any nonzero starting type selects the second tab. The selection happens before the
        // listener is attached, so it starts no search; onCreate runs the first search itself.
        if (initialType == 0){
            tabLayout.getTabAt(0).select();
        }else {
            tabLayout.getTabAt(1).select();
        }
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {//选中状态
                // Tabs are told apart by their label text, so labels that differ from these
                // strings would start no search.
                if (tab.getText().equals("动态")) {
                   searchByType(0);
                } else if (tab.getText().equals("用户")) {
                    searchByType(2);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {//未选中状态
                if (tab.getText().equals("动态")) {
                } else if (tab.getText().equals("用户")) {
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {//重复选中状态
                if (tab.getText().equals("动态")) {
                } else if (tab.getText().equals("用户")) {
                }
            }

        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dyna_user);
        activity = this;
        dynaAdapter = new CollectAdapter(activity);
        userAdapter = new FollowAdapter(activity);
        backId = getIntent().getIntExtra("backid",0);
        memberId = getIntent().getIntExtra("memberid",0);
        keyword = getIntent().getStringExtra("content");
        initialType = getIntent().getIntExtra("type",0);
        isLogin = Preferences.getInstance(activity).getBoolean("islogin");
        dialogHelper = new DialogHelper(activity);
        initTitleBar();
        initViews();
        // Runs after initViews so that gridView exists when the reply is handled.
        searchByType(initialType);
    }


    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    finish();
            }
        }
    };

}
