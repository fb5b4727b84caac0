/*
 * Lists device images, plus videos when loadType is not IMAGE, in grids filled from the media
 * store with the newest first. Each PhotoVideoDir keeps its selection in pathSet, which both the
 * checkbox callback and item clicks toggle, and the adapters redraw from it. The camera cell adds
 * a new capture to the front of its directory, already selected. On done, the selected paths of
 * both directories are broadcast to an action chosen from loadType and the "activity" preference,
 * and the page finishes.
 */
package com.evtebex.android.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;
import com.evtebex.android.activity.classroom.ClassExpandableGridView;
import com.evtebex.android.adapter.PhotoGridAdapter;
import com.evtebex.android.base.BaseActivity;
import com.evtebex.android.entity.PhotoVideoDir;
import com.evtebex.android.util.Preferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册选择：列出手机里的图片（loadType 为 VEDIO 时另列视频），
 * 勾选后点“完成”，以打开它的页面所注册的广播送回所选文件
 */
public class PhotoMediaActivity extends BaseActivity implements PhotoGridAdapter.PhotoSelectListener {
    /**
     * Request code that onActivityResult matches to recognise a camera result.
     */
    private static final int CAMERA_REQUEST = 100;

    private PhotoVideoDir.Type loadType;
    private PhotoVideoDir imageDir;
    private PhotoVideoDir mediaDir;
    private PhotoGridAdapter imageAdapter;
    private PhotoGridAdapter mediaAdapter;
    /**
     * Directory whose camera cell was tapped; onActivityResult adds the capture here and redraws
     * its adapter.
     */
    private PhotoVideoDir cameraDir;
    /**
     * Target file of a photo capture, kept so its path can be added when the camera returns.
     */
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_media);
        String type = getIntent().getStringExtra("loadType");
        // A missing extra means images only; a name that is not a Type constant makes valueOf
        // throw IllegalArgumentException.
        loadType = type == null ? PhotoVideoDir.Type.IMAGE : PhotoVideoDir.Type.valueOf(type);

        TitleBar titleBar = new TitleBar(this);
        titleBar.setLeftIcon(R.drawable.back_nav);
        titleBar.setTitle("相册");
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imageDir = loadDir("图片", PhotoVideoDir.Type.IMAGE, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        imageAdapter = new PhotoGridAdapter(this, imageDir, PhotoVideoDir.Type.IMAGE);
        imageAdapter.setListener(this);
        ((ClassExpandableGridView) findViewById(R.id.gv_photo_image)).setAdapter(imageAdapter);

        TextView mediaTitle = (TextView) findViewById(R.id.tv_photo_media);
        ClassExpandableGridView mediaGrid = (ClassExpandableGridView) findViewById(R.id.gv_photo_media);
        // In image mode mediaDir and mediaAdapter stay null, which sendPicked checks before
        // reading videos.
        if (loadType == PhotoVideoDir.Type.IMAGE) {
            mediaTitle.setVisibility(View.GONE);
            mediaGrid.setVisibility(View.GONE);
        } else {
            mediaTitle.setText("视频");
            // The video directory takes loadType as its type, so onCameraClick treats every
            // non-IMAGE type as a video capture.
            mediaDir = loadDir("视频", loadType, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            mediaAdapter = new PhotoGridAdapter(this, mediaDir, loadType);
            mediaAdapter.setListener(this);
            mediaGrid.setAdapter(mediaAdapter);
        }

        findViewById(R.id.btn_photo_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPicked();
            }
        });
    }

    private PhotoVideoDir loadDir(String name, PhotoVideoDir.Type type, Uri uri) {
        PhotoVideoDir dir = new PhotoVideoDir(name);
        dir.setType(type);
        // Paths arrive newest first, so grid position follows the order the media store returned.
        for (String path : queryPaths(uri)) {
            dir.addPath(path);
        }
        return dir;
    }

    // 从媒体库读出文件路径，新的在前
    private List<String> queryPaths(Uri uri) {
        List<String> paths = new ArrayList<String>();
        // Only the DATA column is read and rows are sorted by DATE_ADDED descending; a null cursor
        // yields an empty list.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        return paths;
    }

    /**
     * Walks getPaths instead of pathSet so the result keeps grid order, newest first, not the
     * set's iteration order.
     */
    private ArrayList<String> pickedPaths(PhotoVideoDir dir) {
        ArrayList<String> picked = new ArrayList<String>();
        for (String path : dir.getPaths()) {
            if (dir.pathSet.contains(path)) {
                picked.add(path);
            }
        }
        return picked;
    }

    // 图片送回设置资料的四个页面（按它们记在 "activity" 里的页面名选广播），视频送回发布页
    private String pickedAction() {
        // Any non-IMAGE type goes to the publish action whatever the preference holds.
        if (loadType != PhotoVideoDir.Type.IMAGE) {
            return "com.evtebex.publish.videopic";
        }
        switch (Preferences.getInstance(this).getString("activity")) {
            case "editpersoninfo":
                return "com.evtebex.edit.perfect,info";
            case "dianpudetail":
                return "com.evtebex.dianpu.detail,info";
            case "perfectinfo":
                return "com.evtebex.perfectinfo.picture";
            case "perfectshopinfo":
                return "com.evtebex.perfectshopinfo.picture";
            default:
                // A page name matching none of the four gives a null action.
                return null;
        }
    }

    private void sendPicked() {
        ArrayList<File> picFiles = new ArrayList<File>();
        for (String path : pickedPaths(imageDir)) {
            picFiles.add(new File(path));
        }
        // When only images were loaded there is no video directory, so an empty list is sent under
        // the video key.
        ArrayList<String> mediaPaths = mediaDir == null ? new ArrayList<String>() : pickedPaths(mediaDir);
        // 什么都没选就直接返回
        if (picFiles.size() + mediaPaths.size() > 0) {
            // Receivers read an ArrayList of File under "picfiles" and an ArrayList of path
            // strings under "vediopath"; both keys are always present.
            Intent intent = new Intent(pickedAction());
            intent.putExtra("picfiles", picFiles);
            intent.putExtra("vediopath", mediaPaths);
            sendBroadcast(intent);
        }
        finish();
    }

    @Override
    public void onItemChecked(CompoundButton button, boolean isChecked, PhotoVideoDir dir, String path) {
        // pathSet is a set, so checking an already selected path twice keeps one entry.
        if (isChecked) {
            dir.pathSet.add(path);
        } else {
            dir.pathSet.remove(path);
        }
    }

    @Override
    public void onItemClick(String localPath) {
        // A path found in the image list belongs to imageDir; any other path is treated as a
        // video, so mediaDir must exist when a video is clicked.
        PhotoVideoDir dir = imageDir.getPaths().contains(localPath) ? imageDir : mediaDir;
        // remove returns false when the path was not selected, and then it is added, so each click
        // toggles the selection.
        if (!dir.pathSet.remove(localPath)) {
            dir.pathSet.add(localPath);
        }
        (dir == imageDir ? imageAdapter : mediaAdapter).notifyDataSetChanged();
    }

    // 第一格为相机：拍照存到文件；录视频由相机应用存进媒体库并返回其 Uri
    @Override
    public void onCameraClick(PhotoVideoDir dir) {
        cameraDir = dir;
        Intent intent;
        if (dir.getType() == PhotoVideoDir.Type.IMAGE) {
            // The file is named by the current millisecond count in the external storage root,
            // giving each capture its own name.
            cameraFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Lets the camera app write through the FileProvider uri, which must match the
            // provider authority declared for the app.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, "com.evtebex.android.fileprovider", cameraFile));
        } else {
            // Video capture sets no output file, so the result uri is resolved to a path in
            // onActivityResult.
            intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        }
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled captures and other request codes change nothing.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            List<String> taken = new ArrayList<String>();
            if (cameraDir.getType() == PhotoVideoDir.Type.IMAGE) {
                taken.add(cameraFile.getPath());
            } else if (data != null && data.getData() != null) {
                // Queries the returned uri for its DATA column to get the saved video's file path.
                taken = queryPaths(data.getData());
            }
            for (String path : taken) {
                // Inserting at 0 keeps newest-first order, and adding to pathSet makes the new
                // capture selected.
                cameraDir.getPaths().add(0, path);
                cameraDir.pathSet.add(path);
            }
            (cameraDir == imageDir ? imageAdapter : mediaAdapter).notifyDataSetChanged();
        }
    }
}
