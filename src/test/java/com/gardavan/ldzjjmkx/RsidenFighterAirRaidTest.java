/*
 * Robolectric tests of RsidenFighterAirRaid's start-up around READ_PHONE_STATE. Without the
 * permission, it requests it with code 1 and adds no ad. With the permission, it asks for nothing
 * and shows the ad once the main looper runs. Destroying the activity then empties the container.
 * Answering the request either shows the ad or finishes the activity. The ad is the "Ad" TextView
 * that the ad worker adds, and its load answer arrives as a message posted to the main looper.
 */
package com.gardavan.ldzjjmkx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RsidenFighterAirRaidTest {

    @Test
    public void startAsksForPhoneStateWhenNotGranted() {
        RsidenFighterAirRaid game = Robolectric.setupActivity(RsidenFighterAirRaid.class);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        // Nothing is put in the container until the permission is answered.
        assertEquals(0, game.adContainer.getChildCount());
    }

    @Test
    public void grantedPermissionShowsTheAdAndDestroyRecyclesIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<RsidenFighterAirRaid> controller = Robolectric.buildActivity(RsidenFighterAirRaid.class).setup();
        RsidenFighterAirRaid game = controller.get();
        // The permission is already granted, so no request is made.
        assertNull(shadowOf(game).getLastRequestedPermission());
        // The worker's onAdLoaded is posted to the main looper, and idling runs it so that show()
        // can add the placeholder.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ad", ((TextView) game.adContainer.getChildAt(0)).getText().toString());
        // After pause, stop and destroy the container must be empty, so the activity has to
        // recycle its worker on the way down.
        controller.pause().stop().destroy();
        assertEquals(0, game.adContainer.getChildCount());
    }

    @Test
    public void answerToTheRequestShowsTheAdOrFinishes() {
        RsidenFighterAirRaid granted = Robolectric.setupActivity(RsidenFighterAirRaid.class);
        // 0 is PackageManager.PERMISSION_GRANTED, so the ad path runs after the looper idles.
        granted.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, granted.adContainer.getChildCount());
        assertFalse(granted.isFinishing());

        RsidenFighterAirRaid refused = Robolectric.setupActivity(RsidenFighterAirRaid.class);
        // -1 is PERMISSION_DENIED, and the activity is expected to finish rather than show
        // anything.
        refused.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{-1});
        assertTrue(refused.isFinishing());
    }
}
