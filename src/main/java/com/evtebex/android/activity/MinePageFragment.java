/*
 * Shows a user's profile page: a header with avatar, counts, a follow or edit button and, for
 * workers, store details, above a grid that switches between a dynamic feed, a video grid and a
 * photo grid. onCreate reads the target user id from the arguments. onCreateView builds the
 * adapters and views, selects tab 0, fills placeholder profile fields, then requests the profile.
 * Network callbacks from OkHttpPoster and HttpPoster pass raw JSON to Handlers, which parse it
 * with fastjson into fields, entity lists and widget text. A userId of 0 means the stored member's
 * own page; any other value means another user's page.
 */
package com.evtebex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.R;
import com.evtebex.android.Common.CircleImageView;
import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.Common.view.SkyPullGridview;
import com.evtebex.android.activity.minepage.MineAttActivity;
import com.evtebex.android.activity.minepage.MyCollectActivity;
import com.evtebex.android.activity.personalInfo.EditPersonInfoActivity;
import com.evtebex.android.activity.set.SettingActivity;
import com.evtebex.android.adapter.ImageListAdapter;
import com.evtebex.android.http.HttpPoster;
import com.evtebex.android.http.OkHttpPoster;
import com.evtebex.android.http.ResponseCallback;
import com.evtebex.android.mine.adapter.MineOnePicAdapter;
import com.evtebex.android.mine.adapter.MinePicAdapter;
import com.evtebex.android.mine.adapter.MineVideoAdapter;
import com.evtebex.android.mine.adapter.MyDynamicAdapter;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.model.ApiResult;
import com.evtebex.android.session.profile.Category;
import com.evtebex.android.session.profile.Region;
import com.evtebex.android.session.profile.UserDetail;
import com.evtebex.android.ui.LoadingDialog;
import com.evtebex.android.util.DensityUtil;
import com.evtebex.android.util.Preferences;
import com.evtebex.android.util.ScreenUtil;
import com.evtebex.android.activity.classroom.ClassExpandableGridView;
import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * All state lives in instance fields shared by the request methods, the Handlers and the click
 * listeners. Each request overwrites requestTime and requestToken, so those fields only hold the
 * values of the most recent call.
 */
public class MinePageFragment extends Fragment {
    /**
     * Argument key for the target user id, read back in onCreate into userId.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * Argument key for the extra string, read back in onCreate into extraParam.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Single shared fragment that newInstance hands out; it is replaced only when it is null or a
     * reload is asked for.
     */
    private static MinePageFragment instance;
    /**
     * Set by each request method just before it posts. The user-info callbacks read it when the
     * response arrives, not when the request is sent, and copy it into msg.what. The dynamic,
     * video and photo handlers only log it.
     */
    private static int msgType = 1;

    /**
     * Result of splitting the comma-separated store picture string in showStoreImages; stays null
     * until the store link is first tapped.
     */
    private String[] storeImages = null;
    /**
     * Items for the store picture grid; showStoreImages clears and rebuilds it on every call.
     */
    private List<Category> storeItems = new ArrayList<>();
    /**
     * Photo tab items. handlePicData clears and refills it only when the response array is
     * non-empty, so an empty response leaves the previous items in place.
     */
    private List<Category> picItems = new ArrayList<>();
    /**
     * Video tab items, one Region per entry carrying only its video URL; rebuilt only on a
     * non-empty response.
     */
    private List<Region> videoItems = new ArrayList<>();
    /**
     * Dynamic feed items, one UserDetail per entry; rebuilt only on a non-empty response, like the
     * other tab lists.
     */
    private List<UserDetail> dynamicItems = new ArrayList<>();

    /**
     * Request parameters shared by the three list requests. Each method sets all of them before
     * building its query string: type 0, 1 or 2 selects dynamics, videos or photos.
     */
    private String requestType;
    private String requestPage;
    private String requestPageSize;
    private String requestTime;
    private String requestToken;
    private String followUrl;
    /**
     * 0 for the dynamic and photo requests; the video request reads it from Preferences under
     * "user_type".
     */
    private int requestUserType;

    /**
     * Inflated fragment layout; the tab bar, tab counts and title bar are found here, while the
     * header fields are found in headView.
     */
    private View rootView;
    private Activity activity;
    private Intent intent;
    private SkyPullGridview pullGridView;
    private GridView gridView;
    private View titleBarView;
    /**
     * Header inflated separately and added to the grid as a header row, so it scrolls with the
     * grid content.
     */
    private View headView;
    private ViewGroup headContainer;
    /**
     * Sixth child of the header's first container; its on-screen position drives the tab bar
     * movement and title fading while scrolling.
     */
    private View headSeparator;
    /**
     * Tab row that is moved with setY so it follows the header separator and then sticks below the
     * title bar.
     */
    private View tabBar;
    private TitleBar titleBar;
    private LoadingDialog loadingDialog;

    private RelativeLayout dynamicTab, videoTab, photoTab;
    private TextView dynamicCountText, videoCountText, photoCountText;
    private TextView dynamicLabel, videoLabel, photoLabel;
    private int currentTab;

    private ImageView bgView;
    private CircleImageView headImage;
    private TextView nicknameText, followText, fansText, starText;
    private RelativeLayout myAttentionTab, myFansTab, myCollectTab;
    private EditText signEdit;
    private Button followButton;
    private TextView positionText;

    private LinearLayout positionLayout, otherLayout;
    private TextView addressText;
    private TextView shopNameText;
    private TextView distanceText;
    private TextView viewShopText;
    private TextView priceText;
    private TextView restText;
    private Button typeButton;
    private ClassExpandableGridView storeGrid;

    private RelativeLayout noDynamicBg, noVideoBg, noPhotoBg;

    /**
     * Copy of the stored "is_worker" flag read in initViews; the profile response fills isWorker
     * separately.
     */
    private int storedIsWorker;
    /**
     * Value of the profile's "type" field; handleUserInfo maps it to the job label when appMode is
     * 1.
     */
    private int shopType;

    /**
     * Store picture adapters: the grid adapter is used when store_pic holds several
     * comma-separated URLs, the single adapter when it holds one.
     */
    private MinePicAdapter storeGridAdapter;
    private MineOnePicAdapter storeSingleAdapter;
    private ImageListAdapter imageListAdapter;
    private MinePicAdapter picAdapter;
    private MineVideoAdapter videoAdapter;
    private MyDynamicAdapter dynamicAdapter;

    /**
     * Set by the profile request methods to the requested id, then overwritten in handleUserInfo
     * with the stored "member_id". It is the id passed to the edit screen.
     */
    private int memberId;
    /**
     * Selected tab: 0 dynamics, 1 videos, 2 photos. It starts at 0, so the dynamic tab is what
     * onCreateView shows first.
     */
    private int tabChoice = 0;
    private int dynamicPage = 0;
    private int videoPage = 0;
    private int picPage = 0;

    /**
     * Header metrics. The onScroll callback re-measures the title bar and background heights on
     * every scroll, so these defaults are replaced before moveHeader or updateTitleAlpha use them.
     */
    private int headerMinHeight = 48;
    private int headerHeight = 433;
    /**
     * headerHeight minus headerMinHeight, the scroll distance over which the title background
     * fades. It stays 0 until the first scroll sets it.
     */
    private int fadeRange;
    /**
     * Screen width from ScreenUtil, used as the layout width of the store picture grid.
     */
    private int imageWidth;

    private int isWorker;
    /**
     * Stored "appmode". 0 shows the background image and the position row. Any other value shows a
     * black background and the store row, and 1 also maps shopType to the job label.
     */
    private int appMode;
    private String avatarUrl;
    private String nickname;
    private int sex;
    private String birthday;
    private String sign;
    private String position;
    private String city;
    private String followCount;
    private String fansCount;
    private String starCount;
    private String dynamicCount;
    private String videoCount;
    private String picCount;
    /**
     * Comma-separated store picture URLs from the profile response, shown only when the store link
     * is tapped.
     */
    private String storePic;

    /**
     * Target user from the arguments. 0 means the page of the member stored in Preferences, which
     * gets a settings icon and an edit button; any other id gets a back icon and a follow toggle.
     */
    private int userId;
    /**
     * 1 when the viewer follows this user, otherwise 0. It is set from the profile's "is_follow"
     * and flipped by followHandler after each follow request returns.
     */
    private int isFollowed;

    private String extraParam;

    /**
     * Returns the shared instance, creating a new one only when none exists or reload is true. The
     * arguments are replaced on every call, so a reused instance reads the new userId and
     * extraParam when onCreate runs.
     */
    public static MinePageFragment newInstance(boolean reload, int userId, String extraParam) {
        if (instance == null) {
            instance = new MinePageFragment();
        } else if (reload) {
            instance = new MinePageFragment();
        }
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, userId);
        args.putString(ARG_PARAM2, extraParam);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the
     * values come from the arguments instead.
     */
    public MinePageFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 滚动头部
     */
    private void moveHeader(float offset) {
        // Keeps the tab bar from rising above the title bar. With a 48-pixel title bar, offset 30
        // places it at 48, while offset 200 places it at 200 so it tracks the separator.
        if (offset < headerMinHeight) {
            tabBar.setY(headerMinHeight);
        } else {
            tabBar.setY(offset);
        }
    }

    /**
     * Posts a follow request naming the viewed user and the local member, using the followUrl
     * field, which the caller must set first. onFailure does nothing, so a network error leaves
     * isFollowed and the button label unchanged.
     */
    private void followUser(int type, int memberId, int localId) {
        requestTime = TimeUtils.currentTimestamp();
        requestToken = Preferences.getInstance(activity).getString("token");

        FormBody requestBody = new FormBody.Builder()
                .add("follow_member_id", memberId + "")
                .add("member_id", localId + "")
                .add("time", requestTime)
                .add("token", requestToken)
                .build();
        OkHttpPoster.post(followUrl, requestBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                response.body().toString();
                // This callback runs on an OkHttp thread. handleMessage is called directly here,
                // and the handler posts a Runnable, so the label change itself runs on the
                // handler's thread.
                Message msg = new Message();
                msg.what = 1;
                followHandler.handleMessage(msg);

            }
        });
    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread that builds the
     * fragment. Message 1 flips isFollowed and the button label between the follow and followed
     * texts, whatever the response contained.
     */
    Handler followHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                followHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFollowed == 1) {
                            isFollowed = 0;
                            followButton.setText("关注");
                        } else {
                            isFollowed = 1;
                            followButton.setText("已关注");
                        }
                    }
                });
            }
        }
    };

    /**
     * Receives the raw profile JSON that the profile callbacks pass with sendMessage, so
     * handleUserInfo runs on this handler's thread where it can touch widgets. An empty body is
     * ignored.
     */
    Handler userInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("data", "message  handleData  : " + msgType);
            String message = msg.obj.toString();
            if (message != null && !"".equals(message)) {
                handleUserInfo(message);
            }
        }
    };

    /**
     * Reads the "data" object of the profile response into the profile fields, then writes the
     * header widgets. If "data" is missing, nothing changes: the fields keep the setDefaultProfile
     * values and the widgets keep their layout text. A parse error is not caught here.
     */
    private void handleUserInfo(String message) {
        Log.d("data", "memberid:" + memberId);
        Log.d("data", "time:" + requestTime);
        Log.d("data", "handle data userinfo : " + message);
        JSONObject backobj = JSON.parseObject(message);
        Log.d("data", "backobj:" + backobj.toString());
        JSONObject dataObj = backobj.getJSONObject("data");
        if (dataObj != null) {
            // Replaced with the stored local member id even on another user's page; the edit
            // screen is reachable only from the own page, which is the one that uses it.
            memberId = Preferences.getInstance(activity).getInt("member_id");
            // getIntValue returns 0 for a missing key, so an absent "is_worker", "sex",
            // "is_follow" or "type" reads as 0.
            isWorker = dataObj.getIntValue("is_worker");
            avatarUrl = dataObj.getString("avatar");
            nickname = dataObj.getString("nickname");
            sex = dataObj.getIntValue("sex");
            sign = dataObj.getString("sign");
            followCount = dataObj.getString("followCount");
            fansCount = dataObj.getString("fansCount");
            starCount = dataObj.getString("starCount");
            dynamicCount = dataObj.getString("dynamicCount");
            videoCount = dataObj.getString("videoNum");
            picCount = dataObj.getString("picNum");
            city = dataObj.getString("city");
            birthday = dataObj.getString("birthday");

            isFollowed = dataObj.getIntValue("is_follow");
            shopType = dataObj.getIntValue("type");

            // On another user's page the store row is shown only for workers, and the button shows
            // the follow state. On the own page the button becomes the edit-profile entry, and the
            // click listener branches on userId the same way.
            if (userId != 0) {
                if (isWorker == 0) {
                    otherLayout.setVisibility(View.GONE);
                } else {
                    otherLayout.setVisibility(View.VISIBLE);
                }
                if (isFollowed == 0) {
                    followButton.setText("关注");
                } else {
                    followButton.setText("已关注");
                }
            } else {
                followButton.setText("编辑资料");
            }
            // Maps the type codes 0 to 5 to job labels; any other code, like 0, falls back to the
            // generic label. The switch always assigns position, so the label is set in every
            // case.
            if (appMode == 1) {
                switch (shopType) {
                    case 0:
                        position = "其它";
                        break;
                    case 1:
                        position = "美发师";
                        break;
                    case 2:
                        position = "美妆师";
                        break;
                    case 3:
                        position = "美容师";
                        break;
                    case 4:
                        position = "美甲师";
                        break;
                    case 5:
                        position = "美发技师";
                        break;
                    default:
                        position = "其它";
                        break;
                }
                if (position != null) {
                    typeButton.setText(position);
                } else {
                    typeButton.setText("其它");
                }
            }
            // Workers get the city, the store address and the optional extra address joined
            // together; non-workers get the plain "address" field. Either way a missing value
            // shows the not-set text.
            if (isWorker != 0) {

                String storeAddress = dataObj.getString("store_address");
                String more = dataObj.getString("store_addressmore");
                if (storeAddress != null) {
                    if (more != null) {
                        addressText.setText(city + storeAddress + more);
                    } else {
                        addressText.setText(city + storeAddress);
                    }
                } else {
                    addressText.setText("暂未设置地址");
                }
            } else {
                if (dataObj.getString("address") != null) {
                    addressText.setText(dataObj.getString("address"));
                } else {
                    addressText.setText("暂未设置地址");
                }
            }
            if (dataObj.getString("store_name") != null) {
                shopNameText.setText(dataObj.getString("store_name"));
            } else {
                shopNameText.setText("暂未设置门店地址");
            }
            distanceText.setText("距离您0米");
            // The price label wraps the raw "store_price" string in fixed text; a missing price is
            // concatenated as the text "null".
            priceText.setText("剪发" + dataObj.getString("store_price") + "元");
            // Kept for showStoreImages, which reads it when the store link is tapped rather than
            // now.
            storePic = dataObj.getString("store_pic");
            String rest = dataObj.getString("rest");
            Log.d("xm", "handleData: rest:" + rest);
            // no rest days set (or codes outside 0-7): nothing shown
            if (rest != null && rest.matches("[0-7](,[0-7])*")) {
                // The regex guarantees at least one code and that every code is 0 to 7, which are
                // the valid indexes of the 8-entry label array. For example, "1,3,6" gives the
                // labels at indexes 1 and 3 joined by a comma; the trailing comma is then removed,
                // and the buffer always holds at least one label when that happens.
                String[] restDate = rest.split(",");
                String[] week = new String[]{"周一", "周二", "周三", "周四", "周五", "离职", "休假", "进修"};
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < restDate.length; i++) {
                    // Only the first two codes are shown; later ones are ignored.
                    if (i > 1) {
                        break;
                    }
                    buffer.append(week[Integer.parseInt(restDate[i])]).append(",");
                }
                buffer.deleteCharAt(buffer.length() - 1);
                restText.setText(buffer);
            }

            // Glide loads the avatar asynchronously into the circle view; without a URL the
            // bundled default image is used.
            if (avatarUrl != null) {
                Glide.with(activity).load(avatarUrl).into(headImage);
            } else {
                headImage.setImageResource(R.drawable.mrtx);
            }
            if (nickname != null && !"".equals(nickname)) {
                nicknameText.setText(nickname);
            } else {
                nicknameText.setText("未设置昵称");
            }
            // Counts are shown as the raw strings from the response; no number formatting is
            // applied.
            signEdit.setText(sign);
            followText.setText(followCount);
            fansText.setText(fansCount);
            starText.setText(starCount);
            // A missing or empty city shows the prompt text in the position field instead.
            if (city != null && !"".equals(city)) {
                positionText.setText(city);
            } else {
                positionText.setText("完善你的位置");
            }
            dynamicCountText.setText(dynamicCount);
            videoCountText.setText(videoCount);
            photoCountText.setText(picCount);
        }
    }

    /**
     * Receives the dynamic list JSON from requestDynamicList's callback and passes non-empty
     * bodies to handleDynamicData on the handler's thread.
     */
    Handler dynamicHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("data", "message  handleDynaData  : " + msgType);
            String message = msg.obj.toString();
            if (message != null && !"".equals(message)) {
                handleDynamicData(message);
            }
        }
    };

    /**
     * Turns the response's "data" array into UserDetail items and pushes them to dynamicAdapter.
     * Any exception, including a missing array, a missing "author" or a null "id", is logged and
     * swallowed. Because the adapter update is posted inside the try, a failure partway through
     * leaves the partly rebuilt list without refreshing the adapter. The returned list is the same
     * dynamicItems field.
     */
    private List<UserDetail> handleDynamicData(String data) {

        try {
            Log.d("data", "----------------handleDynaData---------------");
            Log.d("data", "put in data:" + data.toString());
            JSONArray backObj;
            backObj = JSON.parseObject(data).getJSONArray("data");
            // An empty array shows the no-dynamics background and keeps the old items. The adapter
            // is still re-given the list below.
            if (backObj.isEmpty() || backObj.equals("")) {
                noDynamicBg.setVisibility(View.VISIBLE);
            } else {
                if (dynamicItems != null) {
                    // Cleared before refilling so that repeated tab switches do not append
                    // duplicates.
                    dynamicItems.clear();
                }
                noDynamicBg.setVisibility(View.GONE);
                Log.d("data", "dyna data:" + backObj.toString());
                for (int i = 0; i < backObj.size(); i++) {
                    JSONObject pullObj = (JSONObject) backObj.get(i);
                    UserDetail bean = new UserDetail();
                    JSONObject author = pullObj.getJSONObject("author");
                    JSONArray starsRecords = pullObj.getJSONArray("stars_records");
                    JSONArray chatRecords = pullObj.getJSONArray("chat_records");
                    JSONArray giftRecords = pullObj.getJSONArray("gift_records");
                    String nickname = author.getString("nickname");
                    String avatarUrl = author.getString("avatar");
                    // getInteger returns an Integer, so a missing "id" or "member_id" throws on
                    // unboxing and ends the loop in the catch. The getIntValue reads below default
                    // to 0 instead.
                    int dynamicId = pullObj.getInteger("id");
                    int memberId = pullObj.getInteger("member_id");
                    String picUrl = pullObj.getString("pic_url");
                    String videoUrl = pullObj.getString("video_url");
                    String title = pullObj.getString("title");
                    String createTime = pullObj.getString("create_time");
                    String content = pullObj.getString("content");
                    int likes = pullObj.getIntValue("likes");
                    int isLike = pullObj.getIntValue("is_like");
                    int isFar = pullObj.getIntValue("is_far");
                    int viewCount = pullObj.getIntValue("views");
                    int starsCount = 0;
                    int giftCount = 0;
                    int chatCount = 0;
                    // Each record array only contributes its size. A missing or empty array counts
                    // as 0; for example, three star entries give starsCount 3.
                    if (starsRecords == null || starsRecords.size() == 0) {
                        starsCount = 0;
                    } else {
                        starsCount = starsRecords.size();
                    }

                    if (chatRecords == null || chatRecords.size() == 0) {
                        chatCount = 0;
                    } else {
                        chatCount = chatRecords.size();
                    }
                    if (giftRecords == null || giftRecords.size() == 0) {
                        giftCount = 0;
                    } else {
                        giftCount = giftRecords.size();
                    }


                    bean.setId(dynamicId);
                    bean.setNickname(nickname);
                    bean.setMemberId(memberId);
                    bean.setAvatar(avatarUrl);
                    bean.setPicUrl(picUrl);
                    bean.setTitle(title);
                    bean.setContent(content);
                    bean.setChatRecordsCount(chatCount);
                    bean.setCreateTime(createTime);
                    bean.setGiftRecordsCount(giftCount);
                    bean.setIsLike(isLike);
                    bean.setIsFar(isFar);
                    bean.setLikes(likes);
                    bean.setVideoUrl(videoUrl);
                    bean.setStarsRecordsCount(starsCount);
                    bean.setViews(viewCount);
                    // The chat records array itself is kept on the bean as well as its count; the
                    // star and gift arrays only contribute counts.
                    bean.setChatRecords(chatRecords);
                    bean.setDynamicType(4);
                    Log.d("data", "bean:" + bean.getPicUrl());
                    Log.d("data", "------------memberid:" + bean.getMemberId());
                    dynamicItems.add(bean);
                }
            }
            // Posted so the adapter change runs on the grid's UI queue after the parse has
            // finished.
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    dynamicAdapter.setData(dynamicItems);
                    dynamicAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            Log.d("data", "handleDynaData: e:" + e);
        }
        return dynamicItems;
    }

    /**
     * Acts only on message 3, which the video callback always sends, and skips empty bodies.
     */
    Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("data", "message  handleVideoData  : " + msgType);
            if (msg.what == 3) {
                String message = msg.obj.toString();
                if (message != null && !message.equals("")) {
                    handleVideoData(message);
                }
            }
        }
    };

    /**
     * Fills videoItems with one Region per entry, holding only its "video_url". An empty array
     * shows the no-video background and keeps the old items. Any exception is logged and the
     * adapter is not refreshed.
     */
    private void handleVideoData(String data) {
        Log.d("data", "----------------handleVideoData---------------");
        Log.d("data", "put in data:" + data.toString());
        try {
            JSONArray backobj;
            backobj = JSONObject.parseObject(data).getJSONArray("data");
            if (backobj.isEmpty() || backobj.equals("") || backobj.size() <= 0) {
                noVideoBg.setVisibility(View.VISIBLE);
            } else {
                if (videoItems != null) {
                    videoItems.clear();
                }
                Log.d("data", "videodata:" + backobj.toString());
                noVideoBg.setVisibility(View.GONE);
                for (int i = 0; i < backobj.size(); i++) {
                    JSONObject pullObj = (JSONObject) backobj.get(i);
                    Region bean = new Region();
                    // Calling toString on a missing "video_url" throws, which ends the loop in the
                    // catch with the items added so far.
                    bean.setVideoUrl(pullObj.getString("video_url").toString());
                    Log.d("data", "bean:" + bean.getVideoUrl());
                    videoItems.add(bean);
                }
            }
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("data", "mlistVideo:" + videoItems.toString());

                    videoAdapter.setItems(videoItems);
                    videoAdapter.notifyDataSetChanged();
                }
            });

        } catch (Exception e) {
            Log.d("xm", "handleVideoData: Exception: " + e);
        }

    }

    /**
     * Passes every body to handlePicData without an empty check; a blank or non-JSON body ends up
     * in that method's catch.
     */
    Handler picHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("data", "message  handlePicData  : " + msgType);

            String message = msg.obj.toString();
            handlePicData(message);
        }
    };

    /**
     * Expects "data" to be an array of plain values, and uses each element's string form as one
     * picture URL. An empty array shows the no-photo background and keeps the old items.
     */
    private void handlePicData(String data) {
        Log.d("data", "----------------handlePicData---------------");
        Log.d("data", "put in data:" + data.toString());

        try {
            JSONArray backobj;
            backobj = JSONObject.parseObject(data).getJSONArray("data");

            if (backobj.isEmpty() || backobj.equals("")) {
                noPhotoBg.setVisibility(View.VISIBLE);
            } else {
                if (picItems != null) {
                    picItems.clear();
                }
                Log.d("data", "picdata:" + backobj.toString());
                noPhotoBg.setVisibility(View.GONE);
                for (int i = 0; i < backobj.size(); i++) {
                    String obj = backobj.get(i).toString();
                    Log.d("data", "picdata url:" + obj);
                    Category bean = new Category();
                    bean.setPicUrl(obj);
                    Log.d("data", "bean:" + bean.getPicUrl());
                    picItems.add(bean);
                }
            }
            gridView.post(new Runnable() {
                @Override
                public void run() {

                    picAdapter.setItems(picItems);
                    picAdapter.notifyDataSetChanged();
                }
            });

        } catch (Exception e) {
            Log.d("xm", "handlePicData:Exception: " + e);
        }
    }

    /**
     * The left title icon closes the host activity on another user's page and opens settings on
     * the own page, matching the icon chosen in initTitleBar.
     */
    private View.OnClickListener titleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_leftIco:
                    if (userId != 0) {
                        getActivity().finish();
                    } else {
                        Intent intent = new Intent(activity, SettingActivity.class);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The title background starts fully transparent and becomes opaque through updateTitleAlpha as
     * the header scrolls away. titleBarView is kept because onScroll measures its height.
     */
    private void initTitleBar() {
        titleBar = new TitleBar(rootView);
        titleBar.backImage.setAlpha(0.0F);
        if (userId != 0) {
            titleBar.setLeftIcon(R.drawable.back_nav);
        } else {
            titleBar.setLeftIcon(R.drawable.set_nav);
        }
        titleBar.setTitle("");
        titleBar.setLeftIconClickListener(titleClickListener);
        titleBarView = rootView.findViewById(R.id.mine_title);
    }

    /**
     * 设置标题栏透明度
     */
    private void updateTitleAlpha(float offset) {
        // When the separator is above the title bar, distance is fadeRange, so alpha is 1.
        // Otherwise distance is offset minus headerHeight, and squaring removes the sign. With
        // headerMinHeight 48 and headerHeight 433, fadeRange is 385. Offset 433 gives alpha 0,
        // offset 240 gives about -0.50 squared, roughly 0.25, and offset 30 gives 1. fadeRange is
        // set in onScroll before this runs.
        float distance = offset < headerMinHeight ? fadeRange : offset - headerHeight;
        float fraction = distance / fadeRange;
        float alpha = (float) Math.pow(fraction, 2);
        titleBar.backImage.setAlpha(alpha);
        // Invalidated so the grid redraws under the changed title background.
        gridView.invalidate();
    }

    /**
     * Turns only the chosen tab's count and label black. It relies on resetTabColors having greyed
     * all three first; an index outside 0 to 2 changes nothing.
     */
    private void updateTabTextColor(int index) {
        switch (index) {
            case 0:
                dynamicCountText.setTextColor(getResources().getColor(R.color.colorBlack));
                dynamicLabel.setTextColor(getResources().getColor(R.color.colorBlack));
                break;
            case 1:
                videoCountText.setTextColor(getResources().getColor(R.color.colorBlack));
                videoLabel.setTextColor(getResources().getColor(R.color.colorBlack));
                break;
            case 2:
                photoCountText.setTextColor(getResources().getColor(R.color.colorBlack));
                photoLabel.setTextColor(getResources().getColor(R.color.colorBlack));
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the header widgets in headView and the tab row in rootView, applies appMode styling
     * and wires the scroll and click listeners. It must run after initTitleBar, because the scroll
     * callback measures titleBarView, and before switchTab, which uses gridView.
     */
    private void initViews() {

        pullGridView = rootView.findViewById(R.id.mine_skypullgridview);
        pullGridView.setPullRefreshEnable(false);

        // The inner GridView of the pull view; all three tabs and the header share this single
        // grid.
        gridView = pullGridView.getGridView();

        headView = LayoutInflater.from(activity).inflate(R.layout.view_personal_main_head, null);
        // Depends on the header layout's structure: its root's first child is a ViewGroup whose
        // sixth child is the separator. Reordering that layout changes which view drives the
        // scroll effects.
        headContainer = (ViewGroup) ((ViewGroup) headView).getChildAt(0);

        headSeparator = headContainer.getChildAt(5);

        loadingDialog = new LoadingDialog(activity);
        bgView = headView.findViewById(R.id.bg_view);
        headImage = headView.findViewById(R.id.img_mine_head);
        nicknameText = headView.findViewById(R.id.tv_username);

        followText = headView.findViewById(R.id.tv_my_attentions);
        fansText = headView.findViewById(R.id.tv_my_fans);
        starText = headView.findViewById(R.id.tv_my_collection);
        myAttentionTab = headView.findViewById(R.id.rela_myattention);
        myFansTab = headView.findViewById(R.id.rela_myfans);
        myCollectTab = headView.findViewById(R.id.rela_mycollections);
        followButton = headView.findViewById(R.id.et_editfile);

        positionText = headView.findViewById(R.id.tv_mine_position);
        signEdit = headView.findViewById(R.id.et_mine_profile);

        positionLayout = headView.findViewById(R.id.linearposition);
        otherLayout = headView.findViewById(R.id.linearother);
        addressText = headView.findViewById(R.id.address);
        shopNameText = headView.findViewById(R.id.mendiandizhi);
        distanceText = headView.findViewById(R.id.juli);
        viewShopText = headView.findViewById(R.id.chakanmendian);
        priceText = headView.findViewById(R.id.jianfajiage);
        restText = headView.findViewById(R.id.xiuxi);
        typeButton = headView.findViewById(R.id.btnminemeifashi);

        storeGrid = headView.findViewById(R.id.grid_view);
        imageWidth = ScreenUtil.getScreenWidth(activity);
        // Underlines the view-store link; tapping it shows the store pictures through
        // clickListener.
        viewShopText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        viewShopText.getPaint().setAntiAlias(true);
        viewShopText.setOnClickListener(clickListener);

        storedIsWorker = Preferences.getInstance(activity).getInt("is_worker");
        appMode = Preferences.getInstance(activity).getInt("appmode");
        // Mode 0 shows the background image and position row and hides the store row. Other modes
        // show a black background and the store row; handleUserInfo later re-decides the store row
        // on another user's page.
        if (appMode == 0) {
            bgView.setBackgroundResource(R.drawable.bg_image);
            positionLayout.setVisibility(View.VISIBLE);
            otherLayout.setVisibility(View.GONE);
        } else {
            bgView.setBackground(null);
            bgView.setBackgroundColor(Color.BLACK);
            positionLayout.setVisibility(View.GONE);
            otherLayout.setVisibility(View.VISIBLE);
        }

        pullGridView.addGridHeader(headView);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The separator's screen y, minus the status bar height, serves as the header
                // offset. The heights are re-measured on every scroll so the tab bar and fading
                // follow the current layout.
                if (headSeparator != null) {
                    int[] location = new int[2];
                    int statusBarHeight = DensityUtil.getStatusBarHeight(getActivity().getWindow());
                    headSeparator.getLocationOnScreen(location);
                    int offset = location[1] - statusBarHeight;
                    // 最小移动值
                    headerMinHeight = titleBarView.getMeasuredHeight();
                    headerHeight = bgView.getMeasuredHeight();
                    fadeRange = headerHeight - headerMinHeight;

                    // 移动头部
                    moveHeader(offset);
                    // 改变标题栏透明度
                    updateTitleAlpha(offset);
                }
            }
        });

        // The tab row lives in rootView rather than in the header, so setY can keep it on screen
        // over the grid.
        tabBar = rootView.findViewById(R.id.linearBtnList);

        dynamicTab = rootView.findViewById(R.id.rela_dynamic);
        videoTab = rootView.findViewById(R.id.rela_video);
        photoTab = rootView.findViewById(R.id.rela_photo);
        dynamicCountText = rootView.findViewById(R.id.tv_dynamic_count);
        videoCountText = rootView.findViewById(R.id.tv_video_count);
        photoCountText = rootView.findViewById(R.id.tv_my_photo_count);
        dynamicLabel = rootView.findViewById(R.id.textView3);
        videoLabel = rootView.findViewById(R.id.textView);
        photoLabel = rootView.findViewById(R.id.textView2);

        noDynamicBg = headView.findViewById(R.id.no_dynamic_bg);
        noVideoBg = headView.findViewById(R.id.no_video_bg);
        noPhotoBg = headView.findViewById(R.id.no_photo_bg);

        // The empty-state backgrounds start hidden; each list handler shows its own when the
        // server returns an empty array.
        noDynamicBg.setVisibility(View.GONE);
        noVideoBg.setVisibility(View.GONE);
        noPhotoBg.setVisibility(View.GONE);

        headImage.setOnClickListener(clickListener);
        myAttentionTab.setOnClickListener(clickListener);
        myFansTab.setOnClickListener(clickListener);
        myCollectTab.setOnClickListener(clickListener);
        followButton.setOnClickListener(clickListener);
        positionText.setOnClickListener(clickListener);
        dynamicTab.setOnClickListener(clickListener);
        videoTab.setOnClickListener(clickListener);
        photoTab.setOnClickListener(clickListener);

    }

    /**
     * Tab clicks grey all tabs, highlight the chosen one and call switchTab, which reloads that
     * tab from the network each time. The counter tabs open the follow or fans list (type 0 or 1)
     * or the collections screen. The button either toggles following or opens profile editing.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rela_dynamic:
                    tabChoice = 0;
                    resetTabColors();
                    updateTabTextColor(tabChoice);
                    switchTab(tabChoice);
                    break;
                case R.id.rela_video:
                    tabChoice = 1;
                    resetTabColors();
                    updateTabTextColor(tabChoice);
                    switchTab(tabChoice);
                    break;
                case R.id.rela_photo:
                    tabChoice = 2;
                    resetTabColors();
                    updateTabTextColor(tabChoice);
                    switchTab(tabChoice);
                    break;
                case R.id.rela_myattention:
                    intent = new Intent(activity, MineAttActivity.class);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                    break;
                case R.id.rela_myfans:
                    intent = new Intent(activity, MineAttActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    break;
                case R.id.rela_mycollections:
                    intent = new Intent(activity, MyCollectActivity.class);
                    startActivity(intent);
                    break;
                case R.id.et_editfile:
                    // followUrl is assigned here because followUser reads the field. The current
                    // isFollowed picks which call to make, and followHandler flips it when any
                    // response arrives.
                    if (userId != 0) {
                        int followId = userId;
                        int localId = Preferences.getInstance(activity).getInt("member_id");
                        requestTime = TimeUtils.currentTimestamp();
                        requestToken = Preferences.getInstance(activity).getString("token");
                        followUrl = "https://api.example:8766/v1/user/followUser";
                        if (isFollowed == 0) {
                            followUser(1, followId, localId);
                        } else {
                            followUser(0, followId, localId);
                        }

                    } else {
                        // Hands the current profile fields to the edit screen. If the profile
                        // response has not arrived yet, these are the setDefaultProfile
                        // placeholders.
                        intent = new Intent(activity, EditPersonInfoActivity.class);
                        intent.putExtra("member_id", memberId);
                        intent.putExtra("avatar", avatarUrl);
                        intent.putExtra("nickname", nickname);
                        intent.putExtra("sign", sign);
                        intent.putExtra("sex", sex);
                        intent.putExtra("birthday", birthday);
                        intent.putExtra("city", city);
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }
                    break;

                case R.id.chakanmendian:
                    // Shows the pictures held in storePic in the header grid; the case then runs
                    // into default, which only breaks.
                    showStoreImages(storeGrid, storePic);

                default:
                    break;
            }
        }
    };

    /**
     * Requests the profile by "member_id" for the own page; requestUserInfoById sends the same
     * request with "user_id". The body is handed to userInfoHandler on success, and onFailure is
     * empty, so a network error leaves the header at its layout text.
     */
    private void requestUserInfo(int memberId) {
        this.memberId = memberId;
        requestTime = TimeUtils.currentTimestamp();
        requestToken = Preferences.getInstance(activity).getString("token");
        Log.d("data", "member_id:" + this.memberId + ",time:" + requestTime);
        String data = "member_id=" + this.memberId + "&time=" + requestTime + "&token=" + requestToken;
        String url = "https://api.example:8766/v1/user/getUserInfo";

        FormBody formBody = new FormBody.Builder()
                .add("member_id", this.memberId + "")
                .add("time", requestTime)
                .add("token", requestToken + "")
                .build();
        msgType = 1;
        OkHttpPoster.post(url, formBody, new Callback() {

            @Override
            public void onFailure(Call arg0, IOException arg1) {
            }

            @Override
            public void onResponse(Call arg0, Response response) throws IOException {

                // The body can be read only once; it is read here on the OkHttp thread so the
                // handler receives a plain string.
                String string = response.body().string();

                Message msg = new Message();
                msg.what = msgType;
                msg.obj = string;
                userInfoHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Same request as requestUserInfo, but the id goes out as "user_id", which onCreateView uses
     * for another user's page.
     */
    private void requestUserInfoById(int memberId) {
        this.memberId = memberId;
        requestTime = TimeUtils.currentTimestamp();
        requestToken = Preferences.getInstance(activity).getString("token");
        Log.d("data", "member_id:" + this.memberId + ",time:" + requestTime);
        String data = "user_id=" + this.memberId + "&time=" + requestTime + "&token=" + requestToken;
        String url = "https://api.example:8766/v1/user/getUserInfo";

        FormBody formBody = new FormBody.Builder()
                .add("user_id", this.memberId + "")
                .add("time", requestTime)
                .add("token", requestToken + "")
                .build();
        msgType = 1;
        OkHttpPoster.post(url, formBody, new Callback() {

            @Override
            public void onFailure(Call arg0, IOException arg1) {
            }

            @Override
            public void onResponse(Call arg0, Response response) throws IOException {
                String string = response.body().string();

                Message msg = new Message();
                msg.what = msgType;
                msg.obj = string;
                userInfoHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Greys every tab count and label; updateTabTextColor then highlights the selected tab.
     */
    private void resetTabColors() {
        dynamicCountText.setTextColor(getResources().getColor(R.color.colorFontDown));
        dynamicLabel.setTextColor(getResources().getColor(R.color.colorFontDown));
        photoCountText.setTextColor(getResources().getColor(R.color.colorFontDown));
        photoLabel.setTextColor(getResources().getColor(R.color.colorFontDown));
        videoCountText.setTextColor(getResources().getColor(R.color.colorFontDown));
        videoLabel.setTextColor(getResources().getColor(R.color.colorFontDown));
    }

    /**
     * Fills the profile fields before the response arrives. Nothing is written to widgets here;
     * the values only matter if the edit screen opens before handleUserInfo replaces them.
     */
    private void setDefaultProfile() {
        nickname = "未命名";
        sex = 0;
        sign = "简介";
        followCount = "12";
        fansCount = "0";
        starCount = "3";
        dynamicCount = "188";
        videoCount = "121";
        picCount = "12";
    }

    /**
     * Requests the dynamic feed (type 0) as a single page of up to 10000 entries, with user_id
     * only for another user's page. HttpPoster takes a url-encoded string, unlike the FormBody
     * used for profile requests. result.message goes to dynamicHandler, and failures are ignored.
     */
    private void requestDynamicList() {
        requestType = "0";
        requestPage = "1";
        requestPageSize = "10000";
        requestUserType = 0;
        requestTime = TimeUtils.currentTimestamp();
        requestToken = Preferences.getInstance(activity).getString("token");
        String data;
        if (userId != 0) {
            data = "type=" + requestType + "&page=" + requestPage + "&page_size=" + requestPageSize + "&user_id=" + userId + "&user_type=" + requestUserType + "&time=" + requestTime + "&token=" + requestToken;
        } else {
            data = "type=" + requestType + "&page=" + requestPage + "&page_size=" + requestPageSize + "&user_type=" + requestUserType + "&time=" + requestTime + "&token=" + requestToken;
        }
        String url = "https://api.example:8766/v1/user/getUserDynamicList";
        Log.d("xm", "minepage requestDynaData url: data:" + url);

        msgType = 2;
        HttpPoster.post(url, data, new ResponseCallback() {

            @Override
            public void onSuccess(ApiResult result) {

                Message msg = new Message();
                msg.what = msgType;
                msg.obj = result.message.toString();
                dynamicHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    /**
     * Requests videos (type 1), page 1 with 10 entries, using the stored user_type. user_id is
     * added only for another user's page.
     */
    private void requestVideoList() {
        requestType = "1";
        requestPage = "1";
        requestPageSize = "10";
        requestUserType = Preferences.getInstance(activity).getInt("user_type");
        requestTime = TimeUtils.currentTimestamp();
        requestToken = Preferences.getInstance(activity).getString("token");

        String data;
        if (userId != 0) {
            data = "type=" + requestType + "&page=" + requestPage + "&page_size=" + requestPageSize + "&user_id=" + userId + "&user_type=" + requestUserType + "&time=" + requestTime + "&token=" + requestToken;
        } else {
            data = "type=" + requestType + "&page=" + requestPage + "&page_size=" + requestPageSize + "&user_type=" + requestUserType + "&time=" + requestTime + "&token=" + requestToken;
        }
        String url = "https://api.example:8766/v1/user/getUserDynamicList";

        msgType = 3;
        HttpPoster.post(url, data, new ResponseCallback() {

            @Override
            public void onSuccess(ApiResult result) {

                Message msg = new Message();
                // Fixed at 3 rather than taken from msgType, which is what videoHandler checks
                // for.
                msg.what = 3;
                msg.obj = result.message.toString();
                videoHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    /**
     * Requests photos (type 2) as one page of up to 1000 entries, with user_id only for another
     * user's page; results go to picHandler.
     */
    private void requestPicList() {
        requestType = "2";
        requestPage = "1";
        requestPageSize = "1000";
        requestUserType = 0;
        requestTime = TimeUtils.currentTimestamp();
        requestToken = Preferences.getInstance(activity).getString("token");

        String data;
        if (userId != 0) {
            data = "type=" + requestType + "&page=" + requestPage + "&page_size=" + requestPageSize + "&user_id=" + userId + "&user_type=" + requestUserType + "&time=" + requestTime + "&token=" + requestToken;

        } else {
            data = "type=" + requestType + "&page=" + requestPage + "&page_size=" + requestPageSize + "&user_type=" + requestUserType + "&time=" + requestTime + "&token=" + requestToken;
        }
        String url = "https://api.example:8766/v1/user/getUserDynamicList";

        msgType = 4;
        HttpPoster.post(url, data, new ResponseCallback() {

            @Override
            public void onSuccess(ApiResult result) {

                Message msg = new Message();
                msg.what = 4;
                msg.obj = result.message.toString();
                picHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    /**
     * Reconfigures the single shared grid for the tab: 1 column without spacing for dynamics, 2
     * columns for videos, 3 for photos. It then sets that tab's adapter and fires its request, so
     * the grid shows the adapter's previous items until the response arrives. An unknown type
     * changes nothing.
     */
    public void switchTab(int type) {
        currentTab = type;
        switch (type) {
            case 0:
                gridView.setBackgroundColor(Color.WHITE);
                gridView.setVerticalSpacing(0);
                gridView.setNumColumns(1);
                gridView.setAdapter(dynamicAdapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    }
                });
                requestDynamicList();
                break;
            case 1:
                gridView.setBackgroundColor(Color.WHITE);
                gridView.setVerticalSpacing(6);
                gridView.setNumColumns(2);
                gridView.setAdapter(videoAdapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    }
                });
                requestVideoList();
                break;
            case 2:
                gridView.setBackgroundColor(Color.WHITE);
                gridView.setVerticalSpacing(6);
                gridView.setNumColumns(3);
                gridView.setAdapter(picAdapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    }
                });
                requestPicList();
                break;
            default:
                break;
        }
    }

    /**
     * Runs only when storePic is non-empty; the click listener passes that same string as picUrls.
     * Several comma-separated URLs go to the grid adapter, and a single URL goes to the
     * single-picture adapter. The item update is posted to the grid's queue.
     */
    public void showStoreImages(ClassExpandableGridView gridView, String picUrls) {
        if (storePic != null && !"".equals(storePic)) {
            Log.d("data", "mydyna imgspath:" + picUrls);
            if (storeItems != null) {
                // Cleared first so that repeated taps on the store link do not stack duplicate
                // pictures.
                storeItems.clear();
            }
            if (picUrls == null || picUrls.equals("")) {
                gridView.setVisibility(View.GONE);
            } else {
                gridView.setVisibility(View.VISIBLE);
                if (picUrls.contains(",")) {
                    gridView.setAdapter(storeGridAdapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        }
                    });
                    storeImages = picUrls.split(",");
                    int width = 0;
                    // Column count follows the picture count: 2 or 4 pictures use 2 columns, and 3
                    // or 5 to 9 use 3. Any other count leaves width at 0 and the previous column
                    // settings. For example, "a,b,c" splits into 3 entries and gets 3 columns.
                    switch (storeImages.length) {
                        case 2:
                        case 4:
                            width = imageWidth;
                            gridView.setNumColumns(2);
                            gridView.setHorizontalSpacing(20);
                            gridView.setVerticalSpacing(20);
                            break;
                        case 3:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            width = imageWidth;
                            gridView.setNumColumns(3);
                            gridView.setHorizontalSpacing(20);
                            gridView.setVerticalSpacing(20);
                            break;
                    }
                    /*获取数据*/
                    for (int i = 0; i < storeImages.length; i++) {
                        Category bean = new Category();
                        bean.setPicUrl(storeImages[i].toString());
                        Log.d("data", "bean seturl:" + bean.getPicUrl());
                        storeItems.add(bean);
                    }

                    // The grid is given the full screen width with wrapping height; the layout
                    // params type assumes a RelativeLayout parent.
                    ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                    gridView.setLayoutParams(params);
                    gridView.post(new Runnable() {
                        @Override
                        public void run() {
                            storeGridAdapter.setItems(storeItems);
                            storeGridAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    gridView.setAdapter(storeSingleAdapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        }
                    });
                    // The single-picture case always uses one full-width column, holding storePic
                    // as its only item.
                    int width = imageWidth;
                    gridView.setNumColumns(1);
                    /*获取数据*/
                    Category bean = new Category();
                    bean.setPicUrl(storePic);
                    Log.d("data", "bean 0 seturl:" + bean.getPicUrl());
                    storeItems.add(bean);

                    ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                    gridView.setLayoutParams(params);
                    gridView.post(new Runnable() {
                        @Override
                        public void run() {
                            storeSingleAdapter.setItems(storeItems);
                            storeSingleAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

        }
    }

    /**
     * Missing arguments leave userId at 0, which shows the stored member's own page. The activity
     * is cached for Preferences lookups, adapters and intents.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getInt(ARG_PARAM1);
            extraParam = getArguments().getString(ARG_PARAM2);
        }
        activity = getActivity();
    }

    /**
     * Order matters: the adapters exist before switchTab binds one, and initTitleBar and initViews
     * run before any listener or request can touch their views. The profile request starts after
     * setDefaultProfile, so the response replaces the placeholders rather than the other way
     * round.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine_page, container, false);
        imageListAdapter = new ImageListAdapter(activity);
        storeGridAdapter = new MinePicAdapter(activity);
        storeSingleAdapter = new MineOnePicAdapter(activity);
        picAdapter = new MinePicAdapter(activity);
        videoAdapter = new MineVideoAdapter(activity);
        dynamicAdapter = new MyDynamicAdapter(activity);
        initTitleBar();
        initViews();
        resetTabColors();
        updateTabTextColor(tabChoice);
        switchTab(tabChoice);

        setDefaultProfile();
        // Another user's page asks for the profile by user_id; the own page asks by the stored
        // member_id.
        if (userId != 0) {
            requestUserInfoById(userId);
        } else {

            requestUserInfo(Preferences.getInstance(activity).getInt("member_id"));
        }
        requestDynamicList();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
