/*
 * Shows a grid of image paths followed by one extra add cell. getCount returns paths.size() plus
 * one and records it in count, which getView uses to spot the last cell. Each photo cell loads its
 * path with Glide and has a delete button that removes that path from the caller's list and
 * refreshes the grid.
 */
package com.evtebex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evtebex.android.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {

	/**
	 * Set only in getCount, so getView relies on getCount having run since paths last changed.
	 */
	private int count;
	private List<String> paths;
	private Context context;
	
	
	public GalleryAdapter(Context context, List<String> paths) {
		this.context = context;
		this.paths = paths;
	}
	
	@Override
	public int getCount() {
		count = paths.size() + 1;
		return count;
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		
		GalleryViewHolder holder;
		if (view == null) {
			holder = new GalleryViewHolder();
			view = LayoutInflater.from(context)
					.inflate(R.layout.item_gd, parent, false);
			holder.image = (ImageView) view.findViewById(R.id.img);
			holder.deleteButton = (ImageView) view.findViewById(R.id.delimg);
			view.setTag(holder);
		} else {
			holder = (GalleryViewHolder) view.getTag();
		} 
		// With three paths, count is 4 and position 3 is the add cell. With nine paths, count is
		// 10, and the add cell at position 9 has its image hidden while its grid slot remains.
		if(position == count - 1){ //最后一个
			
			holder.image.setVisibility(View.VISIBLE);
			// A recycled photo cell drops its photo, so the add art of the background shows.
			Glide.clear(holder.image);
			holder.deleteButton.setVisibility(View.GONE);
			if(position == 9 && count == 10){
				holder.image.setVisibility(View.GONE);
			}
			
		} else{
			holder.image.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.VISIBLE);
			Glide.with(context).load(paths.get(position)).into(holder.image);
		}
		
		
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes from the same list object the caller passed in, by the position captured
				// when the row was bound, then redraws.
				paths.remove(position);
				notifyDataSetChanged();
			}
		});
		
		return view;
	}
	
	public class GalleryViewHolder {
		public ImageView image;
		public ImageView deleteButton;
	}

}
