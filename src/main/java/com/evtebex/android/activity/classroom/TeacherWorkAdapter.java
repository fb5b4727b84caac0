/*
 * Binds a teacher's works to a RecyclerView, with each cell showing an image sized from the screen
 * width, a title, and the teacher name. The adapter keeps its own copy of the list given at
 * construction. A click listener set before binding is attached to the first child of each cell's
 * root layout and reports the holder's current position.
 */
package com.evtebex.android.activity.classroom;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtebex.android.R;
import com.evtebex.android.util.ScreenUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class TeacherWorkAdapter extends RecyclerView.Adapter {
    private OnItemClickListener itemClickListener;
    private Activity context;
    /**
     * Overwritten by each holder's constructor with that holder's item view; binding uses its own
     * local of the same name instead.
     */
    private View itemContainer;
    private List<TeacherWork> items = new ArrayList<TeacherWork>();
    private int screenWidth;


    /**
     * Receives the clicked cell's root view and its current layout position.
     */
    public static interface OnItemClickListener{
        public void onItemClick(View v,int position);
    }



    /**
     * Copies the given list, so later changes to the caller's list do not reach this adapter. The
     * screen width is read once here and used for every cell.
     */
    public TeacherWorkAdapter(Activity context, List<TeacherWork> item) {
        Log.d("xm","TeacherDetailAdapter: data "+item.toString());
        this.context = context;
        items.clear();
        items.addAll(item);
        screenWidth = ScreenUtil.getScreenWidth(context);
    }

    /**
     * Rounds to the nearest pixel. For example, 150 dp at density 3 gives 450 px.
     */
    private int toPx(int dp){
        float density = context.getResources().getDisplayMetrics().density;
        return (int)(dp*density + 0.5f);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createItemHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder only produces TeacherWorkViewHolder.
        bindItemHolder((TeacherWorkViewHolder) holder, position);

    }
    /**
     * Must be set before cells are bound, because bindItemHolder attaches click handling only when
     * a listener exists.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }



    public class TeacherWorkViewHolder extends RecyclerView.ViewHolder{
        public ImageView imageView;
        public TextView titleView;
        public TextView contentView;

        public TeacherWorkViewHolder(View itemView) {

            super(itemView);
            itemContainer = itemView;
            titleView = (TextView)itemView.findViewById(R.id.title);
            contentView = (TextView)itemView.findViewById(R.id.content);
            imageView = (ImageView)itemView.findViewById(R.id.imageview);
        }

    }

    public void bindItemHolder(final TeacherWorkViewHolder holder, int position) {
        Log.d("xm","getView: contentadapter:"+"data:"+items);
        // The cell's root must be a LinearLayout. Its first child, not the root, receives the
        // click handler.
        View itemContainer = ((LinearLayout)holder.itemView).getChildAt(0);
        TeacherWork item = items.get(position);

        String title,url,videoUrl,name;
        int workId, isFree;
        title = item.getTitle();
        url = item.getImageUrl();
        videoUrl = item.getVideoUrl();
        name = item.getTeacherName();
        workId = item.getWorkId();
        isFree = item.isFree();
        // Two images per row with 30 dp of spacing. For example, 1080 px at density 3 gives (1080
        // - 90) / 2 = 495 px wide and 450 px high.
        int width = (screenWidth-toPx(30))/2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, toPx(150));
        holder.imageView.setLayoutParams(params);
        // An empty or null URL shows the placeholder drawable instead of starting a Glide load.
        if (url != null && !url.equals("")) {
            Glide.with(context).load(url).into(holder.imageView);
        } else {
            holder.imageView.setImageResource(R.drawable.mrt);
        }

        if (title != null && !title.equals("")) {
            holder.titleView.setText(title);
        } else {
            // Missing titles and teacher names both show the same placeholder text.
            holder.titleView.setText("暂无");
        }
        if (name != null && !name.equals("")) {
            holder.contentView.setText(name);
        } else {
            holder.contentView.setText("暂无");
        }

        if(itemClickListener!=null){
            itemContainer.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     // The position is read when the click happens, so it
                                                     // stays correct after items move without the cell
                                                     // being rebound.
                                                     int pos = holder.getLayoutPosition();
                                                     itemClickListener.onItemClick(holder.itemView,pos);
                                                 }
                                             }
            );

        }
    }


    public TeacherWorkViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflates teacher_zuopin_item against the parent without attaching it, so the
        // RecyclerView adds it itself.
        View teacherworkitemView = LayoutInflater.from(context).inflate(R.layout.teacher_zuopin_item, parent, false);
        return new TeacherWorkViewHolder(teacherworkitemView);
    }
}
