/*
 * Lists every reply to one dynamic item. onCreate reads the member_id and dynamic_id extras, each
 * defaulting to 0, builds the title bar and the list, then posts a single request for page 1 with
 * a page size of 10000. The response text reaches the Handler as code 1, and handleCommentsData
 * turns each total_reply entry into a CommentItem, hands the list to CommentAdapter and resizes
 * the ListView so every row shows. initViews must run before loadComments, because the parsing
 * fills the list and the adapter that initViews creates.
 */
package com.evtebex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;
import com.evtebex.android.activity.comment.CommentAdapter;
import com.evtebex.android.activity.comment.CommentItem;
import com.evtebex.android.base.BaseActivity;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.http.HttpPoster;
import com.evtebex.android.http.ResponseCallback;
import com.evtebex.android.model.ApiResult;
import com.evtebex.android.util.Preferences;

import java.util.ArrayList;
import java.util.List;

public class MoreCommentActivity extends BaseActivity {

    private Activity activity;

    private ListView commentListView;

    private List<CommentItem> comments;

    private CommentAdapter commentAdapter;

    private int memberId;

    private int dynamicId;


    // 适配评论item里listview的高度
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter there are no rows to measure, so the layout params are left
        // unchanged.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Each row is created from the adapter and measured with measure(0, 0), meaning no size
        // constraints. The heights are summed, and one divider is added between each pair of rows.
        // For example, 3 rows of 100px with 2px dividers give 300 + 2 × 2 = 304px.
        // handleCommentsData calls this only when there is at least one reply.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every id falls into the default branch, so both the back icon and the right icon
            // close the screen.
            switch (v.getId()) {
                default:
                    finish();
                    break;
            }
        }
    };

    // 处理评论信息json字符串数据
    private void handleCommentsData(String detailJson){
        Log.d("xm", " more comment activity handleData ");
        JSONObject obj = JSONObject.parseObject(detailJson);

        JSONObject data = obj.getJSONObject("data");

        // Only total_reply is turned into list items. Each entry also overwrites dynamicId with
        // its own dynamic_id.
        JSONArray mComments = data.getJSONArray("self_reply");
        JSONArray mReplies = data.getJSONArray("total_reply");
        if (mReplies.size() > 0){
            for (int i = 0; i < mReplies.size(); i++) {
                JSONObject reply = (JSONObject) mReplies.get(i);

                Log.d("detail", "chart_records array object:" + mReplies.size() + "-----" + reply.toJSONString());
                dynamicId  = reply.getIntValue("dynamic_id");

                CommentItem cItem = new CommentItem();
                cItem.setContent(reply.getString("content"));

                cItem.setTime(reply.getString("created"));

                cItem.setCommentId(reply.getIntValue("id"));

                cItem.setZanCount(reply.getIntValue("likeCount"));

                cItem.setPreId(reply.getIntValue("pre_id"));

                JSONObject fromMember = reply.getJSONObject("from_member");

                JSONObject toMember = reply.getJSONObject("to_member");

                JSONArray replyList = reply.getJSONArray("reply");

                // The from_member, to_member and reply fields are copied only when present, so a
                // reply without nested replies keeps the CommentItem's own defaults for the
                // replies and the reply count.
                if(fromMember != null){
                    cItem.setFromMember(fromMember);
                }

                if(toMember != null){
                    cItem.setToMember(toMember);
                }

                if(replyList != null){
                    cItem.setReplies(replyList);
                    cItem.setReplyCount(replyList.size());
                }

                // Items are added to the list created in initViews, so it must exist before any
                // response is handled.
                comments.add(cItem);
            }

            commentAdapter.setComments(comments);
            // The adapter receives the new list before the height is measured, so the measured
            // rows are the new comments.
            setListViewHeightBasedOnChildren(commentListView);
            commentAdapter.notifyDataSetChanged();

            Log.d("xm", "detail list " + comments.toString());

        }


    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            if (msg.what == 1){
                String resultJson = msg.obj.toString();

                // Only code 1 with a non-empty body is parsed; anything else leaves the list as it
                // is.
                if (resultJson != null && ! resultJson.equals("")){
                    handleCommentsData(resultJson);
                }
            }
        }

    };

    // 初始化标题栏
    private void initTitleBar() {

        TitleBar titleBar = new TitleBar(this);
        titleBar.setLeftIcon(R.drawable.back_nav);
        titleBar.setTitle("评论");
        titleBar.setLeftIconClickListener(clickListener);
        titleBar.setRightIconClickListener(clickListener);
    }

    // 加载评论
    private void loadComments(){

        String time = TimeUtils.currentTimestamp();
        Preferences preferences = Preferences.getInstance(activity);
        // The token is the value that LoginActivity saved under "token" after a successful login.
        String token = preferences.getString("token");

        // 请求参数
        String params = "member_id="+memberId+"&dynamic_id=" + dynamicId+"&page=1&page_size=10000&time="+time+"&token="+token;
        // 请求url
        String urlString = "https://api.example:8766/v1/dynamic/comments/log";

        HttpPoster.post(urlString, params, new ResponseCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                Log.d("xm", " more comment activity onfinish ");
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result.message;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    private void initViews(){
        commentListView = (ListView)findViewById(R.id.listview_comment);
        // The adapter starts empty and is filled only when handleCommentsData hands it the parsed
        // comments.
        comments = new ArrayList<CommentItem>();
        commentAdapter = new CommentAdapter(activity);
        commentListView.setAdapter(commentAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_comment);

        activity = this;

        Intent intent = getIntent();
        // 用户id
        memberId = intent.getIntExtra("member_id", 0);
        // 详情id
        dynamicId = intent.getIntExtra("dynamic_id", 0);

        initTitleBar();

        initViews();

        loadComments();
    }
}
