package com.evtebex.android.base;

import android.support.v4.app.Fragment;

/**
 * 各 Fragment 的基类
 */
public class BaseFragment extends Fragment {
}
