/*
 * Fills a photo or video picker grid from a PhotoVideoDir. Cell 0 is a camera button, and cell n
 * shows the directory's path at n - 1. Each media cell's check box mirrors whether its path is in
 * dir.pathSet. Check changes, media clicks and camera clicks are all reported to the
 * PhotoSelectListener given through setListener. That listener must be set before the user touches
 * the grid, because it is called without a null check. Nothing here changes pathSet; the listener
 * receives the dir and path for that.
 */
package com.evtebex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.evtebex.android.R;
import com.evtebex.android.entity.PhotoVideoDir;
import com.bumptech.glide.Glide;

/**
 * 照片展示gridview适配器
 *
 */
public class PhotoGridAdapter extends BaseAdapter {

    PhotoVideoDir dir;

    LayoutInflater inflater;

    Context context;

    /**
     * Chooses the camera icon on cell 0, while thumbnails switch on dir.getType() instead.
     */
    PhotoVideoDir.Type type;

    PhotoSelectListener listener;

    public PhotoGridAdapter(Activity context, PhotoVideoDir dir, PhotoVideoDir.Type type) {
        this.dir = dir;
        this.context = context;
        this.type = type;
        inflater = LayoutInflater.from(context);
    }

    public String getPath(int i){
        return dir.getPaths().get(i);
    }

    public void setListener(PhotoSelectListener listener){
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // One extra cell for the camera, so a folder with four paths gives five cells.
        return dir.getPaths().size() + 1;
    }

    @Override
    public Object getItem(int i) {
        return getPath(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        PhotoGridViewHolder holder = null;

        if(view==null){
            view = inflater.inflate(R.layout.grid_item_photo, null);
            holder = new PhotoGridViewHolder();
            holder.checkBox = (CheckBox) view.findViewById(R.id.ch_photo_select);
            holder.image = (ImageView) view.findViewById(R.id.img_photo);
            view.setTag(holder);
        }else{
            holder = (PhotoGridViewHolder) view.getTag();
        }

        //第一项为相机
        if(position == 0){
            if(type == PhotoVideoDir.Type.IMAGE){
                holder.image.setImageResource(R.mipmap.photo_camera);
            }else{
                holder.image.setImageResource(R.mipmap.vedio_camera);
            }
            // The camera cell gets a white background and CENTER_INSIDE so the icon is not
            // cropped; media cells switch to CENTER_CROP.
            holder.image.setBackgroundColor(Color.WHITE);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.checkBox.setVisibility(View.GONE);
        }else{
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.checkBox.setVisibility(View.VISIBLE);
            // The tag holds the index into dir's paths, not the grid position.
            holder.checkBox.setTag(position - 1);

            //显示图片
            final String imagePath = getPath(position - 1);
            // The old listener is removed before setChecked. Otherwise, restoring a recycled box's
            // state would report a check change for the path it showed before.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(dir.pathSet.contains(imagePath));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                    listener.onItemChecked(checkBox, isChecked, dir, getPath(position - 1));
                }
            });

            // Video paths load with no placeholder, while image paths show a default image until
            // Glide finishes.
            if(dir.getType() == PhotoVideoDir.Type.VEDIO)
                Glide
                    .with(context)
                    .load(imagePath)
                    .into(holder.image);
            else
                Glide
                    .with(context)
                    .load(getPath(position-1))
                    .placeholder(R.mipmap.default_image)
                    .into(holder.image);
        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 reports a camera click for the whole dir; any other position reports
                // the path at position - 1.
                if(position != 0)
                    listener.onItemClick(getPath(position - 1));
                else
                    listener.onCameraClick(dir);
            }
        });

        return view;
    }

    public static class PhotoGridViewHolder{
        ImageView image;
        CheckBox checkBox;
    }

    /**
     * Callbacks the host implements to learn about check changes, camera taps and taps on a media
     * cell.
     */
    public interface PhotoSelectListener{

        void onItemChecked(CompoundButton button,boolean isChecked,PhotoVideoDir dir,String path);

        void onCameraClick(PhotoVideoDir dir);

        void onItemClick(String localPath);

    }
}
