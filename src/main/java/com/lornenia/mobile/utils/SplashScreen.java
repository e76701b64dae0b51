package com.lornenia.mobile.utils;

import android.app.Activity;
import android.app.Dialog;

import com.lornenia.mobile.R;

/**
 * Covers the activity with the launch screen until JS is ready to show itself.
 */
public class SplashScreen {
    private static Dialog splashDialog;

    public static void show(final Activity activity) {
        activity.runOnUiThread(() -> {
            splashDialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
            splashDialog.setContentView(R.layout.launch_screen);
            splashDialog.setCancelable(false);
            splashDialog.show();
        });
    }

    /**
     * Dismisses the splash on the UI thread. Nothing happens without an activity or a shown splash.
     */
    public static void hide(Activity activity) {
        if (activity == null || splashDialog == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (splashDialog != null && splashDialog.isShowing()) {
                splashDialog.dismiss();
            }
            splashDialog = null;
        });
    }
}
