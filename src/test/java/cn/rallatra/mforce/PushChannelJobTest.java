package cn.rallatra.mforce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.rallatra.mforce.ui.IndexV2;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.ui.Login;
import cn.soldalix.mforce.R;

/**
 * The push channel and the file server as a user meets them: with demo signed in, what
 * the back end's stand-in publishes over the broker reaches the app at once (a chat line of Sam,
 * the kick-out of a second login, the operator's sys commands), and the uploads these make are
 * stored and served back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushChannelJobTest extends JobTest {

	/** Runs a command of stubs/backend/client.py against the stand-in; returns its output. */
	static String client(String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList("python3", "stubs/backend/client.py"));
		command.addAll(Arrays.asList(args));
		command.add("--base");
		command.add(System.getProperty("mforce.baseUrl"));
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(read(p.getInputStream()), "UTF-8");
		assertEquals(out, 0, p.waitFor());
		return out;
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	static byte[] get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("mforce.baseUrl") + path).openConnection();
		assertEquals(path, 200, c.getResponseCode());
		return read(c.getInputStream());
	}

	static String getText(String path) throws Exception {
		return new String(get(path), "UTF-8");
	}

	static View rowWith(View view, String text) {
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getChildCount(); i++) {
				if (texts(list.getChildAt(i)).contains(text)) {
					return list.getChildAt(i);
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View row = rowWith(((ViewGroup) view).getChildAt(i), text);
				if (row != null) {
					return row;
				}
			}
		}
		return null;
	}

	@Test
	public void samsChatLineShowsAtOnceAndItsReadReceiptReachesTheBackEnd() throws Exception {
		final IndexV2 home = signIn("demo", "demo1234");
		final Fragment centre = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		client("say", "sam", "sam1234", "demo", "Are the prices out?");
		// no pull: the app's next pull is minutes away, the line comes over the broker
		tickUntil(new Check() {
			public boolean holds() {
				return texts(centre).contains("Are the prices out?");
			}
		}, 40);
		shoot(home, "push-message-centre");
		String id = getText("/standin/messages/last").replaceAll("(?s).*\"id\": \"(\\d+)\".*", "$1");

		View row = rowWith(centre.getView(), "Sam Sample");
		ListView list = (ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
		tick(8);
		Activity chat = current.get();
		assertTrue(texts(chat.getWindow().getDecorView()).contains("Are the prices out?"));
		shoot(chat, "push-chat");
		// the line read in the open chat is reported on sys/readed/515151 and marked read by the back end
		tickUntil(new Check() {
			public boolean holds() throws Exception {
				return getText("/standin/message/" + id).contains("\"readBy\": [\"1001\"]");
			}
		}, 40);
		client("say", "sam", "sam1234", "demo", "Thanks!");
		tickUntil(new Check() {
			public boolean holds() {
				return texts(current.get().getWindow().getDecorView()).contains("Thanks!");
			}
		}, 40);
	}

	@Test
	public void aSecondLoginOfTheAccountPutsTheFirstDeviceOfflineAndItsNextLoginStays() throws Exception {
		signIn("demo", "demo1234");
		client("login", "demo", "demo1234", "--client", "A-00000000000000aa(soldalix.mforce)");
		assertTrue(waitFor(Login.class, 40));
		tick(8);
		Activity login = current.get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("Your account demo signed in on another device."));
		shoot(login, "push-kicked-out");

		// OK, and demo signs in again on this device: home stays.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		type(login, R.id.login_account_name, "demo");
		type(login, R.id.login_password, "demo1234");
		login.findViewById(R.id.login).performClick();
		assertTrue(waitFor(IndexV2.class, 120));
		tick(40);
		assertTrue(current.get() instanceof IndexV2 && !current.get().isFinishing());
		shoot(current.get(), "push-signed-in-again");
	}

	@Test
	public void sysCommandsMakeTheAppUploadAndTheUploadsDownloadAgain() throws Exception {
		// a device with its SD card in: the app keeps its log there and exports to it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signIn("demo", "demo1234");
		File log = AppLogger.logFile(0);
		if (!log.exists()) {
			log.getParentFile().mkdirs();
			Files.write(log.toPath(), "I/MqttEvent: connected\n".getBytes("UTF-8"));
		}
		client("log", "demo");
		client("clientinfo", "demo");
		client("query", "demo", "--sql", "SELECT name FROM Contact WHERE userId=? AND type='1' ORDER BY name", "--arg", "1001",
				"--label", "contacts");
		tickUntil(new Check() {
			public boolean holds() throws Exception {
				String files = getText("/standin/files");
				return files.contains(".log.zip") && files.contains("_clientinfo_") && files.contains("_query_");
			}
		}, 80);
		String files = getText("/standin/files");
		String queryId = files.replaceAll("(?s).*\"id\": \"(\\d+)\", \"name\": \"[^\"]*_query_.*", "$1");
		byte[] stored = Files.readAllBytes(new File("target/files/" + queryId).toPath());
		assertArrayEquals(stored, get("/rest/file/" + queryId));
		assertArrayEquals(stored, get("/rest/file/" + queryId + "?thumb"));
		// the zip holds the rows of the operator's query: demo's contacts
		java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(stored));
		assertEquals("contacts.csv", zip.getNextEntry().getName());
		assertTrue(new String(read(zip), "UTF-8").startsWith("name\nAlex Demo\nNico New\nRobin Roe\nSam Sample\n"));
	}
}
