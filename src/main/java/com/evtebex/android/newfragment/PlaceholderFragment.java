/*
 * Holds no layout or state of its own.
 */
package com.evtebex.android.newfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PlaceholderFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Hands view creation straight to the base Fragment, whatever that produces.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
