/*
 * Fragment base that keeps each fragment subscribed to the AppManager event bus only between
 * onResume and onPause.
 */
package com.honeywell.his.ha.dc.framework.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        String LOG_TAG_PREFIX = "DC";
        String logTag = LOG_TAG_PREFIX + this.getClass().getSimpleName();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so bus events posted while the fragment is
        // paused don't reach it.
        AppManager.getInstance(getActivity()).unregister(this);
    }

    @Override public void onResume() {
        super.onResume();
        AppManager.getInstance(getActivity()).registerQuietly(this);
    }
}
