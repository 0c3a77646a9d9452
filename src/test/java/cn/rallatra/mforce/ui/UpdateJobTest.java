package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.rallatra.mforce.JobTest;
import cn.rallatra.mforce.logic.UpdateManager;
import cn.soldalix.mforce.R;

/**
 * App update as demo meets it: with a newer version in the stand-in, the optional update is
 * offered by a notification whose screen downloads the APK from the stand-in, and a forced one
 * opens its own screen at once.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateJobTest extends JobTest {

	/** A device with its storage card in. */
	@org.junit.Before
	public void mountTheCard() {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
	}

	private static final String APK = "stubs/backend/download/MForce-2.apk";

	/** Puts one newer version (status 5: forced) into the stand-in's state. */
	private static void publishVersion(int status) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("mforce.baseUrl") + "/standin/versions").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		OutputStream out = c.getOutputStream();
		out.write(("{\"versions\":[{\"buildCount\":2,\"currentVersion\":\"1.1\",\"versionDesc\":\"Faster sync\","
				+ "\"downloadUri\":\"/download/MForce-2.apk\",\"status\":" + status + "}]}").getBytes("UTF-8"));
		out.close();
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void theOptionalUpdateDownloadsTheApkFromTheStandIn() throws Exception {
		publishVersion(1);
		signIn("demo", "demo1234");
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification offer = shadowOf(nm).getNotification(4098);
		Intent open = shadowOf(offer.contentIntent).getSavedIntent();
		current.get().startActivity(open);
		tick(4);
		Activity detail = current.get();
		assertTrue(detail instanceof UpdateDetail);
		assertTrue(texts(detail.getWindow().getDecorView()).contains("Faster sync"));
		detail.findViewById(R.id.update_btn).performClick();
		tick(20);
		File apk = UpdateManager.getApkFile();
		assertTrue(apk.exists());
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(Paths.get(APK)), Files.readAllBytes(apk.toPath())));
		shoot(detail, "update-optional");
	}

	@Test
	public void theForcedUpdateShowsItsScreen() throws Exception {
		publishVersion(5);
		Activity login = openLogin();
		type(login, R.id.login_account_name, "demo");
		type(login, R.id.login_password, "demo1234");
		login.findViewById(R.id.login).performClick();
		assertTrue(waitFor(UpdateDetail.class, 160));
		tick(8);
		Activity detail = current.get();
		assertTrue(String.valueOf(detail), detail instanceof UpdateDetail);
		assertTrue(texts(detail.getWindow().getDecorView()).contains("Faster sync"));
		shoot(detail, "update-forced");
	}

	@Test
	public void theForcedUpdateOpenedOfflineOffersToDownloadAgain() throws Exception {
		publishVersion(5);
		Activity login = openLogin();
		type(login, R.id.login_account_name, "demo");
		type(login, R.id.login_password, "demo1234");
		login.findViewById(R.id.login).performClick();
		assertTrue(waitFor(IndexV2.class, 120));
		// The version check is on its way; the device loses its network before the answer.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertTrue(waitFor(UpdateDetail.class, 160));
		tick(8);
		Button again = (Button) current.get().findViewById(R.id.update_btn);
		assertEquals(View.VISIBLE, again.getVisibility());
		assertEquals("Download again", again.getText().toString());
	}

	@Test
	public void aDownloadTappedOfflineOffersToDownloadAgain() throws Exception {
		publishVersion(1);
		signIn("demo", "demo1234");
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		current.get().startActivity(shadowOf(shadowOf(nm).getNotification(4098).contentIntent).getSavedIntent());
		tick(4);
		Activity detail = current.get();
		assertTrue(detail instanceof UpdateDetail);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		detail.findViewById(R.id.update_btn).performClick();
		tick(4);
		assertEquals("Download again", ((Button) detail.findViewById(R.id.update_btn)).getText().toString());
	}
}
