/*
 * Shows the user's starred dynamics in a grid, with two tabs that send is_worker 1 or 0 to the
 * same star-list endpoint. loadCollects builds a form body for page 1 with up to 100 entries and
 * posts it. On success the response text goes through the handler to parseCollectList, which
 * rebuilds the item list and posts the adapter update to the grid view. onCreate starts the first
 * request with is_worker=1 and then calls initViews to bind the adapter to the grid.
 */
package com.evtebex.android.activity.minepage;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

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

public class MyCollectActivity extends BaseActivity {

    /**
     * meiyeTab maps to is_worker=1 and userTab to is_worker=0.
     */
    private Button meiyeTab, userTab;
    /**
     * Request fields that every loadCollects call overwrites.
     */
    private String time;
    private String url, query;
    private String token;
    private Activity activity;
    private int isWorker;
    private int page, pageSize;

    private GridView gridView;
    private List<CollectItem> items = new ArrayList<>();
    private CollectAdapter adapter;

    /**
     * Only what == 1 is handled. loadCollects calls handleMessage directly, so parsing runs on the
     * thread that delivers the HTTP callback.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                parseCollectList(msg.obj.toString());
            }
        }
    };

    /**
     * The pressed tab gets colorFont and the other tab colorFontDown before its list is requested.
     */
    private View.OnClickListener tabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_meiye:
                    meiyeTab.setTextColor(getResources().getColor(R.color.colorFont));
                    userTab.setTextColor(getResources().getColor(R.color.colorFontDown));
                    loadCollects(1);
                    break;
                case R.id.btn_user:
                    meiyeTab.setTextColor(getResources().getColor(R.color.colorFontDown));
                    userTab.setTextColor(getResources().getColor(R.color.colorFont));
                    loadCollects(0);

                default:
                    break;
            }
        }
    };

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                default:
                    MyCollectActivity.this.finish();
                    break;
            }
        }
    };

    /**
     * If the "data" array is missing, the grid is left untouched. Otherwise every entry is mapped:
     * likes and views become strings, video_url is stored as the image URL, and getIntValue gives
     * 0 for absent numbers.
     */
    private void parseCollectList(String queryMsg) {
        JSONArray collectArray = JSONObject.parseObject(queryMsg).getJSONArray("data");
        if (collectArray != null) {
            items.clear();
            for (int i = 0; i < collectArray.size(); i++) {
                JSONObject jo = (JSONObject) collectArray.get(i);
                CollectItem ci = new CollectItem();

                ci.setDynamicId(jo.getIntValue("dynamic_id"));
                ci.setNickname(jo.getString("nickname"));
                ci.setImageUrls(jo.getString("video_url"));
                ci.setLikeCount(jo.getIntValue("likes") + "");
                ci.setContent(jo.getString("content"));
                ci.setHeadUrl(jo.getString("avatar"));
                ci.setSeenCount(jo.getIntValue("views") + "");
                ci.setTitle(jo.getString("title"));
                ci.setIsLike(jo.getIntValue("is_like"));
                items.add(ci);
            }
            // The adapter receives the list and redraws in the same runnable on the grid's thread.
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setData(items);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * type becomes is_worker, page 1 and page_size 100 are fixed, and the stored token and current
     * timestamp are added on each call. Keys are in alphabetical order and values are appended
     * as-is.
     */
    private void loadCollects(int type) {
        isWorker = type;
        page = 1;
        pageSize = 100;
        time = TimeUtils.currentTimestamp();
        token = Preferences.getInstance(activity).getString("token");
        query = "is_worker=" + isWorker + "&page=" + page + "&page_size=" + pageSize
                + "&time=" + time + "&token=" + token;
        url = "https://api.example:8766/v1/user/mydynamicstarlist";

        HttpPoster.post(url, query, new ResponseCallback() {
            @Override
            public void onSuccess(ApiResult apiResult) {
                // Unsuccessful results and failures are both dropped, so the grid stays as it was.
                if (apiResult.success) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = apiResult.message;
                    handler.handleMessage(msg);
                }
            }

            @Override
            public void onFailure(String errMsg) {

            }
        });
    }

    private void initViews() {
        meiyeTab = (Button) findViewById(R.id.btn_meiye);
        userTab = (Button) findViewById(R.id.btn_user);
        gridView = (GridView) findViewById(R.id.my_coll_gridview);
        gridView.setAdapter(adapter);
        meiyeTab.setOnClickListener(tabListener);
        userTab.setOnClickListener(tabListener);

    }
    /**
     * The title is a single fixed string, whichever tab is shown.
     */
    private void initTitleBar() {
        TitleBar title = new TitleBar(MyCollectActivity.this);
        title.setLeftIcon(R.drawable.back_nav);
        title.setTitle("\u6211\u7684\u6536\u85cf");
        title.setLeftIconClickListener(backListener);
    }

    /**
     * The adapter is created first so that both the handler path and initViews can find it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect);
        activity = this;
        adapter = new CollectAdapter(activity);
        initTitleBar();
        loadCollects(1);
        initViews();
    }
}
