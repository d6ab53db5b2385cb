// Stand-in for React Native (com.facebook.react; react-android is not served by a reachable registry): a view manager for a view without children.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
