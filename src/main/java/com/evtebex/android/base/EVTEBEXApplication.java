/*
 * Stores the application object in a static field when the process starts, so code without a
 * Context can still reach one.
 */
package com.evtebex.android.base;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口：保存全局 Context 供 ToastUtil 等工具使用
 */
public class EVTEBEXApplication extends Application {
    public static Context instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
