/*
 * Binds followed users to list rows and lets the user follow or unfollow from each row. getView
 * fills the avatar, nickname and follow button from a FollowItem. A tap on the avatar opens
 * MainpageActivity for that member if the stored login flag is set, and otherwise offers to log
 * in. A tap on the button posts a followUser request through HttpPoster, with type 1 to follow or
 * 0 to unfollow. On success the callback updates the FollowItem and sends a Message to the
 * adapter's Handler, which updates the row's holder and shows a result message.
 */
package com.evtebex.android.activity.minepage;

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

public class FollowAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private DialogHelper dialog;
	private List<FollowItem> items = new ArrayList<FollowItem>();
	private FollowHolder currentHolder = null;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private Activity activity;
	private boolean isLogin;
	private int followType;
	/**
	 * These request fields are rewritten at the start of every follow or cancelFollow call and are
	 * read only within that same call.
	 */
	private int memberId;
	private String timestamp;
	private String token;
	private String requestUrl;
	private String requestParams;

	public FollowAdapter(Activity activity) {
		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One DialogHelper is shared by the login prompt, the unfollow confirmation and all result
		// messages.
		this.dialog = new DialogHelper(activity);
		initImageLoader();
	}

	/**
	 * 初始化ImageLoader
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.mrtx)
				.showImageForEmptyUri(R.drawable.mrtx)
				.showImageOnFail(R.drawable.mrtx).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Same clamping as CollectAdapter: positions past the end return the last item, and an empty
	 * list throws.
	 */
	public FollowItem getItemAt(int position) {
		if (position >= items.size()) {
			return items.get(items.size() - 1);
		} else {
			return items.get(position);
		}
	}

	public void setData(List<FollowItem> items) {
		Log.d("data", "put in data:" + items.toString());
		this.items.clear();
		this.items.addAll(items);
		Log.d("data", "this.data:" + this.items.toString());
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return getItemAt(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup root) {
		if (convertView == null) {
			FollowHolder holder = new FollowHolder();
			convertView = inflater
					.inflate(R.layout.my_att_item, null);

			holder.avatar = (ImageView) convertView
					.findViewById(R.id.img_myatt_head);
			holder.username = (TextView) convertView
					.findViewById(R.id.tv_myatt_username);
			holder.followButton = (Button) convertView
					.findViewById(R.id.btn_myatt_relation);
			convertView.setTag(holder);
		}

		// Declared final so the click listeners below capture this row's holder and item. The
		// listeners are replaced on each bind, so a recycled row's listeners point at its current
		// item.
		final FollowHolder holder = (FollowHolder) convertView.getTag();
		final FollowItem currentItem = getItemAt(position);
		final int userId = currentItem.getMemberId();
		Log.d("data", "adapter url:" + currentItem.getAvatarUrl());

		if (!TextUtils.isEmpty(currentItem.getAvatarUrl())) {
			imageLoader.displayImage(currentItem.getAvatarUrl(), holder.avatar,
					displayOptions);
		} else {
			holder.avatar.setImageResource(R.drawable.mrtx);
		}

		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The login flag is read at click time, not at bind time, so a login after the row
				// was drawn still counts.
				isLogin = Preferences.getInstance(activity).getBoolean(
						"islogin");
				if (isLogin) {

					Intent intent = new Intent(activity, MainpageActivity.class);
					Log.d("data", "onClick: .follow_member_id" + userId);
					Log.d("data", "onClick: holder.follow_member_id" + userId);
					intent.putExtra("member_id", userId);
					activity.startActivity(intent);
				} else {
					dialog.showConfirm("提示", "查看此需要先登录，是否登录？", "否", "是",
							loginClickListener);
				}
			}

		});
		// A null or empty nickname shows a fixed placeholder label.
		if (!TextUtils.isEmpty(currentItem.getNickname())) {
			holder.username.setText(currentItem.getNickname());
		}else{
			holder.username.setText("未设置昵称");
		}

		// Copied from the item so the click handler can read it. A value other than "1" or "0"
		// leaves the button text as it was.
		holder.followState = currentItem.getFollowState();

		if (holder.followState != null && !"".equals(holder.followState)) {
			// "1" 显示 已关注，"0" 显示 关注
			if ("1".equals(holder.followState)) {
				Log.d("xm", "getView: 1 已关注");
				holder.followButton.setText("已关注");
			} else if ("0".equals(holder.followState)) {
				Log.d("xm", "getView: 0 关注");
				holder.followButton.setText("关注");
			}
		}

		holder.followButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("xm", "onClick: " + holder.followButton.getText());

				// Only exactly "0" sends a follow request. Any other state, null or "1" included,
				// goes to the unfollow confirmation.
				if ("0".equals(holder.followState)) {
					// 发起关注
					follow(userId, holder, currentItem);
				} else {
					// 取消关注
					dialog.showConfirm("提示", "取消关注？", "否", "是", new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.d("xm", "onClick: cancelfollow");
							cancelFollow(userId,holder, currentItem);
							// Dismissed right after the request starts; the result arrives later
							// through the callback and the Handler.
							dialog.dismiss();
						}
					});
				}
			}
		});

		return convertView;
	}

	/**
	 * Reads the member id and token from Preferences and posts with type 0. On success it sets the
	 * item to "0" first, so a later rebind of the row reads the new state, then sends message 2 so
	 * the Handler updates the holder on the thread that built the adapter.
	 */
	private void cancelFollow(final int followMemberId, final FollowHolder holder, final FollowItem item) {
		Log.d("xm", "cancelAtt:follow_member_id: " + followMemberId);
		memberId = Preferences.getInstance(activity).getInt(
				"member_id");
		timestamp = TimeUtils.currentTimestamp();
		token = Preferences.getInstance(activity).getString("token");
		followType = 0;
		requestUrl = "https://api.example:8766/v1/user/followUser";
		// For example, follow member 42 and member 7 give
		// "follow_member_id=42&member_id=7&time=...&token=...&type=0".
		requestParams = "follow_member_id=" + followMemberId + "&member_id="
				+ memberId + "&time=" + timestamp + "&token=" + token + "&type="
				+ followType;
		HttpPoster.post(requestUrl, requestParams, new ResponseCallback() {

			@Override
			public void onSuccess(ApiResult result) {

				item.setFollowState("0");
				Message msg = new Message();
				msg.what = 2;
				msg.obj = holder;
				handler.sendMessage(msg);

			}

			@Override
			public void onFailure(String errorMessage) {
				// On failure neither the item nor the holder changes, so the button keeps its
				// current text.
				dialog.showMessage("取消关注失败！");
			}
		});
	}

	/**
	 * Works like cancelFollow, but sends type 1, sets the item to "1" and sends message 1.
	 */
	private void follow(final int followMemberId, final FollowHolder holder, final FollowItem item) {
		memberId = Preferences.getInstance(activity).getInt(
				"member_id");
		timestamp = TimeUtils.currentTimestamp();
		token = Preferences.getInstance(activity).getString("token");
		followType = 1;
		requestUrl = "https://api.example:8766/v1/user/followUser";
		requestParams = "follow_member_id=" + followMemberId + "&member_id="
				+ memberId + "&time=" + timestamp + "&token=" + token + "&type="
				+ followType;
		HttpPoster.post(requestUrl, requestParams, new ResponseCallback() {

			@Override
			public void onSuccess(ApiResult result) {

				Log.d("xm", "onFinish: ");
				item.setFollowState("1");
				Message msg =  new Message();
				msg.what = 1;
				msg.obj = holder;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(String errorMessage) {
				dialog.showMessage("关注失败！");
			}
		});
	}

	/**
	 * 适配器内部类
	 * 
	 */
	class FollowHolder {
		public Button followButton;
		public ImageView avatar;
		public TextView username;
		/**
		 * Mirrors the item's state. The Handler updates it so that the next tap on the same row
		 * takes the other branch.
		 */
		private String followState;
	}

	/**
	 * Created with the no-argument constructor, so it runs on the Looper of the thread that
	 * constructed the adapter. Message 1 marks a follow and message 2 an unfollow; obj is the
	 * holder captured when the button was tapped.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d("xm", "handleMessage: msg.what:" + msg.what);
			if (msg.what == 1) {
				if (msg.obj != null) {
					FollowHolder holder = (FollowHolder) msg.obj;
					holder.followButton.setText("已关注");
					holder.followState = "1";
				}
				dialog.showMessage("关注成功！");
				dialog.dismiss();
			}
			if (msg.what == 2) {
				if (msg.obj != null) {
					FollowHolder holder = (FollowHolder) msg.obj;
					holder.followButton.setText("关注");
					holder.followState = "0";
				}
				dialog.showMessage("取消关注成功！");
				dialog.dismiss();
			}

		}
	};

	/**
	 * Attached to the confirm button of the login prompt; it only starts LoginActivity.
	 */
	private View.OnClickListener loginClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);

		}
	};
}
