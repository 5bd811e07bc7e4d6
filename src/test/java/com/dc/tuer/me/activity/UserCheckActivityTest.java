/*
 * Launches the first-run screen and checks its permission request: code 100 with four permissions
 * in a fixed order. It then taps each of three controls, each on a fresh copy of the screen,
 * expecting that copy to finish and the paired class to be the next one started.
 */
package com.dc.tuer.me.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.dc.tuer.AppTestBase;
import com.dc.tuer.MainActivity;
import com.dc.tuer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** The first-run screen asks for its permissions; log in, register and skip each open their screen and close it. */
public class UserCheckActivityTest extends AppTestBase {

    @Test
    public void asksPermissionsThenOffersThreeChoices() {
        ShadowActivity.PermissionsRequest asked = shadowOf(launch(UserCheckActivity.class)).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA}, asked.requestedPermissions);

        // choices[i] pairs with screens[i]. Each pass launches a new screen because the tap
        // finishes the one it was made on.
        int[] choices = {R.id.login, R.id.registrt, R.id.img_back};
        Class<?>[] screens = {LoginActivityTest.class, RegisterTestActivity.class, MainActivity.class};
        for (int i = 0; i < choices.length; i++) {
            UserCheckActivity check = launch(UserCheckActivity.class);
            click(check, choices[i]);
            assertTrue(check.isFinishing());
            next(screens[i].asSubclass(Activity.class));
        }
    }
}
