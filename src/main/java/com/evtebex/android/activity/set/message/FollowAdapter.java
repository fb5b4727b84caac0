/*
 * Backs a list of like and follow notifications, where each row shows an avatar, a nickname, a
 * relation message and a follow button. setData fills the item list, and getView binds each row
 * through a ViewHolder cached in the view tag. Tapping the avatar opens MainpageActivity for that
 * member if the stored login flag is set, and otherwise offers a login prompt. The follow button
 * posts a follow or unfollow request. On success the callback updates the matching items and sends
 * a message to handler, which rewrites the holder's button and followStatus and calls
 * notifyDataSetChanged.
 */
package com.evtebex.android.activity.set.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtebex.android.R;
import com.evtebex.android.activity.LoginActivity;
import com.evtebex.android.activity.MainpageActivity;
import com.evtebex.android.dialog.DialogHelper;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.http.HttpPoster;
import com.evtebex.android.http.ResponseCallback;
import com.evtebex.android.model.ApiResult;
import com.evtebex.android.util.Preferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class FollowAdapter extends BaseAdapter{

	
	private LayoutInflater inflater = null;

	private List<FollowItem> items = new ArrayList<FollowItem>();

	private Activity activity;

	private ViewHolder holder = null;
	private DialogHelper dialog;

	/**
	 * Re-read from Preferences on every avatar tap, so the check uses the current login state
	 * rather than the state when the adapter was built.
	 */
	private boolean isLoggedIn;
	/**
	 * 图片缓存工具
	 */
	private ImageLoader imageLoader;
	/**
	 * 展示图片配置选项
	 */
	private DisplayImageOptions imageOptions;

	public FollowAdapter (Activity activity) {
		this.activity = activity;
		this.inflater = (LayoutInflater) activity.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialog = new DialogHelper(this.activity);
		initImageLoader();
	}

    /**
     * 初始化ImageLoader
     */
    private void initImageLoader() {
        // ImageLoader is a process-wide singleton, and it is initialised here with a default
        // configuration each time an adapter is constructed.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        // The same placeholder drawable shows while an image loads, for an empty URI and on
        // failure. RGB_565 uses two bytes per pixel instead of four, which halves avatar bitmap
        // memory.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mrtx)
                .showImageForEmptyUri(R.drawable.mrtx)
                .showImageOnFail(R.drawable.mrtx)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

	/**
	 * A position past the end returns the last item: with 3 items, position 5 yields index 2. An
	 * empty list still fails, because get(-1) throws IndexOutOfBoundsException.
	 */
	public FollowItem getFollowItem(int position) {
		 
		if (position >= items.size())
			return items.get(items.size()-1);
		
		return items.get(position);		 
	}
	
	/**
	 * The given list's elements are copied in, but notifyDataSetChanged is not called, so the
	 * caller must call it for the list to redraw. The list must be non-null, since its toString is
	 * logged first.
	 */
	public void setData(List<FollowItem> list){
		Log.d("data", "put in data:"+list.toString());
		items.clear();
		items.addAll(list);
		Log.d("data", "this.data:"+items.toString());
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getFollowItem(position);
	}

	@Override

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// Only a freshly inflated row gets a new holder; recycled rows reuse the one stored in
		// their tag, so the binding below must overwrite whatever a row shows.
		if(view == null){

            ViewHolder newHolder = new ViewHolder();
            view = inflater.inflate(R.layout.my_att_item, null);
			newHolder.avatar = (ImageView)view.findViewById(R.id.img_myatt_head);
			newHolder.nameView = (TextView)view.findViewById(R.id.tv_myatt_username);
            newHolder.messageView = (TextView)view.findViewById(R.id.message);
            newHolder.followButton = (Button)view.findViewById(R.id.btn_myatt_relation);
            view.setTag(newHolder);

		}
        final ViewHolder viewHolder = (ViewHolder)view.getTag();

		// follow_member_id is captured as a final local, so the click listeners below act on the
		// member from this binding.
		final FollowItem item = getFollowItem(position);
		final String follow_member_id = item.getFollowMemberId();
		viewHolder.follow_member_id = item.getFollowMemberId();
		// Relation type 1 shows the like message and 3 the follow message; any other value leaves
		// the message view untouched.
		switch (item.getRelationType()) {
			case 1:
				viewHolder.messageView.setVisibility(View.VISIBLE);
				viewHolder.messageView.setText("赞了我");
				break;

			case 3:
				viewHolder.messageView.setVisibility(View.VISIBLE);
                viewHolder.messageView.setText("关注了我");
				break;

			default:
				break;
		}
		Log.d("data","adapter url:"+item.getAvatarUrl());
		Log.d("data", "adapter followmenberid:" + item.getFollowMemberId());
		if (!TextUtils.isEmpty(item.getAvatarUrl())) {
			imageLoader.displayImage(item.getAvatarUrl(), viewHolder.avatar ,imageOptions);
		} else {
			viewHolder.avatar.setImageResource(R.drawable.mrtx);
		}
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				isLoggedIn = Preferences.getInstance(activity).getBoolean("islogin");
				if (isLoggedIn) {
					Intent intent = new Intent(activity, MainpageActivity.class);
					Log.d("data", "onClick: .follow_member_id"+follow_member_id);
					Log.d("data", "onClick: holder.follow_member_id"+viewHolder.follow_member_id);
					// The member id is stored as a string, so a non-numeric id makes
					// Integer.parseInt throw NumberFormatException here.
					intent.putExtra("member_id", Integer.parseInt(follow_member_id));
					activity.startActivity(intent);
				}
				else {
					dialog.showConfirm("提示", "查看此需要先登录，是否登录？", "否", "是", loginClickListener);
				}
            }
        });

		if (!TextUtils.isEmpty(item.getNickname())) {
			viewHolder.nameView.setText(item.getNickname());
		}else {
			viewHolder.nameView.setText("未设置昵称");
		}
		// Built from an int, the string is never null or empty. Only states 1 and 0 change the
		// button text; any other value keeps the previous label.
		viewHolder.followStatus = ""+item.getFollowState();
        if (viewHolder.followStatus != null && !"".equals(viewHolder.followStatus)) {
            if ("1".equals(viewHolder.followStatus)) {
				Log.d("xm", "getView: 1 已关注");
				viewHolder.followButton.setText("已关注");
            }else if("0".equals(viewHolder.followStatus)){
				Log.d("xm", "getView: 0 关注");
				viewHolder.followButton.setText("关注");
			}
        }
		viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d("xm", "onClick: "+ viewHolder.followButton.getText());
				// The holder's followStatus decides the action, not the button label: "0" sends a
				// follow request at once, and anything else asks for confirmation before
				// unfollowing.
				if ("0".equals(viewHolder.followStatus)) {
					follow(follow_member_id, viewHolder);
				}
				else {
					dialog.showConfirm("提示", "取消关注？", "否", "是",new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Log.d("xm", "onClick: cancelfollow");
							cancelFollow(follow_member_id, viewHolder);
							dialog.dismiss();
						}
					});
				}
			}
		});
		return view;
	}


	/**
	 * One per row view. followStatus and follow_member_id mirror the bound item, so listeners and
	 * the handler can read and update that row's state.
	 */
	class ViewHolder{
		public ImageView avatar;
		public TextView nameView;
        public TextView messageView;
        public Button followButton;
		private String followStatus;
		private String follow_member_id;
    }

	//取消关注
	private void cancelFollow(final String follow_member_id, final ViewHolder viewHolder) {
		// Sends type 0 with the followed member, the stored member id and token, and a timestamp.
		// On success every item with that member id gets follow state 0, then message 2 carries
		// the holder to handler; failure only shows an error.
		int member_id;
		String time, token, url, params;
		int type;
		Log.d("xm", "cancelAtt:follow_member_id: "+ follow_member_id);
		member_id = Preferences.getInstance(activity).getInt("member_id");
		time = TimeUtils.currentTimestamp();
		token = Preferences.getInstance(activity).getString("token");
		type = 0;
		url = "https://api.example:8766/v1/user/followUser";
		params = "follow_member_id=" + follow_member_id + "&member_id=" + member_id + "&time=" + time
				+ "&token=" + token + "&type=" + type;
		HttpPoster.post(url, params, new ResponseCallback() {
			@Override
			public void onSuccess(ApiResult response) {
				for (FollowItem item : items) {
					if (follow_member_id.equals(item.getFollowMemberId())) item.setFollowState(0);
				}
				Message msg = new Message();
				msg.what = 2;
				msg.obj = viewHolder;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(String error) {
				dialog.showMessage("取消关注失败！");
			}

		});
	}


	//加关注
	private void follow(final String follow_member_id, final ViewHolder viewHolder) {
		// Same request as cancelFollow but with type 1; success sets follow state 1 on every
		// matching item and sends message 1.
		int member_id;
		String time, token, url, params;
		int type;
		member_id = Preferences.getInstance(activity).getInt("member_id");
		time = TimeUtils.currentTimestamp();
		token = Preferences.getInstance(activity).getString("token");
		type = 1;
		url = "https://api.example:8766/v1/user/followUser";
		params = "follow_member_id=" + follow_member_id + "&member_id=" + member_id + "&time=" + time
				+ "&token=" + token + "&type=" + type;
		HttpPoster.post(url, params, new ResponseCallback() {
			@Override
			public void onSuccess(ApiResult response) {
				Log.d("xm", "onFinish: ");
				for (FollowItem item : items) {
					if (follow_member_id.equals(item.getFollowMemberId())) item.setFollowState(1);
				}
				Message msg = new Message();
				msg.what = 1;
				msg.obj = viewHolder;
				handler.sendMessage(msg);


			}

			@Override
			public void onFailure(String error) {
				dialog.showMessage("关注失败！");

			}
		});
	}

	/**
	 * 点击跳转登录，用于查看别人信息
	 */
	private android.view.View.OnClickListener loginClickListener = new android.view.View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);
		}
	};

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the adapter. What 1 means a follow succeeded and 2 an unfollow; other values are
     * ignored.
     */
    Handler handler = new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			Log.d("xm", "handleMessage: msg.what:"+msg.what);
			switch(msg.what){
				case 1:
					if (msg.obj!=null) {
						final ViewHolder viewHolder = (ViewHolder)msg.obj;
						handler.post(new Runnable() {
							@Override
							public void run() {
								viewHolder.followButton.setText("已关注");
								viewHolder.followStatus = "1";// 已关注
								// Rebinds the visible rows from items, whose follow state the
								// request callback already set. That keeps the display right even
								// if the holder has since been reused for another row.
								notifyDataSetChanged();
								dialog.showMessage("关注成功！");
								dialog.dismiss();
							}
						});
					}
					break;
				case 2:
					if (msg.obj!=null) {
						final ViewHolder viewHolder = (ViewHolder)msg.obj;
						handler.post(new Runnable() {
							@Override
							public void run() {
								viewHolder.followButton.setText("关注");
								viewHolder.followStatus = "0";// 已取消关注
								notifyDataSetChanged();
								dialog.showMessage("取消关注成功！");
								dialog.dismiss();
							}
						});
					}
					break;
			}
		}
    };

}
