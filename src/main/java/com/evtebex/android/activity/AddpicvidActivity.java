/*
 * Lets the user build a grid of picked media. Tapping the grid's last cell opens an ImagePicker
 * chooser. Each successful activity result appends its data URI string to paths and rebinds the
 * grid to a new GalleryAdapter over that same list. The result URI is then queried through the
 * content resolver for video columns, and micro thumbnails are requested for it. onCreate stores
 * the application context that onActivityResult passes to the new adapter and that the right-icon
 * listener uses for its toast.
 */
package com.evtebex.android.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video.Media;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.evtebex.android.R;
import com.evtebex.android.adapter.GalleryAdapter;
import com.evtebex.android.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AddpicvidActivity extends BaseActivity {
	private GridView gridView;
	com.linchaolong.android.imagepicker.ImagePicker imagePicker ;
	private List<String> paths;
	private GalleryAdapter adapter;
    public Context context ;

	private View.OnClickListener rightIconClickListener = new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
	        // Clicks on title_rightIco show a toast first; control then falls through the empty
	        // default, and every click finishes the activity.
	        switch(v.getId()) {
	        case R.id.title_rightIco:
	        Toast.makeText(AddpicvidActivity.this.context, "右侧按钮", Toast.LENGTH_SHORT).show();
	        		default:
	        }
	        AddpicvidActivity.this.finish();
	    }
	};
	
	private void initViews() {
		gridView = (GridView) findViewById(R.id.gridv_choosepic);
		imagePicker = new com.linchaolong.android.imagepicker.ImagePicker();
		imagePicker.setTitle("");
		imagePicker.setCropImage(true);
		// 拿取選擇的圖片地址集合
		paths = new ArrayList<String>();
		adapter = new GalleryAdapter(this, paths);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    // Opens the picker only from the last cell currently attached to the grid, and
			    // only while its position is below 9. Example: with 4 cells on screen, only
			    // position 3 opens it.
			    if(position == parent.getChildCount()-1 && position <9){
				pickImage();
			    }
			}
		});

	}

	public void pickImage() {
		imagePicker.startChooser(this, new com.linchaolong.android.imagepicker.ImagePicker.Callback() {
			@Override
			public void onPickImage(Uri imageUri) {
			}
		});

	}

	/**
	 * 在onActivityResult 拍摄的为uri直接拿取，选择的为list
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results, and results without a data URI, are ignored. With RESULT_OK, data is
		// assumed non-null.
		if (resultCode == RESULT_OK && data.getData() != null) {
			paths.add(data.getDataString());
			List<String> imgList = paths;
		    // Replaces the grid's adapter with one over the chosen paths, built with the
		    // application context.
		    GalleryAdapter sadapter = new GalleryAdapter(this.context, imgList);
		    gridView.setAdapter(sadapter);
		    Uri uri = data.getData();
		    ContentResolver cr = this.getContentResolver();
		    // getColumnIndexOrThrow throws IllegalArgumentException if the provider behind the URI
		    // lacks any of the video columns read below.
		    Cursor cursor = cr.query(uri, null, null, null, null);
		    // Only the first row is read; a null or empty cursor skips the thumbnail steps.
		    if (cursor != null && cursor.moveToFirst()) {
				cursor.getInt(cursor.getColumnIndexOrThrow(Media._ID));
				cursor.getString(cursor.getColumnIndexOrThrow(MediaColumns.TITLE));
			cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
				cursor.getInt(cursor.getColumnIndexOrThrow(Media.DURATION));
				cursor.getLong(cursor.getColumnIndexOrThrow(Media.SIZE));
			String videoPath = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));

				Thumbnails.getThumbnail(cr, cursor.getInt(cursor.getColumnIndexOrThrow(Media._ID)), Thumbnails.MICRO_KIND, null);
		    ThumbnailUtils.createVideoThumbnail(videoPath, Thumbnails.MICRO_KIND);
		    }
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addpicvid);
		this.context = this.getApplicationContext(); 
		initViews();
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
