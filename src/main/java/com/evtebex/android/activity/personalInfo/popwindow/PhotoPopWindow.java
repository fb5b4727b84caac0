/*
 * A bottom popup offering camera, album or cancel for picking a photo, which drives the host
 * activity through startActivityForResult. Taking a photo creates a timestamped file on external
 * storage, hands its Uri to the camera with request code 1 and notifies the optional PhotoCallback
 * straight away. The album entry opens OpenAlumActivity. The host later calls cropPhoto, which
 * starts the system crop action with code 3 and a new output file.
 */
package com.evtebex.android.activity.personalInfo.popwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtebex.android.R;
import com.evtebex.android.activity.authentication.OpenAlumActivity;
import com.evtebex.android.entity.PhotoVideoDir;

import java.io.File;
import java.io.IOException;

public class PhotoPopWindow extends PopupWindow implements View.OnClickListener {
    public Context context;
    public Activity activity;
    /**
     * This Type is the package-level enum; it is set to CAMERA when the camera is launched.
     */
    private Type sourceType;
    private Uri photoUri;
    private File photoFile;
    private TextView takePhotoView;
    private TextView albumView;
    private TextView cancelView;
    private PhotoCallback callback;

    public PhotoPopWindow(Context context, Activity activity) {
        initView(context);
        // activity is assigned after initView, which does not use it, but every click path below
        // needs it.
        this.activity = activity;
    }

    //拍照
    private void takePhoto() {
        Log.d("xm", "onClick: photo_take ");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The file is named by the current time in milliseconds, so each shot gets a new file at
        // the storage root.
        photoFile = new File(Environment.getExternalStorageDirectory(), File.separator
                + System.currentTimeMillis() + ".jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(activity, "com.evtebex.android.fileprovider", photoFile);
            Log.d("xm", "takepicture: com.evtebex.android.provider");
        } else {
            photoUri = Uri.fromFile(photoFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        activity.startActivityForResult(intent, 1);
        sourceType = Type.CAMERA;

        // The callback fires right after the camera is launched, before the photo exists, so the
        // file may still be empty when onPhotoReady runs.
        if (callback != null) {
            callback.onSourceSelected(sourceType);
            callback.onPhotoReady(photoUri, photoFile);
        }
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.activity_popu, null);
        setContentView(view);
        takePhotoView = (TextView) view.findViewById(R.id.photo_take);
        albumView = (TextView) view.findViewById(R.id.photo_album);
        cancelView = (TextView) view.findViewById(R.id.photo_cancel);
        takePhotoView.setOnClickListener(this);
        albumView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // The window fills the screen with a translucent black backdrop (alpha 0x50) behind the
        // inflated layout. It is focusable, so it takes key events such as back.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            update();
        }
        this.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        ColorDrawable dw = new ColorDrawable(0x50000000);
        this.setBackgroundDrawable(dw);
    }


    /**
     * Starts the crop action on uri for a square result of width×height pixels, with request code
     * 3, and returns the file Uri the cropped image should be written to. The output file, named
     * by the current time in milliseconds, is first deleted if present and then recreated; an
     * IOException is only logged. With return-data set, the result Intent can also carry a small
     * "data" bitmap, which PopActivity reads.
     */
    public Uri cropPhoto(Uri uri, int width, int height) {
        Log.d("xm", "onPhoto: uri" + uri.toString());
        File file = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpeg");
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Uri outputUri = Uri.fromFile(file);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, 3);
        return outputUri;
    }

    /**
     * Shows the popup at the bottom of rootView's window, or dismisses it if it is already
     * showing.
     */
    public void togglePopup(View rootView) {
        if (!isShowing()) {  // 不显示时，显示
            this.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {                // 显示时，关闭
            dismiss();
        }
    }

    public void setCallback(PhotoCallback callback) {
        this.callback = callback;
    }

    /**
     * onSourceSelected receives the source type, and onPhotoReady receives the Uri and File handed
     * to the camera.
     */
    public interface PhotoCallback {
        void onSourceSelected(Type type);

        void onPhotoReady(Uri outputUri, File file);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_take:
                takePhoto();
                dismiss();
                break;
            case R.id.photo_album:
                // Album results come back with request code 1000.
                Intent intent = new Intent(activity, OpenAlumActivity.class);
                intent.putExtra("loadType", PhotoVideoDir.Type.IMAGE.toString()); // 从相册中选择图片
                activity.startActivityForResult(intent, 1000);
                dismiss();
                break;
            case R.id.photo_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }
}
