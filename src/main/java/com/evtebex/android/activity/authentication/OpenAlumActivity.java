package com.evtebex.android.activity.authentication;

import com.evtebex.android.activity.PhotoMediaActivity;

/**
 * 从相册选图（PhotoPopWindow 以 loadType=IMAGE 打开），与发布页的相册选择是同一个页面
 */
public class OpenAlumActivity extends PhotoMediaActivity {
}
