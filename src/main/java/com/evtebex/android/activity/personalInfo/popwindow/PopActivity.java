/*
 * Hosts a PhotoPopWindow and chains its results. A camera result (code 1) or a picked image (code
 * 2) is passed on to cropPhoto at 300×300, and the crop result (code 3) is shown in photoView.
 */
package com.evtebex.android.activity.personalInfo.popwindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.evtebex.android.R;

import java.io.File;

public class PopActivity extends Activity {
    /**
     * Type here resolves to the nested enum declared below, not to the package-level Type that
     * PhotoPopWindow uses.
     */
    private Type sourceType;
    private PhotoPopWindow popWindow;
    private Uri photoUri;
    private File photoFile;
    private ImageView photoView;

    public enum Type {PHONE, CAMERA}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop);
        popWindow = new PhotoPopWindow(this, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("requestCode", "" + sourceType);
        if (requestCode == 1) {
            if (photoUri != null) {
                // Crops the file the camera wrote to, but only if a Uri was recorded.
                popWindow.cropPhoto(photoUri, 300, 300);
            }
        } else if (requestCode == 2) {
            if (data != null) {
                Uri uri = data.getData();
                popWindow.cropPhoto(uri, 300, 300);
            }
        } else if (requestCode == 3) {
            // The source decides where the cropped image is read from: the bitmap in the result's
            // "data" extra, or the file decoded from photoFile's path.
            if (sourceType == Type.PHONE) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    Bitmap bitmap = (Bitmap) bundle.get("data");
                    if (bitmap != null) {
                        photoView.setImageBitmap(bitmap);
                    }
                }
            } else if (sourceType == Type.CAMERA) {
                photoView.setImageBitmap(BitmapFactory.decodeFile(photoFile.getPath()));
            }
        }
    }
}
