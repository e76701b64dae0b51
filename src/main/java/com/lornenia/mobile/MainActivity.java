/*
 * Starts the activity and covers it with the launch screen as soon as it is created.
 */
package com.lornenia.mobile;

import android.app.Activity;
import android.os.Bundle;

import com.lornenia.mobile.utils.SplashScreen;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown until JS calls LorneniaUtils.hideSplashScreen().
        SplashScreen.show(this);
    }
}
