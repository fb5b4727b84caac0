/*
 * Shows a list of dynamic-reply messages. On view creation it finds the list and the empty view,
 * then posts one form request for the first page and turns the JSON reply into MessageItem rows.
 * The OkHttp callback wraps the body string in a Message with what 1 and gives it to the handler,
 * which calls handleData. handleData refills the shared items list and posts either the adapter
 * refresh or a visibility change onto the list view. initViews must run before loadData, because
 * handleData needs listView, adapter and emptyView.
 */
package com.evtebex.android.activity.set.message;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.R;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.http.OkHttpPoster;
import com.evtebex.android.util.Preferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.FormBody;

public class DynamicReplyFragment extends Fragment {
    private String paramOne;
    private String paramTwo;
    private ListView listView;
    private View rootView;
    private Activity activity;
    private MessageAdapter adapter;
    private RelativeLayout emptyView;
    /**
     * page always stays 1 and pageSize is 10, so only the first ten replies are ever requested.
     */
    private int page=1;
    private int pageSize=10;
    /**
     * Rebuilt on every response; this same list instance is handed to the adapter inside the
     * posted runnable.
     */
    private List<MessageItem> items=new ArrayList<>();
    /**
     * Only what 1 is acted on; obj holds the raw response body string.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                handleData(msg.obj.toString());
            }
        }
    };
    private void loadData() {
        // The request carries the current timestamp and the token saved in Preferences under
        // "token".
        String timeStamp=TimeUtils.currentTimestamp();
        Preferences preferences=Preferences.getInstance(activity);
        String token=preferences.getString("token");
        OkHttpPoster.post("https://app.example:8766/v1/msg/getDynamicReplyMsg", new FormBody.Builder()
                .add("page",page+"")
                .add("page_size",pageSize+"")
                .add("time",timeStamp)
                .add("token",token)
                .build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are only logged, so the list and the empty view stay as initViews left
                // them.
                Log.d("xm", "onFailure: exception : "+e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("xm", "onResponse: "+response.toString());
                // A response body can be read only once, so the whole string is captured here
                // before the callback returns.
                String respString=response.body().string();
                Message message=new Message();
                message.what=1;
                message.obj=respString;
                // The message goes straight to handleMessage instead of being queued, so
                // handleData runs on the thread delivering this callback; that is why every view
                // change in handleData goes through listView.post.
                handler.handleMessage(message);
            }
        });
    }

    private void handleData(String data) {
        Log.d("xm", "handlerData: data:"+data);
        if (data!=null){
            if (items!=null){
                // Clearing first makes each response replace the previous rows instead of adding
                // to them.
                items.clear();
            }
            JSONObject jsonObject=JSON.parseObject(data);
            // A missing or empty data array falls through to the empty-view branch below.
            JSONArray jsonArray=jsonObject.getJSONArray("data");
            if (jsonArray!=null&&jsonArray.size()>0){
                for (int i=0;i<jsonArray.size();i++){
                    JSONObject temp= (JSONObject) jsonArray.get(i);
                    MessageItem messageItem=new MessageItem();
                    // Every row built here gets relation type 2; the other fields are copied from
                    // the element, and getIntValue gives 0 for an absent integer key.
                    messageItem.setRelationType(2);
                    messageItem.setContent(temp.getString("reply"));
                    messageItem.setMemberId(temp.getIntValue("member_id"));
                    messageItem.setDynamicId(temp.getIntValue("dynamic_id"));
                    messageItem.setIsWorker(temp.getIntValue("is_worker"));
                    messageItem.setAvatarUrl(temp.getString("avatar"));
                    messageItem.setNickname(temp.getString("nickname"));
                    items.add(messageItem);
                }
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setMessages(items);
                        adapter.notifyDataSetChanged();
                    }
                });
            }else {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }else {
            // Reached only when data is null; it shows the same empty view as an empty array does.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Looks up views inside rootView, so it must run after inflation in onCreateView; the empty
     * view starts hidden until a response shows the list is empty.
     */
    private void initViews(){
        listView= (ListView) rootView.findViewById(R.id.zan_list_view);
        adapter=new MessageAdapter(activity);
        listView.setAdapter(adapter);
        emptyView= (RelativeLayout) rootView.findViewById(R.id.relativeLayout_mrt);
        emptyView.setVisibility(View.GONE);
    }
    public DynamicReplyFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here so initViews and loadData can use the activity for the adapter and for
        // Preferences.
        activity=getActivity();
        if (getArguments() != null) {
            paramOne = getArguments().getString("param1");
            paramTwo = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_comment,container,false);
        initViews();
        // Starts the single request only after the views exist.
        loadData();
        return rootView;
    }

}
