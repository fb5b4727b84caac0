/*
 * Wraps the title_bar view found in a given view or activity and caches its back image, title text
 * and left and right icons. Callers set these through chained setters, each of which returns this.
 * Set an icon before its click listener, because a listener is attached only while the icon is
 * visible.
 */
package com.evtebex.android.Common;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtebex.android.R;

/**
 * 标题栏管理
 */
public class TitleBar {

    private RelativeLayout titleBar;
    private TextView tilteText;
    public ImageView backImage;
    private View titleView;
    private ImageView leftIco;
    private ImageView rightIco;

    /**
     * 传入包含标题栏的view，并初始化控件
     */
    public TitleBar(View view) {

        // Precondition: the view must contain R.id.title_bar, or titleView is null and the next
        // lookup throws.
        titleView = view.findViewById(R.id.title_bar);
        backImage = (ImageView) titleView.findViewById(R.id.back_img);
        this.tilteText = (TextView) titleView.findViewById(R.id.title_text);
        // findViewById checks the view's own id first, so this returns titleView itself.
        this.titleBar = (RelativeLayout) titleView.findViewById(R.id.title_bar);
        this.leftIco = (ImageView) titleView.findViewById(R.id.title_leftIco);
        this.rightIco = (ImageView) titleView.findViewById(R.id.title_rightIco);


    }

    public TitleBar(Activity activity) {

        titleView = activity.findViewById(R.id.title_bar);
        backImage = (ImageView) titleView.findViewById(R.id.back_img);
        this.tilteText = (TextView) titleView.findViewById(R.id.title_text);
        this.titleBar = (RelativeLayout) titleView.findViewById(R.id.title_bar);
        this.leftIco = (ImageView) titleView.findViewById(R.id.title_leftIco);
        this.rightIco = (ImageView) titleView.findViewById(R.id.title_rightIco);


    }



    /**
     * 左侧 图标显示
     *
     * @param resId 资源ID
     */
    public TitleBar setLeftIcon(int resId) {
        // A resId of 0 or less hides the icon as GONE, so it takes no space; a positive id shows
        // it.
        this.leftIco.setVisibility(resId > 0 ? View.VISIBLE : View.GONE);
        this.leftIco.setImageResource(resId);
        return this;
    }


    /**
     * 为左侧图标添加单击事件
     *
     * @param listener 监听器
     */
    public TitleBar setLeftIconClickListener(View.OnClickListener listener) {
        // The listener is skipped while the icon is hidden, so call setLeftIcon with a positive id
        // first.
        if (leftIco.getVisibility() == View.VISIBLE) {
            leftIco.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * 设置标题
     *
     * @param text 标题文字
     */
    public TitleBar setTitle(String text) {
        // Null or empty text leaves the current title unchanged.
        if (!TextUtils.isEmpty(text)) {
            this.tilteText.setText(text);
        }
        return this;
    }


    /**
     * 右侧 图标显示
     *
     * @param resId 资源ID
     */
    public TitleBar setRightIcon(int resId) {
        this.rightIco.setVisibility(resId > 0 ? View.VISIBLE : View.GONE);
        this.rightIco.setImageResource(resId);
        return this;
    }

    /**
     * 为右侧图标添加单击事件
     *
     * @param listener 监听器
     */
    public TitleBar setRightIconClickListener(View.OnClickListener listener) {
        // Same visibility rule as the left icon.
        if (rightIco.getVisibility() == View.VISIBLE) {
            rightIco.setOnClickListener(listener);
        }
        return this;
    }



}
