/*
 * Shows the detail page for either a post or a class lesson. The intent either carries the JSON
 * already (DETAILDATA or CLASSDETAILDATA), or it carries a dynamic_id or id, and then
 * requestDetail posts to the matching endpoint. dataHandler sends the response to bindClassData or
 * bindDynamicData depending on the end of requestUrl. Both binders clear and refill the shared
 * comments and bannerItems lists, fill the header views, pass the comments to CommentAdapter and
 * then stretch the ListView to its full content height. After a comment is posted, commentHandler
 * hides the input and reloads by repeating the last requestUrl and requestParams.
 */
package com.evtebex.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.Common.CircleImageView;
import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;
import com.evtebex.android.activity.classroom.ClassDetailData;
import com.evtebex.android.adapter.CommentAdapter;
import com.evtebex.android.banner.BannerItem;
import com.evtebex.android.banner.SetBannerUtil;
import android.support.v4.view.ViewPager;
import com.evtebex.android.base.BaseActivity;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.http.HttpPoster;
import com.evtebex.android.http.ResponseCallback;
import com.evtebex.android.model.ApiResult;
import com.evtebex.android.model.NearbyInfo;
import com.evtebex.android.model.ProfileBlock;
import com.evtebex.android.util.Preferences;
import com.bumptech.glide.Glide;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also acts as the click listener for the see-more, hide and send views, which initClickListeners
 * routes into onClick below.
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * JSON for a post passed in through the intent. It is null when the extra is absent, and it is
     * set to "" after binding or in onStop.
     */
    private String detailJson = "";
    /**
     * JSON for a lesson passed in through the intent, with the same null and "" rules as
     * detailJson.
     */
    private String classDetailJson = "";
    /**
     * The generated binding can set this field, and initViews also looks it up by id, so it is set
     * even when no binding runs.
     */
    @BindView(R.id.ic_view_pager)
    public ViewPager viewPager;
    private JCVideoPlayerStandard videoPlayer;
    private CircleImageView headImageView;
    private TextView usernameView;
    private TextView titleView;
    private TextView contentView;
    private TextView timeView;
    private TextView seeMoreView;
    private Button followButton;
    private TextView hideDownView;
    private TextView commentCountView;
    private TextView collectCountView;
    private TextView likeCountView;
    private EditText detailCommentInput;
    private ListView commentListView;
    private EditText commentContentInput;
    private Button commentSendButton;
    private RelativeLayout commentLayout;
    private CommentAdapter commentAdapter;
    private ArrayList<String> imageUrls;
    private List<NearbyInfo> comments;
    private ArrayList<BannerItem> bannerItems;
    private Activity activity;
    private String timestamp;
    private String token;
    /**
     * Post id used for detail requests and sent as dynamic_id with a comment. Tapping a comment
     * row overwrites it with that comment's dynamic id, which for lesson comments is the teach_id.
     */
    private int dynamicId;
    /**
     * Set to the tapped comment's from_member nickname.
     */
    private String replyToNickname;
    /**
     * Set to 0 for a top-level comment, or to the id of the comment being replied to. It is sent
     * as pre_id.
     */
    private int preId;
    /**
     * Kept so that the reload in commentHandler repeats exactly the last detail request.
     */
    private String requestParams;
    /**
     * Also decides which binder dataHandler calls, so it must be set before a response arrives.
     */
    private String requestUrl;
    private String itemId;
    /**
     * member_id from the intent. It is added to the detail request only when it is nonzero.
     */
    private int memberId;
    /**
     * member_id of the post's author, taken from the dynamic data. The follow request and the
     * avatar click both read it when they run.
     */
    private int authorId;
    private long BANNER_DELAY = 5000;
    private boolean autoScroll = true;

    /**
     * Every id falls to the default branch, so any click that reaches this listener closes the
     * activity.
     */
    private View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    finish();
            }
        }
    };

    /**
     * Returns the duration metadata string, which MediaMetadataRetriever gives in milliseconds, or
     * null when any step throws. The retriever is always released in the finally block.
     */
    public static String getVideoDuration(String file) {
        String duration = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (file != null) {
                HashMap<String, String> headers = null;
                // headers is always null at this point, so every data source set here carries the
                // fixed User-Agent header.
                if (headers == null) {
                    headers = new HashMap();
                    headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                }
                retriever.setDataSource(file, headers);
            }
            // When file is null no data source is set first. Any exception here leaves duration
            // null.
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception e) {
        } finally {
            // release is declared to throw IOException, so the compiler requires this catch. Any
            // failure while releasing is ignored.
            try {
                retriever.release();
            } catch (IOException e) {
            }
        }
        return duration;
    }

    /**
     * Form-encodes a value as UTF-8, so "a b&c" becomes "a+b%26c" and cannot split the query
     * string. UTF-8 is always supported, so the checked exception is rethrown unchecked.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets the ListView's layout height to the sum of every row's measured height plus the
     * dividers between rows, so all rows show at once. For example, 3 rows of 100px with a 2px
     * divider give 300 + 2*2 = 304.
     */
    public static void measureListViewHeight(ListView listView) { //根据ListView中Item项的多少更新ListView的高度
        // 获取listView的adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // listAdapter.getCount()返回数据项的数目
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getView视图,对第i个数据项进行适配
            View listItem = listAdapter.getView(i, null, listView);
            // 测量第i个item的高度,getMeasuredHeight返回View测量后的高度
            listItem.measure(0, 0);

            // 获取item的总高度
            totalHeight += listItem.getMeasuredHeight();
        }
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height 最后获得整个listView完整显示需要的高度
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There are count-1 gaps between count rows. With zero rows the result is minus one
        // divider height.
        params.height = totalHeight+ listView.getDividerHeight() * (listAdapter.getCount()- 1);
        listView.setLayoutParams(params);
    }

    /**
     * Starts SetBannerUtil over the given items. The list must not be empty, because get(0) is
     * read, and the caller checks size() > 0 first.
     */
    private void startBanner(ArrayList<BannerItem> list_path) {
        Log.d("banner", "list_path:" + list_path.toString());
        // The first item's duration is used as the banner interval. It is 250000 when a video was
        // added first, otherwise 2000 for a picture.
        long time = list_path.get(0).getDuration();
        SetBannerUtil bannerUtil = new SetBannerUtil(DetailActivity.this, viewPager, time, list_path);
        bannerUtil.start();
    }

    /**
     * Parses an envelope of the form {"data": {...}} for a post and fills the page from it. The
     * lists are cleared first so a reload after commenting does not duplicate rows. If "data" is
     * missing, only the clearing happens. The "author" object must be present, because its fields
     * are read without a null check.
     */
    private void bindDynamicData(String data) {
        Log.d("data", "handleDynaData data:" + data);
        JSONObject jsonObj = JSON.parseObject(data);
        JSONObject dataObj = jsonObj.getJSONObject("data");
        if (comments != null) {
            comments.clear();
        }
        if (imageUrls != null) {
            imageUrls.clear();
        }
        if (bannerItems != null) {
            bannerItems.clear();
        }
        if (dataObj != null){
            // Stored in the field before anything else, because the follow request and the avatar
            // click read it later.
            authorId = dataObj.getIntValue("member_id");
            ProfileBlock block = new ProfileBlock();
            block.setTitle(dataObj.getString( "title"));// title
            block.setContent(dataObj.getString("content"));//content
            block.setCreateTime(dataObj.getString("create_time"));//create_time
            block.setMemberId(authorId);
            JSONObject authorObj = dataObj.getJSONObject("author");
            String name = authorObj.getString("nickname");//author--nickname
            String avatar = authorObj.getString("avatar");//author---avata
            String picUrl = dataObj.getString("pic_url");//pic_url
            String videoUrl = dataObj.getString("video_url");//video_url
            block.setNickname(name);
            block.setAvatar(avatar);
            block.setStar(dataObj.getIntValue("star"));//star
            block.setPicUrl(picUrl);//pic_url
            block.setVideoUrl(videoUrl);//video_url
            block.setIsLike(dataObj.getIntValue("is_like"));//is_like
            block.setLikes(dataObj.getIntValue("likes"));//likes
            block.setFollowFlag(dataObj.getIntValue("followFlag"));//followFlag
            block.setDynamicId(dataObj.getIntValue("dynamic_id"));//dynamic_id
            JSONArray chatRecords = dataObj.getJSONArray("chat_records");
            // Falls back to an empty array so that size() and the loop below always have a
            // non-null array.
            block.setChatRecords(chatRecords != null ? chatRecords : new JSONArray());
            Log.d("detail", "array:" + chatRecords);
            Log.d("detail", "pic_url:" + block.getContent());

            // The video is added first so it becomes banner slot 0, and its 250000 duration drives
            // the banner interval.
            if (videoUrl != null && !"".equals(videoUrl)) {
                getVideoDuration(videoUrl);
                BannerItem bannerItem = new BannerItem();
                bannerItem.setTitle("");
                bannerItem.setUrl(videoUrl);
                bannerItem.setDuration(250000);
                // Type 1 marks the video URL and type 0 marks picture URLs, which are the only two
                // values set in this file.
                bannerItem.setType(1);
                bannerItems.add(bannerItem);
            }
            if (block.getPicUrl() != null && !"".equals(block.getPicUrl())) {
                // pic_url may hold several comma-separated URLs. For example, "a.jpg,b.jpg" gives
                // two image items of 2000 each. String.split keeps empty middle parts, so "a,,b"
                // yields an item with an empty URL.
                if (block.getPicUrl().contains(",")) {
                    String[] pics = block.getPicUrl().split(",");
                    for (int i = 0; i < pics.length; i++) {
                        BannerItem bannerItem = new BannerItem();
                        bannerItem.setTitle("");
                        bannerItem.setUrl(pics[i]);
                        bannerItem.setDuration(2000);
                        bannerItem.setType(0);
                        bannerItems.add(bannerItem);
                    }
                } else {
                    BannerItem bannerItem = new BannerItem();
                    bannerItem.setTitle("");
                    bannerItem.setUrl(block.getPicUrl());
                    bannerItem.setDuration(2000);
                    bannerItem.setType(0);
                    bannerItems.add(bannerItem);
                    Log.d("detail", "pic_url list add :" + bannerItems.toString());
                }
            }
            if (bannerItems != null && bannerItems.size() > 0) {
                startBanner(bannerItems);
            }
            // Glide loads the avatar URL into the circle view. A null avatar falls back to the
            // default drawable.
            if (block.getAvatar() != null) {
                Glide.with(activity).load(block.getAvatar()).into(headImageView);
            } else {
                headImageView.setImageResource(R.drawable.mrtx);
            }
            headImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mine = new Intent(activity, MinePageActivity.class);
                    mine.putExtra("member_id", authorId);
                    startActivity(mine);
                }
            });

            // The check is on the raw nickname. A null or empty nickname shows the fixed
            // placeholder text instead.
            if (name != null && !"".equals(name)) {
                usernameView.setText(block.getNickname());
            } else {
                usernameView.setText("未命名");
            }
            collectCountView.setText(block.getStar() + "");
            contentView.setText(block.getContent());
            timeView.setText(block.getCreateTime());
            titleView.setText(block.getTitle());
            // The count is the number of chat_records in this response, not a total reported by
            // the server.
            commentCountView.setText(block.getChatRecords().size() + "");
            likeCountView.setText(block.getLikes() + "");
            // The follow button's click handler decides between follow and unfollow by comparing
            // its text to "关注", so these labels must match that comparison.
            if (block.getFollowFlag() == 0) {
                followButton.setText("关注");
            } else {
                followButton.setText("已关注");
            }
            // This is always true here, because of the empty-array fallback above.
            if (block.getChatRecords() != null) {
                for (int i = 0; i < block.getChatRecords().size(); i++) {
                    JSONObject jobj = (JSONObject) block.getChatRecords().get(i);
                    Log.d("detail", "chart_records array object:" + block.getChatRecords().size() + "-----" + jobj.toJSONString());

                    NearbyInfo comment = new NearbyInfo();
                    comment.setContent(jobj.getString("content"));//content
                    comment.setCreated(jobj.getString("created"));//created
                    comment.setDynamicId(jobj.getIntValue("dynamic_id"));//dynamic_id
                    comment.setId(jobj.getIntValue("id"));//id
                    comment.setIsLike(jobj.getIntValue("is_like"));//is_like
                    comment.setLikeCount(jobj.getIntValue("likeCount"));//likeCount
                    comment.setPreId(jobj.getIntValue("pre_id"));//pre_id
                    JSONObject fromMember = jobj.getJSONObject("from_member");
                    JSONObject toMember = jobj.getJSONObject("to_member");
                    JSONArray reply = jobj.getJSONArray("reply");
                    // When either member object is present, both are stored, so one of them may be
                    // null on the comment.
                    if (fromMember != null || toMember != null) {
                        comment.setFromMember(fromMember);
                        comment.setToMember(toMember);
                    }
                    if (reply != null) {
                        comment.setReplies(reply);
                    }
                    comments.add(comment);
                }
                // After the adapter is notified, the list is resized so the new rows are measured
                // at their real heights.
                commentAdapter.setComments(comments);
                commentAdapter.notifyDataSetChanged();
                measureListViewHeight(commentListView);
                Log.d("detail", "detail list " + comments.toString());
            }
        }
    }

    /**
     * Lesson version of bindDynamicData. The video goes to the JCVideoPlayer rather than the
     * banner, and bannerItems is only cleared, so no banner starts. "author" and a non-empty
     * "video_url" array must be present, because both are read without checks.
     */
    private void bindClassData(String data) {
        Log.d("detail", "handleClassData data:" + data);
        JSONObject jsonObj = JSON.parseObject(data);
        JSONObject dataObj = jsonObj.getJSONObject("data");
        if (comments != null) {
            comments.clear();
        }
        if (imageUrls != null) {
            imageUrls.clear();
        }
        if (bannerItems != null) {
            bannerItems.clear();
        }
        if (dataObj != null) {
            ClassDetailData block = new ClassDetailData();
            block.setId(dataObj.getIntValue("id"));
            block.setCreateTime(dataObj.getString("create_time"));
            block.setTitle(dataObj.getString("title"));
            JSONObject authorObj = dataObj.getJSONObject("author");
            block.setAvatar(authorObj.getString("avatar"));
            block.setNickname(authorObj.getString("nickname"));
            block.setMemberId(authorObj.getIntValue("member_id"));
            block.setTeacherCat(authorObj.getString("teacher_cat"));
            JSONArray videoUrlArr = dataObj.getJSONArray("video_url");
            // Only the first entry of the video_url array is used, and its own "video_url" key
            // holds the URL.
            JSONObject videoUrlObj=videoUrlArr.getJSONObject(0);
            String videoUrl=videoUrlObj.getString("video_url");
            block.setVideoUrl(videoUrl);//video_url
            JSONArray chatRecords = dataObj.getJSONArray("chat_records");
            if (block.getVideoUrl() != null) {
                videoPlayer.setUp(block.getVideoUrl(), JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, "");
            }
            if (block.getAvatar() != null) {
                Glide.with(activity).load(block.getAvatar()).into(headImageView);
            } else {
                headImageView.setImageResource(R.drawable.mrtx);
            }
            usernameView.setText(block.getNickname());
            timeView.setText(block.getCreateTime());
            titleView.setText(block.getTitle());
            if (chatRecords != null) {
                commentCountView.setText(chatRecords.size() + "");
                for (int i = 0; i < chatRecords.size(); i++) {
                    JSONObject jobj = (JSONObject) chatRecords.get(i);
                    Log.d("detail", "array:" + chatRecords.size() + "-----" + chatRecords.toString());

                    NearbyInfo comment = new NearbyInfo();
                    comment.setContent(jobj.getString("content"));//content
                    comment.setCreated(jobj.getString("created"));//created
                    // teach_id is stored as the dynamic id, so replying to a lesson comment sends
                    // the teach_id as dynamic_id.
                    comment.setDynamicId(jobj.getIntValue("teach_id"));//teach_id
                    comment.setId(jobj.getIntValue("id"));//id
                    // Lesson comments use the key "is_likes", while post comments use "is_like".
                    comment.setIsLike(jobj.getIntValue("is_likes"));//is_likes
                    comment.setLikeCount(jobj.getIntValue("likeCount"));//likeCount
                    comment.setPreId(jobj.getIntValue("pre_id"));//pre_id
                    JSONObject fromMember = jobj.getJSONObject("from_member");
                    JSONObject toMember = jobj.getJSONObject("to_member");
                    JSONArray reply = jobj.getJSONArray("reply");
                    if (fromMember != null || toMember != null) {
                        comment.setFromMember(fromMember);
                        comment.setToMember(toMember);
                    }
                    if (reply != null) {
                        comment.setReplies(reply);
                    }
                    comments.add(comment);
                }
                commentAdapter.setComments(comments);
                commentAdapter.notifyDataSetChanged();
                measureListViewHeight(commentListView);
                Log.d("detail", "detail list " + comments.toString());
            } else {
                commentCountView.setText("0");
            }
        }
    }

    /**
     * Both the left and the right icon use finishClickListener, so either one closes the page.
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setLeftIcon(R.drawable.back_nav);
        titleBar.setTitle("详情");
        titleBar.setLeftIconClickListener(finishClickListener);
        titleBar.setRightIconClickListener(finishClickListener);
    }

    /**
     * Picks the endpoint and posts requestParams unchanged. A non-empty itemId selects the
     * teaching URL, and a nonzero dynamicId then overrides it with the dynamic URL. When neither
     * applies, the previous requestUrl is kept.
     */
    private void requestDetail() {
        if (itemId != null && !"".equals(itemId)){
            requestUrl = "https://api.service.example:8766/v1/teaching/detail";
        }
        if(dynamicId != 0){
            requestUrl = "https://api.service.example:8766/v1/dynamic/detail";
        }
        HttpPoster.post(requestUrl, requestParams, new ResponseCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                // An unsuccessful result and onFailure both do nothing, so the page simply stays
                // as it is.
                if (result.success) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result.message;
                    // handleMessage is called directly on the callback's thread. It then posts the
                    // binding onto dataHandler's looper, so the views are touched there.
                    dataHandler.handleMessage(msg);
                }
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    /**
     * Binds whichever intent JSON is non-null, then sets it to "" so the same payload is not bound
     * again.
     */
    private void bindCachedData() {
        if (detailJson != null) {
            viewPager.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.GONE);
            followButton.setVisibility(View.VISIBLE);
            bindDynamicData(detailJson);
            detailJson = "";
        }
        // Lesson data hides the follow button. The video player keeps whatever visibility the
        // layout gives it.
        if(classDetailJson != null){
            viewPager.setVisibility(View.VISIBLE);
            followButton.setVisibility(View.GONE);
            bindClassData(classDetailJson);
            classDetailJson = "";
        }

    }

    /**
     * Looks up all views. It must run before initAdapter, which attaches the adapter to
     * commentListView.
     */
    private void initViews() {
        videoPlayer = (JCVideoPlayerStandard) findViewById(R.id.class_video);
        viewPager = (ViewPager) findViewById(R.id.ic_view_pager);
        headImageView = (CircleImageView) findViewById(R.id.img_detail_head);
        usernameView = (TextView) findViewById(R.id.tv_detail_username);
        titleView = (TextView) findViewById(R.id.tv_detail_title);
        contentView = (TextView) findViewById(R.id.tv_detail_content);
        commentCountView = (TextView) findViewById(R.id.tv_detail_commentcount);
        timeView = (TextView) findViewById(R.id.tv_detail_time);
        collectCountView = (TextView) findViewById(R.id.tv_detail_collect_count);
        likeCountView = (TextView) findViewById(R.id.tv_detail_zan_count);
        collectCountView = (TextView) findViewById(R.id.tv_detail_collect_count);
        detailCommentInput = (EditText) findViewById(R.id.et_detail_comment);
        followButton = (Button) findViewById(R.id.btn_att);
        hideDownView = (TextView) findViewById(R.id.hide_down);
        commentContentInput = (EditText) findViewById(R.id.comment_content);
        commentSendButton = (Button) findViewById(R.id.comment_send);
        commentLayout = (RelativeLayout) findViewById(R.id.rl_comment);
        seeMoreView = (TextView) findViewById(R.id.tv_seemore_comment);
        // Called after seeMoreView, hideDownView and commentSendButton are assigned, because it
        // sets listeners on them.
        initClickListeners(); //监听所有相关操作
        detailCommentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main input always starts a top-level comment on the current dynamicId.
                preId = 0;
                commentLayout.setVisibility(View.VISIBLE);
                commentLayout.requestLayout();
                InputMethodManager imm = (InputMethodManager) getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput shows the keyboard when it is hidden.
                imm .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        commentListView = (ListView) findViewById(R.id.lv_detail_comment);
        commentListView.setOnItemClickListener (new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap makes the next send a reply to that comment: dynamicId and preId
                // switch to the comment's own values. The comment's from_member must be non-null
                // for the nickname lookup.
                dynamicId = commentAdapter.getComment(position).getDynamicId();
                preId = commentAdapter.getComment(position).getId();
                replyToNickname = commentAdapter.getComment(position).getFromMember().getString("nickname");
                commentLayout.setVisibility(View.VISIBLE);
                commentLayout.requestLayout();
                InputMethodManager imm = (InputMethodManager) getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button label decides the action: "关注" sends type 1 (follow), and any other
                // text sends 0. On success the label flips to match.
                final int type = "关注".equals(followButton.getText().toString()) ? 1 : 0;
                int member = Preferences.getInstance(activity).getInt("member_id");
                timestamp = TimeUtils.currentTimestamp();
                token = Preferences.getInstance(activity).getString("token");
                HttpPoster.post("https://app.example:8766/v1/user/followUser", "follow_member_id=" + authorId + "&member_id=" + member
                        + "&time=" + timestamp + "&token=" + token + "&type=" + type, new ResponseCallback() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        followButton.setText(type == 1 ? "已关注" : "关注");
                    }

                    @Override
                    public void onFailure(String msg) {
                    }
                });
            }
        });
    }

    /**
     * Creates the lists before any binding reads them, and attaches the adapter. It must run after
     * initViews.
     */
    private void initAdapter() {
        bannerItems = new ArrayList<>();
        imageUrls = new ArrayList<>();
        comments = new ArrayList<NearbyInfo>();
        commentAdapter = new CommentAdapter(activity);
        commentListView.setAdapter(commentAdapter);
    }

    /**
     * Clears the typed text, hides the comment panel and closes the keyboard. It is called after a
     * comment is sent successfully.
     */
    private void resetCommentInput(){
        commentContentInput.setText("");
        commentLayout.setVisibility(View.GONE);
        commentLayout.requestLayout();
        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm .hideSoftInputFromWindow(commentContentInput.getWindowToken(),0);
    }

    /**
     * datahandel 解析数据
     */
    Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages with what == 1 and a non-null body are bound.
            if (msg.what == 1 && msg.obj != null) {
                // Posted to the handler's looper, because handleMessage may be called directly
                // from the HTTP callback thread.
                dataHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        /**
                         * 绑定数据
                         */
                        if (requestUrl.endsWith("/v1/teaching/detail")) {
                            // Responses to the teaching URL are lesson data. Every other URL is
                            // treated as post data.
                            bindClassData(msg.obj.toString());
                        } else {
                            bindDynamicData(msg.obj.toString());
                        }
                    }
                });
            }
        }
    };

    /**
     * commentHandler 评论
     */
    Handler commentHandler = new Handler() {
        // Runs on this handler's looper after a successful comment. It clears the input and
        // reloads the detail, so the new comment appears.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            resetCommentInput();
            // The reload reuses requestParams as they were built, including their original time
            // and token values.
            requestDetail();
            Toast.makeText(getApplicationContext(), "评论成功！", Toast.LENGTH_SHORT).show();
        }
    };

    public void initClickListeners(){
        seeMoreView.setOnClickListener(this);
        hideDownView.setOnClickListener(this);
        commentSendButton.setOnClickListener(this);
    }

    /**
     * Posts a comment, or a reply when preId is nonzero, to the current dynamicId. Empty text is
     * rejected, but whitespace-only text passes.
     */
    public void sendComment(){
        if(commentContentInput.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(), "评论不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            // Only the comment text needs encoding. The other values are numbers or values taken
            // from Preferences.
            String comContent = commentContentInput.getText().toString();
            int member = Preferences.getInstance(activity).getInt("member_id");
            timestamp = TimeUtils.currentTimestamp();
            token = Preferences.getInstance(activity).getString("token");
            // The comment has its own parameters and address, so the reload after it still asks for the detail
            String commentParams = "comment_type=1&contents=" + encodeParam(comContent) + "&dynamic_id=" + dynamicId + "&handle_type=2&member_id=" + member + "&pre_id=" + preId + "&time=" + timestamp + "&token=" + token;
            String commentUrl = "https://api.service.example:8766/v1/comment";
            HttpPoster.post(commentUrl, commentParams, new ResponseCallback() {
                @Override
                public void onSuccess(ApiResult result) {
                    Log.d("detail", "comment loginInfo " + result.message.toString());
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result.message;
                    // sendMessage hands the result to commentHandler on its looper instead of
                    // touching views on the callback thread.
                    commentHandler.sendMessage(msg);
                }

                @Override
                public void onFailure(String msg) {
                    Log.d("detail", "comment loginInfo 评论失败 >>>" + msg);
                    Toast.makeText(getApplicationContext(), "评论失败！", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Handles the three views registered in initClickListeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_seemore_comment:
                // The logged-in member id comes from Preferences, and dynamicId may already have
                // been changed by a comment-row tap.
                int member = Preferences.getInstance(activity).getInt("member_id");
                Intent intent = new Intent(this, MoreCommentActivity.class);
                intent.putExtra("member_id", member);
                intent.putExtra("dynamic_id", dynamicId);
                startActivity(intent);
                break;
            // Unlike resetCommentInput, this keeps the typed text so it is still there when the
            // panel reopens.
            case R.id.hide_down:
                commentLayout.setVisibility(View.GONE);
                commentLayout.requestLayout();
                InputMethodManager imm = (InputMethodManager) getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm .hideSoftInputFromWindow(commentContentInput.getWindowToken(),0);
                break;
            case R.id.comment_send:
                sendComment();
                break;
        }
    }

    /**
     * Reads the extras, sets up the views and adapter, and then either binds the intent JSON or
     * starts a network request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        activity = this;

        // getStringExtra returns null when the extra is absent, and the branches below depend on
        // that.
        detailJson = getIntent().getStringExtra("DETAILDATA");
        classDetailJson = getIntent().getStringExtra("CLASSDETAILDATA");
        dynamicId=getIntent().getIntExtra("dynamic_id", 0);
        memberId=getIntent().getIntExtra("member_id", 0);
        itemId=getIntent().getStringExtra("id");

        initTitleBar();
        initViews();
        initAdapter();

        // With no JSON in the intent, a nonzero dynamic_id triggers a post request. Separately, an
        // id other than "" or "0" triggers a lesson request, and the later call's requestParams
        // are the ones a reload repeats.
        if (detailJson == null && classDetailJson == null) {
            if(dynamicId != 0) {
                if (memberId != 0) {
                    timestamp = TimeUtils.currentTimestamp();
                    token = Preferences.getInstance(activity).getString("token");
                    // member_id is included only when the intent supplied a nonzero value.
                    requestParams = "dynamic_id=" + dynamicId + "&member_id=" + memberId + "&time=" + timestamp + "&token=" + token;
                    requestDetail();
                } else {
                    timestamp = TimeUtils.currentTimestamp();
                    token = Preferences.getInstance(activity).getString("token");
                    requestParams = "dynamic_id=" + dynamicId + "&time=" + timestamp + "&token=" + token;
                    requestDetail();
                }
            } else {
                // Both JSON fields are null on this path, so bindCachedData binds nothing.
                bindCachedData();
            }
            if (itemId != null && !"".equals(itemId) && !itemId.equals("0")){
                if (memberId != 0) {
                    timestamp = TimeUtils.currentTimestamp();
                    token = Preferences.getInstance(activity).getString("token");
                    // The id arrives as a string, so it is encoded before being placed in the
                    // query.
                    requestParams = "id=" + encodeParam(itemId) + "&member_id=" + memberId + "&time=" + timestamp + "&token=" + token;
                    requestDetail();
                } else {
                    timestamp = TimeUtils.currentTimestamp();
                    token = Preferences.getInstance(activity).getString("token");
                    requestParams = "id=" + encodeParam(itemId) + "&time=" + timestamp + "&token=" + token;
                    requestDetail();
                }
            }
        } else {
            // At least one JSON extra was supplied, so the page is filled from it without a
            // request.
            bindCachedData();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the ids taken from the intent when the activity is destroyed.
        memberId = 0;
        dynamicId = 0;
        itemId = "";
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (detailJson != null) {

        }
    }

    @Override
    protected void onStop() {
        // Clears the cached JSON, memberId and itemId. dynamicId, requestUrl and requestParams are
        // kept, so a comment sent after returning still targets and reloads the same post.
        super.onStop();
        if (detailJson != null) {
            detailJson = "";
        }
        if (classDetailJson != null) {
            classDetailJson = "";
        }
        memberId = 0;
        itemId = "";
    }
}
