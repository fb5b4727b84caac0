/*
 * Shows a list of MinePageItem comments in a RecyclerView, one row each: the sender nickname, an
 * optional recipient section and the content text. onCreateViewHolder hands off to inflateHolder,
 * and onBindViewHolder hands off to bindComment. The adapter keeps the caller's list by reference,
 * so the owner changes that list and then calls refresh to redraw the rows.
 */
package com.evtebex.android.dynamic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtebex.android.R;
import com.evtebex.android.activity.minepage.info.MinePageItem;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Stored as given, so getItemCount and bindComment always read the caller's current contents.
     */
    private List<MinePageItem> comments;

    public CommentAdapter(Context context, List<MinePageItem> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return this.inflateHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder always builds a CommentViewHolder, whatever
        // the viewType.
        this.bindComment((CommentViewHolder)viewHolder, position);
    }

    public void bindComment(CommentViewHolder holder, int position) {
        Log.d("xm", "getView: contentadapter:");
        MinePageItem item = comments.get(position);

        String fromUser = item.getFromNickname().toString();
        // Here the tag is the nickname string rather than the item, so the next bind of this
        // holder with a non-empty nickname never matches the tag and always rebinds the whole row.
        if (null == fromUser || "".equals(fromUser)) {
            holder.fromView.setTag(null);
            holder.fromView.setText(fromUser);
            holder.fromView.setTag(fromUser);
        } else {
            // The tag holds the comment already shown, so an unchanged row is not rebound
            if (item != holder.fromView.getTag()) {
                holder.fromView.setTag(null);
                holder.fromView.setText(fromUser);
                // Tags are compared by reference, so a different item object with equal fields is
                // still rebound, while the same object bound again is skipped.
                holder.fromView.setTag(item);
                // The recipient section appears only for a non-null, non-empty to-nickname; GONE
                // also removes the space it takes.
                if (null != item.getToNickname() && !"".equals(item.getToNickname())) {
                    holder.toLayout.setVisibility(View.VISIBLE);
                    holder.toView.setText(item.getToNickname());
                } else {
                    holder.toLayout.setVisibility(View.GONE);
                }
                // Content gets a ": " prefix, so "hi" is shown as ": hi"; null or empty content
                // clears the text, so a recycled holder shows no earlier content.
                if (!TextUtils.isEmpty(item.getContent()))
                    holder.contentView.setText(": " + item.getContent());
                else
                    holder.contentView.setText("");
            }
        }
    }

    public CommentViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(
                R.layout.comment_content_item, parent, false);
        return new CommentViewHolder(view);
    }

    /**
     * Holds the four row views, looked up once when a row is inflated and reused on every bind.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {

        public TextView fromView;
        public TextView toView, contentView;
        public RelativeLayout toLayout;

        public CommentViewHolder(View itemView) {
            super(itemView);
            fromView = (TextView) itemView.findViewById(R.id.tv_from_member);
            toView = (TextView) itemView.findViewById(R.id.tv_to_member);
            contentView = (TextView) itemView.findViewById(R.id.tv_item_content);
            toLayout = (RelativeLayout) itemView.findViewById(R.id.rela_to_member);
        }
    }
}
