/* Stand-in for React Native (see README, "Stand-ins"): the bridge part this app calls. */
package com.facebook.react.uimanager;

import android.view.View;

/** A view manager whose views lay out by themselves. */
public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
