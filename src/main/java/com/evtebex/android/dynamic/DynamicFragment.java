/*
 * Shows a paged feed of dynamic posts in a pull-to-refresh list, loading each page by a form POST
 * and parsing the JSON reply into UserDetail rows. Creation arguments pick the list type, user
 * type and dynamic type; onCreateView reads them and wires the views, then onViewCreated asks for
 * the first page. A request goes out on OkHttp's thread, its reply is handed to the Handler, which
 * moves parsing onto the Handler's looper, and parsed rows are appended to dynamicList and pushed
 * into MyDynamicAdapter. Pulling down clears the list and restarts at page 1; pulling up advances
 * the page counter of the current list type, and a failed request steps that counter back.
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

import com.alibaba.fastjson.JSON;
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
import okhttp3.Response;
import okhttp3.FormBody;

public class DynamicFragment extends Fragment {

    private PullToRefreshListView listView;
    private MinePicAdapter picAdapter;
    private MineOnePicAdapter onePicAdapter;
    private MyDynamicAdapter adapter;
    private Activity activity;
    private DisplayImageOptions displayOptions;
    private View rootView;
    private boolean initialized;
    private ImageLoader imageLoader;
    private ImageView emptyView;
    private int defaultType=4;
    private int offset = 0;
    /**
     * Shared across calls to newInstance and kept unless isfresh is true, so a reused fragment
     * also keeps its adapter, rows and page counters.
     */
    private static DynamicFragment instance;
    private boolean isLogin;
    /**
     * 0 selects requestDynamicPage with pageIndex, 1 selects requestDynamicPageByType with
     * secondPageIndex; any other value makes no request at all.
     */
    private int listType;
    private int userType;

    /**
     * Rows from every page loaded since the last pull down; each reply appends here and the whole
     * list is handed to the adapter.
     */
    private List<UserDetail> dynamicList = new ArrayList<UserDetail>();
    /**
     * Separate page counters for list type 0 and list type 1; each starts at 1, grows on pull up
     * and is stepped back when a request fails.
     */
    private int pageIndex = 1;
    private int secondPageIndex = 1;
    private List<Category> beanList = new ArrayList<Category>();
    private String[] labels = null;
    private int fragmentNum;
    /**
     * Kept as text because it goes straight into the form body; always "10".
     */
    private String pageSize;
    private String time;
    private String token;
    /**
     * Text form of the last request, used only for the log lines.
     */
    private String requestParams;
    private int dynamicType;
    /**
     * Set by the scroll listener; lastVisible is clamped to the last item index.
     */
    private int firstVisible;
    private int lastVisible;

    public DynamicFragment() { /* require empty constructor */ }

    /**
     * Returns the shared instance, replacing it only when none exists or isfresh is true, then
     * gives it fresh arguments. Keys: param2 holds listType, param3 dynamicType and param4
     * userType, which onCreateView reads back under the same keys.
     */
    public static DynamicFragment newInstance(boolean isfresh ,int listType,int userType,int dynamicType) {
        Log.d("xm", "newInstance: isfresh:"+isfresh);
        if (instance==null){
            instance = new DynamicFragment();
        }else {
            if (isfresh)
                instance = new DynamicFragment();
        }
        Bundle args = new Bundle();
        args.putInt("param2", listType);
        args.putInt("param3", dynamicType);
        args.putInt("param4", userType);
        instance.setArguments(args);
        return  instance;
    }

    /**
     * Must run before any request is built, since isLogin decides whether the stored token is sent
     * or an empty one.
     */
    private void readLoginState() {
        this.isLogin = Preferences.getInstance(this.activity).getBoolean("islogin");
    }

    /**
     * Loads one page of list type 0: stores pagenum in pageIndex, records "fragmentnum" as 1 and
     * sends the stored token only when logged in. The dynamic_type field is sent only when
     * dynamicType is 4; for any other value the form carries page, page_size, user_type, time and
     * token. Example: pagenum 2, userType 1, dynamicType 4 posts page=2, page_size=10,
     * dynamic_type=4, user_type=1 plus time and token.
     */
    private void requestDynamicPage(int user_type,int dynamic_type,int pagenum) {
        fragmentNum=1;
        Preferences.getInstance(activity).putInt("fragmentnum",fragmentNum);
        pageIndex = pagenum;
        pageSize = 10+"";
        userType=user_type;
        dynamicType=dynamic_type;
        time = TimeUtils.currentTimestamp();
        token = "";
        if (isLogin)
            token = Preferences.getInstance(activity).getString("token");
        else token="";
        if (dynamicType==4){
            requestParams = "page=" + pageIndex + "&page_size=" + pageSize + "&dynamic_type=" +dynamicType + "&user_type=" + userType + "&time=" + time + "&token=" + token;
            // the session token is kept out of the log
            Log.d("xm", "requestLginMH: 1 params:" + requestParams.substring(0, requestParams.indexOf("&token=")));
            postDynamicRequest(new FormBody.Builder().add("page", pageIndex + "").add("page_size", pageSize).add("dynamic_type", dynamicType + "").add("user_type", userType + "").add("time", time).add("token", token).build());
        }else {
            requestParams = "page=" + pageIndex + "&page_size=" + pageSize +  "&user_type=" + userType + "&time=" + time + "&token=" + token;
            Log.d("xm", "requestLginMH: 0 params:" + requestParams.substring(0, requestParams.indexOf("&token=")));
            postDynamicRequest(new FormBody.Builder().add("page", pageIndex + "").add("page_size", pageSize).add("user_type", userType + "").add("time", time).add("token", token).build());
        }
    }

    /**
     * Created with the fragment, so its looper is that of the thread that built the fragment.
     * handleMessage is called directly from the OkHttp callback thread; the post then moves
     * parsing onto that looper, where views may be touched. Only a message with what 1 and a body
     * is parsed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (msg.what==1&&msg.obj!=null){
                        parseDynamicData(msg.obj.toString());
                    }
                }
            });
        }
    };

    /**
     * Appends every entry of the reply's data array to dynamicList as a UserDetail and refreshes
     * the adapter. The list stays shown if the reply has entries or earlier pages are already
     * loaded, so an empty later page keeps the old rows; the empty image shows only when both are
     * empty. Any exception while parsing ends the refresh indicator and shows a failure toast,
     * leaving rows added before the error in dynamicList.
     */
    private void parseDynamicData(String result) {
        Log.d("data", "handleMAttData: "+result);
        try {
            JSONArray jsonArray = JSONObject.parseObject(result).getJSONArray("data");
            if (!jsonArray.isEmpty()&&!jsonArray.equals("") || !dynamicList.isEmpty()){
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                Log.d("data","dyna data:"+jsonArray.toString());
                for (int i=0;i<jsonArray.size();i++){
                    Log.d("data", "handleMAttData:jsonArray.get("+i+")----- "+jsonArray.get(i));
                    JSONObject dynamic_data = JSON.parseObject(jsonArray.getString(i));
                    JSONObject dynamic_author = dynamic_data.getJSONObject("author");
                    JSONArray stars_records = dynamic_data.getJSONArray("stars_records");
                    JSONArray chat_records = dynamic_data.getJSONArray("chat_records");
                    JSONArray gift_records = dynamic_data.getJSONArray("gift_records");
                    // Star and gift counts come from the length of their record arrays, while the
                    // chat count is read from its own chat_records_count field.
                    int star_records_count = 0;
                    if (!stars_records.isEmpty()&&stars_records!=null){
                        star_records_count = stars_records.size();
                    }
                    int chat_records_count = dynamic_data.getIntValue("chat_records_count");
                    int gift_records_count = 0;
                    if (!gift_records.isEmpty()&&gift_records!=null){
                        gift_records_count = gift_records.size();
                    }

                    UserDetail bean = new UserDetail();
                    bean.setIsWorker(dynamic_data.getIntValue("is_worker"));
                    bean.setFollowFlag(dynamic_data.getIntValue("followFlag"));
                    bean.setId(dynamic_data.getIntValue("id"));
                    bean.setMemberId(dynamic_data.getIntValue("member_id"));
                    bean.setNickname(dynamic_author.getString("nickname"));
                    bean.setAvatar(dynamic_author.getString("avatar"));
                    bean.setType(dynamic_author.getIntValue("type"));
                    bean.setPicUrl(dynamic_data.getString("pic_url"));
                    bean.setTitle(dynamic_data.getString("title"));
                    bean.setContent(dynamic_data.getString("content"));
                    bean.setChatRecordsCount(chat_records_count);
                    bean.setCreateTime(dynamic_data.getString("create_time"));
                    bean.setGiftRecordsCount(gift_records_count);
                    bean.setIsLike(dynamic_data.getIntValue("is_like"));
                    bean.setIsFar(dynamic_data.getIntValue("is_far"));
                    bean.setLikes(dynamic_data.getIntValue("likes"));
                    bean.setVideoUrl(dynamic_data.getString("video_url"));
                    bean.setStarsRecordsCount(star_records_count);
                    bean.setViews(dynamic_data.getIntValue("views"));
                    bean.setChatRecords(chat_records);
                    // Each row is tagged with the dynamic type of the fragment's current request,
                    // not with a value from the reply.
                    bean.setDynamicType(dynamicType);
                    Log.d("data","bean:avatar  "+bean.getPicUrl());
                    Log.d("data","bean:id"+bean.getId());
                    Log.d("data","bean:member_id"+bean.getDynamicType());

                    dynamicList.add(bean);
                }

                // Posted to the list view so the adapter update and the end of the refresh run
                // after the current message has finished.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("data", "mlistDyna:" + dynamicList.toString()+"^^^id"+dynamicList.get(0).getId()+"^^^avatar^^^"+ dynamicList.get(0).getPicUrl());
                        adapter.setData(dynamicList);
                        adapter.notifyDataSetChanged();
                        listView.onRefreshComplete();
                    }

                });
            }else {
                // Nothing to show: the empty image appears, the list view is not hidden, and the
                // refresh indicator is still ended so the pull gesture can finish.
                emptyView.setVisibility(View.VISIBLE);
                adapter.setData(dynamicList);
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            }

        } catch (Exception e) {
            Log.d("data", "exception:"+e.toString());
            listView.onRefreshComplete();
            Toast.makeText(activity, "请求数据失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the form to the dynamic list endpoint; both request builders share this callback, so a
     * reply for either list type is parsed the same way.
     */
    private void postDynamicRequest(FormBody body) {
        Log.d("xm", "OKHttpPost requestdata: "+body.toString());
        String url = "https://api.example:8766/v1/dynamic/list";
        Log.d("xm", "OKHttpPost app url: "+url);

        OkHttpPoster.post(url, body,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("xm", "OKHttpPost onFailure: "+call.toString());
                // On the main thread; the page that failed is asked again by the next pull up
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Counters never drop below 1, so a failed first page stays at 1. Example:
                        // a pull up to page 3 fails, pageIndex goes back to 2, and the next pull
                        // up asks for 3 again.
                        if (listType == 0 && pageIndex > 1)
                            pageIndex--;
                        else if (listType == 1 && secondPageIndex > 1)
                            secondPageIndex--;
                        listView.onRefreshComplete();
                        Toast.makeText(activity, "请求数据失败，请检查网络是否连接！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("xm", "OKHttpPost onResponse call: "+call.toString());
                // Reading the body consumes it, so it is read once here and passed on as text.
                String resultS = response.body().string();
                Message message = new Message();
                message.what = 1;
                if (resultS != null) {
                    message.obj=resultS;
                }else {
                    message.obj = "";
                }
                // Called on the OkHttp thread instead of being sent through the message queue; the
                // handler itself posts the parse to its looper.
                handler.handleMessage(message);
            }
        });
    }

    /**
     * The adapter is created once and survives view recreation with its data; the list and empty
     * views are looked up again from each new rootView, starting with the list shown and the empty
     * image hidden.
     */
    private void initViews() {
        if (adapter == null) {
            adapter = new MyDynamicAdapter(this.activity);
        }
            listView = (PullToRefreshListView) this.rootView.findViewById(R.id.main_page_gridview);
            listView.setVisibility(View.VISIBLE);
            emptyView = (ImageView) this.rootView.findViewById(R.id.mrt);
            emptyView.setVisibility(View.GONE);

    }

    /**
     * Loads one page of list type 1 into secondPageIndex, records "fragmentnum" as 2 and, unlike
     * requestDynamicPage, always sends dynamic_type. Token handling is the same: the stored token
     * when logged in, otherwise an empty string.
     */
    private void requestDynamicPageByType(int user_type,int dynamic_type, int pagenum) {
        fragmentNum=2;
        Preferences.getInstance(activity).putInt("fragmentnum",fragmentNum);
        secondPageIndex = pagenum;
        pageSize = 10+"";
        userType = user_type;
        dynamicType=dynamic_type;
        time = TimeUtils.currentTimestamp();
        token = "";
        if (isLogin)
            token = Preferences.getInstance(activity).getString("token");
        else token="";

        postDynamicRequest(new FormBody.Builder().add("page", secondPageIndex + "").add("page_size", pageSize).add("dynamic_type", dynamicType+"").add("user_type", userType + "").add("time", time).add("token", token).build());
    }

    /**
     * Needs listView from initViews and an adapter that is already built.
     */
    private void initListView() {
        Log.d("data", "initGridView: ");
        // BOTH lets the user pull from the top and from the bottom; the first label proxy covers
        // the top end and the second the bottom end.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true,false);
        startLabels.setPullLabel("正在下拉刷新...");
        startLabels.setRefreshingLabel("正在玩命加载中...");
        startLabels.setReleaseLabel("放开以刷新");

        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("正在上拉刷新...");
        endLabels.setRefreshingLabel("正在玩命加载中...");
        endLabels.setReleaseLabel("放开以刷新");

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d("data", "onPullDownToRefresh: ");
                // Clearing first means the page 1 reply replaces the shown rows rather than being
                // appended to them.
                if (dynamicList != null) {
                    dynamicList.clear();
                }

                if (listType == 0) {
                    requestDynamicPage(userType,dynamicType,1);
                } else if (listType == 1) {
                    requestDynamicPageByType(userType,dynamicType,1);
                }

            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d("data", "onPullUpToRefresh: ");
                if (listType == 0) {
                    // The counter is raised before the request; onFailure lowers it again if the
                    // request fails.
                    pageIndex++;
                    requestDynamicPage(userType,dynamicType,pageIndex);
                } else if (listType == 1) {
                    secondPageIndex++;
                    requestDynamicPageByType(userType,dynamicType,secondPageIndex);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int total) {
                // Example: first 5, visibleCount 6, total 10 gives 11, which is clamped to 9, the
                // last index.
                firstVisible = first;
                lastVisible = firstVisible + visibleCount;
                if (lastVisible >= total) {
                    lastVisible = total - 1;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                Log.d("xm", "onScrollStateChanged: scrollState:"+state);
                // The adapter is marked busy while the list is dragged or flung and cleared once
                // it stops, with a redraw on each change so rows can react to the flag.
                switch (state) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        adapter.setBusy(false);
                        adapter.notifyDataSetChanged();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        adapter.setBusy(true);
                        adapter.notifyDataSetChanged();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        adapter.setBusy(true);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        listView.setAdapter(adapter);
        // Item clicks are only logged.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.d("xm", "onItemClick: "+position);
            }
        });
    }

    /**
     * Initializes the global ImageLoader with the default configuration for this activity. The
     * display options use one placeholder drawable for loading, empty URI and failure, keep no
     * memory or disk cache, and decode to RGB_565, two bytes per pixel.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        if (imageLoader != null)
            imageLoader.init((ImageLoaderConfiguration.createDefault(activity)));
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mrt)
                .showImageForEmptyUri(R.drawable.mrt)
                .showImageOnFail(R.drawable.mrt)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for Preferences lookups, the adapters and toasts; later steps assume it was set
        // here before onCreateView runs.
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before any request so the type values are in place; initViews must
        // run before initListView, which uses listView, and readLoginState before onViewCreated
        // builds the first request.
        this.rootView = inflater.inflate(R.layout.fragment_meiyo_att, container, false);
        this.listType = getArguments().getInt("param2");
        userType = getArguments().getInt("param4");
        dynamicType = getArguments().getInt("param3");
        picAdapter = new MinePicAdapter(activity);
        onePicAdapter = new MineOnePicAdapter(activity);
        initImageLoader();
        this.initialized = true;
        initViews();
        readLoginState();
        initListView();
        return this.rootView;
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load uses the current page counter: 1 for a new instance, while a reused
        // instance keeps the counter and rows it already had.
        if (listType == 0) {
            requestDynamicPage(userType,dynamicType,pageIndex);
        } else if (listType == 1) {
            requestDynamicPageByType(userType,dynamicType,secondPageIndex);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

}
