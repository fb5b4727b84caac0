/*
 * Binds ArroundItem entries to RecyclerView rows: avatar, nickname, two counts, store name,
 * address, price and distance, plus a horizontal grid of work pictures. bindHolder builds a fresh
 * WorkAdapter for the row. It fills that adapter from the item's picture array or, when the array
 * is null, from its picture object, and hides the picture area when neither yields entries.
 * Tapping the avatar opens the member page when the login flag read at construction is true.
 * Otherwise it shows a confirm dialog whose listener opens the login screen.
 */
package com.evtebex.android.activity.arround;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.Common.CircleImageView;
import com.evtebex.android.R;
import com.evtebex.android.activity.LoginActivity;
import com.evtebex.android.activity.MinePageActivity;
import com.evtebex.android.activity.arround.adapter.WorkAdapter;
import com.evtebex.android.activity.arround.adapter.WorkItem;
import com.evtebex.android.dialog.DialogHelper;
import com.evtebex.android.session.profile.Category;
import com.evtebex.android.util.GridUtil;
import com.evtebex.android.util.Preferences;
import com.evtebex.android.activity.classroom.ClassExpandableGridView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArroundAdapter extends RecyclerView.Adapter {

    private int position = 0;
    public LayoutInflater inflater = null;
    public ArroundViewHolder holder = null;
    /**
     * A private copy of the list given to the constructor, so later changes to the caller's list
     * are not seen by the adapter.
     */
    private List<ArroundItem> items = new ArrayList<ArroundItem>();
    private Activity activity;
    /**
     * Read once from preferences in the constructor. A login made after the adapter is built does
     * not change how this adapter handles avatar clicks.
     */
    private boolean isLogin;
    private DialogHelper dialogHelper;
    /**
     * Replaced with a new WorkAdapter on every bind, so the field holds only the adapter of the
     * row bound last.
     */
    private WorkAdapter photoAdapter;
    private List<Category> pictureItems = new ArrayList<Category>();
    /**
     * One list for the whole adapter. Each bind that finds pictures clears it and refills it, then
     * hands it to that row's WorkAdapter.
     */
    private List<WorkItem> photos = new ArrayList<>();

    /**
     * Passed to the login confirm dialog; it opens LoginActivity.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        }
    };

    private boolean hasLoaded = false;

    public ArroundAdapter(Activity activity, List<ArroundItem> items) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        isLogin = Preferences.getInstance(activity).getBoolean("islogin");
        dialogHelper = new DialogHelper(activity);
        this.items.clear();
        this.items.addAll(items);

    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ArroundViewHolder viewHolder = (ArroundViewHolder) holder;
        bindHolder(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Ids are positions, so they change when entries are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds the row for items[position]. The member id is stored on the holder, so the avatar
     * click listener reads the id of whatever item the holder shows at tap time, even after
     * recycling.
     */
    public void bindHolder(final ArroundViewHolder holder, int position) {
        photoAdapter = new WorkAdapter(activity);
        ArroundItem item = items.get(position);
        Log.d("data", "arround adapter url:" + item.getAvatarUrl());
        holder.memberId = item.getMemberId();
        Log.d("data", " arround adapter holder.member_id:" + holder.memberId);
        String url = item.getAvatarUrl();
        // A null or empty avatar URL shows the default drawable instead of loading through Glide.
        if (url != null && !"".equals(url)) {
            Glide.with(activity).load(item.getAvatarUrl()).into(holder.headImage);
        } else {
            holder.headImage.setImageResource(R.drawable.mrtx);
        }
        //绑定头像点击跳转事件
        holder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogin) {
                    Intent intent = new Intent(activity, MinePageActivity.class);
                    intent.putExtra("member_id", holder.memberId);

                    activity.startActivity(intent);
                } else {
                    //提示未登录 登陆
                    dialogHelper.showConfirm("提示", "查看此需要先登录，是否登录？", "否", "是", loginClickListener);
                }
            }
        });

        if (item.getNickname() != null && !"".equals(item.getNickname())) {
            holder.username.setText(item.getNickname());
        } else {
            holder.username.setText("未设置昵称");
        }
        // The counts are ints, so concatenating an empty string turns them into text; setText(int)
        // would treat the number as a resource id.
        holder.dsCount.setText(item.getDsCount() + "");
        holder.fsCount.setText(item.getFsCount() + "");

        holder.storeName.setText(item.getStoreName());
        holder.storeAddress.setText(item.getStoreAddress());
        holder.cutPrice.setText(item.getCutPrice());
        // The distance view shows nearMe; the item's distance field is not used here.
        holder.distance.setText(item.getNearMe());

        //绑定作品展示
        JSONArray picArray = item.getPictures();
        JSONObject picObject = item.getPictureObject();
        // The grid gets its new adapter before the data is known, so rows without pictures still
        // have an empty adapter attached.
        holder.picGrid.setAdapter(photoAdapter);
        // Three cases: a non-null array is read in order, a null array falls back to the object's
        // values, and with neither the picture area is hidden.
        if (picArray != null) {
            int size = picArray.size();
            if (size > 0) {
                Log.d("data", "getView:  zuopinArr.size();" + size);
                holder.picScroll.setVisibility(View.VISIBLE);
                holder.picLayout.setVisibility(View.VISIBLE);
                if (this.photos != null) {
                    this.photos.clear();
                }
                for (int j = 0; j < size; j++) {
                    // Each entry must be a JSONObject for this cast. id is read with getIntValue,
                    // so a missing id becomes 0, while missing string fields stay null.
                    JSONObject object = (JSONObject) picArray.get(j);
                    WorkItem workItem = new WorkItem();
                    workItem.setDynamicId(object.getIntValue("id"));
                    workItem.setMemberId(holder.memberId);
                    workItem.setPicUrl(object.getString("pic_url"));
                    workItem.setTitle(object.getString("title"));
                    workItem.setContent(object.getString("content"));
                    workItem.setVideoUrl(object.getString("video_url"));
                    photos.add(workItem);
                    Log.d("data", "getView:pic_url: " + object.getString("pic_url"));
                }
                // The grid is sized from the entry count before the adapter gets the list; for
                // example, three pictures give setupGridView a size of 3.
                GridUtil.setupGridView(activity, holder.picGrid, size);
                photoAdapter.setData(photos);
                photoAdapter.notifyDataSetChanged();
            } else {
                holder.picScroll.setVisibility(View.GONE);
                holder.picLayout.setVisibility(View.GONE);
            }
        } else if (picObject != null) {
            // size counts only entries added before any JSONException, so it matches the photos
            // list when the grid is set up below.
            int size = 0;
            try {
                holder.picScroll.setVisibility(View.VISIBLE);
                holder.picLayout.setVisibility(View.VISIBLE);
                if (this.photos != null) {
                    this.photos.clear();
                }
                // Keys are walked in the object's own iteration order; only the values are used,
                // and the keys are discarded.
                Iterator keys = picObject.keySet().iterator();
                while (keys.hasNext()) {
                    JSONObject object = (JSONObject) picObject.get((String) keys.next());
                    WorkItem workItem = new WorkItem();
                    workItem.setDynamicId(object.getIntValue("id"));
                    workItem.setMemberId(holder.memberId);
                    workItem.setPicUrl(object.getString("pic_url"));
                    workItem.setTitle(object.getString("title"));
                    workItem.setContent(object.getString("content"));
                    workItem.setVideoUrl(object.getString("video_url"));
                    photos.add(workItem);
                    size++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An empty picture object hides the picture area even though it was made visible above.
            if (size > 0) {
                holder.picScroll.setVisibility(View.VISIBLE);
                holder.picLayout.setVisibility(View.VISIBLE);
                Log.d("data", "getView: zuopinObj.size();" + size + picObject.values().toString());
                GridUtil.setupGridView(activity, holder.picGrid, size);
                photoAdapter.setData(photos);
                photoAdapter.notifyDataSetChanged();
            } else {
                holder.picScroll.setVisibility(View.GONE);
                holder.picLayout.setVisibility(View.GONE);
            }
        } else {
            holder.picScroll.setVisibility(View.GONE);
            holder.picLayout.setVisibility(View.GONE);
        }
    }

    public ArroundViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.arround_item, null);
        return new ArroundViewHolder(view);
    }

    /**
     * Holds the row's views, looked up once at creation. memberId is overwritten on each bind and
     * read by the avatar click.
     */
    public static class ArroundViewHolder extends RecyclerView.ViewHolder {
        public final CircleImageView headImage;
        public final TextView username;
        public final TextView dsCount;
        public final TextView fsCount;
        public final TextView storeName;
        public final TextView storeAddress;
        public final TextView cutPrice;
        public final TextView distance;
        public int memberId = 0;
        public final Button goFindButton;
        public final HorizontalScrollView picScroll;
        public final ClassExpandableGridView picGrid;
        public final RelativeLayout picLayout;
        public ArroundViewHolder(View arroundView) {
            super(arroundView);
            headImage = (CircleImageView) arroundView.findViewById(R.id.img_arround_head);
            username = (TextView) arroundView.findViewById(R.id.tv_arround_username);
            dsCount = (TextView) arroundView.findViewById(R.id.tv_arround_dscount);
            fsCount = (TextView) arroundView.findViewById(R.id.tv_arround_fscount);
            storeName = (TextView) arroundView.findViewById(R.id.storename);
            storeAddress = (TextView) arroundView.findViewById(R.id.storeaddress);
            cutPrice = (TextView) arroundView.findViewById(R.id.cutprice);
            distance = (TextView) arroundView.findViewById(R.id.nearbydistance);
            goFindButton = (Button) arroundView.findViewById(R.id.go_findhim);
            picScroll = (HorizontalScrollView) arroundView.findViewById(R.id.mHorizontalScrollView);
            picGrid = (ClassExpandableGridView) arroundView.findViewById(R.id.mGridView);
            picLayout = (RelativeLayout) arroundView.findViewById(R.id.zuopinzhanshi);
        }
    }

}
