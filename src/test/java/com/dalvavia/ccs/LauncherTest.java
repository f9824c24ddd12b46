/*
 * Launches a fresh Device with no replies or login and checks that the app ends on the login
 * screen.
 */
package com.dalvavia.ccs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherWithoutLoginEndsOnLogin() {
		Device device = new Device();
		device.launch();
		assertEquals(MenuLoginActivity.class, device.current().getClass());
	}
}
