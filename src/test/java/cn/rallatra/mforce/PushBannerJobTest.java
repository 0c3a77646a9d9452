package cn.rallatra.mforce;

import android.view.View;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import cn.rallatra.mforce.ui.IndexV2;
import cn.soldalix.mforce.R;

/**
 * Home's connection banner follows the push channel: gone while the channel is
 * connected, shown again when the broker goes away. Its own class, as it stops the class's broker.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushBannerJobTest extends JobTest {

	@Test
	public void homesBannerIsGoneWhileThePushChannelIsConnectedAndShowsWhenItIsLost() throws Exception {
		final IndexV2 home = signIn("demo", "demo1234");
		final View banner = home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()
				.findViewById(R.id.connect_status);
		tickUntil(() -> banner.getVisibility() == View.GONE, 40);
		shoot(home, "push-banner-connected");

		// the broker (start.sh's first pid) goes away: the app loses its channel and can't reconnect
		String broker = Files.readAllLines(Paths.get("target/backend.pids")).get(0).trim();
		new ProcessBuilder("kill", broker).start().waitFor();
		tickUntil(() -> banner.isShown()
				&& texts(banner).contains(home.getString(R.string.connect_status_server_error)), 80);
		shoot(home, "push-banner-lost");
	}
}
