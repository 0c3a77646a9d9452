package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.rallatra.mforce.JobTest;
import cn.rallatra.mforce.logic.LocationUploadScheduler;
import cn.soldalix.mforce.R;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;

/**
 * Location and map as demo runs them: the map opens after a plain login (the login answer's map
 * key), a place is set on a node's map and the stand-in holds it, and a location upload started
 * by a "sys/location" push reaches the stand-in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapJobTest extends JobTest {

	/** The device's position, as the location SDK stand-in reports it. */
	@Before
	public void placeTheDevice() throws Exception {
		System.setProperty(LocationClient.LOCATION_PROPERTY, "39.915,116.404,Tiananmen Square");
	}

	@After
	public void clearThePosition() throws Exception {
		// System properties live for the whole JVM, so the position is cleared after each test for
		// the tests that follow.
		System.clearProperty(LocationClient.LOCATION_PROPERTY);
	}

	/**
	 * Reads the whole body as one string: the "\A" delimiter makes next() take everything. An
	 * unset mforce.baseUrl, a non-2xx answer or an empty body throws here.
	 */
	static String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("mforce.baseUrl") + path).openConnection();
		InputStream in = c.getInputStream();
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	@Test
	public void aPlaceSetOnANodesMapIsHeldByTheStandIn() throws Exception {
		signIn("demo", "demo1234");
		// The opener a node's editable position row uses (PropertyView): node 401, no place yet.
		Intent open = NodeLocation.newIntent(current.get(), "401", null, true, true, null, null);
		current.get().startActivity(open);
		tick(8);
		Activity map = current.get();
		assertTrue(map instanceof NodeLocation);
		assertNotNull(map.findViewById(R.id.map));
		assertTrue(map.findViewById(R.id.map) instanceof MapView);
		shoot(map, "node-location");
		// The map fills the screen under the title bar.
		View bar = map.findViewById(R.id.title_bar), mapView = map.findViewById(R.id.map);
		assertEquals(bar.getBottom(), mapView.getTop());
		assertEquals(((View) mapView.getParent()).getHeight(), mapView.getBottom());
		map.findViewById(R.id.title_right_btn).performClick();
		tick(12);
		assertTrue(map.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		String node = get("/standin/nodeMetaDatas");
		assertTrue(node, node.contains("o_position") && node.contains("Tiananmen Square"));
		assertTrue(node, node.contains("o_longitude") && node.contains("116.404"));
	}

	@Test
	public void aLocationUploadStartedByItsPushReachesTheStandIn() throws Exception {
		signIn("demo", "demo1234");
		// The operator's client.py pushes "sys/location" to demo's push channel, naming the app to report to.
		Process push = new ProcessBuilder("python3", "stubs/backend/client.py", "location", "demo", "--base",
				System.getProperty("mforce.baseUrl")).inheritIO().start();
		// A failed push stops the test here, not in the poll below.
		assertEquals(0, push.waitFor());
		String held = get("/standin/locations");
		// The upload arrives asynchronously; poll for up to 60 ticks and stop as soon as the
		// latitude shows.
		for (int i = 0; i < 60 && !held.contains("39.915"); i++) {
			tick(1);
			held = get("/standin/locations");
		}
		assertTrue(held, held.contains("39.915") && held.contains("116.404") && held.contains("1001"));
		// The answer to the publish marks the location uploaded: none waits any more.
		LocationUploadScheduler scheduler = LocationUploadScheduler.getInstance(RuntimeEnvironment.getApplication());
		// Up to 20 ticks for the publish answer to clear the pending location.
		for (int i = 0; i < 20 && scheduler.hasPendingLocation(); i++) {
			tick(1);
		}
		assertFalse(scheduler.hasPendingLocation());
	}
}
