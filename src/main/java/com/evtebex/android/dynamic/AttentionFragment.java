/*
 * Fetches posts as form-encoded POSTs, ten per page, from a single list endpoint and shows them in
 * a pull-to-refresh list, with an image shown in the list's place when nothing comes back. The
 * factory stores the list, user and dynamic types as arguments, and view creation reads them back,
 * builds the views, loads the login flag and then sends the first request. The list type picks one
 * of two request builders, and both go through postRequest. The network callback hands the body to
 * the handler, which parses it on the main looper, appends to dynamicList and refreshes the
 * adapter. Pulling down clears the list and restarts at page 1, pulling up advances the shared
 * page counter, and a failed request steps the counter back.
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
import okhttp3.FormBody;
import okhttp3.Response;

// Pull-to-refresh list of dynamics loaded page by page from the dynamic list endpoint.
public class AttentionFragment extends Fragment { 

    private PullToRefreshListView listView;

    private ImageView emptyView;
    /**
     * Updated by the scroll listener: the first visible position, and the last visible index
     * clamped to the list size.
     */
    private int firstVisibleItem;
    private int lastVisibleItem;
    private MinePicAdapter picAdapter;
    private MineOnePicAdapter onePicAdapter;
    private int allDynamicType = 4;
    private MyDynamicAdapter adapter;
    private int currentPosition = 0;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private Activity activity;
    /**
     * Rows from every page loaded since the last pull down; parseDynamics appends to it and the
     * pull-down listener clears it.
     */
    private List<UserDetail> dynamicList = new ArrayList<>();
    /**
     * One shared fragment across newInstance calls, replaced only when isFresh is true.
     */
    private static AttentionFragment instance = null;
    private boolean isLogin = false;
    private String pageSize;
    private int dynamicType;
    private String token;
    private String time;
    /**
     * Page last requested, starting at 1; the pull-up listener raises it before requesting and the
     * failure callback lowers it again.
     */
    private int page = 1;
    private int userType;
    private int listType;
    private List<Category> extraList = new ArrayList<>();
    private String[] labels = null;

    private View rootView;

    private boolean initialized;
    /**
     * Written to Preferences under "fragmentnum": 1 by requestDynamics and 2 by
     * requestDynamicsByType.
     */
    int fragmentNum;

    // Reuses the shared instance unless a new one is requested.
    public static AttentionFragment newInstance(boolean isFresh, int listType, int userType, int dynamicType) {
        if (instance == null) {
            instance = new AttentionFragment();
        } else {
            if (isFresh)
                instance = new AttentionFragment();
        }

        // Keys map as param2 = listType, param3 = dynamicType, param4 = userType, and onCreateView
        // reads them back with the same keys.
        Bundle bundle = new Bundle();
        bundle.putInt("param2", listType);
        bundle.putInt("param3", dynamicType);
        bundle.putInt("param4", userType);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so preference lookups, adapters, the image loader and toasts all use the same
        // context.
        activity = getActivity();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments are read only here, so a reused instance picks up new types only when its view
        // is created again.
        rootView = inflater.inflate(R.layout.fragment_meiyo_att, container, false);

        listType = getArguments().getInt("param2");

        userType = getArguments().getInt("param4");

        dynamicType = getArguments().getInt("param3");

        picAdapter = new MinePicAdapter(activity);
        onePicAdapter = new MineOnePicAdapter(activity);

        // initViews must run before initListView because it looks up listView and creates the
        // adapter that initListView attaches.
        initImageLoader();
        initialized = true;
        initViews();

        // The login flag is read before onViewCreated sends the first request, because both
        // request builders use it to choose the token.
        loadLoginState();
        initListView();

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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // First load uses the current page field, which is 1 on a new instance; a list type other
        // than 0 or 1 sends no request.
        if (listType == 0)
            requestDynamics(userType, dynamicType, page);
        else if (listType == 1)
            requestDynamicsByType(userType, dynamicType, page);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void loadLoginState() {
        // Cached once per view creation, so a login that happens later is seen only after the view
        // is rebuilt.
        isLogin = Preferences.getInstance(activity).getBoolean("islogin");
    }

    // Sends dynamic_type only when the dynamic type is 4.
    private void requestDynamics(int userType, int dynamicType, int page) {
        fragmentNum = 1;
        Preferences.getInstance(activity).putInt("fragmentnum", fragmentNum);

        this.page = page;
        // Page size is always 10, so with page 3 the server is asked for the third group of ten.
        pageSize = "10";
        this.userType = userType;
        this.dynamicType = dynamicType;
        time = TimeUtils.currentTimestamp();

        // A user who is not logged in sends an empty token field rather than leaving the field
        // out.
        token = "";
        if (isLogin) {

            token = Preferences.getInstance(activity).getString("token");
        } else {
            token = "";
        }

        // Example: dynamicType 4, page 2, userType 0 sends page=2, page_size=10, dynamic_type=4,
        // user_type=0, time and token; any other type sends the same fields without dynamic_type.
        if (this.dynamicType == 4) {
            postRequest(new FormBody.Builder().add("page", "" + this.page).add("page_size", pageSize).add("dynamic_type", "" + this.dynamicType).add("user_type", "" + this.userType).add("time", time).add("token", token).build());
        } else {
            postRequest(new FormBody.Builder().add("page", "" + this.page).add("page_size", pageSize).add("user_type", "" + this.userType).add("time", time).add("token", token).build());
        }

    }

    // Receives response bodies from the network callback and parses them on the handler's thread.
    Handler handler = new Handler() {
        // Called directly from the OkHttp callback thread, not through the message queue.
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Handler() with no arguments binds to the looper of the thread that built the
            // fragment, so posting here moves parsing and view updates onto that looper.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only what == 1 carrying a body is parsed; onResponse always sets both.
                    if (message.what == 1 && message.obj != null) {
                        String data = message.obj.toString();
                        parseDynamics(data);
                    }
                }
            });

        }
    };

    private void parseDynamics(String data) {

        Log.d("data", "handleMAttData: " + data);

        try {
            // A body that is not a JSON object, or one without a "data" array, ends in the catch
            // below, which ends the refresh and shows a failure toast.
            JSONObject object = JSONObject.parseObject(data);


            JSONArray recomLists = object.getJSONArray("data");

            // The empty image appears only when nothing has loaded yet and the new page is empty;
            // an empty later page keeps the rows already shown.
            if (dynamicList.isEmpty() && (recomLists.isEmpty() || recomLists.equals(""))) {

                emptyView.setVisibility(View.VISIBLE);
                adapter.setData(dynamicList);
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            } else {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                Log.d("data", "dyna data:" + recomLists.toString());

                // Each element is re-parsed from its string form; a missing "author" object makes
                // the author lookups throw and drops the rest of the page into the catch.
                for (int i = 0; i < recomLists.size(); i++) {

                    Log.d("data", "handleMAttData:jsonArray.get(" + i + ")----- " + recomLists.get(i));

                    JSONObject item = JSON.parseObject(recomLists.getString(i));
                    JSONObject author = item.getJSONObject("author");
                    JSONArray starRecordArray = item.getJSONArray("stars_records");
                    JSONArray chatList = item.getJSONArray("chat_records");
                    JSONArray giftlist = item.getJSONArray("gift_records");


                    int chatCount = item.getIntValue("chat_records_count");
                    // Star and gift counts come from the sizes of their record arrays and are 0
                    // when an array is missing or empty, while the chat count comes from the
                    // server field.
                    int starCount = starRecordArray != null && !starRecordArray.isEmpty() ? starRecordArray.size() : 0;
                    int giftCount = giftlist != null && !giftlist.isEmpty() ? giftlist.size() : 0;

                    UserDetail bean = new UserDetail();

                    bean.setIsWorker(item.getIntValue("is_worker"));
                    bean.setFollowFlag(item.getIntValue("followFlag"));
                    bean.setId(item.getIntValue("id"));
                    bean.setMemberId(item.getIntValue("member_id"));
                    bean.setNickname(author.getString("nickname"));
                    bean.setAvatar(author.getString("avatar"));
                    bean.setType(author.getIntValue("type"));
                    bean.setPicUrl(item.getString("pic_url"));
                    bean.setTitle(item.getString("title"));
                    bean.setContent(item.getString("content"));
                    bean.setChatRecordsCount(chatCount);
                    bean.setCreateTime(item.getString("create_time"));
                    bean.setGiftRecordsCount(giftCount);
                    bean.setIsLike(item.getIntValue("is_like"));
                    bean.setIsFar(item.getIntValue("is_far"));
                    bean.setLikes(item.getIntValue("likes"));
                    bean.setVideoUrl(item.getString("video_url"));
                    bean.setStarsRecordsCount(starCount);
                    bean.setViews(item.getIntValue("views"));
                    bean.setChatRecords(chatList);

                    // The type is the one this fragment requested, not a value read from the item.
                    bean.setDynamicType(dynamicType);

                    Log.d("data", "bean:avatar  " + bean.getPicUrl());
                    Log.d("data", "bean:id" + bean.getId());
                    Log.d("data", "bean:member_id" + bean.getDynamicType());
                    Log.d("data", "bean:views" + bean.getViews());


                    // Appending here is what lets pull-up pages stack under earlier ones; only the
                    // pull-down listener resets the list.
                    dynamicList.add(bean);

                }

                // The adapter refresh is queued on the list view so it runs after the whole page
                // has been appended; dynamicList is non-empty here, since an empty list with an
                // empty page took the branch above.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("data", "mlistDyna:" + dynamicList.toString() + "^^^id" + dynamicList.get(0).getId() + "^^^avatar^^^" + dynamicList.get(0).getPicUrl());
                        adapter.setData(dynamicList);
                        adapter.notifyDataSetChanged();
                        listView.onRefreshComplete();
                    }
                });

            }

        } catch (Exception e) {
            // Any parse failure still ends the refresh spinner so the list does not stay stuck in
            // its loading state.
            Log.d("data", "exception:" + e.toString());
            listView.onRefreshComplete();
            Toast.makeText(activity, "请求数据失败！", Toast.LENGTH_SHORT).show();
        }

    }


    private void postRequest(FormBody formRequestData) {

        Log.d("xm", "OKHttpPost requestdata: " + formRequestData.toString());

        Log.d("xm", "meiyour requestdata: url:" + "https://api.example:8766/v1/dynamic/list");

        // The callbacks run on an OkHttp worker thread, so both hand their view work to the main
        // thread.
        OkHttpPoster.post("https://api.example:8766/v1/dynamic/list", formRequestData, new Callback() {

            @Override
            public void onFailure(Call call, IOException exception) {
                Log.d("xm", "OKHttpPost onFailure: " + call.toString());
                // On the main thread; the page that failed is asked again by the next pull up
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: page 3 fails and page returns to 2, so the next pull up asks
                        // for 3 again; page 1 never drops below 1.
                        if (page > 1)
                            page = page - 1;
                        listView.onRefreshComplete();
                        Toast.makeText(activity, "请求数据失败，请检查网络是否连接！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("xm", "OKHttpPost onResponse call: " + call.toString());
                // The body can be read as a string only once, so it is read here and passed on in
                // the message.
                String data = response.body().string();
                Message msg = new Message();
                msg.what = 1;
                if (data != null) {
                    msg.obj = data;

                } else {
                    msg.obj = "";
                }
                // The handler posts the parse to its own looper, so calling it from this thread is
                // what moves the work off the network thread.
                handler.handleMessage(msg);

            }
        });

    }

    private void initViews() {
        // The adapter is created only when missing, so it survives a rebuilt view on the same
        // instance.
        if (adapter == null) {
            adapter = new MyDynamicAdapter(activity);
        }

        listView = (PullToRefreshListView) rootView.findViewById(R.id.main_page_gridview);
        listView.setVisibility(View.VISIBLE);
        // The empty image starts hidden and is shown only by parseDynamics.
        emptyView = (ImageView) rootView.findViewById(R.id.mrt);
        emptyView.setVisibility(View.GONE);
    }

    // Always sends dynamic_type.
    private void requestDynamicsByType(int userType, int dynamicType, int page) {
        // Same flow as requestDynamics except the "fragmentnum" value and that dynamic_type is
        // always sent.
        fragmentNum = 2;
        Preferences.getInstance(activity).putInt("fragmentnum", fragmentNum);

        this.page = page;
        pageSize = "10";
        this.userType = userType;
        this.dynamicType = dynamicType;
        time = TimeUtils.currentTimestamp();

        token = "";
        if (isLogin) {

            token = Preferences.getInstance(activity).getString("token");
        } else {
            token = "";
        }

        // This string is only logged and leaves out the token; the request body is built
        // separately below.
        String param = "page=" + this.page + "&page_size=" + pageSize + "&dynamic_type=" + this.dynamicType + "&user_type=" + this.userType + "&time=" + time;
        Log.d("xm", "meiyo:requestdata  params:" + param);

        postRequest(new FormBody.Builder().add("page", "" + this.page).add("page_size", pageSize).add("dynamic_type", "" + this.dynamicType).add("user_type", "" + this.userType).add("time", time).add("token", token).build());
    }


    private void initListView() {
        Log.d("data", "initGridView: ");
        // BOTH turns on the pull-down header and the pull-up footer, and each gets its own labels
        // below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout header = listView.getLoadingLayoutProxy(true, false);
        header.setPullLabel("正在下拉刷新...");
        header.setRefreshingLabel("正在玩命加载中...");
        header.setReleaseLabel("放开以刷新");

        ILoadingLayout footerLoadingLayout = listView.getLoadingLayoutProxy(false, true);
        footerLoadingLayout.setPullLabel("正在上拉刷新...");
        footerLoadingLayout.setRefreshingLabel("正在玩命加载中...");
        footerLoadingLayout.setReleaseLabel("放开以刷新");

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d("data", "onPullDownToRefresh: ");
                // The list is cleared before the reply arrives, so page 1 replaces the old rows
                // instead of being appended after them.
                if (dynamicList != null) {
                    dynamicList.clear();
                }
                if (listType == 0) {
                    requestDynamics(userType, dynamicType, 1);
                } else if (listType == 1) {
                    requestDynamicsByType(userType, dynamicType, 1);

                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d("data", "onPullUpToRefresh: ");
                // The page is raised before the request, and onFailure lowers it again if the
                // request fails.
                page = page + 1;

                if (listType == 0) {
                    requestDynamics(userType, dynamicType, page);
                } else if (listType == 1) {
                    requestDynamicsByType(userType, dynamicType, page);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                AttentionFragment.this.firstVisibleItem = firstVisibleItem;
                // Example: first 3, visible 5, total 6 gives 8, which is clamped to 5.
                AttentionFragment.this.lastVisibleItem = firstVisibleItem + visibleItemCount;
                // Clamp to the last item index
                if (AttentionFragment.this.lastVisibleItem >= totalItemCount) {
                    AttentionFragment.this.lastVisibleItem = totalItemCount - 1;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.d("xm", "onScrollStateChanged: scrollState:" + scrollState);

                switch (scrollState) {
                    // 停止滚动
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // The busy flag is true while the list flings or is dragged and false once
                        // it stops, and each change redraws the rows so they are bound again with
                        // the new flag.
                        adapter.setBusy(false);
                        adapter.notifyDataSetChanged();
                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        adapter.setBusy(true);
                        adapter.notifyDataSetChanged();
                        break;
                    // 正在滚动
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        adapter.setBusy(true);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });

        listView.setAdapter(adapter);
    }

    private void initImageLoader() {
        // Starts the shared image loader with default settings for this context.
        imageLoader = ImageLoader.getInstance();
        if (imageLoader != null) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        }

        // Loading, empty-URL and failed images all use R.drawable.mrt; memory and disk caching are
        // off, and RGB_565 stores two bytes per pixel instead of four.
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
}
