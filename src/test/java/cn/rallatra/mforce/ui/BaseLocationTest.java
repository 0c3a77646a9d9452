package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.rallatra.mforce.MForceTestRunner;
import cn.soldalix.mforce.R;

/** The map screen without a map key (no signed-in account): it says so and closes, through its whole life. */
@RunWith(MForceTestRunner.class)
public class BaseLocationTest {

	@Test
	public void withoutMapManagerTheScreenClosesCleanly() throws Exception {
		// Clears the map key kept from an earlier sign-in. With no account signed in, there is
		// then no key at all.
		ChatJobTest.LocationHelperReset.run();
		// setup() runs create, start and resume. The screen finishes and shows its toast during
		// these steps.
		ActivityController<BaseLocation> screen = Robolectric.buildActivity(BaseLocation.class).setup();
		assertTrue(screen.get().isFinishing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.location_map_init_error),
				ShadowToast.getTextOfLatestToast());
		// The rest of the lifecycle must also run on the finished screen without failing.
		screen.pause().stop().destroy();
	}
}
