/*
 * Search screen that fetches dynamic entries from a server by keyword, shows them in a list, and
 * keeps a comma-separated search history in Preferences. onCreate builds the adapter and dialog
 * before initData and initViews, because initViews hands those objects and the tip lists filled by
 * initData to the views. Every text change sends a new request; the response goes through handler
 * into parseList, which replaces dataList and pushes it to the result adapter. Submitting saves
 * the keyword to history and filters dataList into filteredList by title. Tapping a row opens a
 * screen chosen by its position, or offers login when the stored login flag is false.
 */
package com.evtebex.android.activity.search.s;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.R;
import com.evtebex.android.activity.DetailActivity;
import com.evtebex.android.activity.LoginActivity;
import com.evtebex.android.activity.search.s.adapter.AutoCompleteAdapter;
import com.evtebex.android.activity.search.s.adapter.SearchResultAdapter;
import com.evtebex.android.activity.search.s.widge.SearchView;
import com.evtebex.android.dialog.DialogHelper;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.http.HttpPoster;
import com.evtebex.android.http.ResponseCallback;
import com.evtebex.android.model.ApiResult;
import com.evtebex.android.util.Preferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchInfoActivity extends Activity implements SearchView.SearchViewListener {
    private RelativeLayout titleBar;
    private SearchView searchView;
    private static int DEFAULT_HOT_COUNT = 10;
    /**
     * Static, so the value is shared by every instance of this screen; initHotTips creates this
     * many entries.
     */
    private static int hotCount = DEFAULT_HOT_COUNT;
    private AutoCompleteAdapter autoCompleteAdapter;
    private SearchResultAdapter resultAdapter;
    private ListView resultList;
    /**
     * Latest parsed server results, replaced whole by parseList and scanned by filterResults.
     */
    private List<SearchItem> dataList;
    /**
     * Reused across calls to filterResults, which creates it empty on its first call.
     */
    private List<SearchItem> filteredList;
    /**
     * The activity itself, set in onCreate before any other step uses it.
     */
    private Activity context;
    private String keyword;
    private String requestType;
    private String timestamp;
    private String token;
    private boolean isLogin;
    private DialogHelper confirmDialog;
    private Set<String> historySet;
    private List<String> hotTips = new ArrayList<>();
    /**
     * loadHistory and initHotTips replace both tip lists with new objects, so they must run before
     * initViews passes the lists to searchView.
     */
    private List<String> historyTips = new ArrayList<>();

    /**
     * search("") sends a request with an empty keyword; filterResults(null) only creates
     * filteredList on this first call, since the title scan runs only once the list exists.
     */
    private void initData() {
        loadHistory();
        initHotTips();
        search("");
        filterResults(null);
    }

    private void initViews() {
        resultList = (ListView) findViewById(R.id.main_lv_search_results);
        searchView = (SearchView) findViewById(R.id.main_search_layout);
        titleBar = (RelativeLayout) findViewById(R.id.rela_search_titlebar);
        titleBar.setVisibility(View.GONE);
        searchView.setSearchViewListener(this);
        searchView.setAutoCompleteAdapter(autoCompleteAdapter);
        searchView.setTipsHistoryLayout(historyTips);
        searchView.setTipsHotLayout(hotTips);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long l) {
                final int dynaId = ((SearchItem) adapterView.getItemAtPosition(position)).getDynaId();
                final int memberId = ((SearchItem) adapterView.getItemAtPosition(position)).getMemberId();
                isLogin = Preferences.getInstance(context).getBoolean("islogin");
                // Rows 0 and 1 both open DynaUserActivity with the current keyword and differ only
                // in the "type" extra, 2 versus 0; every later row opens DetailActivity with the
                // entry's ids. The login flag is reread on each tap so a login made meanwhile is
                // seen.
                switch (position) {
                    case 0:
                        if (isLogin) {
                            Intent intent = new Intent(context, DynaUserActivity.class);
                            intent.putExtra("dynaid", dynaId);
                            intent.putExtra("memberid", memberId);
                            intent.putExtra("content", keyword);
                            intent.putExtra("type",2);
                            startActivity(intent);
                        } else showLoginTip();
                        break;
                    case 1:
                        if (isLogin) {
                            Intent intent = new Intent(context, DynaUserActivity.class);
                            intent.putExtra("dynaid", dynaId);
                            intent.putExtra("memberid", memberId);
                            intent.putExtra("content", keyword);
                            intent.putExtra("type",0);
                            startActivity(intent);
                        } else showLoginTip();
                        break;
                    default:
                        if (isLogin){
                            Log.d("xm", "onItemClick: dynamic_id:"+dynaId+"member_id:"+memberId);
                            Intent intent = new Intent(context,DetailActivity.class);
                            intent.putExtra("dynamic_id", dynaId);
                            intent.putExtra("member_id", memberId);
                            startActivity(intent);
                        }else showLoginTip();
                        break;
                }
            }
        });
    }

    private void showLoginTip() {
        // loginClickListener is passed to the dialog as its click handler, and it opens
        // LoginActivity.
        confirmDialog.showConfirm("提示", "查看此需要先登录，是否登录？",
                "否", "是", loginClickListener);
    }

    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }
    };

    /**
     * UTF-8 is a charset every Java platform must support, so the checked exception is rethrown
     * unchecked; for example "a b&c" becomes "a+b%26c".
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 从服务器加载动态list
     *
     * @param key 搜索关键字
     */
    private void loadDynamicList(String key) {
        // keyword is kept as a field because parseList copies it into each item and row taps send
        // it on.
        keyword = key;
        timestamp = TimeUtils.currentTimestamp();
        token = Preferences.getInstance(context).getString("token");
        requestType = "1";
        String url = "https://api.example:8766/v1/dynamic/getDynamicList";
        // Form-encoded body in which only the keyword is URL-encoded; time, token and type are
        // appended as they are.
        String postContent = "content=" + encodeParam(keyword) +
                "&time=" + timestamp + "&token=" + token + "&type=" + requestType;
        HttpPoster.post(url, postContent, new ResponseCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                // The message carries the raw JSON text with what set to 1; handleMessage is
                // called directly, not sent, so parseList runs on the thread that calls onSuccess
                // and posts its adapter update to resultList.
                Message message = new Message();
                message.what = 1;
                message.obj = result.message;
                handler.handleMessage(message);
            }

            @Override
            public void onFailure(String errorMessage) {
            }
        });
    }

    /**
     * 加载本地历史记录
     */
    private void loadHistory() {
        String tips = Preferences.getInstance(context).getString("history");
        // History is stored as "a,b,c,", and split drops trailing empty strings, so this gives a,
        // b and c.
        String[] tipsList = tips.split(",");
        historyTips = new ArrayList<String>(Arrays.asList(tipsList));
        if (historyTips.size() == 1 && historyTips.get(0).equals("")) {//空字符串拆分后会剩下一个空元素
            historyTips.clear();
        }
    }

    /**
     * 解析json动态数据
     *
     * @param json json数据
     */
    private void parseList(String json) {
        Log.d("search", "handleList:s: " + json);
        // Expects an object whose "data" array holds entries with title, id and member_id;
        // getIntValue gives 0 for a missing id.
        JSONObject data = JSON.parseObject(json);
        JSONArray jsonArray = data.getJSONArray("data");
        // When "data" is absent, dataList and the list view are left unchanged.
        if (jsonArray != null) {
            dataList = new ArrayList<SearchItem>(jsonArray.size());
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject obj = (JSONObject) jsonArray.get(i);
                String dynaTitle = obj.getString("title");
                int dynaId = obj.getIntValue("id");
                SearchItem item = new SearchItem();
                item.setDynaId(dynaId);
                item.setMemberId(obj.getIntValue("member_id"));
                item.setTitle(dynaTitle);
                // count, extra and total all hold the number of entries in this response, e.g. "7"
                // on every item of a 7-entry reply.
                item.setCount("" + jsonArray.size());
                item.setKeyword(keyword);
                item.setExtra("" + jsonArray.size());
                item.setTotal("" + jsonArray.size());
                Log.d("search", "handleList: title: " + dynaTitle);
                dataList.add(item);
            }
            resultList.setVisibility(View.VISIBLE);
            // The adapter update is posted to the list view so it runs on the UI thread.
            resultList.post(new Runnable() {
                @Override
                public void run() {
                    resultAdapter.setData(dataList);
                    resultAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void initHotTips() {
        // With the default count of 10 this yields "热搜0" through "热搜9".
        hotTips = new ArrayList<String>(hotCount);
        for (int i = 0; i < hotCount; i++) {
            hotTips.add("热搜" + i);
            Log.d("hot", "hot:" + hotTips.get(i).toString());
        }
    }

    /**
     * Only messages with what equal to 1 are handled, and their obj is the response JSON.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                parseList(msg.obj.toString());
            }
        }
    };

    /**
     * 按照Text加载动态
     *
     * @param text 搜索的内容
     */
    private void search(String text) {
        loadDynamicList(text);
    }

    /**
     * 按关键字从已加载的动态中筛选结果
     *
     * @param text 搜索的内容
     */
    private void filterResults(String text) {
        Log.d("search", "getResultData:text:   " + text);
        if (filteredList == null) {
            filteredList = new ArrayList<SearchItem>();
        } else {
            filteredList.clear();
            if (dataList != null) {
                for (int i = 0; i < dataList.size(); i++) {
                    // Case-sensitive substring match of each title against the trimmed text, so
                    // empty text matches every title. Each match is copied into a new item whose
                    // keyword is the untrimmed text and whose total and extra are the size of
                    // dataList, not of the filtered list.
                    if (dataList.get(i).getTitle().contains(text.trim())) {
                        SearchItem searchItem = new SearchItem();
                        searchItem.setTitle(dataList.get(i).getTitle());
                        searchItem.setDynaId(dataList.get(i).getDynaId());
                        searchItem.setMemberId(dataList.get(i).getMemberId());
                        searchItem.setKeyword(text);
                        searchItem.setCount(dataList.get(i).getCount());
                        searchItem.setTotal("" + dataList.size());
                        searchItem.setExtra("" + dataList.size());
                        filteredList.add(searchItem);
                    }
                }
            }
        }
        Log.d("search", "result:    " + filteredList.toString());
        // Hands filteredList to the adapter whenever one exists; the redraw is left to the caller,
        // as onSearchSubmit does.
        if (resultAdapter != null) {
            resultAdapter.setData(filteredList);
        } else {
            resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 将关键字移到历史记录最前，最多保留10条
     *
     * @param keyword 关键字
     */
    private void saveHistory(String keyword) {
        // Null or empty keywords are not saved.
        if (!TextUtils.isEmpty(keyword)) {
            // History is read again from storage so the move-to-front works on the saved list.
            String tips = Preferences.getInstance(context).getString("history");
            String[] tipsList = tips.split(",");
            historyTips = new ArrayList<String>(Arrays.asList(tipsList));
            if (historyTips.size() > 0) {
                for (int i = 0; i < historyTips.size(); i++) {
                    // Only the first equal entry is removed before the keyword goes to the front,
                    // e.g. "a,b,c," with keyword "b" becomes "b,a,c,".
                    if (keyword.equals(historyTips.get(i))) {
                        historyTips.remove(i);
                        break;
                    }
                }
                historyTips.add(0, keyword);
                // Dropping one entry is enough because each call adds at most one, which keeps the
                // list at no more than 10.
                if (historyTips.size() > 10) {
                    historyTips.remove(historyTips.size() - 1);
                }
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < historyTips.size(); i++) {
                    // Every entry gets a trailing comma, the format loadHistory splits on.
                    sb.append(historyTips.get(i) + ",");
                }
                Preferences.getInstance(context).putString("history", sb.toString());
            } else {
                Preferences.getInstance(context).putString("history", keyword + ",");
            }
        }
    }

    @Override
    public void onTextChanged(String text) {
        // Each change sends a new server request whose results arrive later through handler;
        // filtering waits for submit.
        search(text);
    }

    @Override
    public void onSearchSubmit(String text) {
        Log.d("search", "onSearch: " + text);
        saveHistory(text);//Save history data
        // Filters whatever dataList holds at this moment, which may not yet reflect the latest
        // request.
        filterResults(text);
        resultList.setVisibility(View.VISIBLE);
        // Attaches the adapter if the list has none; otherwise asks it to redraw with the filtered
        // data.
        if (resultList.getAdapter() == null) {
            resultList.setAdapter(resultAdapter);
        } else {
            resultAdapter.notifyDataSetChanged();
        }
        Toast.makeText(this, "完成搜素", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search);
        historySet = new HashSet<String>();
        context = this;
        // context is set first because the adapter and dialog take it, and both must exist before
        // initViews attaches them.
        resultAdapter = new SearchResultAdapter(context);
        confirmDialog = new DialogHelper(context);
        initData();
        initViews();
    }
}
