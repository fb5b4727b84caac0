/*
 * Lets the user publish a post made of a title, some text and media picked on another screen.
 * Media paths arrive as intent extras when the screen is created, or later through a broadcast,
 * and are merged into one list that backs the grid. Submitting checks the title and uploads at
 * most one video, then every picture. Only after all picture uploads succeed does it post a form
 * with the returned addresses plus the member id, token and mode read from Preferences. The result
 * comes back through a Handler built in onCreate, which reports the outcome and, on success,
 * broadcasts a login action and closes the screen.
 */
package com.evtebex.android.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.Common.ScrollViewDetector;
import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;
import com.evtebex.android.adapter.ImagePickAdapter;
import com.evtebex.android.base.BaseActivity;
import com.evtebex.android.dialog.DialogHelper;
import com.evtebex.android.entity.PhotoVideoDir;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.http.HttpPoster;
import com.evtebex.android.http.ResponseCallback;
import com.evtebex.android.model.ApiResult;
import com.evtebex.android.upload.FileUploader;
import com.evtebex.android.util.Preferences;
import com.evtebex.android.activity.classroom.ClassExpandableGridView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class PublishActivity extends BaseActivity {
	private ArrayList<String> selectedPaths = new ArrayList<String>();


	/**
	 * Paths of chosen images, filled by initData and loadReceivedData. At submit it is trimmed to
	 * the entries still in mediaPaths, so before any upload it holds only paths the grid still
	 * shows.
	 */
	private ArrayList<String> picPaths = new ArrayList<String>();
	/**
	 * Video paths from the intent or broadcast. submit rebuilds it as mediaPaths minus picPaths,
	 * so any grid entry that is not a known image is treated as video.
	 */
	private ArrayList<String> videoPaths = new ArrayList<String>();

	// 选中图片和视频
	private ArrayList<String> mediaPaths = new ArrayList<String>();
	/**
	 * Image files as received; only their getPath() strings are used, copied into picPaths and
	 * mediaPaths.
	 */
	private ArrayList<File> picFiles = new ArrayList<File>();
	private EditText et_addname, et_content;
	private ClassExpandableGridView gridView;
	private ImagePickAdapter gridAdapter;
	private Activity activity;
	/**
	 * Shared by both network steps. submit sets it to the media upload endpoint and publishFile
	 * overwrites it with the publish endpoint. submit therefore resets it on every attempt;
	 * otherwise a second try would send files to the publish endpoint.
	 */
	private String uploadUrl = "";
	private String postBody = "";
	/**
	 * Form fields for the publish request, refilled from the inputs and Preferences on each
	 * submit. deviceName and keywords go out empty, and position is always the fixed pair 1,1.
	 */
	private String videoUrl, deviceName, position, content, keywords, title,time,token,
			picUrl;

	private volatile boolean publishing = false;
	private Handler handler;
	private DialogHelper loadingDialog;
	private Button submitButton;
	private String videoPic;
	private int isWorker;
	private int memberId;
	private static PublishActivity sInstance;
	private ScrollViewDetector scrollDetector;
	private ArrayList<String> extraPaths = new ArrayList<>();

	private void setupTitleBar() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.setLeftIcon(R.drawable.back_nav);
		titleBar.setRightIcon(R.drawable.qx);
		titleBar.setTitle("发布");
		titleBar.setLeftIconClickListener(backClickListener);
		titleBar.setRightIconClickListener(backClickListener);
	}

	/**
	 * Ignores which view was tapped: both title-bar icons close the screen.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			default:
				finish();
				break;
			}
		}
	};

	/**
	 * Must run after setContentView, since every lookup is by id in the inflated layout; the
	 * submit button starts the whole publish chain.
	 */
	private void bindViews() {
		et_addname = (EditText) findViewById(R.id.et_addname);
		et_content = (EditText) findViewById(R.id.et_content);
		gridView = (ClassExpandableGridView) findViewById(R.id.grid_view);
		scrollDetector = (ScrollViewDetector) findViewById(R.id.scrollContent);
		submitButton = (Button) findViewById(R.id.btnSubmit);
		submitButton.setBackgroundColor(Color.BLACK);
		submitButton.setOnClickListener(submitClickListener);
	}
	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btnSubmit:
				submit();
				break;
			}
		}
	};

	/**
	 * First step of the chain. The loading dialog is shown first and dismissed again if the title
	 * is empty. Values are kept in fields because uploadImages and publishFile run later from
	 * upload callbacks and read them there.
	 */
	private void submit() {

		loadingDialog.showMessage("正在发布...");

		uploadUrl = "https://meiyo.meiyoapp.com:8766/v1/media/upload";
		// member_id, token and appmode are the keys the login flow writes to Preferences; appmode
		// is sent as is_worker.
		memberId = Preferences.getInstance(activity).getInt("member_id");
		title = et_addname.getText().toString();
		picUrl="";
		token=Preferences.getInstance(activity).getString("token");
		time=TimeUtils.currentTimestamp();
		videoUrl="";
		deviceName="";
		position="1,1";
		content = et_content.getText().toString();
		keywords = "";
		isWorker=Preferences.getInstance(activity).getInt("appmode");
		videoPic="1";
		// Only the title is required; empty content is allowed, and the grid may hold no media at
		// all.
		if (title == null || title.equals("")) {
			loadingDialog.dismiss();
			loadingDialog.showWithButton("提示", "标题不能为空", "确定");
			return;
		} else {
			Log.d("xm", "title: " + title);
			// 只上传网格里还在的：删掉的不传，网格里不是图片的就是视频
			picPaths.retainAll(mediaPaths);
			videoPaths = new ArrayList<String>(mediaPaths);
			videoPaths.removeAll(picPaths);

			// Only videoPaths.get(0) is uploaded. Its address comes from the response's data field
			// and is stored before the picture uploads begin, so the video always goes first.
			if (videoPaths.size() > 0) {
				Log.d("xm", "selectedVedioPaths size() > 0: " + videoPaths.size());

				// 先上传视频 再上传图片
				uploadTask = FileUploader.upload(activity,
						videoPaths.get(0),
						uploadUrl, new FileUploader.UploadListener() {
							@Override
							public void onProgress(int percent) {
								Log.d("xm", "正在上传 percent : " + percent);
							}

							@Override
							public void onSuccess(String result) {
								// A null result stops the chain here, as does onFailure, which
								// only changes the dialog text.
								if (result != null) {
									JSONObject object = JSONObject.parseObject(result);
									videoUrl = object.getString("data");
									Log.d("xm", "video_url: " + videoUrl);
									uploadImages();
								}
							}

							@Override
							public void onFailure(String error) {
								loadingDialog.showMessage("上传失败");
							}
						});
			}
			else {
				videoUrl = "";
				uploadImages();// 上传无视屏字段
			}
		}
	}

	/**
	 * Second step. With no pictures it publishes at once; otherwise every picture's address must
	 * come back before publishFile is called.
	 */
	private void uploadImages() {

		final int picSize = picPaths.size();
		if (picSize > 0) {
			// 收集全部图片上传后的地址
			final ArrayList<String> urlString = new ArrayList<String>();
			// All uploads are started together in this loop rather than one after another. Each
			// success callback appends to the shared urlString, so URLs are listed in the order
			// the callbacks ran.
			for (int i = 0; i < picSize; i++) {

				FileUploader.upload(activity,
						picPaths.get(i),
						uploadUrl, new FileUploader.UploadListener() {
							@Override
							public void onProgress(int percent) {
							}

							@Override
							public void onSuccess(String result) {
								Log.d("xm", "onPublishSuccess: result" + result);
								if (result != null) {
									String uploadedUrl = JSON.parseObject(result).getString("data");
									Log.d("xm", "onPublishSuccess: " + uploadedUrl);
									urlString.add(uploadedUrl);
									// Only the callback that fills the set publishes, so
									// publishFile runs once per complete set. A failed upload
									// never adds an entry, which leaves the count short and
									// publishing unreached for that attempt.
									if (urlString.size() == picSize) {
										// Several URLs are joined with commas, for example a, b, c
										// gives a,b,c; a single picture uses its URL directly.
										if (picSize > 1) {
											for (int k = 0; k < urlString.size(); k++) {
												if (k == 0) {
													picUrl = urlString.get(0);
												} else {
													picUrl = picUrl + "," + urlString.get(k);
												}
											}
										} else {
											picUrl = uploadedUrl;
										}
										publishFile(videoUrl, picUrl);
									}
								}
							}

							@Override
							public void onFailure(String error) {
								loadingDialog.showMessage("上传失败");
							}
						});

			}
		} else {
			// No pictures: pic_url is sent empty, together with whatever videoUrl was set.
			publishFile(videoUrl, "");
		}
	}

	/**
	 * UTF-8 is always supported on the platform, so the checked exception is rethrown as an
	 * unchecked one instead of being passed to callers.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Last step: builds a URL-encoded form body and posts it. Only title and content go through
	 * encodeParam; the uploaded URLs, the token and the other values are concatenated as they are.
	 * Results go to handler as what 1 (success, with result.success in obj) or what 2 (failure),
	 * and handleMessage treats anything but 1 as failure.
	 */
	private void publishFile(String videoUrl, String picUrl) {
		Log.d("xm", "publishFIle: 正在发布");
		if (title != null) {
			if (content == null) {
				content = "";
			}
			uploadUrl = "https://meiyo.meiyoapp.com:8766/v1/dynamic";
			postBody = "member_id=" + memberId + "&title=" + encodeParam(title) + "&pic_url="
					+ picUrl + "&video_url=" + videoUrl + "&device_name="
					+ deviceName + "&position=" + position + "&content=" + encodeParam(content) + "&keywords="
					+ keywords+ "&is_worker="+isWorker + "&videopic="+videoPic+"&time="+time+"&token="+token;

			Log.d("fabu","url: " + uploadUrl + ",video_url:" + videoUrl+ ",pic_url:"+picUrl);

			HttpPoster.post(uploadUrl, postBody, new ResponseCallback() {
				@Override
				public void onSuccess(ApiResult result) {
					Log.d("xm", "发布成功");
					// The dialog is dismissed only on this path; on failure the handler just
					// changes its text.
					loadingDialog.dismiss();
					android.os.Message msg = new android.os.Message();
					msg.what = 1;
                     msg.obj =result.success;
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(String error) {
					Log.d("fabu","发布失败");
					android.os.Message msg = new android.os.Message();
					msg.what = 2;
					handler.sendMessage(msg);

				}
			});

		} else {
			loadingDialog.showWithButton("提示", "标题不能为空", "确定");
		}
	}

	/**
	 * Handles media delivered by broadcast while the screen is open. Unlike initData, it guards
	 * against null lists. It appends to the existing mediaPaths and picPaths without clearing
	 * them, then puts a new adapter over the same mediaPaths list.
	 */
	private void loadReceivedData(Intent data) {
		if (data != null) {
			Log.d("data", "initData: getbackdata getIntent() != null ");
			if (data.hasExtra("picfiles")) {
				picFiles = (ArrayList<File>) data.getSerializableExtra("picfiles");
			}
			if (data.hasExtra("vediopath")) {
				videoPaths = (ArrayList<String>) data.getSerializableExtra("vediopath");
			}

			if (videoPaths != null && videoPaths.size() > 0) {
				for (int j = 0; j < videoPaths.size(); j++) {
					mediaPaths.add(videoPaths.get(j));
				}
			}

			if (picFiles != null && picFiles.size() > 0) {

				for (int i = 0; i < picFiles.size(); i++) {
					picPaths.add(picFiles.get(i).getPath());
					mediaPaths.add(picFiles.get(i).getPath());
				}
			}
			Log.i("xm", "show receiver vediopath:" + videoPaths.toString());
			Log.i("xm", "show  receiver files:" + picPaths.toString());

			gridAdapter = new ImagePickAdapter(mediaPaths, activity, gridView);
			gridView.setAdapter(gridAdapter);
			gridAdapter.notifyDataSetChanged();
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// 选择视频
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A tap at index mediaPaths.size(), one past the last media entry, opens the
					// video picker; taps on media items do nothing here.
					if (position == mediaPaths.size()) {
						Log.d("xm", " receivergrid add 添加");
						chooseVideo();
					}
				}
			});

		} else {
			// Without data, the grid gets an adapter built with a null list.
			Log.d("data", "initData:receiver intent() != null ");
			gridAdapter = new ImagePickAdapter(null, activity, gridView);
			gridView.setAdapter(gridAdapter);
			gridAdapter.notifyDataSetChanged();
		}
	}

	private String uploadTask;

	/**
	 * Called from onCreate after bindViews, because it needs gridView. It also creates the loading
	 * dialog that every later step uses. If an extra is absent, the field keeps its empty initial
	 * list and the loop adds nothing. Videos are added first and pictures after, so one video v
	 * with files p1, p2 gives mediaPaths [v, p1, p2] and picPaths [p1, p2].
	 */
	private void initData() {
		loadingDialog = new DialogHelper(this);
		if (getIntent() != null) {
			Log.d("data", "initData:getIntent() != null ");
			if (getIntent().hasExtra("picfiles")) {
				picFiles = (ArrayList<File>) getIntent().getSerializableExtra("picfiles");
			}
			if (getIntent().hasExtra("vediopath")) {
				videoPaths = (ArrayList<String>) getIntent().getSerializableExtra("vediopath");
			}

			for (int j = 0; j < videoPaths.size(); j++) {
				mediaPaths.add(videoPaths.get(j));
			}
			for (int i = 0; i < picFiles.size(); i++) {
				picPaths.add(picFiles.get(i).getPath());
				mediaPaths.add(picPaths.get(i));
			}
			Log.i("xm", "show vediopath:" + videoPaths.toString());
			Log.i("xm", "show files:" + picPaths.toString());

			gridAdapter = new ImagePickAdapter(mediaPaths, activity, gridView);
			gridView.setAdapter(gridAdapter);
			gridAdapter.notifyDataSetChanged();
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// 选择视频
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (position == mediaPaths.size()) {
						Log.d("xm", "grid add 添加");
						chooseVideo();
					}
				}
			});
		} else {
			Log.d("data", "initData:getIntent() != null ");
			gridAdapter = new ImagePickAdapter(null, activity, gridView);
			gridView.setAdapter(gridAdapter);
			gridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Lets another screen push selected media into this open activity; only intents with the
	 * action the filter registers reach loadReceivedData.
	 */
	private class VideoPicReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.evtebex.publish.videopic")) {
				loadReceivedData(intent);
			}
		}
	}

	private VideoPicReceiver videoPicReceiver;

	// 注册广播接收器
	private void registerVideoPicReceiver() {
		// Registered in onCreate and unregistered in onDestroy; onDestroy's null check covers the
		// case where registration never ran.
		videoPicReceiver = new VideoPicReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evtebex.publish.videopic");
		registerReceiver(videoPicReceiver, filter);
	}

	// 选择语音
	public void chooseAudio(View view) {
		Intent intent = new Intent(PublishActivity.this, PhotoMediaActivity.class);
		intent.putExtra("loadType", PhotoVideoDir.Type.AUDIO.toString());
		startActivityForResult(intent, 3000);
	}

	// 选择视频
	public void chooseVideo() {
		Intent intent = new Intent(PublishActivity.this, PhotoMediaActivity.class);
		intent.putExtra("loadType", PhotoVideoDir.Type.VEDIO.toString());
		startActivityForResult(intent, 2000);

	}

	/**
	 * Order matters here. The layout is set before bindViews, and bindViews runs before initData,
	 * which sets the adapter on gridView. handler is created last; only publish callbacks use it,
	 * and those cannot run before a submit.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		activity = this;
		sInstance = PublishActivity.this;
		registerVideoPicReceiver();
		setupTitleBar();
		bindViews();
		initData();
		// Built on the main thread, so this Handler binds to the main looper, and the dialog and
		// finish calls in handleMessage run there whatever thread the network callback used.
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
               if (msg.what == 1) {
					loadingDialog.showMessage("发布成功!");
				Intent intent=new Intent();
					intent.setAction("com.evtebex.loginactivity.login");
					sendBroadcast(intent);
					activity.finish();
				} else {
					loadingDialog.showMessage("发布失败!");
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (videoPicReceiver != null) {
			unregisterReceiver(videoPicReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}
}
