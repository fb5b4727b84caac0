/*
 * Shows a teacher's profile and their list of courses in a two-column grid. onCreate builds the
 * title bar and views, then posts a request for the teacher id from the intent. The reply is sent
 * through the handler to the main thread, posted to the recycler view, and parsed by handleData.
 * handleData fills the avatar, name, category and description, and then builds a fresh
 * TeacherWorkAdapter over the parsed works. Tapping a work opens ClassdetailActivity with that
 * work's id.
 */
package com.evtebex.android.activity.classroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.Common.CircleImageView;
import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;
import com.evtebex.android.base.BaseActivity;
import com.evtebex.android.http.HttpPoster;
import com.evtebex.android.http.ResponseCallback;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.model.ApiResult;
import com.evtebex.android.util.Preferences;
import com.evtebex.android.util.ScreenUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class TeacherDetailActivity extends BaseActivity {

    /**
     * Set to this in onCreate before any helper runs, because the title bar, views, Glide and the
     * adapter all take it as their context.
     */
    private Activity activity = null;

    /**
     * Falls back to 0 when the intent carries no int extra named id.
     */
    private int teacherId;

    //view
    private CircleImageView avatarView;// 头像
    private TextView nameView;// 昵称
    private TextView categoryView;// 教师类别
    private TextView descriptionView;// 描述

    private RecyclerView recyclerView;

    //data
    private List<TeacherWork> items = new ArrayList<TeacherWork>(); // 作品列表

    private int screenWidth;
    private int itemWidth;

    private TeacherWorkAdapter adapter;

    /**
     * Created as a field while the activity is built on the main thread, so messages sent by the
     * request callback are handled there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    final String data = msg.obj.toString();
                    // A reply arriving after the activity is destroyed is dropped, so no views of
                    // a finished screen are touched.
                    if (data != null && !isDestroyed()) {
                        // Posting to the recycler view delays parsing until the view's queue runs,
                        // after any pending layout work.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                handleData(data);
                            }
                        });
                    }
                    break;
                default:
                    break;

            }

        }
    };

    /**
     * Expects a JSON reply whose data object holds teacherInfo and a courseRes array. A missing
     * data object leaves the screen unchanged.
     */
    private void handleData(String data) {
        Log.d("xm","handleData: handlerdata：");
        JSONObject jsonObj = JSON.parseObject(data);
        JSONObject dataObj = jsonObj.getJSONObject("data");
        if (dataObj != null) {
            String name;
            String headerUrl;
            String cat;
            String desc;

            JSONObject teacherObject = dataObj.getJSONObject("teacherInfo");
            JSONArray listArray = dataObj.getJSONArray("courseRes");

            if (teacherObject != null) {
                name = teacherObject.getString("nickname");
                headerUrl = teacherObject.getString("avatar");
                cat = teacherObject.getString("teacher_cat");
                desc = teacherObject.getString("user_desc");

                // An empty or missing avatar URL shows the default drawable instead of starting a
                // Glide load.
                if (headerUrl != null && !headerUrl.equals("")){
                    Glide.with(activity).load(headerUrl).into(avatarView);
                }else {
                    avatarView.setImageResource(R.drawable.mrtx);
                }
                if (name != null && !name.equals("")) {
                    nameView.setText(name);
                } else {
                    nameView.setText("暂未设置昵称");
                }
                categoryView.setText(cat);
                // The description view is hidden when there is no text, so it takes no space in
                // the layout.
                if (desc != null && !desc.equals("")) {
                    descriptionView.setVisibility(View.VISIBLE);
                    descriptionView.setText(desc);
                } else {
                    descriptionView.setVisibility(View.GONE);
                }
            } else {
                // With no teacher object, every work gets a null teacher name, which the adapter
                // shows as its placeholder text.
                name=null;
            }

            int size = listArray != null ? listArray.size() : 0;
            // An empty or missing courseRes array keeps any previously shown adapter and items as
            // they are.
            if (listArray != null && size > 0) {
                if (items != null) {
                    // Clearing first makes a repeated reply replace the list rather than append to
                    // it.
                    items.clear();
                }
                for (int i = 0; i < size; i++) {
                    JSONObject item = (JSONObject) listArray.get(i);
                    TeacherWork work = new TeacherWork();

                    // getIntValue returns 0 for a missing id or is_free, whereas getString keeps
                    // missing strings as null.
                    work.setWorkId(item.getIntValue("id"));
                    work.setTitle(item.getString("title"));
                    work.setTeacherName(name);
                    work.setFree(item.getIntValue("is_free"));
                    work.setImageUrl(item.getString("res_pic"));
                    work.setVideoUrl(item.getString("video_url"));

                    items.add(work);
                }
                Log.d("xm","teacherinfo handleData: size:"+size);
                // A new adapter is built over a copy of items for each reply, so the grid always
                // shows the list from this parse.
                adapter = new TeacherWorkAdapter(activity,items);
                adapter.setOnItemClickListener(new TeacherWorkAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        Log.d("xm","teacherdetail onItemClick: position:"+position);
                        // The position is looked up in this activity's items, which hold the same
                        // works in the same order as the adapter's copy.
                        int id = items.get(position).getWorkId();
                        Log.d("xm","teacherdetail onItemClick: id:"+id);
                        Intent intent = new Intent(activity, ClassdetailActivity.class);
                        intent.putExtra("id", id + "");
                        startActivity(intent);
                    }

                });
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rounds to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density+ 0.5f);
    }

    private void requestTeacherData(int teacherId) {
        String url = "https://lessons.example:8766/v1/teaching/teacher";
        String correctTime = TimeUtils.currentTimestamp()+"";
        Preferences preferences = Preferences.getInstance(activity);
        String token = preferences.getString("token");
        String member_id = teacherId+"";
        // Page 1 with a page size of 10000 asks for all of the teacher's works in one reply.
        String pageSize = 10000+"";
        String page = 1+"";
        // The teacher id is sent as member_id; the timestamp and stored token are appended as
        // text.
        String params = "member_id="+member_id+"&page="+page+"&page_size="+pageSize+"&time="+correctTime+"&token="+token;
        HttpPoster.post(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                Message msg = new Message();
                msg.what=1;
                msg.obj = result.message.toString();
                // sendMessage queues the reply for the main-thread handler, so handleData never
                // runs on the callback thread.
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errMessage) {
            }
        });
    }

    /**
     * Half the screen width after 10 dp of spacing. For example, 1080 px at density 3 gives (1080
     * - 30) / 2 = 525.
     */
    private void measureItemWidth() {
        screenWidth = ScreenUtil.getScreenWidth(activity);
        itemWidth = (screenWidth-dpToPx(10))/2;
    }

    private void initViews() {
        avatarView = (CircleImageView)findViewById(R.id.img_mine_head);
        nameView = (TextView)findViewById(R.id.tv_username);
        categoryView = (TextView)findViewById(R.id.teacher_cat);
        descriptionView = (TextView)findViewById(R.id.content);
        recyclerView = (RecyclerView)findViewById(R.id.recycleview);
        // Two columns, laid out in normal top-to-bottom order.
        GridLayoutManager layoutManager = new GridLayoutManager(activity,2);
        recyclerView.setHasFixedSize(true);
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);
    }

    //点击事件
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every view that uses this listener finishes the activity; only the title bar's left
            // icon is given it.
            switch (v.getId()) {
                default:
                    finish();
                    break;
            }
        }
    };

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setLeftIcon(R.drawable.back_nav);
        titleBar.setTitle("详情");
        titleBar.setLeftIconClickListener(backClickListener);
    }

    /**
     * Order matters: the layout must be set before initViews looks up views, and the request goes
     * out last so the reply finds those views in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_detail);

        activity = this;
        teacherId = getIntent().getIntExtra("id",0);// 老师id

        initTitleBar();
        initViews();

        measureItemWidth();
        requestTeacherData(teacherId);
    }

}
