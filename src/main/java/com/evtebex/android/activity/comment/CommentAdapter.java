/*
 * List adapter for comment rows. Each row shows the author's avatar and name, the text, time and
 * zan count, and at most one reply taken from the comment's replies array. Callers load data with
 * setComments and then notify the adapter. getView builds or reuses a tagged view holder and sets
 * every shown field on each call, so recycled rows drop earlier content. Positions past the end
 * map to the last comment through getComment.
 */
package com.evtebex.android.activity.comment;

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
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private Context context;
    /**
     * A private copy filled by setComments; the list passed in is not kept.
     */
    private List<CommentItem> comments = new ArrayList<CommentItem>();
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    public CommentAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initImageLoader();
    }

    /**
     * Initialises the ImageLoader singleton with a default configuration. The display options show
     * the bg_pic_white drawable while loading, for empty URIs and on failure, cache in memory and
     * on disk, and decode as RGB_565.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        if (imageLoader != null)
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_pic_white).showImageForEmptyUri(R.drawable.bg_pic_white).showImageOnFail(R.drawable.bg_pic_white).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Clamps out-of-range positions to the last comment: with 3 comments, position 5 returns index
     * 2. An empty list gives index -1 and get throws, so this needs at least one comment.
     */
    public CommentItem getComment(int position) {
        if (position >= comments.size()) {
            return comments.get(comments.size() - 1);
        } else {
            return comments.get(position);
        }
    }

    /**
     * Replaces the contents but does not call notifyDataSetChanged, so the caller must do that for
     * the list to redraw. data must be non-null because toString is called on it first.
     */
    public void setComments(List<CommentItem> data) {

        Log.d("data", "DynaListDetailAdapter put in data:" + data.toString());
        comments.clear();
        comments.addAll(data);
        Log.d("data", "DynaListDetailAdapter this.data:" + comments.toString());
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and change when the comments are replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder = null;
        // A holder is created and stored in the tag only when convertView is null; otherwise the
        // tagged holder is reused.
        if (convertView == null) {
            holder = new CommentViewHolder();
            convertView = inflater.inflate(R.layout.detail_comment_item, null);
            holder.avatar = (CircleImageView) convertView
                    .findViewById(R.id.cir_item_head);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_item_comm_username);
            holder.content = (TextView) convertView.findViewById(R.id.tvcomm_content);
            holder.time = (TextView) convertView.findViewById(R.id.tvcomment_time);
            holder.response = (TextView) convertView
                    .findViewById(R.id.tvcomm_response);
            holder.zanCount = (TextView) convertView.findViewById(R.id.tvcomm_zan_count);
            holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.Linear_secondComment);
            holder.replyAvatar = (CircleImageView) convertView.findViewById(R.id.cir_item_head_);
            holder.replyNickname = (TextView) convertView.findViewById(R.id.tv_item_comm_username_);
            holder.replyContent = (TextView) convertView.findViewById(R.id.tvcomm_content_);
            holder.replyTime = (TextView) convertView.findViewById(R.id.tvcomment_time_);
            holder.deleteButton = (TextView) convertView.findViewById(R.id.tvcomm_delete);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        CommentItem item = getComment(position);
        JSONObject user = item.getFromMember();
        item.getToMember();
        // A null author shows the default avatar and the fallback name. Otherwise avatar and
        // nickname are read from the author's avatar and nickname keys.
        if (user != null) {
            String avatarUrl = user.getString("avatar");
            String nickname = user.getString("nickname");
            // Only a null avatar falls back to the default drawable; an empty string is still
            // handed to Glide.
            if (avatarUrl != null) {
                Glide.with(context).load(avatarUrl).into(holder.avatar);
            } else {
                holder.avatar.setImageResource(R.drawable.mrtx);
            }

            Log.d("xm", "getView:nickname: " + nickname);
            if (nickname != null && !"".equals(nickname)) {
                holder.nickname.setText(nickname);
            } else {
                holder.nickname.setText("未命名");
            }
        } else {
            holder.avatar.setImageResource(R.drawable.mrtx);
            holder.nickname.setText("未命名");
        }
        int zanCount = item.getZanCount();
        int replyCount = item.getReplyCount();
        // TextUtils.isEmpty covers both null and empty content. The empty case still sets text, so
        // a recycled row drops its old text.
        if (!TextUtils.isEmpty(item.getContent())) {
            holder.content.setText(item.getContent());
        } else {
            holder.content.setText("");
        }
        // Only the first entry of replies is shown. A null or empty array hides the reply block,
        // which has to be set on every bind because the row may be recycled.
        holder.replies = item.getReplies();
        if (holder.replies != null && !holder.replies.isEmpty()) {
            holder.replyLayout.setVisibility(View.VISIBLE);
            JSONObject replyMessage = (JSONObject) holder.replies.get(0);
            replyMessage.getIntValue("id");
            String replyContent = replyMessage.getString("content");
            replyMessage.getIntValue("pid");
            replyMessage.getIntValue("member_id");
            replyMessage.getIntValue("is_worker");
            String replyNickname = replyMessage.getString("nickname");
            String replyAvatar = replyMessage.getString("avatar");
            replyMessage.getIntValue("sex");
            String replyTime = replyMessage.getString("create_time");
            // The reply's fields come from the first entry's content, nickname, avatar and
            // create_time keys, with the same avatar and name fallbacks as the author.
            if (replyAvatar != null) {
                Glide.with(context).load(replyAvatar).into(holder.replyAvatar);
            } else {
                holder.replyAvatar.setImageResource(R.drawable.mrtx);
            }

            if (replyNickname != null && !"".equals(replyNickname)) {
                holder.replyNickname.setText(replyNickname);
            } else {
                holder.replyNickname.setText("未命名");
            }
            if (replyContent != null && replyContent != ""){
                holder.replyContent.setText(replyContent);
            }else{
                holder.replyContent.setText("");
            }
            holder.replyTime.setText(replyTime);
        } else {
            holder.replyLayout.setVisibility(View.GONE);
        }

        // The zan count becomes text by concatenation; setText(int) would treat the number as a
        // resource id.
        holder.zanCount.setText(zanCount + "");
        holder.time.setText(item.getTime());


        holder.response.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return convertView;
    }

    /**
     * Caches a row's views for reuse through the view tag. replies holds the array of the comment
     * bound last.
     */
    class CommentViewHolder {
        public CircleImageView avatar;
        public TextView nickname;
        public TextView content;
        public TextView time;
        public TextView response;
        public TextView zanCount;
        public LinearLayout replyLayout;
        public CircleImageView replyAvatar;
        public TextView replyNickname;
        public TextView replyContent;
        public TextView replyTime;
        private TextView deleteButton;
        private JSONArray replies;
    }

}
