/*
 * Shows a member's profile page: a header with avatar, counters and shop details sits above a grid
 * whose content switches between a dynamics feed, videos and photos. The "member_id" intent extra
 * selects the mode. Zero means the logged-in user's own page, with edit-profile and a settings
 * icon. Non-zero means another member's page, with a follow toggle and a back icon. onCreate
 * builds the adapters and views, opens the dynamics tab and requests the user info. Each network
 * callback packs the response into a Message for a Handler, whose handle method parses the JSON
 * with fastjson and refills the views or the list behind the matching adapter; scrolling moves the
 * tab bar and fades the title bar.
 */
package com.evtebex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.evtebex.android.Common.CircleImageView;
import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.Common.view.SkyPullGridview;
import com.evtebex.android.R;
import com.evtebex.android.activity.minepage.MineAttActivity;
import com.evtebex.android.activity.minepage.MyCollectActivity;
import com.evtebex.android.activity.personalInfo.EditPersonInfoActivity;
import com.evtebex.android.activity.set.SettingActivity;
import com.evtebex.android.ui.LoadingDialog;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.http.HttpPoster;
import com.evtebex.android.http.OkHttpPoster;
import com.evtebex.android.http.ResponseCallback;
import com.evtebex.android.adapter.ImageListAdapter;
import com.evtebex.android.mine.adapter.MineOnePicAdapter;
import com.evtebex.android.mine.adapter.MinePicAdapter;
import com.evtebex.android.mine.adapter.MineVideoAdapter;
import com.evtebex.android.mine.adapter.MyDynamicAdapter;
import com.evtebex.android.base.BaseActivity;
import com.evtebex.android.model.ApiResult;
import com.evtebex.android.session.profile.Category;
import com.evtebex.android.session.profile.Region;
import com.evtebex.android.session.profile.UserDetail;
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

public class MinePageActivity extends BaseActivity{

	/**
	 * Pull-to-refresh is switched off in initViews; the wrapper is used for its inner GridView and
	 * to host headerView as a grid header.
	 */
	private SkyPullGridview pullGridView;
	private GridView contentGrid;
	/**
	 * Inflated from view_personal_main_head. headerContainer is its first child, and anchorView is
	 * that container's sixth child (index 5), whose screen position drives the tab bar and title
	 * bar updates in onScroll.
	 */
	private View headerView;
	private ViewGroup headerContainer;
	private View anchorView;

	private LoadingDialog loadingDialog;

	private ImageView backgroundView;

	/**
	 * 用户头像
	 */
	private CircleImageView avatarView;

	/**
	 * 用户姓名
	 */
	private TextView usernameText;

	private TextView attentionCountText;
	private TextView fansCountText;
	private TextView collectionCountText;

	private RelativeLayout myAttentionLayout;
	private RelativeLayout myFansLayout;
	private RelativeLayout myCollectionsLayout;

	private Button editButton;
	private TextView positionText;
	private EditText profileEdit;

	/**
	 * sendposition
	 */
	private LinearLayout positionLayout;
	/**
	 * otherinfo
	 */
	private LinearLayout otherLayout;
	/**
	 * address
	 */
	private TextView addressText;
	/**
	 * mendiandadress
	 */
	private TextView storeAddressText;
	/**
	 * juli
	 */
	private TextView distanceText;
	/**
	 * chakanmendian
	 */
	private TextView viewStoreText;
	/**
	 * jianfajiage
	 */
	private TextView priceText;
	/**
	 * xiuxi
	 */
	private TextView restText;
	/**
	 * meifashis
	 */
	private Button styleButton;
	/**
	 * gridview
	 */
	private ClassExpandableGridView storeGrid;


	private RelativeLayout dynamicTab;
	private RelativeLayout videoTab;
	private RelativeLayout photoTab;
	private TextView dynamicCountText;
	private TextView videoCountText;
	private TextView photoCountText;
	private TextView dynamicTabText;
	private TextView videoTabText;
	private TextView photoTabText;
	private RelativeLayout noDynamicLayout,noVideoLayout,noPhotoLayout;

	private com.evtebex.android.mine.adapter.MyDynamicAdapter dynamicAdapter;
	private MinePicAdapter photoAdapter;
	private MineVideoAdapter videoAdapter;
	private MinePicAdapter gridImageAdapter;
	private com.evtebex.android.mine.adapter.MineOnePicAdapter singleImageAdapter;

	private ImageListAdapter imageListAdapter;
	/**
	 * Set to this at the start of onCreate, before any init method runs, because they all use it
	 * as the context and for findViewById.
	 */
	private Activity mineActivity;
	private Intent intent;
	private int imageWidth;
	/**
	 * Raw store picture value from the last user-info response, either a single URL or a
	 * comma-separated list; read by showStoreImages.
	 */
	private String storePic;


	private TitleBar titleBar;
	private View titleView;
	private View tabListView;
	private int userType;
	private String tokenParam;
	private String timeParam;
	private String typeParam;
	private int shopType;

	/**
	 * 要跳转到此页的member_id
	 */
	private int targetMemberId;

	/**
	 * 跳转至此页的额外参数
	 */
	private String extraParam;
	/**
	 * Static, so it is shared by all instances and overwritten by every request method. The
	 * handlers only log it, and the user-info and dynamics callbacks copy it into msg.what, so it
	 * reflects the last request started rather than the one that is answering.
	 */
	private static int pageType = 1;
	/**
	 * Message codes for the list requests; videoHandler accepts only messages whose what equals
	 * TYPE_VIDEO.
	 */
	private static final int TYPE_DYNA = 2; // 请求动态
	private static final int TYPE_VIDEO = 3; //请求视频
	private static final int TYPE_PIC = 4;  //请求照片
	/**
	 * Starts as the id passed to a request method. handleUserInfo then replaces it with the
	 * logged-in "member_id" from Preferences, and the edit-profile intent sends that value.
	 */
	private int memberId;
	private int isWorker;
	/**
	 * Filled with placeholders by initDefaultData, then replaced by handleUserInfo; the counts
	 * stay strings exactly as the JSON returned them and are shown unchanged.
	 */
	private String avatarUrl,nickname,position,sign,followCount,fansCount;
	private String starCount,dynamicCount,videoNum,picNum,city;
	private String birthday;
	private int sex,isFollow;

	private int localIsWorker;
	/**
	 * Read from the "appmode" preference. 0 gives the picture background with the position row.
	 * Any other value gives a black background with the shop block, and 1 also turns on the
	 * worker-title mapping in handleUserInfo.
	 */
	private int appMode;
	private String pageParam;
	private String pageSizeParam;
	/**
	 * Assigned in the click handler just before followUser reads it.
	 */
	private String followUrl;
	private String[] storeImages = null;
	/**
	 * These lists are reused across responses: they are cleared in place before refilling and
	 * handed to the adapters by reference.
	 */
	private List<Category> imageBeans = new ArrayList<>();
	private List<Category> picBeans = new ArrayList<>();
	private List<Region> videoBeans = new ArrayList<>();
	private List<UserDetail> dynamicBeans = new ArrayList<>();

	/**
	 * currentTab records the last index passed to switchTab. selectedTab is set by tab clicks and
	 * starts at TAB_DYNAMIC, so onCreate opens the dynamics feed.
	 */
	private int currentTab;
	private int selectedTab = 0;
	private int lastTabIndex = 0;
	private int scrollOffset = 0;
	private int pageCounter = 0;
	/**
	 * titleBarHeight and headerHeight start as fixed fallbacks and are replaced by measured
	 * heights on every scroll event. scrollRange is headerHeight minus titleBarHeight, for example
	 * 433 - 48 = 385 with the fallbacks; it stays 0 until the first scroll event computes it.
	 */
	private int scrollRange, titleBarHeight = 48, headerHeight = 433;

	/**
	 * These indices are the values of selectedTab and the cases handled by highlightTab and
	 * switchTab.
	 */
	private static final int TAB_DYNAMIC = 0;
	private static final int TAB_VIDEO = 1;
	private static final int TAB_PHOTO = 2;

	/**
	 * One listener is shared by every clickable header and tab view and dispatches on the view id.
	 * The avatar and position text are registered too, but their ids have no case here, so clicks
	 * on them do nothing.
	 */
	public View.OnClickListener viewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View mv) {

			switch (mv.getId()) {
			case R.id.rela_dynamic:
				// Each tab click dims all three tab labels, darkens the chosen one, then rebuilds
				// the grid and fires a fresh request. Clicking the active tab again therefore
				// reloads it.
				selectedTab = TAB_DYNAMIC;
				resetTabTextColors();
				highlightTab(selectedTab);
				switchTab(selectedTab);
				break;
			case R.id.rela_video:
				selectedTab = TAB_VIDEO;
				resetTabTextColors();
				highlightTab(selectedTab);
				switchTab(selectedTab);
				break;
			case R.id.rela_photo:
				selectedTab = TAB_PHOTO;
				resetTabTextColors();
				highlightTab(selectedTab);
				switchTab(selectedTab);
				break;
			// 我的关注
			case R.id.rela_myattention:
				// MineAttActivity opens both lists; the "type" extra picks which one, 0 here for
				// attentions and 1 below for fans.
				intent = new Intent(mineActivity, MineAttActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
				break;
			// 我的粉丝
			case R.id.rela_myfans:
				intent = new Intent(mineActivity, MineAttActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
				break;
			// 我的收藏
			case R.id.rela_mycollections:
				intent = new Intent(mineActivity, MyCollectActivity.class);
				startActivity(intent);
				break;
			// 编辑资料
			case R.id.et_editfile:
				// The same button is the follow toggle on another member's page and the entry to
				// profile editing on one's own.
				if (targetMemberId != 0) {
					int followingMemberId = targetMemberId;
					// memid is the logged-in member read from Preferences; followingMemberId is
					// the member whose page is shown.
					int memid = Preferences.getInstance(mineActivity).getInt("member_id");
					timeParam = TimeUtils.currentTimestamp();
					tokenParam = Preferences.getInstance(mineActivity).getString("token");

					followUrl = "https://api.salon.example:8766/v1/user/followUser";
					// isFollow from the last user-info response decides the direction: 0 calls
					// followUser with 1, and any other value calls it with 0.
					if (isFollow == 0) {
						followUser(1,followingMemberId,memid);
					} else {
						followUser(0,followingMemberId,memid);
					}

				} else {
					// Passes the profile fields as currently held. Before the user-info response
					// arrives these are the placeholders from initDefaultData, and avatarUrl, city
					// and position may still be null.
					intent = new Intent(mineActivity, EditPersonInfoActivity.class);
					intent.putExtra("member_id",memberId);
					intent.putExtra("avatar",avatarUrl);
					intent.putExtra("nickname",nickname);
					intent.putExtra("sign",sign);
					intent.putExtra("sex",sex);
					intent.putExtra("birthday",birthday);
					intent.putExtra("city",city);
					intent.putExtra("position",position);
					startActivity(intent);
				}
				break;
			// 查看门店
			case R.id.chakanmendian:
				// Passes storePic from the last user-info response; nothing is shown until that
				// value is non-empty.
				showStoreImages(storeGrid, storePic);
				break;

			}
		}
	};
	/**
	 * Handlers built with the no-argument constructor bind to the looper of the constructing
	 * thread, which is the main thread when the activity is created. The flip is posted so the
	 * button update runs on that looper, even though handleMessage is invoked directly from the
	 * network callback.
	 */
	Handler followHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				followHandler.post(new Runnable() {
					@Override
					public void run() {
						// The flip uses only local state: 1 becomes 0 with the label 关注, and any
						// other value becomes 1 with 已关注.
						if (isFollow == 1) {
							isFollow = 0;
							editButton.setText("关注");
						} else {
							isFollow = 1;
							editButton.setText("已关注");
						}
					}
				});

			}
		}
	};

	/**
	 * Receives the raw user-info body. msg.obj must be set, because toString is called on it
	 * before the emptiness check.
	 */
	Handler userInfoHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.d("data", "message  handleData  : "+pageType);
			String result = msg.obj.toString();
			if (result !=null && !"".equals(result)) {
				handleUserInfo(result);
			}

		}
	};

	/**
	 * Passes non-empty dynamics bodies to handleDynaData; the list that method returns is not used
	 * here.
	 */
	Handler dynaHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.d("data", "message  handleDynaData  : "+pageType);
			String result = msg.obj.toString();
			if (result !=null && !"".equals(result)) {
				handleDynaData(result);
			}

		}
	};

	Handler videoHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.d("data", "message  handleVideoData  : "+pageType);
			// Only messages tagged TYPE_VIDEO reach handleVideoData; requestVideoData always tags
			// its message that way.
			if (msg.what == TYPE_VIDEO) {
				String result = msg.obj.toString();
				if (result !=null && !result.equals("") ) {
					handleVideoData(result);
				}
			}
		}
	};

	/**
	 * Passes the body on without an emptiness check; parse failures end up in handlePicData's
	 * catch block.
	 */
	Handler picHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.d("data", "message  handlePicData  : "+pageType);
			String result = msg.obj.toString();
			handlePicData(result);
		}
	};

	/**
	 * Keeps the tab bar level with the header anchor while the anchor is below the title bar, and
	 * pins it just under the title bar once the anchor rises higher. With a 48-pixel title bar, an
	 * anchor y of 300 places the bar at 300, and an anchor y of 20 places it at 48.
	 */
	private void updateTabListY(float scrollOffset) {
		if(scrollOffset < titleBarHeight){

			tabListView.setY(titleBarHeight);
		}else{
			tabListView.setY(scrollOffset);
		}
	}

	/**
	 * Posts the follow form with a time and token read at call time. Network failures are ignored,
	 * so the button keeps its label.
	 */
	private void followUser(int type, int followingMemberId,int memid) {
		timeParam = TimeUtils.currentTimestamp();
		tokenParam = Preferences.getInstance(mineActivity).getString("token");

		FormBody mBody = new FormBody.Builder()
				.add("follow_member_id", "" + followingMemberId)
				.add("member_id", "" + memid)
				.add("time",timeParam)
				.add("token",tokenParam)
				.build();

		// followUrl must already hold the endpoint; the click handler assigns it right before
		// calling this method.
		OkHttpPoster.post(followUrl, mBody, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response arg1) throws IOException {
				String result = arg1.body().toString();
				// The response content is not inspected: reaching onResponse alone sends message
				// 1, and followHandler then toggles the local follow state.
				Message msg = new Message();
				msg.what = 1;
				followHandler.handleMessage(msg);
			}
		});


	}


	/**
	 * Runs on the main thread through userInfoHandler. It copies the fields of the "data" object
	 * into members and then updates the header views. A body without "data" leaves every field and
	 * view untouched.
	 */
	private void handleUserInfo(String userObj) {
		Log.d("data", "memberid:"+memberId);
		Log.d("data", "time:"+timeParam);
		Log.d("data", "handle data userinfo : "+userObj);

		JSONObject obj = JSON.parseObject(userObj);
		Log.d("data", "backobj:"+obj.toString());
		JSONObject jsonobj = obj.getJSONObject("data");
		if (jsonobj!=null) {
			// Overwritten with the logged-in member id even when the page shows another member.
			memberId = Preferences.getInstance(mineActivity).getInt("member_id");
			isWorker = jsonobj.getIntValue("is_worker");
			avatarUrl = jsonobj.getString("avatar");
			nickname = jsonobj.getString("nickname");
			sex = jsonobj.getIntValue("sex");
			sign = jsonobj.getString("sign");
			followCount = jsonobj.getString("followCount");
			fansCount = jsonobj.getString("fansCount");
			starCount = jsonobj.getString("starCount");
			dynamicCount = jsonobj.getString("dynamicCount");
			videoNum = jsonobj.getString("videoNum");
			picNum = jsonobj.getString("picNum");
			city = jsonobj.getString("city");
			birthday = jsonobj.getString("birthday");
			isFollow = jsonobj.getIntValue("is_follow");
			shopType =jsonobj.getIntValue("type");

			// On another member's page, the shop block is shown only for workers and the button
			// reflects the follow state. On one's own page the button always reads 编辑资料.
			if (targetMemberId != 0) {
				if (isWorker == 0) {
					otherLayout.setVisibility(View.GONE);
				}else{
					otherLayout.setVisibility(View.VISIBLE);
				}
				if (isFollow == 0) {
					editButton.setText("关注");
				} else {
					editButton.setText("已关注");
				}
			}else{
				editButton.setText("编辑资料");
			}

			// In app mode 1, the numeric "type" field maps to a worker title on styleButton. For
			// example, 2 gives 美妆师 and 5 gives 美发技师, while 0 or any unlisted code gives 其它.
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
				if (position !=null) {
					styleButton.setText(position);
				} else {
					styleButton.setText("其它");
				}

			} 
			//美容师模式
			if (isWorker == 0) {
				// Non-workers show the plain "address" field. Workers get an address built from
				// city, store_address and the optional store_addressmore, so "A", "B" and "C"
				// become "ABC".
				if (jsonobj.getString("address") !=null) {
					addressText.setText(jsonobj.getString("address"));
				}else {
					addressText.setText("暂未设置地址");
				}

			}else {
				//门店模式
				String store_address =  jsonobj.getString("store_address");
				String store_addressmore = jsonobj.getString("store_addressmore");
				// If store_address is missing, the placeholder is shown even when
				// store_addressmore is present.
				if (store_address != null) {
					if (store_addressmore !=null) {
						addressText.setText(city+store_address+store_addressmore);
					} else {
						addressText.setText(city+store_address);
					}
				} else {
					addressText.setText("暂未设置地址");
				}

			}
			if (jsonobj.getString("store_name") != null) {
				storeAddressText.setText(jsonobj.getString("store_name"));
			} else {
				storeAddressText.setText("暂未设置门店地址");
			}

			// The distance is fixed text; no location value is read here.
			distanceText.setText("距离您0米");
			priceText.setText("剪发"+jsonobj.getString("store_price")+"元");
			// Kept for the 查看门店 link, which passes it to showStoreImages.
			storePic = jsonobj.getString("store_pic");
			String rest = jsonobj.getString("rest");
			Log.d("xm", "handleData: rest:"+rest);
			// no rest days set (or codes outside 0-7): nothing shown
			if (rest != null && rest.matches("[0-7](,[0-7])*")) {
				// The pattern check guarantees that every piece parses to 0..7, a valid index into
				// the eight-entry weeks table. Only the first two codes are shown, comma-joined,
				// so "1,3,5" displays 周二,周四.
				String[] sourceStrArray = rest.split(",");
				String[] weeks = {"周一","周二","周三","周四","周五","离职","休假","进修"};

				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < sourceStrArray.length; i++) {
					if (i > 1) {
						break;
					}
					sb.append(weeks[Integer.parseInt(sourceStrArray[i])]).append(",");
				}
				// Drops the trailing comma; the pattern guarantees at least one code, so the
				// buffer is never empty here.
				sb.deleteCharAt(sb.length()-1);
				restText.setText(sb);
			}

			// Glide loads the avatar asynchronously; a null URL falls back to the bundled default
			// image.
			if (avatarUrl != null) {
				Glide.with(mineActivity).load(avatarUrl).into(avatarView);
			} else {
				avatarView.setImageResource(R.drawable.mrtx);
			}
			if (nickname !=null && !"".equals(nickname)) {
				usernameText.setText(nickname);
			} else {
				usernameText.setText("未设置昵称");
			}
			// The sign and the counters are set even when the response leaves them null.
			profileEdit.setText(sign);
			attentionCountText.setText(followCount);
			fansCountText.setText(fansCount);
			collectionCountText.setText(starCount);
			if (city !=null && !"".equals(city)) {
				positionText.setText(city);
			}else {
				positionText.setText("完善你的位置");
			}
			// The three tab counters come from the same user-info response, not from the list
			// requests.
			dynamicCountText.setText(dynamicCount);
			videoCountText.setText(videoNum);
			photoCountText.setText(picNum);
		}

	}

	/**
	 * Rebuilds dynamicBeans from the "data" array, one UserDetail per entry, carrying the author's
	 * nickname and avatar and the record counts. Any exception is logged. If one is thrown
	 * mid-loop, the list stays partly filled and the adapter update is skipped. The returned list
	 * is the field itself.
	 */
	private List<UserDetail> handleDynaData(String result) {
		try {
			Log.d("data", "----------------handleDynaData---------------");
			Log.d("data", "put in data:"+result.toString());
			JSONObject dataobj = JSON.parseObject(result);

			JSONArray dataArray = dataobj.getJSONArray("data");
			// An empty array shows the no-dynamics placeholder but keeps the previous entries,
			// which are still handed to the adapter below.
			if (dataArray.isEmpty() || dataArray.equals("")) {
				noDynamicLayout.setVisibility(View.VISIBLE);
			} else	{
				if (dynamicBeans !=null) {
					dynamicBeans.clear();
				}
				noDynamicLayout.setVisibility(View.GONE);
				Log.d("data", "dyna data:"+dataArray.toString());
				for (int i = 0; i < dataArray.size(); i++) {
					JSONObject object = (JSONObject) dataArray.get(i);
					UserDetail bean = new UserDetail();


					JSONObject authorObject = object.getJSONObject("author");

					//数组
					JSONArray starArray = object.getJSONArray("stars_records");
					JSONArray commentArray = object.getJSONArray("chat_records");
					JSONArray giftArray = object.getJSONArray("gift_records");

					String nickName = authorObject.getString("nickname");
					String avatarUrl = authorObject.getString("avatar");
					// getInteger returns a boxed value, so a missing "id" or "member_id" throws
					// when unboxed and the parse ends in the catch. The fields read with
					// getIntValue yield 0 when absent.
					int dynamicId = object.getInteger("id");
					int memberId = object.getInteger("member_id");
					String picUrl = object.getString("pic_url");
					String videoUrl = object.getString("video_url");
					String dynaTitle = object.getString("title");
					String createTime = object.getString("create_time");
					String dynamicContent = object.getString("content");
					int likesCount = object.getIntValue("likes");
					int isLike = object.getIntValue("is_like");
					int isFar = object.getIntValue("is_far");
					int viewCount = object.getIntValue("views");

					int starCount,commentCount,giftCount;

					// Each count is the array length, 0 when the array is missing or empty; three
					// stars_records entries give a starsRecordsCount of 3.
					if (starArray == null || starArray.size() == 0) {
						starCount = 0;
					} else{
						starCount = starArray.size();
					}
					if (commentArray == null || commentArray.size() == 0) {
						commentCount = 0;
					} else{
						commentCount = commentArray.size();
					}
					if (giftArray == null || giftArray.size() == 0) {
						giftCount = 0;
					} else{
						giftCount = giftArray.size();
					}

					bean.setId(dynamicId);
					bean.setNickname(nickName);
					bean.setMemberId(memberId);
					bean.setAvatar(avatarUrl);
					bean.setPicUrl(picUrl);
					bean.setTitle(dynaTitle);
					bean.setContent(dynamicContent);
					bean.setChatRecordsCount(commentCount);
					bean.setCreateTime(createTime);
					bean.setGiftRecordsCount(giftCount);
					bean.setIsLike(isLike);
					bean.setIsFar(isFar);
					bean.setLikes(likesCount);
					bean.setVideoUrl(videoUrl);
					bean.setStarsRecordsCount(starCount);
					bean.setViews(viewCount);
					// The raw chat_records array is kept on the bean next to its count.
					bean.setChatRecords(commentArray);
					bean.setDynamicType(4);
					Log.d("data", "bean:"+bean.getCreateTime());
					Log.d("data", "------------memberid:"+bean.getMemberId());
					dynamicBeans.add(bean);
				}
			}

			// The adapter update is posted to the grid's message queue, so it runs on the main
			// looper after the current handler work.
			contentGrid.post(new Runnable() {
				@Override
				public void run() {
					dynamicAdapter.setData(dynamicBeans);
					dynamicAdapter.notifyDataSetChanged();
				}
			});

		} catch (Exception e) {
			Log.d("data", "handleDynaData: e:"+e);
		}

		return dynamicBeans;
	}


	/**
	 * 会根据scrollTop值的不同直接计算alpha值
	 * 
	 * @param scrollTop 滚动的距离
	 */
	private void updateTitleAlpha(float scrollTop) {

		// Below the title bar, scrollHeight equals scrollRange, so alpha is 1. Otherwise it is the
		// anchor's offset from the header height, squared as a fraction of the range. With the
		// 48/433 fallbacks the range is 385: y 433 gives 0, y 240 gives (-193/385)^2 ≈ 0.25, and y
		// 48 gives 1. The background therefore fades in as the anchor rises.
		float scrollHeight = 0;
		if (scrollTop < titleBarHeight){
			scrollHeight = scrollRange;
		}else{
			scrollHeight = scrollTop - headerHeight;
		}


		//update alpha
		float y = scrollRange;
		float x = scrollHeight;
		// Squaring removes the sign of the negative offset. The divisor scrollRange is computed in
		// onScroll just before each call.
		float alpha = (float) Math.pow((x / y),2);
		titleBar.backImage.setAlpha(alpha);

		// Forces the grid to redraw.
		contentGrid.invalidate();

	}

	/**
	 * Each element of the "data" array is taken as a picture URL through toString, giving one
	 * Category per URL. An empty array shows the no-photo placeholder, and exceptions are logged.
	 */
	private void handlePicData(String result) {
		Log.d("data", "----------------handlePicData---------------");
		Log.d("data", "put in data:"+result.toString());
		try {
			JSONObject jsonObject = JSONObject.parseObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			if(jsonArray.isEmpty() || jsonArray.equals("")){
				noPhotoLayout.setVisibility(View.VISIBLE);
			} else {
				if (picBeans !=null) {
					picBeans.clear();
				}
				Log.d("data", "picdata:"+jsonArray.toString());
				noPhotoLayout.setVisibility(View.GONE);
				for (int i = 0; i < jsonArray.size(); i++) {
					String imgurl = jsonArray.get(i).toString();
					Log.d("data", "picdata url:"+imgurl);
					Category category = new Category();
					category.setPicUrl(imgurl);
					Log.d("data", "bean:"+category.getPicUrl());
					picBeans.add(category);
				}
			}
			contentGrid.post(new Runnable() {
				@Override
				public void run() {
					photoAdapter.setItems(picBeans);
					photoAdapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			Log.d("xm", "handlePicData:Exception: "+e);
		}


	}

	/**
	 * Darkens the count and label of one tab. It is always called right after resetTabTextColors,
	 * so only one tab stays dark; an unknown index changes nothing.
	 */
	private void highlightTab(int tabIndex) {
		switch (tabIndex) {
		case TAB_DYNAMIC:
			dynamicCountText.setTextColor(getResources()
					.getColor(R.color.colorBlack));
			dynamicTabText.setTextColor(getResources()
					.getColor(R.color.colorBlack));
			break;
		case TAB_VIDEO:
			videoCountText.setTextColor(getResources()
					.getColor(R.color.colorBlack));
			videoTabText.setTextColor(getResources()
					.getColor(R.color.colorBlack));
			break;
		case TAB_PHOTO:
			photoCountText.setTextColor(getResources()
					.getColor(R.color.colorBlack));
			photoTabText.setTextColor(getResources()
					.getColor(R.color.colorBlack));
			break;

		}

	}
	/**
	 * Each element must be an object whose "video_url" becomes a Region. An element without that
	 * key throws at toString, and the parse stops in the catch with the list partly filled.
	 */
	private void handleVideoData(String result) {
		Log.d("data", "----------------handleVideoData---------------");
		Log.d("data", "put in data:"+result.toString());
		try {
			JSONObject jsonObject = JSONObject.parseObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			// When the array is empty, the placeholder appears and the old videoBeans are passed
			// to the adapter again.
			if(jsonArray.isEmpty() || jsonArray.equals("") || jsonArray.size() <= 0){
				noVideoLayout.setVisibility(View.VISIBLE);
			} else {
				if (videoBeans !=null ) {
					videoBeans.clear();
				}
				Log.d("data", "videodata:"+jsonArray.toString());
				noVideoLayout.setVisibility(View.GONE);
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject object = (JSONObject) jsonArray.get(i);
					String videourl = object.getString("video_url").toString();
					Region region = new Region();
					region.setVideoUrl(videourl);
					Log.d("data", "bean:"+region.getVideoUrl());
					videoBeans.add(region);
				}
			}

			contentGrid.post(new Runnable() {
				@Override
				public void run() {
					Log.d("data", "mlistVideo:"+videoBeans.toString());
					videoAdapter.setItems(videoBeans);
					videoAdapter.notifyDataSetChanged();
				}
			});

		} catch (Exception e) {
			Log.d("xm", "handleVideoData: Exception: "+e);
		}
	}

	/**
	 * 使用member_id请求用户数据
	 */
	private void requestUserInfoByMemberId(int memberId) {
		// The form carries member_id, time and token. The response body goes to userInfoHandler,
		// because this callback runs off the main thread and cannot touch views.
		this.memberId = memberId;
		timeParam = TimeUtils.currentTimestamp();
		tokenParam = Preferences.getInstance(mineActivity).getString("token");
		Log.d("data", "member_id:"+this.memberId+",time:"+timeParam);
		String requestData="member_id="+this.memberId+"&time="+timeParam+"&token="+tokenParam;
		// pageType is reset to 1, so the message's what is 1.
		pageType = 1;

		String url = "https://api.salon.example:8766/v1/user/getUserInfo";
		
		FormBody mBody = new FormBody.Builder()
				.add("member_id", "" + this.memberId)
				.add("time",timeParam)
				.add("token",""+tokenParam)
				.build();
		
		OkHttpPoster.post(url, mBody, new Callback() {
			
			@Override
			public void onFailure(Call call, IOException e) {
				
			}
			
			@Override
			public void onResponse(Call call, Response arg1) throws IOException {
				// string() reads the whole body on OkHttp's background thread.
				String result = arg1.body().string();
				Message msg = new Message();
				msg.what = pageType;
				msg.obj = result;
				userInfoHandler.sendMessage(msg);
			}
		});
	}


	/**
	 * 使用user_id请求用户数据
	 */
	private void requestUserInfoByUserId(int userId) {
		// Used when opening another member's page: the "member_id" extra is sent as user_id, and
		// the id is stored in memberId until handleUserInfo replaces it.
		this.memberId = userId;
		timeParam = TimeUtils.currentTimestamp();
		tokenParam = Preferences.getInstance(mineActivity).getString("token");
		Log.d("data", "member_id:"+this.memberId+",time:"+timeParam);
		String requestData="user_id="+this.memberId+"&time="+timeParam+"&token="+tokenParam;
		pageType = 1;
		
		String url= "https://api.salon.example:8766/v1/user/getUserInfo";
		
		FormBody mBody = new FormBody.Builder()
				.add("user_id", "" + this.memberId)
				.add("time",timeParam)
				.add("token",""+tokenParam)
				.build();
		
		OkHttpPoster.post(url, mBody, new Callback() {
			
			@Override
			public void onFailure(Call call, IOException e) {
				
			}
			
			@Override
			public void onResponse(Call call, Response arg1) throws IOException {
				String result = arg1.body().string();
				Message msg = new Message();
				msg.what = pageType;
				msg.obj = result;
				userInfoHandler.sendMessage(msg);
			}
		});
	}
	/**
	 * The left icon finishes the page when it shows another member and opens settings otherwise,
	 * matching the icon chosen in initTitleBar.
	 */
	private View.OnClickListener titleClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
            case R.id.title_leftIco:
                if (targetMemberId != 0) {
                    mineActivity.finish();
                } else {
                    Intent intent = new Intent(mineActivity, SettingActivity.class);
                    startActivity(intent);
                }
				break;
			}
		}

	};


	/**
	 * The title bar starts transparent (alpha 0), and updateTitleAlpha fades it in while
	 * scrolling.
	 */
	private void initTitleBar(){

		titleBar = new TitleBar(mineActivity);
		//透明背景图片
		titleBar.backImage.setAlpha(0.0F);

		if (targetMemberId != 0) {
			titleBar.setLeftIcon(R.drawable.back_nav);
		} else {
			titleBar.setLeftIcon(R.drawable.set_nav);
		}
		titleBar.setTitle("");

		titleBar.setLeftIconClickListener(titleClickListener);

		// titleView is measured in onScroll to get the current title bar height.
		titleView = mineActivity.findViewById(R.id.mine_title);

	}

	/**
	 * Binds header views from the inflated header and tab views from the activity layout, applies
	 * the app-mode layout, attaches the header and installs the scroll listener. It must run
	 * before switchTab and before any response arrives, since both use these fields.
	 */
	private void initViews() {

		pullGridView = (SkyPullGridview) mineActivity.findViewById(R.id.mine_skypullgridview);
		pullGridView.setPullRefreshEnable(false);
		contentGrid = pullGridView.getGridView();
		headerView = LayoutInflater.from(mineActivity).inflate(R.layout.view_personal_main_head, null);
		headerContainer = (ViewGroup)((ViewGroup)headerView).getChildAt(0);
		// The anchor depends on the child order in the header layout; reordering that layout
		// changes which view onScroll tracks.
		anchorView = headerContainer.getChildAt(5);

		loadingDialog = new LoadingDialog(mineActivity);

		backgroundView = (ImageView) headerView.findViewById(R.id.bg_view);
		avatarView = (CircleImageView) headerView.findViewById(R.id.img_mine_head);
		usernameText = (TextView) headerView.findViewById(R.id.tv_username);
		attentionCountText = (TextView) headerView.findViewById(R.id.tv_my_attentions);
		fansCountText = (TextView) headerView.findViewById(R.id.tv_my_fans);
		collectionCountText = (TextView) headerView.findViewById(R.id.tv_my_collection);
		myAttentionLayout = (RelativeLayout) headerView.findViewById(R.id.rela_myattention);
		myFansLayout = (RelativeLayout) headerView.findViewById(R.id.rela_myfans);
		myCollectionsLayout = (RelativeLayout) headerView.findViewById(R.id.rela_mycollections);
		editButton = (Button) headerView.findViewById(R.id.et_editfile);
		positionText = (TextView) headerView.findViewById(R.id.tv_mine_position);
		profileEdit = (EditText) headerView.findViewById(R.id.et_mine_profile);

		positionLayout = (LinearLayout) headerView.findViewById(R.id.linearposition);
		otherLayout = (LinearLayout) headerView.findViewById(R.id.linearother);
		addressText = (TextView) headerView.findViewById(R.id.address);
		storeAddressText = (TextView) headerView.findViewById(R.id.mendiandizhi);
		distanceText = (TextView) headerView.findViewById(R.id.juli);
		viewStoreText = (TextView) headerView.findViewById(R.id.chakanmendian);
		priceText = (TextView) headerView.findViewById(R.id.jianfajiage);
		restText = (TextView) headerView.findViewById(R.id.xiuxi);
		styleButton = (Button) headerView.findViewById(R.id.btnminemeifashi);
		storeGrid = (ClassExpandableGridView) headerView.findViewById(R.id.grid_view);
		// The screen width becomes the store grid width in showStoreImages.
		imageWidth = ScreenUtil.getScreenWidth(mineActivity);

		// Underlines the 查看门店 link text.
		viewStoreText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		viewStoreText.getPaint().setAntiAlias(true);//抗锯齿
		viewStoreText.setOnClickListener(viewClickListener);

		localIsWorker = Preferences.getInstance(mineActivity).getInt("is_worker");
		appMode = Preferences.getInstance(mineActivity).getInt("appmode");
		// Mode 0 uses the picture background with the position row. Other modes use black with the
		// shop block, which handleUserInfo may hide again for non-workers.
		if (appMode == 0) {
			backgroundView.setBackgroundResource(R.drawable.bg_image);

			positionLayout.setVisibility(View.VISIBLE);
			otherLayout.setVisibility(View.GONE);

		} else {
			backgroundView.setBackground(null);
			backgroundView.setBackgroundColor(Color.BLACK);
			positionLayout.setVisibility(View.GONE);
			otherLayout.setVisibility(View.VISIBLE);

		}


		// As a grid header, the profile block scrolls together with the grid content.
		pullGridView.addGridHeader(headerView);

		contentGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(anchorView != null){

					// getLocationOnScreen includes the status bar. Subtracting its height puts y
					// in the same frame as the title bar and header heights.
					int[] location = new int[2];
					int statusBarHeight = DensityUtil.getStatusBarHeight(mineActivity.getWindow());
					anchorView.getLocationOnScreen(location);
					int y = location[1] - statusBarHeight;

					// The heights are re-measured on every scroll event, because they are unknown
					// before layout.
					titleBarHeight = titleView.getMeasuredHeight();
					headerHeight = backgroundView.getMeasuredHeight();
					scrollRange = headerHeight - titleBarHeight;

					updateTabListY(y);
					updateTitleAlpha(y);

				}
			}
		});

		// The tab bar lives in the activity layout, not in the header, which is why updateTabListY
		// moves it with setY instead of letting it scroll with the grid.
		tabListView = mineActivity.findViewById(R.id.linearBtnList);
		dynamicTab = (RelativeLayout) mineActivity.findViewById(R.id.rela_dynamic);
		videoTab = (RelativeLayout) mineActivity.findViewById(R.id.rela_video);
		photoTab = (RelativeLayout) mineActivity.findViewById(R.id.rela_photo);
		dynamicCountText = (TextView) mineActivity.findViewById(R.id.tv_dynamic_count);
		videoCountText = (TextView) mineActivity.findViewById(R.id.tv_video_count);
		photoCountText = (TextView) mineActivity.findViewById(R.id.tv_my_photo_count);
		dynamicTabText = (TextView) mineActivity.findViewById(R.id.textView3);
		videoTabText = (TextView) mineActivity.findViewById(R.id.textView);
		photoTabText = (TextView) mineActivity.findViewById(R.id.textView2);


		// The empty-state placeholders sit in the header and stay hidden until a list response
		// comes back empty.
		noDynamicLayout = (RelativeLayout) headerView.findViewById(R.id.no_dynamic_bg);
		noVideoLayout = (RelativeLayout) headerView.findViewById(R.id.no_video_bg);
		noPhotoLayout = (RelativeLayout) headerView.findViewById(R.id.no_photo_bg);
		noDynamicLayout.setVisibility(View.GONE);
		noVideoLayout.setVisibility(View.GONE);
		noPhotoLayout.setVisibility(View.GONE);

		avatarView.setOnClickListener(viewClickListener);
		myAttentionLayout.setOnClickListener(viewClickListener);
		myFansLayout.setOnClickListener(viewClickListener);
		myCollectionsLayout.setOnClickListener(viewClickListener);
		editButton.setOnClickListener(viewClickListener);
		positionText.setOnClickListener(viewClickListener);
		dynamicTab.setOnClickListener(viewClickListener);
		videoTab.setOnClickListener(viewClickListener);
		photoTab.setOnClickListener(viewClickListener);
	}

	/**
	 * Sets every tab count and label to the dim color before highlightTab darkens one of them.
	 */
	private void resetTabTextColors() {
		dynamicCountText.setTextColor(getResources().getColor(R.color.colorFontDown));
		dynamicTabText.setTextColor(getResources().getColor(R.color.colorFontDown));
		photoCountText.setTextColor(getResources().getColor(R.color.colorFontDown));
		photoTabText.setTextColor(getResources().getColor(R.color.colorFontDown));
		videoCountText.setTextColor(getResources().getColor(R.color.colorFontDown));
		videoTabText.setTextColor(getResources().getColor(R.color.colorFontDown));

	}

	/**
	 * Placeholder profile values are held until handleUserInfo overwrites them. Nothing here
	 * writes them to a view, but the edit-profile intent sends them if the button is pressed
	 * first.
	 */
	private void initDefaultData() {
		nickname = "未命名";
		sex = 0;
		sign = "简介";
		followCount = "12";
		fansCount = "0";
		starCount = "3";

		dynamicCount = "188";
		videoNum = "121";
		picNum = "12";

	}

	/**
	 * Requests the dynamics list with type 0, page 1, page_size 10000 and user_type 0. The form
	 * string is built by hand, and user_id is added only on another member's page. The response's
	 * message text goes to dynaHandler.
	 */
	private void requestDynaData() {

		typeParam = "0";
		pageParam = "1";
		pageSizeParam = "10000";
		userType = 0;
		timeParam = TimeUtils.currentTimestamp();
		tokenParam = Preferences.getInstance(mineActivity).getString("token");
		String requestData = "";

		if (targetMemberId != 0) {
			requestData ="type="+typeParam+"&page="+pageParam+"&page_size="+pageSizeParam+"&user_id="+targetMemberId
					+"&user_type="+userType+"&time="+timeParam+"&token="+tokenParam;

			// The log keeps only the part before "&token=", so the token does not reach the log.
			Log.d("xm", "minepage requestDynaData: data:"+requestData.substring(0, requestData.indexOf("&token=")));
		} else {
			requestData = "type="+typeParam+"&page="+pageParam+"&page_size="+pageSizeParam+"&user_type="+userType+"&time="
					+timeParam+"&token="+tokenParam;

			Log.d("xm", "minepage requestDynaData: data:"+requestData.substring(0, requestData.indexOf("&token=")));

		}
		String httpUrl = "https://api.salon.example:8766/v1/user/getUserDynamicList";
		Log.d("xm", "minepage requestDynaData url: data:"+httpUrl);

		// pageType is set to TYPE_DYNA here and copied into the outgoing message.
		pageType = TYPE_DYNA;

		HttpPoster.post(httpUrl, requestData, new ResponseCallback() {

			@Override
			public void onSuccess(ApiResult result) {
				Message msg = new Message();
				msg.what = pageType;
				msg.obj = result.message.toString();
				dynaHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String arg0) {

			}
		});
	}
	/**
	 * Uses the same endpoint as the dynamics request but with type 2 and page_size 1000. The
	 * message is tagged TYPE_PIC directly instead of reading pageType.
	 */
	private void requestPicData() {

		typeParam = "2";
		pageParam = "1";
		pageSizeParam = "1000";
		userType = 0;
		timeParam = TimeUtils.currentTimestamp();
		tokenParam = Preferences.getInstance(mineActivity).getString("token");
		String requestData = "";

		if (targetMemberId != 0) {
			requestData ="type="+typeParam+"&page="+pageParam+"&page_size="+pageSizeParam+"&user_id="+targetMemberId
					+"&user_type="+userType+"&time="+timeParam+"&token="+tokenParam;
		} else {
			requestData = "type="+typeParam+"&page="+pageParam+"&page_size="+pageSizeParam+"&user_type="+userType+"&time="
					+timeParam+"&token="+tokenParam;
		}
		String httpUrl = "https://api.salon.example:8766/v1/user/getUserDynamicList";

		pageType = TYPE_PIC;

		HttpPoster.post(httpUrl, requestData, new ResponseCallback() {

			@Override
			public void onSuccess(ApiResult result) {
				Message msg = new Message();
				msg.what = TYPE_PIC;
				msg.obj = result.message.toString();
				picHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String arg0) {

			}
		});
	}

	/**
	 * Uses the same endpoint with type 1 and page_size 10; user_type is read from Preferences
	 * here, while the other list requests send 0.
	 */
	private void requestVideoData() {

		typeParam = "1";
		pageParam = "1";
		pageSizeParam = "10";
		userType = Preferences.getInstance(mineActivity).getInt("user_type");
		timeParam = TimeUtils.currentTimestamp();
		tokenParam = Preferences.getInstance(mineActivity).getString("token");
		String requestData = "";

		if (targetMemberId != 0) {
			requestData ="type="+typeParam+"&page="+pageParam+"&page_size="+pageSizeParam+"&user_id="+targetMemberId
					+"&user_type="+userType+"&time="+timeParam+"&token="+tokenParam;
			Log.d("xm", "requestVideoData:data " +requestData.substring(0, requestData.indexOf("&token=")));
		} else {
			requestData = "type="+typeParam+"&page="+pageParam+"&page_size="+pageSizeParam+"&user_type="+userType+"&time="
					+timeParam+"&token="+tokenParam;
			Log.d("xm", "requestVideoData:data " +requestData.substring(0, requestData.indexOf("&token=")));
		}
		String httpUrl = "https://api.salon.example:8766/v1/user/getUserDynamicList";

		pageType = TYPE_VIDEO;

		HttpPoster.post(httpUrl, requestData, new ResponseCallback() {

			@Override
			public void onSuccess(ApiResult result) {
				Message msg = new Message();
				msg.what = TYPE_VIDEO;
				msg.obj = result.message.toString();
				videoHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String arg0) {

			}
		});
	}


	/**
	 * Builds the store picture grid. The guard checks the storePic field, while the split uses
	 * picUrls; the click handler passes the same value for both. A comma selects the multi-image
	 * adapter, and otherwise the single-image adapter gets storePic.
	 */
	public void showStoreImages(ClassExpandableGridView gridView,String picUrls) {

		if (storePic != null && !("").equals(storePic)) {
			Log.d("data", "mydyna imgspath:"+picUrls);
			int count = 0;

			if (imageBeans !=null) {
				imageBeans.clear();
			}
			if(picUrls == null || picUrls.equals("")) {
				gridView.setVisibility(View.GONE);
			} else {
				gridView.setVisibility(View.VISIBLE);

				if (picUrls.contains(",")) {
					gridView.setAdapter(gridImageAdapter);
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {

						}
					});
					storeImages = picUrls.split(",");
					count = storeImages.length;
					int gridWidth;
					// 2 or 4 pictures use two columns, and 3 or 5 to 9 use three. Any other count
					// gets width 0, so "a,b,c" shows three columns while "a," splits to one
					// element (trailing empties are dropped) and falls into the default.
					switch (count) {
					case 2:
					case 4:
						gridWidth = imageWidth;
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
						gridWidth = imageWidth;
						gridView.setNumColumns(3);
						gridView.setHorizontalSpacing(20);
						gridView.setVerticalSpacing(20);
						break;

					default:
						gridWidth = 0;
						break;
					}
					// One Category per split URL, collected into imageBeans, which was cleared
					// above.
					for (int i = 0; i < count; i++) {
						Category category=new Category();
						category.setPicUrl(storeImages[i].toString());
						Log.d("data", "bean seturl:"+category.getPicUrl());
						imageBeans.add(category);
					}
					gridView.setLayoutParams(new RelativeLayout.LayoutParams(gridWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
					// The adapter refresh is posted to run after the new layout params are
					// applied.
					gridView.post(new Runnable() {
						@Override
						public void run() {
							gridImageAdapter.setItems(imageBeans);
							gridImageAdapter.notifyDataSetChanged();
						}
					});
				} else {
					//单图适配
					gridView.setAdapter(singleImageAdapter);
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {

						}
					});
					int gridWidth = imageWidth;
					gridView.setNumColumns(1);

					// The single-image case uses the storePic field itself as the only item.
					Category category=new Category();
					category.setPicUrl(storePic);
					Log.d("data", "bean 0 seturl:"+category.getPicUrl());
					imageBeans.add(category);

					gridView.setLayoutParams(new RelativeLayout.LayoutParams(gridWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
					gridView.post(new Runnable() {
						@Override
						public void run() {
							singleImageAdapter.setItems(imageBeans);
							singleImageAdapter.notifyDataSetChanged();
						}
					});

				}
			}
		}
	}

	/**
	 * Sets the grid background, spacing, column count and adapter for the tab, then fires that
	 * tab's request. Until the response arrives, the grid shows whatever the adapter already
	 * holds. An unknown index leaves the grid unchanged.
	 */
	public void switchTab(int tabIndex) {
		currentTab = tabIndex;
		switch (tabIndex) {
		case TAB_VIDEO:
			contentGrid.setBackgroundColor(Color.WHITE);
			contentGrid.setVerticalSpacing(6);
			contentGrid.setNumColumns(2);
			contentGrid.setAdapter(videoAdapter);
			contentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				}
			});
			requestVideoData();
			break;
		case TAB_DYNAMIC:
			contentGrid.setBackgroundColor(Color.WHITE);
			contentGrid.setVerticalSpacing(0);
			contentGrid.setNumColumns(1);
			contentGrid.setAdapter(dynamicAdapter);
			contentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				}
			});
			requestDynaData();
			break;
		case TAB_PHOTO:
			contentGrid.setBackgroundColor(Color.WHITE);
			contentGrid.setVerticalSpacing(6);
			contentGrid.setNumColumns(3);
			contentGrid.setAdapter(photoAdapter);
			contentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				}
			});
			requestPicData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_page);
		// The adapters are created before initViews and switchTab because switchTab hands them to
		// the grid. initTitleBar runs first so titleView exists before any scroll event.
		mineActivity = this;
		targetMemberId = getIntent().getIntExtra("member_id", 0);
		extraParam = getIntent().getStringExtra("param2");
		imageListAdapter = new ImageListAdapter(mineActivity);
		gridImageAdapter = new MinePicAdapter(mineActivity);
		singleImageAdapter = new MineOnePicAdapter(mineActivity);
		photoAdapter = new MinePicAdapter(mineActivity);
		videoAdapter = new MineVideoAdapter(mineActivity);
		dynamicAdapter = new MyDynamicAdapter(mineActivity);
		initTitleBar();
		initViews();
		resetTabTextColors();
		highlightTab(selectedTab);
		switchTab(selectedTab);
		initDefaultData();

		// A non-zero extra requests by user_id; zero requests the logged-in member by the
		// member_id stored in Preferences.
		if (targetMemberId != 0) {
			requestUserInfoByUserId(targetMemberId);
		} else {
			requestUserInfoByMemberId(Preferences.getInstance(mineActivity).getInt("member_id"));
		}

		// switchTab has already requested the dynamics list, so a second request goes out here.
		// Each response rebuilds dynamicBeans from scratch, so the later non-empty response
		// decides the list.
		requestDynaData();
	}



	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
