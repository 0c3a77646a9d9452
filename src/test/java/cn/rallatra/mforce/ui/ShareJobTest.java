package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import cn.rallatra.mforce.JobTest;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.widget.base.grid.MFMediaGrid;
import cn.rallatra.mforce.widget.base.grid.MediaItem;
import cn.rallatra.mforce.widget.base.grid.MediaListAdapter;
import cn.rallatra.mforce.widget.core.WidgetActivity;

/**
 * Share in as a user runs it: with the share apps in demo's menu, text and an image shared from
 * another app open the app's share screen, which shows them; text, a picture and a link are sent from it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareJobTest extends JobTest {

	/** A device with its storage card in. */
	@org.junit.Before
	public void mountTheCard() {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
	}

	/** Hands the share to the app's share target the system offers, and follows it to its screen. */
	private Activity share(Activity from, Intent send) throws Exception {
		return share(from, send, ShareHsInfo.class.getName());
	}

	private Activity share(Activity from, Intent send, String target) throws Exception {
		List<String> targets = new ArrayList<String>();
		for (ResolveInfo info : from.getPackageManager().queryIntentActivities(send, 0)) {
			targets.add(info.activityInfo.name);
		}
		assertTrue(targets.toString(), targets.contains(target));
		from.startActivity(new Intent(send).setClassName(from, target));
		tick(12);
		return current.get();
	}

	private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
		return found;
	}

	@Test
	public void sharedTextAndImageOpenTheShareScreenWhichShowsThem() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		Activity text = share(home, new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "Price list for the support desk"));
		assertTrue(String.valueOf(text), text instanceof WidgetActivity);
		List<String> inputs = new ArrayList<String>();
		for (EditText e : find(text.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>())) {
			inputs.add(e.getText().toString());
		}
		assertTrue(inputs.toString(), inputs.contains("Price list for the support desk"));
		shoot(text, "share-text");

		File image = new File(MForceApp.getExternalFilesRoot(), "shared.png");
		Files.write(image.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		Activity photo = share(home, new Intent(Intent.ACTION_SEND).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image)));
		assertTrue(String.valueOf(photo), photo instanceof WidgetActivity);
		List<MFMediaGrid> grids = find(photo.getWindow().getDecorView(), MFMediaGrid.class, new ArrayList<MFMediaGrid>());
		assertEquals(1, grids.size());
		MediaItem[] shown = ((MediaListAdapter) grids.get(0).getDataSource()).getAllItems();
		assertEquals(1, shown.length);
		assertEquals(image.getPath(), shown[0].getPath());
		shoot(photo, "share-image");
	}

	@Test
	public void sharedTextPictureAndLinkAreSentFromTheShareScreen() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		sendShare(share(home, new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "Stock count on Friday")), "share-text-sent");
		File image = new File(MForceApp.getExternalFilesRoot(), "shelf.png");
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(32, 24, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xffcc6633);
		java.io.FileOutputStream out = new java.io.FileOutputStream(image);
		bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		sendShare(share(home, new Intent(Intent.ACTION_SEND).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image))), "share-image-sent");
		String link = System.getProperty("mforce.baseUrl") + "/download/MForce-2.apk";
		sendShare(share(home, new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, link).putExtra(Intent.EXTRA_SUBJECT, "The new version")), "share-link-sent");
		String stored = ChatJobTest.http("GET", "/standin/messages?appId=818181", null);
		// the picture's upload runs on its own thread: its message may come after the link's
		for (int i = 0; i < 60 && !stored.contains("/rest/file/"); i++) {
			tick(1);
			stored = ChatJobTest.http("GET", "/standin/messages?appId=818181", null);
		}
		assertTrue(stored, stored.contains("\"Stock count on Friday\"") && stored.contains("\"The new version\""));
		assertTrue(stored, stored.contains("\"extension\": \"" + link + "\"") && stored.contains("/rest/file/"));
	}

	@Test
	public void anHttpsLinkSharedToAClassShowsAndSendsItsOwnUrl() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		String host = new java.net.URL(System.getProperty("mforce.baseUrl")).getHost();
		String link = "https://" + host + "/list";
		Activity screen = share(home, new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, link).putExtra(Intent.EXTRA_SUBJECT, "The class list"), ShareVCInfo.class.getName());
		assertEquals("9191915", screen.getIntent().getStringExtra("app_behavior_id"));
		// the link card's title is the host the stand-in reads from the link
		for (int i = 0; i < 60 && !texts(screen.getWindow().getDecorView()).contains(host); i++) {
			tick(1);
		}
		List<String> shown = texts(screen.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains(host) && !shown.toString().contains("http://https"));
		sendShare(screen, "share-https-link-sent");
		String stored = ChatJobTest.http("GET", "/standin/messages?appId=919191", null);
		assertTrue(stored, stored.contains("\"url\": \"" + link + "\"") && !stored.contains("http://https"));
	}

	/** The share screen's Send (its caption's right button), then the "Shared" choice it offers. */
	private void sendShare(Activity screen, String name) throws Exception {
		assertTrue(String.valueOf(screen), screen instanceof WidgetActivity);
		shoot(screen, name);
		ChatJobTest.clickVisible(screen, cn.soldalix.mforce.R.id.title_right_btn);
		tick(30);
		android.app.Dialog shared = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(texts(shared.getWindow().getDecorView()).toString(), texts(shared.getWindow().getDecorView()).contains("Shared"));
		shared.dismiss();
	}

	@Test
	public void backOnEachShareWindowLeavesIt() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		File file = new File(MForceApp.getExternalFilesRoot(), "minutes.txt");
		Files.write(file.toPath(), "Minutes".getBytes("UTF-8"));
		Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Back soon");
		Intent[] shares = { text, new Intent(text).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)),
				new Intent(text).putExtra(Intent.EXTRA_TEXT, "http://m.example/list"), text };
		String[] windows = { "8181815", "8181817", "8181819", "9191915" };
		for (int i = 0; i < shares.length; i++) {
			Activity screen = share(home, shares[i], (i < 3 ? ShareHsInfo.class : ShareVCInfo.class).getName());
			assertEquals(windows[i], screen.getIntent().getStringExtra("app_behavior_id"));
			shoot(screen, "share-back-" + windows[i]);
			ChatJobTest.clickVisible(screen, cn.soldalix.mforce.R.id.title_left_img_btn);
			tick(4);
			// A window that counts as edited first asks to discard the changes.
			android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
			if (ask != null && ask.isShowing()) {
				ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
				tick(4);
			}
			assertTrue(windows[i], screen.isFinishing());
		}
	}

	@Test
	public void anImageShareWithoutAStreamClosesTheShareScreen() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		home.startActivity(new Intent(Intent.ACTION_SEND).setType("image/png").setClassName(home, ShareHsInfo.class.getName()));
		tick(4);
		assertTrue(current.get() instanceof ShareHsInfo);
		assertTrue(current.get().isFinishing());
	}
}
