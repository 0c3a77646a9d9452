package cn.rallatra.mforce.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.rallatra.data.Result;
import cn.rallatra.mforce.MForceTestRunner;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.soldalix.mforce.R;

/** What the app sees of the network, and the text a failed request shows. */
@RunWith(MForceTestRunner.class)
public class NetworkUtils2Test {

	/**
	 * Created with each test instance, after the runner has set up the application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * A null state removes the active network. Only CONNECTED counts as connected; any other state
	 * is reported as disconnected.
	 */
	private void network(int type, NetworkInfo.DetailedState state) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(state == null ? null
				: ShadowNetworkInfo.newInstance(state, type, 0, true, state == NetworkInfo.DetailedState.CONNECTED
						? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	@Test
	public void connectStatusByNetworkType() {
		network(ConnectivityManager.TYPE_WIFI, NetworkInfo.DetailedState.CONNECTED);
		// Statuses by type: 1 wifi, 2 mobile, 3 ethernet, 0 for a network that is disconnected or
		// absent.
		assertEquals(1, NetworkUtils2.getConnectStatus(app));
		network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.DetailedState.CONNECTED);
		assertEquals(2, NetworkUtils2.getConnectStatus(app));
		network(ConnectivityManager.TYPE_ETHERNET, NetworkInfo.DetailedState.CONNECTED);
		assertEquals(3, NetworkUtils2.getConnectStatus(app));
		network(ConnectivityManager.TYPE_WIFI, NetworkInfo.DetailedState.DISCONNECTED);
		assertEquals(0, NetworkUtils2.getConnectStatus(app));
		network(0, null);
		assertEquals(0, NetworkUtils2.getConnectStatus(app));
	}

	@Test
	public void failedRequestTextPrefersTheServerMessage() {
		Result result = new Result();
		BaseResp answer = new BaseResp();
		answer.setCode(1003);
		answer.setMsg("password wrong");
		result.setData(answer);
		// A server answer with a message is shown as it stands, whatever its code.
		assertEquals("password wrong", NetworkUtils2.getErrorMessage(app, result));

		result.setData(null);
		result.setStatus(-1);
		// The text depends on the network at the time of the call, so it is changed after the
		// status.
		network(0, null);
		assertEquals(app.getString(R.string.connect_status_network_broken), NetworkUtils2.getErrorMessage(app, result));
		network(ConnectivityManager.TYPE_WIFI, NetworkInfo.DetailedState.CONNECTED);
		// Status -1 reads as a broken network when offline and as a server error when online.
		assertEquals(app.getString(R.string.connect_status_server_error), NetworkUtils2.getErrorMessage(app, result));
		result.setStatus(-4);
		// Status -4 is a timeout, and status 0 falls back to the generic failure text.
		assertEquals(app.getString(R.string.action_timeout), NetworkUtils2.getErrorMessage(app, result));
		result.setStatus(0);
		assertEquals(app.getString(R.string.action_failed), NetworkUtils2.getErrorMessage(app, result));
	}
}
