/*
 * Checks that the launcher's intent opens MainActivity with a HomeFragment in its container and
 * the drawer layout present.
 */
package com.raldarix.ahadic2;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {
    @Test
    public void launcherOpensMainActivityOnTheHomeScreen() {
        MainActivity activity = launch();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof app.base.HomeFragment);
        assertNotNull(activity.findViewById(R.id.drawer_layout));
    }
}
