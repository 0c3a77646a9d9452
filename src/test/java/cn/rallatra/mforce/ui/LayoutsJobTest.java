package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.JobTest;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

/**
 * The screens a signed-in user sees first, drawn: the message centre's conversation rows, and
 * Settings laid over the message centre. Each shows its title bar at the top and its content in
 * the window (ScreensTest.checkShown).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutsJobTest extends JobTest {

	@Test
	public void homeAndSettingsOverItShowTheirContent() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		View root = home.getWindow().getDecorView();

		// The conversation row: the icon left of the name, no send spinner while nothing is sent.
		// The message centre pulls the conversations on resume, at most every 5 minutes.
		for (int i = 0; i < 10 && withText(root, "Sam Sample") == null; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
			current.pause().resume();
			tick(4);
		}
		View name = withText(root, "Sam Sample");
		assertNotNull(name);
		View row = name;
		// Climbs to the list's direct child, the row. A name outside any AbsListView ends in a
		// ClassCastException at the window root.
		while (!(row.getParent() instanceof AbsListView)) {
			row = (View) row.getParent();
		}
		int[] iconAt = new int[2], nameAt = new int[2];
		row.findViewById(R.id.icon).getLocationInWindow(iconAt);
		name.getLocationInWindow(nameAt);
		// The icon's right edge lies at or left of the name's start.
		assertTrue(iconAt[0] + row.findViewById(R.id.icon).getWidth() <= nameAt[0]);
		// The name's top lies above the icon's bottom, so the two share a line.
		assertTrue(nameAt[1] < iconAt[1] + row.findViewById(R.id.icon).getHeight());
		assertFalse(row.findViewById(R.id.send_progress).isShown());
		assertShown(home, "home");

		// Settings (menu app 10002) added over the message centre, as UiUtils adds content: drawn
		// on its own background, so the message centre behind does not show through.
		UiUtils.addFragmentToContent(home.getSupportFragmentManager(), AppConfig.createExtraMenuFragment());
		tick(4);
		View settings = home.findViewById(R.id.check_update);
		assertNotNull(settings);
		View screen = (View) settings.getParent();
		// The first ancestor with a background is the settings screen. Its full content_frame
		// height means nothing behind shows through.
		while (screen.getBackground() == null) {
			screen = (View) screen.getParent();
		}
		assertEquals(home.findViewById(R.id.content_frame).getHeight(), screen.getHeight());
		assertShown(home, "settings");
	}

	private static void assertShown(Activity screen, String name) throws Exception {
		shoot(screen, "layouts-" + name);
		List<String> hidden = new ArrayList<String>();
		ScreensTest.checkShown(screen, hidden);
		assertTrue(name + ": " + hidden, hidden.isEmpty());
	}

	/**
	 * Depth-first, first match, hidden views included. It returns null rather than failing, so the
	 * loop above can poll.
	 */
	private static View withText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
