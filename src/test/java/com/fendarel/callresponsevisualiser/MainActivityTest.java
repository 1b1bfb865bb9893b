/*
 * Checks the main screen once its permission request is answered. A grant enables the five chart
 * buttons, requests CallLogHelper and shows a success toast. A denial disables them, shows a
 * failure toast and later reveals a link that asks again. Start.launchMainActivity gives that
 * answer, so each test begins after it.
 */
package com.fendarel.callresponsevisualiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import host.Start;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final int[] CHART_BUTTONS = {R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4, R.id.button_5};

    /**
     * The message view exists because ToastWithViewShadow's makeText inflates the platform's
     * transient_notification layout into the toast. Its text colour shows how the app styled the
     * toast.
     */
    private static TextView toastMessage() {
        Toast toast = ShadowToast.getLatestToast();
        return toast.getView().findViewById(android.R.id.message);
    }

    @Test
    public void grantedPermissionEnablesChartsAndStartsTheImport() {
        MainActivity main = Start.launchMainActivity(true);

        assertEquals(main.getString(R.string.main_title), ((TextView) main.findViewById(R.id.text_view_1)).getText().toString());
        for (int id : CHART_BUTTONS) assertTrue(main.findViewById(id).isEnabled());
        // Only the request for the import service is checked here. Start.startRequestedService
        // would be needed to run it.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CallLogHelper.class.getName(), service.getComponent().getClassName());
        assertEquals("Permissions accepted", ShadowToast.getTextOfLatestToast());
        assertEquals(main.getResources().getColor(R.color.toast_text_success), toastMessage().getCurrentTextColor());
    }

    @Test
    public void deniedPermissionDisablesChartsAndOffersTheLinkAfterFiveSeconds() {
        MainActivity main = Start.launchMainActivity(false);
        TextView link = main.findViewById(R.id.text_view_9);

        assertEquals(main.getString(R.string.permissions_denied_title), ((TextView) main.findViewById(R.id.text_view_1)).getText().toString());
        for (int id : CHART_BUTTONS) assertTrue(!main.findViewById(id).isEnabled());
        assertEquals("Permissions rejected", ShadowToast.getTextOfLatestToast());
        assertEquals(main.getResources().getColor(R.color.toast_text_fail), toastMessage().getCurrentTextColor());

        // The main looper is advanced 4 s and then 1.5 s more. The link is still hidden at 4 s and
        // shown by 5.5 s, which brackets the five-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(View.GONE, link.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, link.getVisibility());

        ShadowActivity.PermissionsRequest first = shadowOf(main).getLastRequestedPermission();
        link.performClick();
        // A new request object shows that the click asked for the permission again.
        assertNotSame(first, shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void settingsButtonOpensSettings() {
        MainActivity main = Start.launchMainActivity(true);
        main.findViewById(R.id.button_6).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void pressedButtonTextShrinksByOneSize() {
        Button button = Start.launchMainActivity(true).findViewById(R.id.button_3);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Text size is 18 before the press, 17 while held and 18 again on release.
        assertEquals(17f, button.getTextSize(), 0.01f);
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(18f, button.getTextSize(), 0.01f);
    }
}
