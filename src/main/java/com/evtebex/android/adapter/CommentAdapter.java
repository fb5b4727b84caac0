/*
 * Feeds a list view with comment rows built from NearbyInfo records. setComments copies the
 * caller's list into the adapter's own list, and getView reads each record through getComment. It
 * fills a new or recycled row whose child views are cached in a CommentViewHolder stored as the
 * row's tag. Each row shows the author's avatar, name, text, time and like count, plus at most one
 * nested reply taken from the record's reply array. Avatars load with Glide, and the constructor
 * also initialises the shared ImageLoader with its default configuration.
 */
package com.evtebex.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.Common.CircleImageView;
import com.evtebex.android.R;
import com.evtebex.android.model.NearbyInfo;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论适配器
 */
public class CommentAdapter extends BaseAdapter {

	/**
	 * Obtained from the system service in the constructor and used by getView to inflate rows with
	 * no parent.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Owned by the adapter. setComments replaces its contents instead of keeping the caller's
	 * list, so later edits to that list only show after setComments is called again.
	 */
	private List<NearbyInfo> comments = new ArrayList<NearbyInfo>();
	//以下为ImageLoader添加的属性
	private ImageLoader imageLoader;
	private Context context;
	private DisplayImageOptions displayOptions;

	public CommentAdapter(Context mContext) {
		context = mContext;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//以下为ImageLoader的初始化
		initLoader();
	}
	
	
	/**
	 * Fetches the process-wide ImageLoader singleton and initialises it with the library's default
	 * configuration for this context. It then builds display options that show one placeholder
	 * drawable while loading, for an empty URI and on failure, cache in memory and on disk, and
	 * decode as RGB_565.
	 */
	private void initLoader() {

		// 获取到ImageLoader的实例
		imageLoader = ImageLoader.getInstance();

		//初始化imageLoader
		if (imageLoader != null) {
			imageLoader
					.init(ImageLoaderConfiguration
							.createDefault(context));
		}

		// 用于展示图片的DisplayImageOptions配置

		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_pic_white)
				.showImageForEmptyUri(R.drawable.bg_pic_white)
				.showImageOnFail(R.drawable.bg_pic_white).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}


	//获取实体的列表
	public NearbyInfo getComment(int position) {
		// Positions past the end return the last comment instead of throwing: with three comments,
		// position 5 yields index 2. The list must not be empty, or index -1 is read.
		return position >= comments.size() ? comments.get(comments.size() - 1)
				: comments.get(position);
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row. It also keeps the
	 * reply array and nickname of the comment the row last showed.
	 */
	class CommentViewHolder {
		public CircleImageView head;
		public TextView username;
		public TextView content;
		public TextView time;
		public TextView response;
		public TextView zanCount;
		private TextView deleteView;
		
		public LinearLayout subCommentLayout;
		public CircleImageView subHead;
		public TextView subUsername;
		public TextView subContent;
		public TextView subTime;
		
		private JSONArray subComments;//记录第二层回复内容
		private String nickname;//评论人的昵称
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int i) {
		return getComment(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Clears, then refills the internal list. posts must not be null, because its toString is
	 * logged first. No notifyDataSetChanged call is made here, so the caller must trigger a
	 * redraw.
	 */
	public void setComments(List<NearbyInfo> posts) {
		Log.d("data", "DynaListDetailAdapter put in data:" + posts.toString());
		comments.clear();
		comments.addAll(posts);
		Log.d("data", "DynaListDetailAdapter this.data:" + comments.toString());
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		CommentViewHolder holder;
		// A null view means there is no row to recycle. One is inflated and every child view is
		// looked up once, and the holder is stored as the tag that the else branch reads back.
		if (view == null) {
			holder = new CommentViewHolder();
			view = inflater.inflate(R.layout.detail_comment_item, null);
			//用户头像
			holder.head = (CircleImageView) view
					.findViewById(R.id.cir_item_head);
			//用户昵称
			holder.username = (TextView) view
					.findViewById(R.id.tv_item_comm_username);
			//评论内容
			holder.content = (TextView) view.findViewById(R.id.tvcomm_content);
			//评论时间
			holder.time = (TextView) view.findViewById(R.id.tvcomment_time);
			//回复按钮
			holder.response = (TextView) view.findViewById(R.id.tvcomm_response);
			//赞数量
			holder.zanCount = (TextView) view
					.findViewById(R.id.tvcomm_zan_count);
			// 系统回复布局
			holder.subCommentLayout = (LinearLayout) view
					.findViewById(R.id.Linear_secondComment);
			//用户头像
			holder.subHead = (CircleImageView) view
			.findViewById(R.id.cir_item_head_);
			//用户昵称
			holder.subUsername = (TextView) view
			.findViewById(R.id.tv_item_comm_username_);
			//评论内容
			holder.subContent = (TextView) view.findViewById(R.id.tvcomm_content_);
			//评论时间
			holder.subTime = (TextView) view.findViewById(R.id.tvcomment_time_);
			
			holder.deleteView = (TextView) view.findViewById(R.id.tvcomm_delete);
			
			view.setTag(holder);
		} else {
			holder = (CommentViewHolder) view.getTag();
		}
		NearbyInfo comm = null;
		comm = getComment(position);
		//Click的监听还没有写
		//把用户名和内容以及头像显示出来
		JSONObject fromMember = comm.getFromMember();
		comm.getToMember();
		// A non-null avatar URL goes to Glide. A missing author or a missing URL sets the default
		// drawable, so a recycled row does not keep another comment's picture.
		if(fromMember!=null) {
			String url = fromMember.getString("avatar");
			if (url != null) {
			    Glide.with(context).load(url).into(holder.head);
			} else holder.head.setImageResource(R.drawable.mrtx);
		} else holder.head.setImageResource(R.drawable.mrtx);
		comm.getIsLike();
		int likeCount = comm.getLikeCount();
		//父评论内容
		if(fromMember != null) {
			// Falls back to a fixed placeholder name when the nickname is null or empty. The outer
			// else does the same when the author object itself is missing.
			holder.nickname = fromMember.getString("nickname");
			Log.d("xm", "getView:nickname: " + holder.nickname);
			if(holder.nickname!=null&&!holder.nickname.isEmpty()) {
				holder.username.setText(holder.nickname);
			}
			else {
				holder.username.setText("未命名");
			}
			
		}
		else {
			holder.username.setText("未命名");
		}
		// The content text comes from getContent. An empty value clears the view so a recycled
		// row does not keep old text.
		if(!TextUtils.isEmpty(comm.getContent())) {
		holder.content.setText(comm.getContent());
		}
		else {
			holder.content.setText("");
		}
		//子评论显示
		holder.subComments = comm.getReplies();
		// Only the first entry of the reply array is shown. A null or empty array hides the reply
		// layout.
		if(holder.subComments!=null&&!holder.subComments.isEmpty()) {
			holder.subCommentLayout.setVisibility(View.VISIBLE);
			// Only the first reply is read, by key. getString yields null for an absent key, which
			// the checks below map to the default avatar and the placeholder name.
			JSONObject object1 = (JSONObject) holder.subComments.get(0);
			int reply_id1 = object1.getIntValue("id");
			String reply_content = object1.getString("content");
			int reply_date_ppost_id = object1.getIntValue("pid");
			int reply_member_id = object1.getIntValue("member_id");
			int reply_is_worker = object1.getIntValue("is_worker");
			String reply_nickname = object1.getString("nickname");
			String reply_avatar = object1.getString("avatar");
			int reply_sex = object1.getIntValue("sex");
			String reply_time = object1.getString("create_time");
				if (reply_avatar != null) {
				    Glide.with(context).load(reply_avatar).into(holder.subHead);
				} else holder.subHead.setImageResource(R.drawable.mrtx);
				if(reply_nickname!=null&&!reply_nickname.isEmpty()) {
					holder.subUsername.setText(reply_nickname);
				}
				else {
					holder.subUsername.setText("未命名");
				}
				if(reply_content!=null&&reply_content!="") {
					holder.subContent.setText(reply_content);
				}
				else {
					holder.subContent.setText("");
				}
				// A null time leaves the view showing empty text.
				holder.subTime.setText(reply_time);
		}
		else {
			holder.subCommentLayout.setVisibility(View.GONE);
		}
		
		// Concatenating with an empty string turns the int into text. Passing the int to setText
		// directly would be taken as a string resource id.
		holder.zanCount.setText(likeCount + "");
		// The time view shows getCreated.
		holder.time.setText(comm.getCreated());
		
		// A new listener is set on every bind, replacing the one a recycled row carried.
		holder.response.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		holder.deleteView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		return view;
	}

}
