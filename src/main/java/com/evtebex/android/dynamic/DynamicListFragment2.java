/*
 * Fetches pages of dynamic entries by form POST, turns the JSON into UserDetail objects and shows
 * them in a pull-to-refresh list through MyDynamicAdapter. onCreateView reads the arguments,
 * builds the views and adapter, reads the login flag and wires the pull and scroll listeners, and
 * onViewCreated sends the first request. Pulling down clears the list and asks for page 1, while
 * pulling up raises page and appends. The network callback passes the body through handler, which
 * moves parsing onto the thread that built the fragment. listType picks the request builder: 0 for
 * requestDynamics, 1 for requestDynamicsByType.
 */
package com.evtebex.android.dynamic;

import android.app.Activity;
import android.graphics.Bitmap;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.R;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.http.OkHttpPoster;
import com.evtebex.android.mine.adapter.MineOnePicAdapter;
import com.evtebex.android.mine.adapter.MinePicAdapter;
import com.evtebex.android.mine.adapter.MyDynamicAdapter;
import com.evtebex.android.session.profile.Category;
import com.evtebex.android.session.profile.UserDetail;
import com.evtebex.android.util.Preferences;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class DynamicListFragment2 extends Fragment {

	private MyDynamicAdapter adapter;

	private PullToRefreshListView listView;

	private View rootView;

	private MinePicAdapter picAdapter;

	private MineOnePicAdapter onePicAdapter;

	private int pageLimit = 4;

	private int firstVisibleItem, lastVisibleItem, loadCount = 0;

	private boolean viewReady;

	private ImageView emptyView;

	/**
	 * Collects entries across pages and is handed to the adapter after each response; only a pull
	 * down clears it.
	 */
	private List<UserDetail> dynamicList = new ArrayList<>();

	int fragmentNum;

	private Activity activity;

	private boolean loggedIn = false;

	private ImageLoader imageLoader;

	private DisplayImageOptions imageOptions;

	/**
	 * Single shared instance that newInstance returns unless a fresh one is asked for.
	 */
	private static DynamicListFragment2 instance;

	/**
	 * Page numbers start at 1; a pull up raises this before the request, and a failed request
	 * lowers it again.
	 */
	private int page = 1;
	private String pageSize;
	private String time;
	private String token;

	private List<Category> itemList = new ArrayList<>();

	private String[] labels = null;
	private int listType;
	private int userType;
	private int dynamicType;

	/**
	 * A new fragment is made only when none exists or isFresh is true; otherwise the same object
	 * gets new arguments. Key order: param3 holds the dynamic type and param4 the user type.
	 */
	public static DynamicListFragment2 newInstance(boolean isFresh,
			int listType, int userType, int dyType) {
		if (instance == null) {
			instance = new DynamicListFragment2();
		} else {
			if (isFresh) {
				instance = new DynamicListFragment2();
			}
		}

		Bundle args = new Bundle();
		args.putInt("param2", listType);
		args.putInt("param3", dyType);
		args.putInt("param4", userType);
		instance.setArguments(args);

		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_meiyo_att, container,
				false);
		// The keys are read back with the same mapping newInstance used to write them.
		listType = getArguments().getInt("param2");
		userType = getArguments().getInt("param4");
		dynamicType = getArguments().getInt("param3");
		picAdapter = new MinePicAdapter(activity);
		onePicAdapter = new MineOnePicAdapter(activity);

		initImageLoader();

		viewReady = true;
		// initViews must run before initPullToRefresh, which uses listView and adapter, and
		// loadLoginState must run before onViewCreated's first request so the right token is
		// chosen.
		initViews();
		loadLoginState();
		initPullToRefresh();

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void loadLoginState() {
		// Read once per view creation; both request builders send the saved token only while this
		// flag is true.
		loggedIn = Preferences.getInstance(activity).getBoolean("islogin");
	}

	/**
	 * Stores 1 under "fragmentnum", saves the paging fields and sends a POST with a fixed page
	 * size of 10 and an empty token when logged out.
	 */
	private void requestDynamics(int usertype, int dyType, int page) {
		fragmentNum = 1;
		Preferences.getInstance(activity).putInt("fragmentnum", fragmentNum);
		this.page = page;
		pageSize = "10";
		userType = usertype;
		dynamicType = dyType;
		time = TimeUtils.currentTimestamp();

		token = "";
		if (loggedIn) {
			token = Preferences.getInstance(activity).getString("token");
		} else
			token = "";

		// dynamic_type is only sent for type 4
		if (dynamicType == 4)
			postRequest(new FormBody.Builder().add("page", page + "")
					.add("page_size", pageSize).add("dynamic_type", dynamicType + "")
					.add("user_type", userType + "")
					.add("time", time).add("token", token).build());
		else
			postRequest(new FormBody.Builder().add("page", page + "")
					.add("page_size", pageSize).add("user_type", userType + "")
					.add("time", time).add("token", token).build());
	}

	/**
	 * Any parse failure, including a missing "data" array, is caught below, where the refresh is
	 * ended and a toast is shown.
	 */
	private void handleResponse(String response) {
		Log.d("data", "handleMAttData: " + response);

		try {
			JSONObject json = JSONObject.parseObject(response);
			JSONArray list = json.getJSONArray("data");

			// The empty image shows only when nothing has been collected yet and the new page is
			// also empty; an empty later page keeps the rows already shown.
			if (dynamicList.isEmpty() && (list.isEmpty() || list.equals(""))) {
				emptyView.setVisibility(View.VISIBLE);
				adapter.setData(dynamicList);
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				return;

			}
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);

			Log.d("data", "dyna data:" + list.toString());

			for (int i = 0; i < list.size(); i++) {
				Log.d("data",
						"handleMAttData:jsonArray.get(" + i + ")----- "
								+ list.get(i));
				JSONObject data = (JSONObject) list.get(i);

				JSONObject author = data.getJSONObject("author");
				JSONArray star = data.getJSONArray("stars_records");
				JSONArray chat = data.getJSONArray("chat_records");
				JSONArray gift = data.getJSONArray("gift_records");

				// Each count is the array size, or 0 when the key is missing or the array is
				// empty; three star records give starcount 3.
				int starcount = 0;
				if (star != null && !star.isEmpty())
					starcount = star.size();
				int chatcount = 0;
				if (chat != null && !chat.isEmpty())
					chatcount = chat.size();
				int giftcount = 0;
				if (gift != null && !gift.isEmpty())
					giftcount = gift.size();

				UserDetail bean = new UserDetail();
				bean.setIsWorker(data.getIntValue("is_worker"));
				bean.setFollowFlag(data.getIntValue("followFlag"));
				bean.setId(data.getIntValue("id"));
				bean.setMemberId(data.getIntValue("member_id"));
				bean.setNickname(author.getString("nickname"));
				bean.setAvatar(author.getString("avatar"));
				bean.setPicUrl(data.getString("pic_url"));
				bean.setTitle(data.getString("title"));
				bean.setContent(data.getString("content"));
				bean.setChatRecordsCount(chatcount);
				bean.setCreateTime(data.getString("create_time"));
				bean.setGiftRecordsCount(giftcount);
				bean.setIsLike(data.getIntValue("is_like"));
				bean.setIsFar(data.getIntValue("is_far"));
				bean.setLikes(data.getIntValue("likes"));
				bean.setVideoUrl(data.getString("video_url"));
				bean.setStarsRecordsCount(starcount);
				bean.setViews(data.getIntValue("views"));
				bean.setChatRecords(chat);
				// The type comes from the request fields, not from the entry JSON.
				bean.setDynamicType(dynamicType);

				Log.d("data", "bean:avatar  " + bean.getPicUrl());
				Log.d("data", "bean:id" + bean.getId());
				Log.d("data", "bean:member_id" + bean.getDynamicType());

				dynamicList.add(bean);
			}
			// By now dynamicList has at least one element, either from earlier pages or from this
			// non-empty page, so get(0) in the log has a value.
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();

					Log.d("data",
							"mlistDyna:" + dynamicList.toString() + "^^^id"
									+ dynamicList.get(0).getId() + "^^^avatar^^^"
									+ dynamicList.get(0).getPicUrl());
					adapter.setData(dynamicList);
					adapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			Log.d("data", "exception:" + e.toString());
			listView.onRefreshComplete();
			Toast.makeText(activity, "请求数据失败！", Toast.LENGTH_SHORT).show();
		}
	}

	private void initViews() {
		// The adapter is made once per fragment object and kept when the view is created again.
		if (adapter == null) {
			adapter = new MyDynamicAdapter(activity);
		}

		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.main_page_gridview);
		listView.setVisibility(View.VISIBLE);

		emptyView = (ImageView) rootView.findViewById(R.id.mrt);
		// Hidden until a response finds no entries at all.
		emptyView.setVisibility(View.GONE);
	}

	/**
	 * Differs from requestDynamics in two ways: it always sends dynamic_type, and it stores 2
	 * under "fragmentnum".
	 */
	private void requestDynamicsByType(int usertype, int dyType, int page) {
		fragmentNum = 2;
		Preferences.getInstance(activity).putInt("fragmentnum", fragmentNum);
		this.page = page;
		pageSize = "10";
		userType = usertype;
		dynamicType = dyType;
		time = TimeUtils.currentTimestamp();

		token = "";
		if (loggedIn) {
			token = Preferences.getInstance(activity).getString("token");
		} else
			token = "";

		postRequest(new FormBody.Builder().add("page", page + "")
				.add("page_size", pageSize).add("dynamic_type", dynamicType + "")
				.add("user_type", userType + "")
				.add("time", time).add("token", token).build());
	}

	// Called from the network thread; the work is reposted to the handler's thread.
	Handler handler = new Handler() {

		// onResponse calls this directly, so it runs on the network thread; only the posted
		// Runnable runs on the handler's looper, where handleResponse parses the body.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (msg.what == 1 && msg.obj != null)
						handleResponse(msg.obj.toString());

				}
			});
		}
	};

	/**
	 * Sends one POST per call. On failure it rolls back the page on the list view's thread; on
	 * success it reads the body and passes it through handler with what set to 1.
	 */
	private void postRequest(FormBody bodys) {
		Log.d("xm", "OKHttpPost requestdata: " + bodys.toString());
		OkHttpPoster.post("https://api.example:8766/v1/dynamic/list", bodys,
				new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						Log.d("xm", "OKHttpPost onFailure: " + call.toString());
						// On the main thread; the page that failed is asked again by the next pull up
						listView.post(new Runnable() {
							@Override
							public void run() {
								// A failed pull up from page 2 to 3 puts page back to 2, so the
								// next pull up asks for 3 again; page never drops below 1.
								if (page > 1)
									page--;
								listView.onRefreshComplete();
								Toast.makeText(activity, "请求数据失败，请检查网络是否连接！", Toast.LENGTH_SHORT).show();
							}
						});
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						Log.d("xm", "OKHttpPost onResponse call: "
								+ call.toString());
						// string() reads the whole body here on the callback thread, before
						// anything moves to the handler.
						String responseBody = response.body().string();

						Message message = new Message();
						message.what = 1;
						if (responseBody != null) {
							message.obj = responseBody;
						} else {
							message.obj = "";
						}
						handler.handleMessage(message);
					}
				});
	}

	private void initPullToRefresh() {
		Log.d("data", "initGridView: ");

		// BOTH turns on the pull-down header and the pull-up footer; the two label proxies below
		// set their texts separately.
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(
				true, false);

		startLabels.setPullLabel("正在下拉刷新...");
		startLabels.setRefreshingLabel("正在玩命加载中...");
		startLabels.setReleaseLabel("放开以刷新");

		ILoadingLayout endLabels = listView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("正在上拉刷新...");
		endLabels.setRefreshingLabel("正在玩命加载中...");
		endLabels.setReleaseLabel("放开以刷新");

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				Log.d("data", "onPullDownToRefresh: ");
				// Clearing first means page 1 replaces the collected entries instead of being
				// appended.
				if (dynamicList != null)
					dynamicList.clear();
				if (listType == 0) {
					requestDynamics(userType, dynamicType, 1);
				} else if (listType == 1) {
					requestDynamicsByType(userType, dynamicType, 1);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Log.d("data", "onPullUpToRefresh: ");
				// The page goes up even when listType is neither 0 nor 1, in which case no request
				// is sent.
				page++;
				if (listType == 0) {
					requestDynamics(userType, dynamicType, page);
				} else if (listType == 1) {
					requestDynamicsByType(userType, dynamicType, page);
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int total) {
				firstVisibleItem = first;
				// Clamped to the last index; first 5, visibleCount 4 and total 8 give 9, which
				// becomes 7.
				lastVisibleItem = firstVisibleItem + visibleCount;
				if (lastVisibleItem >= total) {
					lastVisibleItem = total - 1;
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.d("xm", "onScrollStateChanged: scrollState:" + scrollState);
				// The adapter is marked busy while the list is being touch-scrolled or flung, and
				// idle once it stops.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					adapter.setBusy(false);
					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					adapter.setBusy(true);
					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					adapter.setBusy(true);
					break;

				}
			}
		});

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d("xm", "onItemClick: " + position);

			}
		});

	}

	private void initImageLoader() {

		// Initialises the shared loader with the default configuration on every view creation.
		imageLoader = ImageLoader.getInstance();
		if (imageLoader != null) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		}
		// One placeholder drawable covers loading, empty and failed images, memory and disk
		// caching are off, and RGB_565 uses two bytes per pixel.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.mrt)
				.showImageForEmptyUri(R.drawable.mrt)
				.showImageOnFail(R.drawable.mrt).cacheInMemory(false)
				.cacheOnDisk(false).considerExifParams(false).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		if (listType == 0) {
			requestDynamics(userType, dynamicType, page);
		} else if (listType == 1) {
			requestDynamicsByType(userType, dynamicType, page);
		}
	}

}
