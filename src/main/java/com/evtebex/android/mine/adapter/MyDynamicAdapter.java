/*
 * Turns a list of UserDetail posts into list rows for a ListView, showing avatar, nickname, time,
 * a role label, a video thumbnail or a grid of up to nine pictures, comments, and counters for
 * likes, collects, views, comments and rewards. getView fills a recycled ViewHolder and wires
 * click listeners; most of them check the "islogin" preference and either open DetailActivity or
 * MinePageActivity or show a confirm dialog whose positive action opens LoginActivity. Picture
 * URLs go from bindImages to the row helpers, and each row is built by loadImageRow. Like, collect
 * and follow taps post an HTTP request; on success the callback updates the UserDetail and hands
 * the row's holder to a Handler, which posts the icon, counter and text changes. The shared fields
 * actionType, dynamicId, handleType, timestamp, token, requestParams and requestUrl are
 * overwritten by each request, so the handlers and requestFollow depend on the call that ran last.
 */
package com.evtebex.android.mine.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.Common.CircleImageView;
import com.evtebex.android.R;
import com.evtebex.android.activity.DetailActivity;
import com.evtebex.android.activity.LoginActivity;
import com.evtebex.android.activity.MinePageActivity;
import com.evtebex.android.activity.minepage.info.MinePageItem;
import com.evtebex.android.dialog.DialogHelper;
import com.evtebex.android.dynamic.CommentAdapter;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.http.HttpPoster;
import com.evtebex.android.http.ResponseCallback;
import com.evtebex.android.model.ApiResult;
import com.evtebex.android.session.profile.Category;
import com.evtebex.android.session.profile.UserDetail;
import com.evtebex.android.util.Preferences;
import com.evtebex.android.util.ScreenUtil;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A BaseAdapter whose rows are inflated from mine_dynamic_item and cached through ViewHolder tags;
 * it holds the Activity for inflating, loading images, starting activities and showing dialogs.
 */
public class MyDynamicAdapter extends BaseAdapter
{
    public LayoutInflater inflater = null;

    private Activity activity;

    /**
     * The backing list for getCount and getDynamic. It is replaced as a whole by setData and never
     * handed out, so changes from outside reach the rows only through setData.
     */
    private List<UserDetail> dynamicList = new ArrayList<UserDetail>();
    private List<Category> memberList = new ArrayList<Category>();
    private List<Category> likeList =new ArrayList<Category>();;
    private String[] imagePaths = null;
    private CommentAdapter commentAdapter;

    /**
     * Request fields written by sendLikeRequest and sendCollectRequest; likeHandler and
     * collectHandler read actionType later to decide whether to add or remove, so it holds the
     * action of whichever request was sent last.
     */
    private int actionType,dynamicId,handleType;
    /**
     * Shared request strings; requestUrl must be set before requestFollow runs, because
     * requestFollow posts to whatever value this field holds at that moment.
     */
    private String timestamp,token,requestParams,requestUrl;

    /**
     * Reused by every click listener; each click replaces it with a new Intent before starting the
     * activity.
     */
    private Intent intent;
    private int screenWidth;
    private DialogHelper tipDialog;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    private MinePicAdapter picAdapter;
    private MineOnePicAdapter onePicAdapter;

    private boolean busy = false;

    /**
     * Sets up the shared ImageLoader with default settings tied to the activity and builds display
     * options that use one drawable for loading, empty URI and failure, keep no memory or disk
     * cache, ignore EXIF and decode to RGB_565, which takes 2 bytes per pixel instead of the 4 of
     * ARGB_8888.
     */
    private void initOptions() {
        imageLoader = ImageLoader.getInstance();

        // 初始化 ImageLoader
        //执行初始化之前先要创建含有默认配置的 ImageLoaderConfiguration 对象
        if (imageLoader != null) {
            // getInstance returns a singleton, so this init applies to the whole process and not
            // only to this adapter.
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        }

        //声明displayOptions对象--用于设置加载时的显示效果--【如加载错误时】显示效果
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mrt)
                .showImageForEmptyUri(R.drawable.mrt)
                .showImageOnFail(R.drawable.mrt)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.RGB_565)      //设置图片  /像素/ 的类型为RGB565
                .build();
    }

    /**
     * Must be given a live Activity, because it is used right away for the inflater service,
     * screen width, dialog helper and image loader, and later for every Glide load and activity
     * start.
     */
    public MyDynamicAdapter(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        screenWidth = ScreenUtil.getScreenWidth(this.activity);
        picAdapter = new MinePicAdapter(this.activity);
        onePicAdapter = new MineOnePicAdapter(this.activity);
        tipDialog = new DialogHelper(this.activity);

        //声明 ImageLoader 对象
        this.initOptions();
    }

    /**
     * Clamps positions past the end to the last item, so position 7 in a 5-item list returns item
     * 4. The list must not be empty: size() - 1 is then -1 and get throws
     * IndexOutOfBoundsException.
     */
    public UserDetail getDynamic(int position) {

        return position >= dynamicList.size() ?
                dynamicList.get(dynamicList.size() - 1) : dynamicList.get(position);
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * don't show up. list must be non-null because the log calls toString on it. No
     * notifyDataSetChanged is called here, so the caller has to trigger the redraw.
     */
    public void setData(List<UserDetail> list) {
        Log.d("data", "put in data:" + list.toString());
        this.dynamicList.clear();
        this.dynamicList.addAll(list);
        Log.d("data", "this.data:" + this.dynamicList.toString());
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    @Override
    public int getCount() {
        return dynamicList.size();
    }

    @Override
    public Object getItem(int position) {
        return getDynamic(position);
    }

    /**
     * Row ids are just positions, so they are not stable across setData calls.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shared positive action for every "log in first" confirm dialog, opening LoginActivity from
     * the adapter's activity.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //跳转到登录页面
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        }
    };

    /**
     * Binds one row. Each bound value and listener is reset on every call, because convertView may
     * come from another position. Listeners capture boundHolder and detail, so a tap acts on the
     * post last bound to that recycled view.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // First use of a row: inflate the layout and look up every child once; the holder is kept
        // as the view's tag so later calls skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = View.inflate(activity, R.layout.mine_dynamic_item, null);
            holder.avatar = (CircleImageView)convertView.findViewById(R.id.img_mydyna_head);
            holder.nicknameText = (TextView)convertView
                    .findViewById(R.id.tv_mydyna_username);
            holder.timeText = (TextView)convertView
                    .findViewById(R.id.tv_mydyna_time);
            holder.styleButton = (Button)convertView.findViewById(R.id.btnmeifashi);
            holder.followButton = (Button)convertView
                    .findViewById(R.id.img_mydyna_del);
            holder.deleteButton = (Button)convertView.findViewById(R.id.img_mydyna_del2);

            holder.picGroup1 = (LinearLayout)convertView.findViewById(R.id.picgroup);
            holder.picGroup2 = (LinearLayout)convertView.findViewById(R.id.picgroup2);
            holder.picGroup3 = (LinearLayout)convertView.findViewById(R.id.picgroup3);
            holder.videoImage = (ImageView)convertView.findViewById(R.id.my_dyna_videoview);
            holder.videoClick = (RelativeLayout)convertView.findViewById(R.id.videoclick);
            holder.playLayout = (RelativeLayout)convertView.findViewById(R.id.rela_img_play);

            holder.titleText = (TextView)convertView
                    .findViewById(R.id.tv_mydyna_title);
            holder.contentText = (TextView)convertView
                    .findViewById(R.id.tv_mydyna_content);

            holder.commentListView = (RecyclerView) convertView.findViewById(R.id.my_dyna_listview);

            holder.likeCountText = (TextView)convertView.findViewById(R.id.tv_mydyna_likecount);
            holder.collectCountText = (TextView)convertView.findViewById(R.id.tv_mydyna_collcount);
            holder.commentCountText = (TextView)convertView.findViewById(R.id.tv_mydyna_commcount);
            holder.rewardText = (TextView)convertView.findViewById(R.id.tv_mydyna_reward);
            holder.viewCountText = (TextView)convertView.findViewById(R.id.tv_mydyna_seenum);

            holder.likeLayout = (RelativeLayout)convertView.findViewById(R.id.myrelalike);
            holder.commentLayout = (RelativeLayout)convertView.findViewById(R.id.myrelacomment);

            holder.collectLayout = (RelativeLayout)convertView.findViewById(R.id.myrelacollect);

            holder.likeIcon = (ImageView)convertView.findViewById(R.id.img_like);
            holder.collectIcon = (ImageView)convertView.findViewById(R.id.img_collect);

            convertView.setTag(holder);
        } else {
            // A recycled row: reuse the cached child views. Any field not reset further down keeps
            // the previous post's value.
            holder = (ViewHolder)convertView.getTag();
        }
        // getDynamic clamps the index, so a stale position past the end still binds the last post
        // instead of throwing.
        final UserDetail detail = getDynamic(position);
        // An empty or null avatar falls back to the default drawable. A non-empty avatar is loaded
        // only while the activity is alive, because Glide.with on a destroyed activity throws.
        if (detail.getAvatar() != null && !"".equals(detail.getAvatar())) {
            if (this.activity != null && !this.activity.isFinishing()) {
                // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older versions
                // skip that check and load whenever the activity isn't finishing.
                if ( (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !this.activity.isDestroyed())
                        || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
                    Glide.with(this.activity).load(detail.getAvatar()).into(holder.avatar);
                }
            }
        } else {
            holder.avatar.setImageResource(R.drawable.mrtx);
        }

        // A missing nickname shows placeholder text in the colorFond colour; the colour is set
        // only in this branch.
        if (detail.getNickname() != null && !"".equals(detail.getNickname())) {
            holder.nicknameText.setText(detail.getNickname());
        } else {
            holder.nicknameText.setText("未设置昵称");
            holder.nicknameText.setTextColor(activity.getResources().getColor(R.color.colorFond));
        }
        holder.timeText.setText(detail.getCreateTime());
        Log.d("data", "adapter avatar url:" + detail.getAvatar());
        Log.d("data", "adapter video url:" + detail.getVideoUrl());
        //设置ｉｄ
        holder.dynamicId = detail.getId();
        // The poster's member id is stored both in a local for logging and in the holder; the
        // avatar listener reads the holder copy.
        final int memberId = detail.getMemberId();
        holder.memberId = detail.getMemberId();
        Log.d("data", "getView: getId:"+ holder.dynamicId);
        Log.d("data", "getView: -------memberid:" + memberId);
        Log.d("data", "getView: ---------holder.memberid:" + holder.memberId);

        // A final alias so the anonymous listeners and request callbacks can reach this row's
        // holder.
        final ViewHolder boundHolder = holder;
        // Opens the poster's page only for a logged-in user who is not the poster: a tap on your
        // own avatar does nothing, and a logged-out tap asks to log in.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Preferences preferences = Preferences.getInstance(activity);
                Boolean isLogin = preferences.getBoolean("islogin");
                if (isLogin) {
                    // Compares with the member_id stored in Preferences at the moment of the tap,
                    // not when the row was bound.
                    if (boundHolder.memberId != Preferences.getInstance(activity).getInt("member_id")) {
                        intent = new Intent(activity, MinePageActivity.class);
                        intent.putExtra("member_id", boundHolder.memberId);
                        Log.d("data", "adaptermemberid: " + memberId);
                        Log.d("data", "adapter holder memberid: " + boundHolder.memberId);
                        Log.d("data", "adapter position memberid: " + getDynamic(position).getMemberId());
                        activity.startActivity(intent);
                    }
                } else {
                    tipDialog.showConfirm("提示",
                            "查看此需要先登录，是否登录？","否","是", loginClickListener);
                }
            }
        });

        //视频地址与图片地址
        String videoUrl = detail.getVideoUrl();
        // picUrl is a comma-separated list of picture URLs; bindImages splits it.
        String picUrl = detail.getPicUrl();
        //评论列表
        JSONArray comments = detail.getChatRecords();

        //设置star按钮样式（美甲美容美发）
        int isWorker = detail.getIsWorker();
        Preferences.getInstance(activity).getInt("fragmentnum");

        // A role label appears only when isWorker is non-zero. Types 0 to 6 each set a fixed text;
        // any other type keeps the text the recycled button already had.
        if (isWorker == 0) {
            holder.styleButton.setVisibility(View.GONE);
        } else {
            holder.styleButton.setVisibility(View.VISIBLE);
            switch (detail.getType()) {
                case 0:
                    holder.styleButton.setText("其它");
                    break;
                case 1:
                    holder.styleButton.setText("美发师");
                    break;
                case 2:
                    holder.styleButton.setText("美妆师");
                    break;
                case 3:
                    holder.styleButton.setText("美容师");
                    break;
                case 4:
                    holder.styleButton.setText("美甲师");
                    break;
                case 5:
                    holder.styleButton.setText("美发技师");
                    break;
                case 6:
                    holder.styleButton.setText("美发师");
                    break;
                default:
                    break;
            }
        }
        //设置图片或者视频

        if (videoUrl != null && !videoUrl.equals("")) {
            Log.d("data","minedynalistadapter videourl:" + videoUrl);
            holder.videoClick.setVisibility(View.VISIBLE);
            Glide.with(activity).load(videoUrl+".jpg").into(holder.videoImage);
        }else{
            holder.videoClick.setVisibility(View.GONE);
        }
        
        // Attached whatever the media type, but only reachable while videoClick is visible; it
        // opens the post's detail page, like the picture groups and content text below.
        holder.videoClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                if (Preferences.getInstance(activity).getBoolean("islogin")) {
                    Log.d("data", "onClick:tv_mydyna_content dynamicid:" + boundHolder.dynamicId);
                    intent = new Intent(activity, DetailActivity.class);
                    intent.putExtra("dynamic_id", boundHolder.dynamicId);
                    activity.startActivity(intent);
                } else {
                    tipDialog.showConfirm("提示",
                            "查看此需要先登录，是否登录？","否","是", loginClickListener);
                }
            }
        });

        //遍历绑定图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // bindImages ends in loadImageRow, which calls Activity.isDestroyed (API 17+), so on
            // older versions the picture groups are left as the recycled row had them.
            bindImages(picUrl, holder.picGroup1, holder.picGroup2, holder.picGroup3);
        }

        // All three picture groups open the same detail page; each listener reads the holder's
        // dynamicId when tapped.
        holder.picGroup1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                if (Preferences.getInstance(activity).getBoolean("islogin")) {
                    Log.d("data", "onClick:picgroup dynamicid:" + boundHolder.dynamicId);
                    intent = new Intent(activity, DetailActivity.class);
                    intent.putExtra("dynamic_id", boundHolder.dynamicId);
                    activity.startActivity(intent);
                } else {
                    tipDialog.showConfirm("提示",
                            "查看此需要先登录，是否登录？","否","是", loginClickListener);
                }
            }
        });

        holder.picGroup2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                if (Preferences.getInstance(activity).getBoolean("islogin")) {
                    Log.d("data", "onClick:picgroup2 dynamicid:" + boundHolder.dynamicId);
                    intent = new Intent(activity, DetailActivity.class);
                    intent.putExtra("dynamic_id", boundHolder.dynamicId);
                    activity.startActivity(intent);
                } else {
                    tipDialog.showConfirm("提示",
                            "查看此需要先登录，是否登录？","否","是", loginClickListener);
                }
            }
        });

        holder.picGroup3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                if (Preferences.getInstance(activity).getBoolean("islogin")) {
                    Log.d("data", "onClick:picgroup3 dynamicid:" + boundHolder.dynamicId);
                    intent = new Intent(activity, DetailActivity.class);
                    intent.putExtra("dynamic_id", boundHolder.dynamicId);
                    activity.startActivity(intent);
                } else {
                    tipDialog.showConfirm("提示",
                            "查看此需要先登录，是否登录？","否","是", loginClickListener);
                }
            }
        });


        //标题来自title
        if (detail.getTitle() != null && !"".equals(detail.getTitle())) {
            // Title and content are hidden when null or empty, so a recycled row drops the
            // previous post's text.
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(detail.getTitle());
        } else {
            holder.titleText.setVisibility(View.GONE);
        }
        //内容来自content
        if (detail.getContent() != null && !"".equals(detail.getContent())) {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(detail.getContent());
        } else {
            holder.contentText.setVisibility(View.GONE);
        }

        holder.contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                if (Preferences.getInstance(activity).getBoolean("islogin")) {
                    Log.d("data", "onClick:tv_mydyna_content dynamicid:" + boundHolder.dynamicId);
                    intent = new Intent(activity, DetailActivity.class);
                    intent.putExtra("dynamic_id", boundHolder.dynamicId);
                    activity.startActivity(intent);
                } else {
                    tipDialog.showConfirm("提示",
                            "查看此需要先登录，是否登录？","否","是", loginClickListener);
                }
            }
        });

        // A null chat record array hides the comment list. A non-null array, even an empty one,
        // shows it and builds a new CommentAdapter for this row.
        if (comments != null) {
            holder.commentListView.setVisibility(View.VISIBLE);
            final List<MinePageItem> commentList = new ArrayList<MinePageItem>();
            JSONObject info;
            JSONObject fromMember;
            JSONObject toMember;
            String content;
            // Each record must be a JSONObject with "content", "from_member" and "to_member"; a
            // missing content or member object throws NullPointerException and breaks the whole
            // row.
            for (int i = 0; i < comments.size(); i++) {
                info = (JSONObject) comments.get(i);
                content = info.getString("content").toString();
                fromMember = info.getJSONObject("from_member");
                toMember = info.getJSONObject("to_member");

                MinePageItem item = new MinePageItem();

                item.setContent(content);
                item.setFromNickname(fromMember.getString("nickname"));
                item.setToNickname(toMember.getString("nickname"));
                commentList.add(item);

                Log.d("xm", "contentadapter: " + i + ",from.nickname:" + fromMember.getString("nickname"));
            }
            // post queues the adapter setup on the view's message queue, so it runs after getView
            // returns; commentList and boundHolder are captured, so it still targets the row that
            // was bound here.
            holder.commentListView.post(new Runnable() {
                @Override
                public void run() {
                    commentAdapter = new CommentAdapter(activity, commentList);
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    boundHolder.commentListView.setLayoutParams(linearParams);
                    boundHolder.commentListView.setAdapter(commentAdapter);
                    commentAdapter.refresh();
                }
            });
        }else {
            holder.commentListView.setVisibility(View.GONE);
        }

        //能被点赞、收藏，设置icon状态并绑定点击事件
        holder.likeState = detail.getIsLike();
        // The holder keeps like and collect state and counts from the post, so the request
        // handlers can step them by one without reading detail again.
        holder.collectState = detail.getIsFar();
        holder.likeCount = detail.getLikes();
        holder.collectCount = detail.getStarsRecordsCount();
        // Concatenating with "" passes a String to setText; an int would be read as a string
        // resource id.
        holder.likeCountText.setText("" + detail.getLikes());
        holder.collectCountText.setText("" + detail.getStarsRecordsCount());
        holder.viewCountText.setText("" + detail.getViews());
        holder.commentCountText.setText("" + detail.getChatRecordsCount());
        Log.d("xm", "getView: views:" + detail.getViews());
        Log.d("data", "getView: islike :" + holder.likeState);
        // Zero means not liked or not collected; any other value shows the highlighted icon.
        if(holder.likeState==0){
            holder.likeIcon.setImageResource(R.drawable.dt_zan);
        }else{
            holder.likeIcon.setImageResource(R.drawable.dt_zan02);
        }

        if(holder.collectState==0){
            holder.collectIcon.setImageResource(R.drawable.dt_sc);
        }else{
            holder.collectIcon.setImageResource(R.drawable.dt_sc02);
        }
        // The comment area opens the detail page for logged-in users and asks to log in otherwise.
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                if (Preferences.getInstance(activity).getBoolean("islogin")) {
                    boundHolder.commentLayout.requestFocus();
                    Log.d("data", "onClick: dynamicid:" + boundHolder.dynamicId);
                    intent = new Intent(activity, DetailActivity.class);
                    intent.putExtra("dynamic_id", boundHolder.dynamicId);
                    activity.startActivity(intent);
                } else {
                    tipDialog.showConfirm("提示",
                            "查看此需要先登录，是否登录？","否","是", loginClickListener);
                }
            }
        });

        //类型为4时不显示关注按钮
        holder.dynamicType = detail.getDynamicType();
        // Type 4 hides the follow button; the button is shown again for other types because the
        // row may be recycled.
        if(holder.dynamicType == 4) {
            holder.followButton.setVisibility(View.GONE);
        } else {
            holder.followButton.setVisibility(View.VISIBLE);
        }

        //关注状态，为0时未关注
        holder.followState = detail.getFollowFlag();
        // followState 0 shows "follow", anything else "followed"; the listener uses the same flag
        // to choose the request type.
        if (holder.followState == 0) {
            holder.followButton.setText("关注");
        } else {
            holder.followButton.setText("已关注");
        }

        //按钮点击事件
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                if (Preferences.getInstance(activity).getBoolean("islogin")) {
                    // The followed id is read through getDynamic(position) when the tap happens,
                    // while the own id comes from the "member_id" preference.
                    final int  followMemberId = getDynamic(position).getMemberId();
                    int memberId = Preferences.getInstance(activity).getInt("member_id");
                    timestamp = TimeUtils.currentTimestamp();
                    token = Preferences.getInstance(activity).getString("token");
                    // requestFollow posts to the shared requestUrl field, so it has to be assigned
                    // here before the call.
                    requestUrl = "https://app.example:8766/v1/user/followUser";
                    // Sends type 1 when not following and type 0 when following; after a success
                    // followHandler flips holder.followState.
                    if (boundHolder.followState == 0) {
                        requestFollow(1, followMemberId, memberId, boundHolder, detail);
                    } else {
                        requestFollow(0, followMemberId, memberId, boundHolder, detail);
                    }
                } else {
                    tipDialog.showConfirm("提示",
                            "查看此需要先登录，是否登录？","否","是", loginClickListener);
                }


            }
        });
        //打赏数量
        holder.rewardText.setText(""+detail.getGiftRecordsCount());

        //能被点赞收藏的绑定事件
        holder.likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (Preferences.getInstance(activity).getBoolean("islogin")) {
                    // The request is sent with action 1 to like and 0 to unlike, chosen from the
                    // holder's current state; handle type is 1 here and 3 for collecting.
                    if(boundHolder.likeState==0){
                        sendLikeRequest(1, boundHolder.dynamicId, 1, boundHolder, detail);
                    }else{
                        sendLikeRequest(0, boundHolder.dynamicId, 1, boundHolder, detail);
                    }
                } else {
                    tipDialog.showConfirm("提示",
                            "查看此需要先登录，是否登录？","否","是", loginClickListener);
                }
            }
        });
        // Same pattern as the like icon: action 1 when not collected, 0 when collected, with
        // handle type 3.
        holder.collectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (Preferences.getInstance(activity).getBoolean("islogin")) {
                    if(boundHolder.collectState==0){
                        sendCollectRequest(1, boundHolder.dynamicId, 3, boundHolder, detail);
                    }else{
                        sendCollectRequest(0, boundHolder.dynamicId, 3, boundHolder, detail);
                    }
                } else {
                    tipDialog.showConfirm("提示",
                            "查看此需要先登录，是否登录？","否","是", loginClickListener);
                }

            }
        });
        return convertView;
    }
    /**
     * 绑定图片
     */
    private void bindImages(String picUrls, LinearLayout linLayout1, LinearLayout linLayout2,
                            LinearLayout linLayout3) {
        // A null or empty string hides all three picture groups, so a recycled row shows no old
        // pictures.
        if (picUrls == null || "".equals(picUrls)) {
            linLayout1.setVisibility(View.GONE);
            linLayout2.setVisibility(View.GONE);
            linLayout3.setVisibility(View.GONE);
            return ;
        }
        Log.d("data","mydyna imgspath:"+picUrls);
        String [] imgs;
        // Widths are in pixels; each layout keeps its rows equal to the screen width once the
        // dipToPx spacers are added.
        int screenWidth = ScreenUtil.getScreenWidth(activity);
        int itemWidth;
        int count;
        // With no comma the string is a single URL; the else branch shows it as one full-width
        // square.
        if(picUrls.contains(",")){
             // String.split drops trailing empty strings, so "a," gives one element and reaches
             // the default case, which leaves all three groups as they were.
             imgs = picUrls.split(",");
             count = imgs.length;
            switch (count){
                case 2://行数为1，每行默认为两个图片
                    // Two images in one row with one 10dp gap, e.g. a 1080px screen at density 3:
                    // dipToPx(10) = 30, (1080 - 30) / 2 = 525, and 525 + 30 + 525 = 1080.
                    itemWidth = (screenWidth - dipToPx(10)) / 2;
                    linLayout1.setVisibility(View.VISIBLE);
                    linLayout2.setVisibility(View.GONE);
                    linLayout3.setVisibility(View.GONE);
                    loadImageRow(imgs, linLayout1, imgs, count, itemWidth, itemWidth);
                    return;
                case 3://行数为1，默认为三个图片
                    // Three images go into one row; bindSingleRow fills the given 3-slot array and
                    // uses thirds of the width.
                    bindSingleRow(imgs, linLayout1, linLayout2,linLayout3, new String[3],count);
                    return;
                case 4://行数为2，每行默认为两个图片
                    // Four images become a 2x2 grid using the same half-width as the two-image
                    // case.
                    itemWidth = (screenWidth - dipToPx(10)) / 2;
                    linLayout1.setVisibility(View.VISIBLE);
                    linLayout2.setVisibility(View.VISIBLE);
                    linLayout3.setVisibility(View.GONE);
                    // The first two URLs go to row one and the last two to row two; loadImageRow
                    // is given count 2 for each.
                    String [] item1 = new String[2];
                    String [] item2 = new String[2];
                    for (int i = 0; i < 2; i++) {
                        item1[i] = imgs[i];
                    }
                    for (int i = 2; i < 4; i++) {
                        item2[i-2]= imgs[i];
                    }
                    loadImageRow(imgs, linLayout1, item1, 2, itemWidth, itemWidth);
                    loadImageRow(imgs, linLayout2, item2 , 2, itemWidth, itemWidth);
                    return;
                case 5://行数为2，首行默认为三个图片，次行默认为 两个图片
                    // Five images: row one gets three and row two gets two, so row two is laid out
                    // by the 2-image path of loadImageRow at third-width.
                    bindTwoRows(imgs, linLayout1, linLayout2,linLayout3, new String[3], new String[2],count);
                    return;
                case 6://行数为2，每行默认为三个图片
                    bindTwoRows(imgs, linLayout1, linLayout2,linLayout3, new String[3], new String[3],count);
                    return;
                case 7://行数为3，首行次行默认为3个图片，最后一行默认为1个图片
                    // Seven to nine images: two full rows of three, and the last row's array is
                    // sized to the remainder (1, 2 or 3), which loadImageRow then lays out by its
                    // length.
                    bindThreeRows(imgs, linLayout1, linLayout2,linLayout3, new String[3], new String[3],
                            new String[1],count);
                    return;

                case 8://行数为3，首行次行默认为3个图片，最后一行默认为2个图片
                    bindThreeRows(imgs, linLayout1, linLayout2,linLayout3, new String[3], new String[3],
                            new String[2],count);
                    return;

                case 9:///行数为3，每行默认为3个图片
                    bindThreeRows(imgs, linLayout1, linLayout2,linLayout3, new String[3], new String[3],
                            new String[3],count);
                    return;
                // Counts above nine, or a split that leaves one element, return without changing
                // visibility or content.
                default:
                    return;
            }
        }else{
            // A single image is shown as a square as wide as the screen.
            int imgWidth = ScreenUtil.getScreenWidth(activity);
            linLayout1.setVisibility(View.VISIBLE);
            linLayout2.setVisibility(View.GONE);
            linLayout3.setVisibility(View.GONE);
            imgs = new String[1];
            imgs[0] = picUrls;
            loadImageRow(imgs, linLayout1, imgs, imgs.length, imgWidth, imgWidth);
            return;
        }
    }

    /**
     * 绑定单行图片
     * @param imgStrArray 图片名称数组
     * @param linLayout1 外层容器
     * @param item1 每行图片数组
     * @param length 图片长度
     */
    private void bindSingleRow(String[] imgStrArray, LinearLayout linLayout1, LinearLayout linLayout2, LinearLayout linLayout3, String[] item1, int length) {
        linLayout1.setVisibility(View.VISIBLE);
        linLayout2.setVisibility(View.GONE);
        linLayout3.setVisibility(View.GONE);
        // Three items with two 10dp gaps: on a 1080px screen at density 3, (1080 - 60) / 3 = 340,
        // and 3 x 340 + 2 x 30 = 1080.
        int itemWidth = (ScreenUtil.getScreenWidth(activity) - dipToPx(20)) / 3;
        // Copies exactly length URLs, so item1 must have at least length slots; bindImages always
        // passes 3 with a 3-slot array.
        for (int i = 0; i < length; i++) {
            item1[i] = imgStrArray[i];
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            loadImageRow(imgStrArray, linLayout1, item1, length, itemWidth, itemWidth);
        }
    }

    /**
     * 绑定两行图片
     * @param imgStrArray 图片名称数组
     * @param linLayout1 外层容器
     * @param item1 第一行图片数组
     * @param item2 第二行图片数组
     * @param length 图片长度
     */
    private void bindTwoRows(String[] imgStrArray, LinearLayout linLayout1, LinearLayout linLayout2, LinearLayout linLayout3, String[] item1, String[] item2,int length) {
        linLayout1.setVisibility(View.VISIBLE);
        linLayout2.setVisibility(View.VISIBLE);
        linLayout3.setVisibility(View.GONE);
        // Same third-width as the single row, so the shorter second row of five images keeps the
        // same picture size and is left-aligned.
        int itemWidth = (ScreenUtil.getScreenWidth(activity) - dipToPx(20)) / 3;
        for (int i = 0; i < 3; i++) {
            item1[i] = imgStrArray[i];
        }
        // URLs from index 3 onward fill row two, so item2 must hold exactly length - 3 entries,
        // which is 2 for five images and 3 for six.
        for (int i = 3; i < length; i++) {
            item2[i-3] = imgStrArray[i];
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            loadImageRow(imgStrArray, linLayout1, item1, 3, itemWidth, itemWidth);
        }
        // The row length comes from item2.length, so the 2-slot array for five images uses the
        // 2-image layout with one gap.
        loadImageRow(imgStrArray, linLayout2, item2, item2.length, itemWidth, itemWidth);
    }

    /**
     * 绑定三行图片
     * @param imgStrArray 图片名称数组
     * @param linLayout1 外层容器
     * @param item1 第一行图片数组
     * @param item2 第二行图片数组
     * @param item3 第三行图片数组
     * @param length 图片长度
     */
    private void bindThreeRows(String[] imgStrArray, LinearLayout linLayout1, LinearLayout linLayout2, LinearLayout linLayout3, String[] item1, String[] item2, String[] item3,int length) {
        linLayout1.setVisibility(View.VISIBLE);
        linLayout2.setVisibility(View.VISIBLE);
        linLayout3.setVisibility(View.VISIBLE);
        // Same third-width as the other rows, so the three rows line up column by column.
        int itemWidth = (ScreenUtil.getScreenWidth(activity) - dipToPx(20)) / 3;

        for (int i = 0; i < 3; i++) {
            item1[i] = imgStrArray[i];
        }
        for (int i = 3; i < 6; i++) {
            item2[i-3] = imgStrArray[i];
        }
        // The remainder after six fills the last row; item3 is sized so that every slot gets a URL
        // (1 for seven, 2 for eight, 3 for nine).
        for (int i = 6; i < length; i++) {
            item3[i-6] = imgStrArray[i];
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            loadImageRow(imgStrArray, linLayout1, item1, 3, itemWidth, itemWidth);
            loadImageRow(imgStrArray, linLayout2, item2, 3, itemWidth, itemWidth);
            // item3.length of 1, 2 or 3 picks the matching layout in loadImageRow, all at
            // third-width.
            loadImageRow(imgStrArray, linLayout3, item3, item3.length, itemWidth, itemWidth);
        }
    }

    /**
     * 加载一行图片
     * @param imgStrArray 图片数组
     * @param linearLayout 外层容器
     * @param urls 图片下载地址
     * @param count 图片数量
     * @param imgWidth 图片宽度
     * @param imgHeight 图片高度
     */
    private void loadImageRow(String[] imgStrArray, LinearLayout linearLayout, String[] urls,int count, int imgWidth, int imgHeight) {
        ImageView imageView;
        // The weight sum has no effect on sizing, because every child gets a fixed pixel width and
        // no weight.
        linearLayout.setWeightSum(count);
        // Clears the row first, so rebinding a recycled view does not add images to the old ones.
        linearLayout.removeAllViews();
        // Count decides the pattern: an image followed by a 10dp spacer, except the last image of
        // a row. For 2 that is image, gap, image; for 3, image, gap, image, gap, image.
        switch (count) {
            // One image at the given size with no spacer; Glide loads only while the activity
            // isn't destroyed.
            case 1:
                imageView = new ImageView(activity);
                linearLayout.addView(imageView, new LinearLayout.LayoutParams(imgWidth, imgHeight));
                if (this.activity != null && !this.activity.isDestroyed()) {
                    Glide.with(this.activity).load(urls[0]).into(imageView);
                }
                break;
            // Indexes 0 and 2 get a trailing spacer and 1 and 3 do not, so with count 2 the row is
            // image, spacer, image.
            case 2:
            case 4:
                for (int i = 0; i < count; i++) {
                    // urls must have at least count entries, since urls[i] is read for every i
                    // below count.
                    if (i == 0 || i == 2) {
                        imageView = new ImageView(activity);
                        linearLayout.addView(imageView, new LinearLayout.LayoutParams(imgWidth, imgHeight));

                        if (this.activity != null && !this.activity.isDestroyed()) {
                            Glide.with(this.activity).load(urls[i]).into(imageView);
                        }
                        View spacer = new View(activity);
                        linearLayout.addView(spacer, new LinearLayout.LayoutParams(dipToPx(10), imgHeight));
                    }
                    if (i == 1 || i == 3) {
                        imageView = new ImageView(activity);
                        linearLayout.addView(imageView, new LinearLayout.LayoutParams(imgWidth, imgHeight));

                        if (this.activity != null && !this.activity.isDestroyed()) {
                            Glide.with(this.activity).load(urls[i]).into(imageView);
                        }
                    }
                }
                break;
            // Index groups 0/3/6 and 1/4/7 get a trailing spacer and 2/5/8 do not, so with count 3
            // the row is image, spacer, image, spacer, image.
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                for (int i = 0; i < count; i++) {
                    if (i == 0 || i == 3 || i == 6) {
                        imageView = new ImageView(activity);
                        linearLayout.addView(imageView,new LinearLayout.LayoutParams(imgWidth, imgHeight));

                        if (this.activity != null && !this.activity.isDestroyed()) {
                            Glide.with(this.activity).load(urls[i]).into(imageView);
                        }
                        View spacer = new View(activity);
                        linearLayout.addView(spacer, new LinearLayout.LayoutParams(dipToPx(10), imgHeight));
                    }
                    if (i == 1 || i == 4 || i == 7) {
                        imageView = new ImageView(activity);
                        linearLayout.addView(imageView, new LinearLayout.LayoutParams(imgWidth, imgHeight));

                        if (this.activity != null && !this.activity.isDestroyed()) {
                            Glide.with(this.activity).load(urls[i]).into(imageView);
                        }
                        View spacer = new View(activity);
                        linearLayout.addView(spacer,new LinearLayout.LayoutParams(dipToPx(10), imgHeight));
                    }
                    if (i == 2 || i == 5 || i == 8) {
                        imageView = new ImageView(activity);
                        linearLayout.addView(imageView, new LinearLayout.LayoutParams(imgWidth, imgHeight));
                        if (this.activity != null && !this.activity.isDestroyed()) {
                            Glide.with(this.activity).load(urls[i]).into(imageView);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Converts density-independent pixels to pixels, rounding to the nearest pixel by adding 0.5
     * before the cast, e.g. 10dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    private int dipToPx(int dip) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    //点赞请求
    private void sendLikeRequest(final int action, int dynamicId, int handleType, ViewHolder holder, final UserDetail detail) {
        // These values go into shared fields; likeHandler later reads actionType from here, not
        // from the message.
        this.actionType = action;
        this.dynamicId = dynamicId;
        this.handleType = handleType;
        timestamp = TimeUtils.currentTimestamp();
        token = Preferences.getInstance(activity).getString("token");
        // The form body carries the action under the "is_cancel" key, plus dynamic id, handle
        // type, time and token.
        requestParams = "is_cancel="+ this.actionType +"&dynamic_id="+ this.dynamicId
                +"&handle_type="+this.handleType +"&time=" + timestamp + "&token=" + token;
        requestUrl = "https://app.example:8766/v1/dynamic/handle";

        final ViewHolder boundHolder = holder;
        // On success the post and the row are both updated; on failure the dialog shows a failure
        // message and neither changes.
        HttpPoster.post(requestUrl, requestParams, new ResponseCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                // keep the new state, so the row shows it when scrolled back
                detail.setIsLike(action);
                detail.setLikes(detail.getLikes() + (action == 1 ? 1 : -1));
                Message message = new Message();
                message.what = 1;
                message.obj = boundHolder;
                // handleMessage is called directly on the callback's thread; the work inside is
                // then posted to the Handler's own Looper.
                likeHandler.handleMessage(message);
            }

            @Override
            public void onFailure(String error) {
                tipDialog.showMessage("失败！");
            }
        });
    }

    //点赞的handler
    Handler likeHandler = new Handler() {
        // The Handler is built without a Looper argument, so it belongs to the Looper of the
        // thread that creates the adapter, and posted Runnables run there.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Log.d("data","onfinish>>>" + actionType);
                // Action 1 lights the icon and adds one to the holder's count; action 0 clears it
                // and subtracts one. Any other actionType changes nothing.
                if (actionType == 1) {//点赞
                    likeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // msg.obj is the holder captured when the request was sent; its count
                            // is stepped from the value set in getView.
                            ViewHolder holder = (ViewHolder) msg.obj;
                            holder.likeState = 1;
                            holder.likeCount = holder.likeCount + 1;
                            holder.likeIcon.setImageResource(R.drawable.dt_zan02);
                            holder.likeCountText.setText(""+holder.likeCount);
                            tipDialog.showMessage("赞！");
                            Log.d("data","onfinish likecount>>>" + holder.likeCount);
                            tipDialog.dismiss();
                        }
                    });
                } else if (actionType == 0) {//取消点赞
                    likeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ViewHolder holder = (ViewHolder) msg.obj;
                            holder.likeState = 0;
                            holder.likeCount = holder.likeCount - 1;
                            holder.likeIcon.setImageResource(R.drawable.dt_zan);
                            holder.likeCountText.setText(""+holder.likeCount);
                            tipDialog.showMessage("取消赞！");
                        }
                    });
                }
            }
        }
    };
    //收藏请求
    private void sendCollectRequest(final int action, int dynamicId, int handleType, ViewHolder holder, final UserDetail detail) {
        // Same shared-field pattern as sendLikeRequest, but the action goes under the "action" key
        // and handle type is 3.
        this.actionType = action;
        this.dynamicId = dynamicId;
        this.handleType = handleType;
        timestamp = TimeUtils.currentTimestamp();
        token = Preferences.getInstance(activity).getString("token");
        requestParams = "action="+ this.actionType +"&dynamic_id="+ this.dynamicId
                +"&handle_type="+this.handleType +"&time=" + timestamp + "&token=" + token;
        requestUrl = "https://app.example:8766/v1/dynamic/handle";

        final ViewHolder boundHolder = holder;
        HttpPoster.post(requestUrl, requestParams, new ResponseCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                // The post's collect flag and count are updated so a later getView matches, e.g. a
                // count of 2 with action 1 becomes 3.
                detail.setIsFar(action);
                detail.setStarsRecordsCount(detail.getStarsRecordsCount() + (action == 1 ? 1 : -1));
                Message message = new Message();
                message.what = 3;
                message.obj = boundHolder;
                // Message code 3 is the only one collectHandler acts on; like messages use 1.
                collectHandler.handleMessage(message);
            }

            @Override
            public void onFailure(String error) {
                tipDialog.showMessage("失败！");
            }
        });
    }
    /**
     * Applies a successful collect or uncollect to the row holder; like likeHandler, it posts to
     * the Looper of the thread that built the adapter and picks the branch from the shared
     * actionType.
     */
    Handler collectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                // A message without a holder is ignored.
                if (msg.obj != null) {
                    Log.d("data","onfinish>>>" + actionType);
                    if (actionType == 1) {//收藏
                        collectHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ViewHolder holder = (ViewHolder) msg.obj;
                                holder.collectState = 1;
                                holder.collectIcon.setImageResource(R.drawable.dt_sc02);
                                holder.collectCount = holder.collectCount + 1;
                                holder.collectCountText.setText(""+holder.collectCount);
                                tipDialog.showMessage("收藏成功！");
                            }


                        });
                    } else if (actionType == 0) {//取消收藏
                        collectHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ViewHolder holder = (ViewHolder) msg.obj;
                                holder.collectState = 0;
                                holder.collectIcon.setImageResource(R.drawable.dt_sc);
                                holder.collectCount = holder.collectCount - 1;
                                holder.collectCountText.setText(""+holder.collectCount);
                                tipDialog.showMessage("取消收藏成功！");
                            }


                        });
                    }
                }
            }
        }
    };
    //请求关注接口
    private void requestFollow(final int type, int followMemberId, int memberId, ViewHolder holder, final UserDetail detail) {
        // Uses the shared requestUrl field, so the caller must set it first; the follow listener
        // does so right before calling.
        timestamp = TimeUtils.currentTimestamp();
        token = Preferences.getInstance(activity).getString("token");
        // type 1 asks to follow and 0 to unfollow, as chosen from the holder's followState.
        requestParams = "follow_member_id=" + followMemberId + "&member_id=" + memberId + "&time=" + timestamp + "&token=" + token+"&type="+type;

        final ViewHolder boundHolder = holder;
        // A failed follow request changes nothing on screen or in the post.
        HttpPoster.post(requestUrl, requestParams, new ResponseCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                // The flag is kept on the post so the button text is right when the row is bound
                // again.
                detail.setFollowFlag(type);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = boundHolder;
                // followHandler does not read type; it flips the holder's current followState
                // instead.
                followHandler.handleMessage(msg);
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    //关注请求成功执行
    Handler followHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                followHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewHolder holder = (ViewHolder) msg.obj;
                        // Flips the flag and the button text; it matches type because type was
                        // chosen as the opposite of followState when tapped.
                        if (holder.followState == 1) {
                            holder.followState = 0;
                            holder.followButton.setText("关注");
                        } else {
                            holder.followState = 1;
                            holder.followButton.setText("已关注");
                        }
                    }
                });
            }
        }
    };

    /**
     * Caches the child views of one row along with per-row state (ids, like, collect and follow
     * flags and counts) that the listeners and request handlers read and change after getView has
     * returned.
     */
    class ViewHolder {
        public CircleImageView avatar;
        public TextView nicknameText;
        public TextView timeText;
        public Button styleButton,followButton,deleteButton;
        public LinearLayout picGroup1,picGroup2,picGroup3;
        public ImageView videoImage;
        public RelativeLayout videoClick, playLayout;
        public RecyclerView commentListView;
        public TextView titleText, contentText;
        public TextView likeCountText,collectCountText,commentCountText, rewardText,viewCountText;
        public RelativeLayout likeLayout,commentLayout,collectLayout;
        public ImageView likeIcon, collectIcon;

        /**
         * These values copy the bound post, so a recycled holder always carries the ids and states
         * of the post it was last bound to.
         */
        public int likeState,collectState,dynamicId,dynamicType,memberId,likeCount,collectCount,followState;
    }
}
