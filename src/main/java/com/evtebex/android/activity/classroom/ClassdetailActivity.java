/*
 * Shows the detail of a course or a post: author, title, time, a video banner and the comment
 * list, and lets the user comment on the item or reply to a comment. onCreate reads intent extras
 * and either renders JSON passed in the intent through loadFromIntent or posts a detail request,
 * whose response reaches handleClassData through loadHandler on the main thread. Comments typed in
 * the comment bar are posted by submitComment; on success commentHandler clears the bar and calls
 * requestDetail again, which reuses the requestParams built earlier. dynamicId and preId, set by
 * the click listeners, choose what a new comment attaches to.
 */
package com.evtebex.android.activity.classroom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.evtebex.android.activity.MinePageActivity;
import com.evtebex.android.activity.MoreCommentActivity;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程详情
 */
public class ClassdetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Sent as dynamic_id with a new comment: the course id when commenting on the course, the
	 * clicked comment's dynamic id when replying.
	 */
	private int dynamicId;
	/**
	 * Numeric course id, first from the intent, then overwritten by the id in each parsed course
	 * detail so later comments target the loaded course.
	 */
	private int classIdValue;
	/**
	 * Sent as pre_id: 0 for a top-level comment on the course, otherwise the id of the comment
	 * being replied to.
	 */
	private int preId;
	private RelativeLayout commentBar;
	private TextView hideDownView;
	private int memberId;
	private String classId;
	private String timestamp;
	private String token;
	private String requestUrl;
	/**
	 * Query string for requestDetail; built in onCreate or loadFromIntent and reused when the
	 * detail is reloaded after a comment.
	 */
	private String requestParams;
	private String replyNickname;
	private CommentAdapter commentAdapter;
	private TextView titleView;
	private TextView contentView;
	private TextView commentCountView;
	private TextView zanCountView;
	private TextView collectCountView;
	private EditText detailCommentEdit;
	private ListView commentList;
	private List<NearbyInfo> comments;
	/**
	 * JSON of a post passed in the intent under DETAILDATA; set to an empty string once rendered
	 * or when the activity stops.
	 */
	private String dynamicJson = "";
	private String classJson = "";
	@BindView(R.id.ic_view_pager)
	public ViewPager viewPager;
	private ArrayList<BannerItem> banners;
	/**
	 * Time per banner page, replaced by the first banner item's duration before the banner starts.
	 */
	private long bannerDuration = 5000L;
	private Activity activity;
	private CircleImageView headImage;
	private TextView usernameView;
	private TextView timeView;
	private Button attentionButton;
	private EditText commentContent;
	private Button sendButton;
	private ArrayList<String> imagePaths;

	/**
	 * Title bar back action: every view id falls through to default, so any click finishes the
	 * activity.
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId())

			{

			default:
				finish();
				break;
			}
		}
	};

	/**
	 * Receives detail responses. requestDetail calls handleMessage directly from the HTTP
	 * callback, so the parsing is posted to this handler's looper, the main thread where the field
	 * was created, before touching views; it's skipped when the message has no body or the
	 * activity is destroyed.
	 */
	Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1&& msg.obj != null && !isDestroyed()) {

				loadHandler.post(new Runnable() {

							@Override
							public void run() {
								handleClassData(msg.obj.toString());
							}
						});

			}
		}
	};


	/**
	 * Runs on the main thread after a comment is accepted: clears and hides the comment bar, then
	 * reloads the detail so the new comment appears.
	 */
	Handler commentHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			resetCommentInput();
			requestDetail();
			Toast.makeText(getApplicationContext(), "评论成功！", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Gives the ListView a fixed height equal to all its rows so it shows every comment inside a
	 * scrolling parent. Each row is built fresh from the adapter and measured with measure(0, 0),
	 * which passes UNSPECIFIED specs, and the dividers between rows are added. Example: three rows
	 * of 120 px with a 2 px divider give 360 + 2 × 2 = 364 px. Returns without change when there
	 * is no adapter.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int count = listAdapter.getCount();

		for (int i = 0; i < count; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight()
				* (listAdapter.getCount() - 1);

		listView.setLayoutParams(params);
	}

	/**
	 * Renders a post passed in the intent: clears earlier comments, images and banners, fills a
	 * ProfileBlock from the data object, then sets the video banner, author header, counters and
	 * follow label and rebuilds the comment list from chat_records. initAdapter must have created
	 * the lists and adapter first.
	 */
	private void handleDynamicData(final String data) {
		Log.d("data", "handleDynaData data:" + data);
		JSONObject result = JSON.parseObject(data).getJSONObject("data");
		if (comments != null) {
			comments.clear();
		}
		if (imagePaths != null) {
			imagePaths.clear();
		}
		if (banners != null) {
			banners.clear();
		}
		if (result != null) {
			final int authorMemberId = result.getIntValue("member_id");

			ProfileBlock block = new ProfileBlock();
			block.setTitle(result.getString("title"));
			block.setContent(result.getString("content"));
			block.setCreateTime(result.getString("create_time"));
			block.setMemberId(authorMemberId);
			JSONObject author = result.getJSONObject("author");
			String userName = author.getString("nickname");
			String avatar = author.getString("avatar");
			String picUrl = result.getString("pic_url");
			String videoUrl = result.getString("video_url");
			block.setNickname(userName);
			block.setAvatar(avatar);
			block.setStar(result.getIntValue("star"));
			block.setPicUrl(picUrl);
			block.setVideoUrl(videoUrl);
			block.setIsLike(result.getIntValue("is_like"));
			block.setLikes(result.getIntValue("likes"));
			block.setFollowFlag(result.getIntValue("followFlag"));
			block.setDynamicId(result.getIntValue("dynamic_id"));
			JSONArray array = result.getJSONArray("chat_records");
			Log.d("detail", "pic_url:" + block.getPicUrl());
			Log.d("detail", "video_url:" + block.getVideoUrl());

			// Here video_url is a JSON array stored as a string; only the first element's
			// video_url becomes a banner item, with type 1 and duration 2500000.
			JSONObject videoObj = (JSONObject) JSONArray.parseArray(block.getVideoUrl()).get(0);
			String firstVideoUrl =  videoObj.getString("video_url");
			if(firstVideoUrl!=null&&!"".equals(firstVideoUrl)){
				BannerItem bannerItem = new BannerItem();
				bannerItem.setTitle("");
				bannerItem.setUrl(firstVideoUrl);
				bannerItem.setDuration(2500000);
				bannerItem.setType(1);
				banners.add(bannerItem);

			}

			if (block.getPicUrl() != null && !"".equals(block.getPicUrl())) {
			}

			// Starts the banner only if the video produced an item.
			setupBanner();

			if (block.getAvatar() != null) {
				Glide.with(activity).load(block.getAvatar())
						.into(headImage);
			} else {
				headImage.setImageResource(R.drawable.mrtx);
			}
			// The final author id lets the avatar click open that member's page.
			headImage.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(activity, MinePageActivity.class);
					intent.putExtra("member_id", authorMemberId);
					startActivity(intent);
				}
			});
			if (userName != null && !"".equals(userName)) {
				usernameView.setText(block.getNickname());
			} else {
				usernameView.setText("未命名");
			}
			// The star count is shown in the collect counter.
			collectCountView.setText(""+block.getStar());

			if (block.getContent() != null){
				contentView.setVisibility(View.VISIBLE);
				contentView.setText(block.getContent());
			}else{
				contentView.setVisibility(View.GONE);
			}

			timeView.setText(block.getCreateTime());
			titleView.setText(block.getTitle());
			// Comment count is the number of chat_records, or 0 when that array is absent.
			commentCountView.setText(""+(array != null ? array.size() : 0));
			zanCountView.setText(""+block.getLikes());

			// followFlag 0 shows the follow label; any other value shows the followed label.
			if(result.getIntValue("followFlag")==0){
				attentionButton.setText("关注");
			}else{
				attentionButton.setText("已关注");
			}



		// Each chat record becomes a NearbyInfo; from_member and to_member are stored only when at
		// least one exists, replies only when present. The list then goes to the adapter and the
		// ListView is resized to fit all rows.
		if (array != null && array.size() > 0) {
			Log.d("detail", "array:" + array.size() + "-----" + array.toString());
			for (int i = 0; i < array.size(); i++) {
				JSONObject jsonObject = (JSONObject) array.get(i);
				NearbyInfo entity = new NearbyInfo();
				entity.setContent(jsonObject.getString("content"));
				entity.setCreated(jsonObject.getString("created"));
				entity.setDynamicId(jsonObject.getIntValue("dynamic_id"));
				entity.setId(jsonObject.getIntValue("id"));
				entity.setIsLike(jsonObject.getIntValue("is_like"));
				entity.setLikeCount(jsonObject.getIntValue("likeCount"));
				entity.setPreId(jsonObject.getIntValue("pre_id"));
				JSONObject fromMember = jsonObject.getJSONObject("from_member");
				JSONObject toMember = jsonObject.getJSONObject("to_member");
				JSONArray reply = jsonObject.getJSONArray("reply");

				if (fromMember != null || toMember != null) {
					entity.setFromMember(fromMember);
					entity.setToMember(toMember);
				}

				if (reply != null) {
					entity.setReplies(reply);
				}
				comments.add(entity);
				}
			commentAdapter.setComments(comments);
			commentAdapter.notifyDataSetChanged();
			setListViewHeightBasedOnChildren(commentList);
			Log.d("detail", "detail list " + comments.toString());
		}

		}

	}

	/**
	 * Renders a course detail, from the intent or from a detail response. Unlike
	 * handleDynamicData, video_url is a real JSON array here, the avatar opens the teacher page,
	 * and no content, star, like or follow data is shown. Stores the course id in classIdValue,
	 * which becomes dynamicId when the user comments on the course.
	 */
	private void handleClassData(final String data) {
		Log.d("detail", "handleClassData data:" + data);
		JSONObject result = JSON.parseObject(data).getJSONObject("data");
		if (comments != null) {
			comments.clear();
		}
		if (imagePaths != null) {
			imagePaths.clear();
		}
		if (banners != null) {
			banners.clear();
		}
		if (result != null) {

			ClassDetailData classDetail = new ClassDetailData();
			classDetail.setId(result.getIntValue("id"));
			classIdValue = result.getIntValue("id");
			classDetail.setCreateTime(result.getString("create_time"));
			classDetail.setTitle(result.getString("title"));
			JSONObject author = result.getJSONObject("author");


			classDetail.setAvatar(author.getString("avatar"));

			final int teacherId = result.getIntValue("teacher");

			classDetail.setNickname(author.getString("nickname"));
			final int authorMemberId = author.getIntValue("member_id");

			classDetail.setMemberId(authorMemberId);

			classDetail.setTeacherCat(author.getString("teacher_cat"));
			/**
			 * 解析视频banner
			 */
			String videoUrl = result.getJSONArray("video_url").
					getJSONObject(0).getString("video_url");
			classDetail.setVideoUrl(videoUrl);
			JSONArray array = result.getJSONArray("chat_records");


			// A non-empty first video becomes the only banner item, and the banner is started here
			// with that item's duration rather than through setupBanner.
			if (classDetail.getVideoUrl() != null&&!"".equals(classDetail.getVideoUrl())) {
				BannerItem item = new BannerItem();
					item.setTitle("");
					item.setUrl(classDetail.getVideoUrl());
					item.setDuration(2500000);
					item.setType(1);
					banners.add(item);
					bannerDuration = banners.get(0).getDuration();
					SetBannerUtil util = new SetBannerUtil(this, viewPager, bannerDuration,
							banners);
					util.start();

			}



			if (classDetail.getAvatar() != null) {
				Glide.with(activity).load(classDetail.getAvatar())
						.into(headImage);
			} else {
				headImage.setImageResource(R.drawable.mrtx);
			}
			// The avatar click opens the teacher page with the course's teacher id; the author
			// member id is only logged.
			headImage.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					Log.d("xm", "onClick:author_member_id: "+authorMemberId);
					Intent intent = new Intent(activity, TeacherDetailActivity.class);
					intent.putExtra("id", teacherId);
					startActivity(intent);
				}
			});
			usernameView.setText(classDetail.getNickname());
			timeView.setText(classDetail.getCreateTime());
			titleView.setText(classDetail.getTitle());

			// Without chat_records the comment counter shows 0.
			if (array != null) {
				commentCountView.setText(""+array.size());
				Log.d("detail", "array:" + array.size() + "-----" + array.toString());
				for (int i = 0; i < array.size(); i++) {
					JSONObject jsonObject = (JSONObject) array.get(i);
					NearbyInfo entity = new NearbyInfo();
					entity.setContent(jsonObject.getString("content"));
					entity.setCreated(jsonObject.getString("created"));
					entity.setDynamicId(jsonObject.getIntValue("dynamic_id"));
					entity.setId(jsonObject.getIntValue("id"));
					entity.setIsLike(jsonObject.getIntValue("is_like"));
					entity.setLikeCount(jsonObject.getIntValue("likeCount"));
					entity.setPreId(jsonObject.getIntValue("pre_id"));
					JSONObject fromMember = jsonObject.getJSONObject("from_member");
					JSONObject toMember = jsonObject.getJSONObject("to_member");
					JSONArray reply = jsonObject.getJSONArray("reply");

					if (fromMember != null || toMember != null) {
						entity.setFromMember(fromMember);
						entity.setToMember(toMember);
					}

					if (reply != null) {
						entity.setReplies(reply);
					}
					comments.add(entity);
				}
				commentAdapter.setComments(comments);
				commentAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(commentList);
				Log.d("detail", "detail list " + comments.toString());
			}else{
				commentCountView.setText("0");
			}

		}

	}


	private void initTitleBar() {
		TitleBar titleBar = new TitleBar(ClassdetailActivity.this);
		titleBar.setLeftIcon(R.drawable.back_nav);
		titleBar.setTitle("详情");
		titleBar.setLeftIconClickListener(backListener);
	}


	/**
	 * Posts requestParams to the detail endpoint. The URL is assigned only when a string or
	 * numeric course id is known. A successful body is handed to loadHandler as a what = 1
	 * message, and failures are ignored.
	 */
	private void requestDetail() {
		if ((classId != null && !"".equals(classId))) {
			requestUrl = "https://api.example:8766/v1/teaching/detail";
			}
		if (classIdValue != 0) {
			requestUrl = "https://api.example:8766/v1/teaching/detail";
		}

		HttpPoster.post(requestUrl, requestParams, new ResponseCallback() {
			@Override
			public void onSuccess(ApiResult result) {
				if (result.success) {
					Message message = new Message();
					message.what = 1;
					message.obj = result.message;
					// Called on the callback's thread; loadHandler itself posts the parsing to its
					// own looper.
					loadHandler.handleMessage(message);
				}
			}

			@Override
			public void onFailure(String message) {
			}
		});
	}

	/**
	 * 加载不同类别的数据。
	 */
	private void loadFromIntent() {
		// Renders whichever JSON payloads arrived in the intent, post first, then course, and
		// blanks each afterwards. For a course it also builds requestParams from the course id,
		// current time and stored token, so a reload after commenting fetches the same course.
		if (dynamicJson != null) {
			viewPager.setVisibility(View.VISIBLE);
			attentionButton.setVisibility(View.VISIBLE);
			handleDynamicData(dynamicJson);
			dynamicJson = "";
		}
		if (classJson != null) {
			viewPager.setVisibility(View.VISIBLE);
			attentionButton.setVisibility(View.GONE);
			classIdValue = JSON.parseObject(classJson).getJSONObject("data").getIntValue("id");
			requestParams = "id=" + classIdValue + "&time=" + TimeUtils.currentTimestamp() + "&token=" + encodeParam(Preferences.getInstance(activity).getString("token"));
			handleClassData(classJson);
			classJson = "";
		}
	}

	/**
	 * Creates the lists and comment adapter used by both render paths; must run after initViews
	 * because it attaches the adapter to commentList.
	 */
	private void initAdapter() {
		banners = new ArrayList<BannerItem>();
		imagePaths = new ArrayList<>();
		comments = new ArrayList<NearbyInfo>();
		commentAdapter = new CommentAdapter(activity);
		commentList.setAdapter(commentAdapter);
	}

	/**
	 * Looks up all views and wires the comment entry points. Tapping the comment box targets the
	 * course itself (dynamicId = classIdValue, preId = 0). Tapping a comment targets a reply: its
	 * dynamic id, its id as preId and its author's nickname. Both show the comment bar and toggle
	 * the soft keyboard.
	 */
	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.ic_view_pager);
		headImage = (CircleImageView) findViewById(R.id.img_detail_head);
		usernameView = (TextView) findViewById(R.id.tv_detail_username);
		titleView = (TextView) findViewById(R.id.tv_detail_title);
		contentView = (TextView) findViewById(R.id.tv_detail_content);
		commentCountView = (TextView) findViewById(R.id.tv_detail_commentcount);
		timeView = (TextView) findViewById(R.id.tv_detail_time);
		collectCountView = (TextView) findViewById(R.id.tv_detail_collect_count);
		zanCountView = (TextView) findViewById(R.id.tv_detail_zan_count);
		collectCountView = (TextView) findViewById(R.id.tv_detail_collect_count);
		detailCommentEdit = (EditText) findViewById(R.id.et_detail_comment);
		attentionButton = (Button) findViewById(R.id.btn_att);
		hideDownView = (TextView) findViewById(R.id.hide_down);
		commentContent = (EditText) findViewById(R.id.comment_content);
		sendButton = (Button) findViewById(R.id.comment_send);
		commentBar = (RelativeLayout) findViewById(R.id.rl_comment);
		setCommentBarListeners();
		detailCommentEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//评论课程
				dynamicId = classIdValue;
				preId = 0;
				commentBar.setVisibility(View.VISIBLE);
				commentBar.requestLayout();
				InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		commentList = (ListView) findViewById(R.id.lv_detail_comment);
		commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				//评论动态
				dynamicId = commentAdapter.getComment(position).getDynamicId();
				preId = commentAdapter.getComment(position).getId();
				//回复评论
				replyNickname = commentAdapter.getComment(position).getFromMember().getString("nickname");
				commentBar.setVisibility(View.VISIBLE);
				commentBar.requestLayout();
				InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		attentionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
	}

	/**
	 * URL-encodes a value as UTF-8 for the query strings. String.valueOf turns null into the text
	 * "null" instead of throwing; if the charset were unsupported, the raw text is returned.
	 */
	private static String encodeParam(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * Empties the input, hides the comment bar and closes the keyboard; runs after a successful
	 * comment.
	 */
	private void resetCommentInput() {
		commentContent.setText("");
		commentBar.setVisibility(View.GONE);
		commentBar.requestLayout();
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);
	}




	/**
	 * Starts the banner pager using the first item's duration as the page time; does nothing when
	 * no banner item was built.
	 */
	private void setupBanner() {
		Log.d("banner", "list_path:"+ banners.toString());
		if (banners.isEmpty()) {
			return;
		}
		bannerDuration = banners.get(0).getDuration();
		SetBannerUtil util = new SetBannerUtil(this, viewPager, bannerDuration,
				banners);
		util.start();
	}

	/**
	 * 设置收起和发送按钮的点击监听
	 */
	public void setCommentBarListeners() {
		hideDownView.setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}

	/**
	 * 提交评论
	 */
	public void submitComment() {
		// Only an exactly empty text is rejected; whitespace passes.
		if(commentContent.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "评论不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			String contents = commentContent.getText().toString();
			// The poster is the logged-in member read from Preferences, not the memberId extra.
			int loginMemberId = Preferences.getInstance(activity).getInt("member_id");

			//获取当前时间戳
			timestamp = TimeUtils.currentTimestamp();
			//获取当前Token
			token = Preferences.getInstance(activity).getString("token");

			//请求参数, 回复评论
			String commentParams = "comment_type=2" +
					"&contents=" + encodeParam(contents) +
					"&dynamic_id=" + dynamicId +
					"&handle_type=2" +
					"&member_id=" + loginMemberId +
					"&pre_id=" + preId +
					"&time=" + timestamp +
					"&token=" + encodeParam(token);


			String commentUrl = "https://api.example:8766/v1/comment";


			// Success is forwarded to commentHandler with sendMessage, so the UI reset and reload
			// run on the main thread.
			HttpPoster.post(commentUrl, commentParams, new ResponseCallback() {
				@Override
				public void onSuccess(ApiResult result) {
					Log.d("detail", "comment loginInfo " + result.message.toString());
					Message message = new Message();
					message.what = 1;
					message.obj = result.message;
					commentHandler.sendMessage(message);
				}

				@Override
				public void onFailure(String error) {
					Log.d("detail", "comment loginInfo 评论失败 >>>" + error);
					Toast.makeText(getApplicationContext(), "评论失败！", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}


	@Override
	public void onBackPressed() {
			super.onBackPressed();
	}

	/**
	 * Comment bar clicks: send submits, hide_down closes the bar and keyboard, and
	 * tv_seemore_comment opens MoreCommentActivity for the current dynamicId and the logged-in
	 * member.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.comment_send:
				submitComment();
				break;
			case R.id.hide_down:
				commentBar.setVisibility(View.GONE);
				commentBar.requestLayout();
				((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);
				break;
			case R.id.tv_seemore_comment:
				int loginMemberId = Preferences.getInstance(activity).getInt("member_id");
				Intent intent = new Intent(this, MoreCommentActivity.class);
				intent.putExtra("member_id", loginMemberId);
				intent.putExtra("dynamic_id", dynamicId);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * Reads the intent extras, then builds the title bar, views and adapter in that order. If
	 * intent JSON is present it is rendered; otherwise the detail is requested by numeric id with
	 * a member id, or by string id with or without one. The int and String reads of "id" use the
	 * same key, so only the type the caller stored yields a value and at most one request path
	 * runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classdetail);
		Log.d("xm", "class detail activity :");
		activity = this;
		dynamicJson = getIntent().getStringExtra("DETAILDATA");
		classJson = getIntent().getStringExtra("CLASSDETAILDATA");
		memberId = getIntent().getIntExtra("member_id", 0);
		classId = getIntent().getStringExtra("id");
		classIdValue = getIntent().getIntExtra("id",0);
		initTitleBar();
		initViews();
		initAdapter();


		if ((dynamicJson != null || classJson != null)) {
			loadFromIntent();
		} else{

			if (memberId != 0 &&(classIdValue != 0)) {
				//获取当前时间戳
				timestamp = TimeUtils.currentTimestamp();
				//获取当前Token
				token = Preferences.getInstance(activity).getString("token");
				requestParams = "id=" + classIdValue + "&member_id=" + memberId +
						"&time="+ timestamp + "&token=" + encodeParam(token);
				requestDetail();
			}

			if (classId != null && !"".equals(classId) && !classId.equals("0")) {
				if(memberId != 0){
				//获取当前时间戳
				timestamp = TimeUtils.currentTimestamp();
				//获取当前Token
				token = Preferences.getInstance(activity).getString("token");
				requestParams = "id=" + encodeParam(classId) + "&member_id=" + memberId +
						"&time="+ timestamp + "&token=" + encodeParam(token);
				requestDetail();
				}else{
					//获取当前时间戳
					timestamp = TimeUtils.currentTimestamp();
					//获取当前Token
					token = Preferences.getInstance(activity).getString("token");
					//请求参数
					requestParams = "id=" + encodeParam(classId) + "&time="+ timestamp + "&token=" + encodeParam(token);
					requestDetail();
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Clears the ids used for requests and comments.
		super.onDestroy();
		memberId = 0;
		dynamicId = 0;
		classId = "";
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (dynamicJson != null) {
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		if (dynamicJson != null) {
			dynamicJson = "";
		}
		if (classJson != null) {
			classJson = "";
		}
		memberId = 0;
		dynamicId = 0;
		classId = "";
	}




}
