/*
 * Shows a paged, pull-to-refresh list of dynamic posts fetched by form POST and parsed from JSON
 * into UserDetail beans. The arguments from newInstance pick which request builder runs (listType)
 * and which user and dynamic type are sent. A request goes out when the view is created and again
 * on each pull. The OkHttp callback passes the body through the handler so parsing and adapter
 * updates happen on the handler's thread. The fields page, userType, dynamicType and dynamicList
 * are shared by the pull listeners, the request builders and the response parser.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.FormBody;

/**
 * Fragment whose list appends each page of results to dynamicList and redisplays it through
 * MyDynamicAdapter.
 */
public class DynamicListFragment extends Fragment {

    /**
     * Set to 1 by loadDynamicList and 2 by loadDynamicListByType, and stored under "fragmentnum"
     * in Preferences before each request.
     */
    int fragmentNum;
    private Activity activity;
    private PullToRefreshListView gridView;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private int defaultColumns = 4;
    private MyDynamicAdapter adapter;
    private int count = 0;
    /**
     * Accumulates posts across pages; only a pull-down clears it, so a pull-up appends to what is
     * already shown.
     */
    private List<UserDetail> dynamicList = new ArrayList<UserDetail>();
    private boolean isLogin = false;
    private String requestTime;
    /**
     * Shared by newInstance, which hands back this same object unless a refresh is asked for or
     * none exists yet.
     */
    private static DynamicListFragment instance;
    private ImageView emptyView;
    /**
     * Current page number, starting at 1. Pull-up increments it before the request, and a failed
     * request steps it back.
     */
    private int page = 1;
    private MinePicAdapter picAdapter;
    private List<Category> giftList = new ArrayList<Category>();
    private MineOnePicAdapter onePicAdapter;

    private String token;
    private String pageSize;

    private View rootView;
    private int listType;
    private int dynamicType;
    private int userType;

    /**
     * Read once in onCreateView; it decides whether the stored token or an empty string is sent
     * with requests.
     */
    private void loadLoginState() {
        isLogin = Preferences.getInstance(activity).getBoolean("islogin");
    }


    /**
     * Sends page_size 10 plus the stored user and dynamic type. Only when dynamicType is 4 is
     * dynamic_type included in the form; for any other value the server receives just page,
     * page_size, user_type, time and token.
     */
    private void loadDynamicList(int type, int dyType, int pageNum) {
        fragmentNum = 1;
        Preferences.getInstance(activity).putInt("fragmentnum", fragmentNum);
        page = pageNum;
        pageSize = "10";
        userType = type;
        dynamicType = dyType;
        // The timestamp and token are read fresh on every call, so a login made after the view was
        // created is only honoured if isLogin changes.
        requestTime = TimeUtils.currentTimestamp();
        token = "";
        if (isLogin) {
            token = Preferences.getInstance(activity).getString("token");
        } else {
            token = "";
        }
        if (dynamicType == 4) {
            FormBody.Builder requestData = new FormBody.Builder()
                    .add("page", "" + page)
                    .add("page_size", pageSize)
                    .add("dynamic_type", "" + dynamicType)
                    .add("user_type", "" + userType)
                    .add("time", requestTime)
                    .add("token", token);
            postRequest(requestData.build());
        } else {
            FormBody.Builder requestData = new FormBody.Builder()
                    .add("page", "" + page)
                    .add("page_size", pageSize)
                    .add("user_type", "" + userType)
                    .add("time", requestTime)
                    .add("token", token);
            postRequest(requestData.build());
        }

    }

    /**
     * Parses the body's "data" array into UserDetail beans, appends them and refreshes the
     * adapter. Any exception during parsing lands in the catch, which ends the refresh spinner and
     * shows a failure toast.
     */
    private void handleResponse(String responseData) {

        Log.d("data", "handleMAttData: " + responseData);

        try {

            JSONArray jArray = JSONObject.parseObject(responseData)
                    .getJSONArray("data");


            // The empty image appears only when nothing is loaded yet and the page came back
            // empty. An empty later page falls to the else branch, adds nothing and leaves the
            // existing rows visible.
            if (dynamicList.isEmpty() && (jArray.isEmpty() || jArray.equals(""))) {
                emptyView.setVisibility(View.VISIBLE);
                adapter.setData(dynamicList);
                adapter.notifyDataSetChanged();
                gridView.onRefreshComplete();
            } else {
                gridView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                Log.d("data", "dyna data:" + jArray.toString());

                for (int index = 0; index < jArray.size(); index++) {
                    Log.d("data", "handleMAttData:jsonArray.get(" + index + ")"
                            + "----- " + jArray.get(index));
                    JSONObject obj = (JSONObject) jArray.get(index);

                    JSONObject author = obj.getJSONObject("author");

                    JSONArray star = obj.getJSONArray("stars_records");

                    JSONArray chat = obj.getJSONArray("chat_records");

                    JSONArray gift = obj.getJSONArray("gift_records");

                    int giftLength;

                    int chatLength;

                    int starLength;
                    // Counts come from the record arrays themselves: three stars_records entries
                    // give a count of 3, and a missing or empty array gives 0.
                    if (star != null && !star.isEmpty()) {
                        starLength = star.size();
                    } else {
                        starLength = 0;
                    }
                    if (chat != null && !chat.isEmpty()) {
                        chatLength = chat.size();
                    } else {
                        chatLength = 0;
                    }
                    if (gift != null && !gift.isEmpty()) {
                        giftLength = gift.size();
                    } else {
                        giftLength = 0;
                    }

                    UserDetail dynamic = new UserDetail();

                    dynamic.setIsWorker(obj
                            .getIntValue("is_worker"));
                    dynamic.setFollowFlag(obj
                            .getIntValue("followFlag"));

                    dynamic.setId(obj
                            .getIntValue("id"));

                    dynamic.setMemberId(obj
                            .getIntValue("member_id"));

                    // Nickname and avatar come from the nested author object rather than from the
                    // post itself.
                    dynamic.setNickname(author.getString("nickname"));
                    dynamic.setAvatar(author.getString("avatar"));

                    dynamic.setPicUrl(obj.getString("pic_url"));

                    dynamic.setTitle(obj.getString("title"));
                    dynamic.setContent(obj.getString("content"));

                    dynamic.setChatRecordsCount(chatLength);
                    dynamic.setCreateTime(obj.getString("create_time"));

                    dynamic.setGiftRecordsCount(giftLength);
                    dynamic.setIsLike(obj
                            .getIntValue("is_like"));
                    dynamic.setIsFar(obj
                            .getIntValue("is_far"));
                    dynamic.setLikes(obj
                            .getIntValue("likes"));
                    dynamic.setVideoUrl(obj.getString("video_url"));

                    dynamic.setStarsRecordsCount(starLength);
                    dynamic.setViews(obj
                            .getIntValue("views"));

                    // The chat array is kept as-is alongside its count; star and gift records keep
                    // only their counts.
                    dynamic.setChatRecords(chat);
                    // Each bean is tagged with the fragment's dynamicType, not with a value from
                    // the response.
                    dynamic.setDynamicType(dynamicType);

                    Log.d("data", "bean:avatar  " + dynamic.getPicUrl());
                    Log.d("data", "bean:id" + dynamic.getId());
                    Log.d("data", "bean:member_id" + dynamic.getDynamicType());
                    dynamicList
                            .add(dynamic);
                }

                // Ending the refresh and updating the adapter are posted to the list view. The log
                // inside reads element 0, which the else branch reaches even when this page added
                // nothing but earlier pages did.
                gridView.post(new Runnable() {
                    @Override
                    public void run() {
                        gridView.onRefreshComplete();
                        Log.d("data", "mlistDyna:" + dynamicList.toString() + "^^^id" + dynamicList.get(0).getId() + "^^^avatar^^^" + dynamicList.get(0).getPicUrl());
                        adapter.setData(dynamicList);
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        } catch (Exception e) {

            Log.d("data", "exception:" + e.toString());
            gridView.onRefreshComplete();
            Toast.makeText(activity, "请求数据失败！", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Every list request, from either builder, goes to the same endpoint; the form fields alone
     * distinguish them.
     */
    private void postRequest(FormBody requestdata) {
        Log.d("xm", "OKHttpPost requestdata: " + requestdata.toString());
        OkHttpPoster.post("https://api.example:8766/v1/dynamic/list", requestdata, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("xm", "OKHttpPost onFailure: " + call.toString());
                // On the main thread; the page that failed is asked again by the next pull up
                gridView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a pull-up raised page from 2 to 3 and the call failed, so page
                        // returns to 2. Page 1 is never lowered, so a failed first load retries
                        // page 1.
                        if (page > 1)
                            page--;
                        gridView.onRefreshComplete();
                        Toast.makeText(activity, "请求数据失败，请检查网络是否连接！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("xm", "OKHttpPost onResponse call: " + call.toString());

                // The body is read here on the OkHttp callback thread; a null result is replaced
                // by an empty string so the message always carries a String.
                String resposeData = response.body().string();
                Message message = new Message();
                message.what = 1;
                if (resposeData != null) {
                    message.obj = resposeData;
                } else {
                    message.obj = "";
                }

                // Called directly rather than sent, so handleMessage runs on this callback thread;
                // its own post is what moves parsing onto the handler's thread.
                handler.handleMessage(message);

            }
        });
    }

    /**
     * Must run before initPullToRefresh, which configures the gridView found here and attaches
     * this adapter. The adapter is created only once, so a recreated view reuses it.
     */
    private void initViews() {
        if (adapter == null) {
            adapter = new MyDynamicAdapter(activity);
        }

        gridView = (PullToRefreshListView) rootView
                .findViewById(R.id.main_page_gridview);
        gridView.setVisibility(View.VISIBLE);
        emptyView = (ImageView) rootView.findViewById(R.id.mrt);
        emptyView.setVisibility(View.GONE);
    }

    private int firstVisibleItem;
    private int lastVisibleItem;

    /**
     * Same request as loadDynamicList except that dynamic_type is always sent whatever its value,
     * and fragmentNum becomes 2.
     */
    private void loadDynamicListByType(int type, int dyType, int pageNum) {
        fragmentNum = 2;
        Preferences.getInstance(activity).putInt("fragmentnum", fragmentNum);
        page = pageNum;
        pageSize = "10";
        userType = type;
        dynamicType = dyType;
        requestTime = TimeUtils.currentTimestamp();
        token = "";
        if (isLogin) {
            token = Preferences.getInstance(activity).getString("token");
        } else {
            token = "";
        }
        FormBody.Builder requestData = new FormBody.Builder()

                .add("page", "" + page)
                .add("page_size", pageSize)
                .add("dynamic_type", "" + dynamicType)
                .add("user_type", "" + userType)
                .add("time", requestTime)
                .add("token", token);
        postRequest(requestData.build());
    }

    /**
     * BOTH mode enables pull-down and pull-up. The first label proxy covers the top header and the
     * second the bottom footer.
     */
    private void initPullToRefresh() {
        Log.d("data", "initGridView: ");
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = gridView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
        startLabels.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = gridView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("正在上拉刷新...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
        endLabels.setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                Log.d("data", "onPullDownToRefresh: ");
                // Clearing before the request means the page 1 response replaces the list instead
                // of appending to it.
                if (dynamicList !=null) {
                    dynamicList.clear();
                }

                // listType values other than 0 or 1 make no request, leaving the spinner running.
                if (listType == 0) {
                    loadDynamicList(userType, dynamicType, 1);
                }else if (listType == 1) {
                    loadDynamicListByType(userType, dynamicType, 1);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d("data", "onPullUpToRefresh: ");
                // The page is advanced before the request so the builder receives the next number;
                // onFailure undoes this step.
                page++;
                if (listType == 0) {
                    loadDynamicList(userType, dynamicType, page);
                }else if (listType == 1) {
                    loadDynamicListByType(userType, dynamicType, page);
                }
            }
        });

        gridView
                .setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScroll(AbsListView view,
                                         int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {

                        // Stores the visible range clamped to the last index. Example: first 8,
                        // visible 5, total 12 gives 13, which becomes 11.
                        DynamicListFragment.this.firstVisibleItem = firstVisibleItem;
                        DynamicListFragment.this.lastVisibleItem = firstVisibleItem
                                + visibleItemCount;

                        if (DynamicListFragment.this.lastVisibleItem >= totalItemCount) {
                            DynamicListFragment.this.lastVisibleItem = totalItemCount - 1;
                        }
                    }

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {

                        Log.d("xm", "onScrollStateChanged: scrollState:" + scrollState);
                        // The adapter is marked busy while the list flings or follows a finger and
                        // cleared only when scrolling stops.
                        switch (scrollState) {
                            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

                                adapter.setBusy(true);
                                break;
                            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                                adapter.setBusy(false);
                                break;
                            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                                adapter.setBusy(true);
                                break;
                        }

                    }

                });
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.d("xm", "onItemClick: " + position);
            }

        });
    }

    /**
     * Initialises the global ImageLoader with default settings. The display options use the mrt
     * drawable for loading, empty and failed images, with memory and disk caching off and RGB_565
     * bitmaps.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        if (imageLoader != null) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        }
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mrt).showImageForEmptyUri(R.drawable.mrt).showImageOnFail(R.drawable.mrt)
                .cacheInMemory(false).cacheOnDisk(false).considerExifParams(false).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is captured here because the Preferences calls, toasts and adapters built
        // later all take it.
        activity = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_meiyo_att, container,
                false);
        // Keys match newInstance: param2 is listType, param3 dynamicType and param4 userType.
        // getArguments must be non-null, so the fragment has to come from newInstance.
        listType = getArguments().getInt("param2");
        userType = getArguments().getInt("param4");
        dynamicType = getArguments().getInt("param3");
        picAdapter = new MinePicAdapter(activity);
        onePicAdapter = new MineOnePicAdapter(activity);

        initImageLoader();
        initialized = true;

        // Views are bound and login state read before initPullToRefresh and before onViewCreated
        // sends the first request, which needs both.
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

    private String[] tags = null;
    /**
     * Created when the fragment is constructed, so the Runnable it posts runs on that thread's
     * looper. Only messages with what equal to 1 and a non-null obj reach handleResponse.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handler.post(new Runnable() {
                public void run() {

                    switch (msg.what) {
                        case 1:
                            if (msg.obj != null) {

                                handleResponse(msg.obj.toString());
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    };
    private boolean initialized;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load uses the current page field, which is 1 for a new fragment but keeps its
        // last value when the view is recreated on an existing instance.
        if (listType == 0) {
            loadDynamicList(userType, dynamicType, page);
        }else if (listType == 1) {
            loadDynamicListByType(userType, dynamicType, page);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(isFragmentVisible_);
    }

    /**
     * With isToRefresh false, an existing shared instance is returned and only its arguments are
     * replaced. With true, or on the first call, a new fragment is built, so earlier loaded data
     * is not carried over.
     */
    public static DynamicListFragment newInstance(boolean isToRefresh, int listType, int userType, int dynamicType) {
        if (instance == null) {
            instance = new DynamicListFragment();
        } else {
            if (isToRefresh) {
                instance = new DynamicListFragment();
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("param2", listType);
        bundle.putInt("param3", dynamicType);
        bundle.putInt("param4", userType);
        instance.setArguments(bundle);
        return instance;
    }
}
