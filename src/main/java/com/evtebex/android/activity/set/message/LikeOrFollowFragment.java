/*
 * Shows the messages for new follows in a list, or an empty-state layout when there are none.
 * onCreateView inflates the layout, attaches a FollowAdapter, and sends one form post with the
 * stored token and a time value. The OkHttp callback runs off the main thread, so it passes the
 * raw body to a Handler as message 1. The Handler then calls handleData, which rebuilds followList
 * from the JSON and posts the adapter refresh or the visibility switch through listView.post.
 */
package com.evtebex.android.activity.set.message;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.R;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.http.OkHttpPoster;
import com.evtebex.android.util.Preferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.FormBody;

/**
 * 新增的关注消息
 */
public class LikeOrFollowFragment extends Fragment {

    /**
     * Filled in onCreate from the "param1" and "param2" arguments, when arguments are present.
     */
    private String firstArg;
    private String secondArg;
    private View rootView;
    /**
     * Captured in onCreate; used for the Preferences lookup and to construct the adapter.
     */
    private Activity activity;
    private ListView listView;
    private RelativeLayout emptyView;

    // 消息数据
    private List<FollowItem> followList = new ArrayList<>();
    private FollowAdapter adapter;
    /**
     * Sent as strings. Nothing in this class changes them, so every request asks for page 1 with
     * 10 items.
     */
    private int page = 1;
    private int pageSize = 10;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * handleMessage runs there and not on the OkHttp thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages with what 1 are handled; requestData sends only that kind.
            if (msg.what == 1) {
                handleData(msg.obj.toString());
            }

        }
    };

    private void requestData() {
        String timeStr = TimeUtils.currentTimestamp();
        // The token saved under "token" is sent together with msgtype "1" and the current
        // timestamp.
        String token = Preferences.getInstance(activity).getString("token");
        OkHttpPoster.post("https://api.example:8766/v1/msg/likeOrFollowMsg",
                new FormBody.Builder()
                        .add("msgtype", "1")
                        .add("page", page + "")
                        .add("page_size", pageSize + "")
                        .add("time", timeStr)
                        .add("token", token)
                        .build(),
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Failures are only logged, so the list stays as initViews left it:
                        // visible, with the empty view hidden.
                        Log.d("xm", "onFailure: exception : " + e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        Log.d("xm", "onResponse: " + response.toString());

                        // The body is read here, on the callback thread; an OkHttp body can be
                        // read as a string only once.
                        String jsonStr = response.body().string();
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = jsonStr;
                        handler.sendMessage(msg);
                    }
                }
        );
    }

    /**
     * A null string shows the empty view. Otherwise the list is cleared and refilled from "data";
     * a missing or empty array also shows the empty view.
     */
    private void handleData(String jsonStr) {
        Log.d("xm", "handlerData: data:" + jsonStr);
        if (jsonStr != null) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // Clearing first means a repeat load replaces the rows instead of adding to them.
            if (followList != null)
                followList.clear();
            JSONObject messageList = JSON.parseObject(jsonStr);
            JSONArray dataArray = messageList.getJSONArray("data");
            if (dataArray != null && dataArray.size() > 0) {
                for (int i = 0; i < dataArray.size(); ++i) {
                    JSONObject item = (JSONObject) dataArray.get(i);
                    // Every item must carry a "userInfo" object, because its avatar and nickname
                    // are read below without a check.
                    JSONObject userInfo = item.getJSONObject("userInfo");
                    FollowItem msg = new FollowItem();
                    // Every item parsed here gets relation type 3.
                    msg.setRelationType(3);
                    msg.setId(item.getIntValue("id"));
                    msg.setCreateTime(item.getString("createtime"));
                    msg.setFollowMemberId(item.getString("from_member_id"));
                    msg.setToMemberId(item.getString("to_member_id"));
                    msg.setDynamicId(item.getString("dynamic_id"));
                    msg.setStatus(item.getString("msgstatus"));
                    // fastjson's getIntValue returns 0 when the key is missing.
                    msg.setIsWorker(item.getIntValue("is_worker"));
                    msg.setFollowState(item.getIntValue("is_follow"));
                    msg.setAvatarUrl(userInfo.getString("avatar"));
                    msg.setNickname(userInfo.getString("nickname"));
                    followList.add(msg);
                }

                // The adapter refresh is queued on the list view's message queue.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setData(followList);
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
            }

        } else {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            });
        }

    }


    private void initViews() {

        listView = (ListView) rootView.findViewById(R.id.zan_list_view);

        adapter = new FollowAdapter(activity);
        listView.setAdapter(adapter);

        emptyView = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_mrt);
        // The empty view starts hidden and is shown only by handleData.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        if (getArguments() != null) {
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_get_att, container, false);
        initViews();
        // The request is sent on every onCreateView, so recreating the view loads the data again.
        requestData();
        return rootView;
    }
}
