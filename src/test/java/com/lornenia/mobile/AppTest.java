/*
 * Checks app start-up and the LorneniaUtils screen helpers in the host that HostTestBase prepares.
 * It checks that the splash is up, that the package registers its four names in order, and that
 * hiding the splash dismisses the dialog. It also checks that the keep-screen-on flag follows
 * setIdleTimerDisabled and that dismissKeyboard resolves true only when a field held focus.
 */
package com.lornenia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ViewManager;
import com.lornenia.mobile.utils.LorneniaUtilsModule;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppTest extends HostTestBase {
    @Test
    public void appStartsWithSplashAndRegistersEveryModule() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        // ShadowDialog tracks the most recent dialog, which here is the splash shown from
        // MainActivity.onCreate when HostTestBase built the activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        List<String> names = new ArrayList<>();
        for (NativeModule module : new LorneniaPackage().createNativeModules(context)) {
            names.add(module.getName());
        }
        for (ViewManager<?> manager : new LorneniaPackage().createViewManagers(context)) {
            names.add(manager.getName());
        }
        assertEquals(Arrays.asList("LorneniaUtils", "LorneniaSync", "StripeUtils", "StripeCardView"), names);
    }

    @Test
    public void hideSplashScreenDismissesTheSplash() {
        Dialog splash = ShadowDialog.getLatestDialog();
        // The test keeps its own reference first because SplashScreen.hide clears the static one.
        this.<LorneniaUtilsModule>module("LorneniaUtils").hideSplashScreen();
        assertFalse(splash.isShowing());
    }

    @Test
    public void setIdleTimerDisabledKeepsTheScreenOnAndLetsItSleep() {
        LorneniaUtilsModule utils = module("LorneniaUtils");
        utils.setIdleTimerDisabled(true);
        assertTrue(keepsScreenOn());
        utils.setIdleTimerDisabled(false);
        assertFalse(keepsScreenOn());
    }

    private boolean keepsScreenOn() {
        // Tests the single bit: flags that include FLAG_KEEP_SCREEN_ON give a non-zero AND, so the
        // method returns true.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void dismissKeyboardClearsFocusWhenAFieldHasIt() {
        LorneniaUtilsModule utils = module("LorneniaUtils");
        Result nothingFocused = new Result();
        utils.dismissKeyboard(nothingFocused);
        assertEquals(false, nothingFocused.await().value);

        // Out of touch mode a cleared field hands focus to the first one, so the second has it.
        LinearLayout form = new LinearLayout(activity);
        form.addView(new EditText(activity));
        EditText field = new EditText(activity);
        form.addView(field);
        activity.setContentView(form);
        assertTrue(field.requestFocus());
        // Sets the current focus on the shadow so that getCurrentFocus returns the field that was
        // just focused.
        shadowOf(activity).setCurrentFocus(field);
        Result focused = new Result();
        utils.dismissKeyboard(focused);
        assertEquals(true, focused.await().value);
        assertFalse(field.isFocused());

        // Passing null leaves the context with no current activity, so the last call expects
        // false.
        context.onHostResume(null);
        Result noActivity = new Result();
        utils.dismissKeyboard(noActivity);
        assertEquals(false, noActivity.await().value);
    }
}
