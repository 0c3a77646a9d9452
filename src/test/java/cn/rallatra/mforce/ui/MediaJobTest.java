package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import cn.rallatra.mforce.JobTest;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.IpCamManager;
import cn.rallatra.mforce.ui.fragment.IpCameraListFragment;
import cn.rallatra.mforce.ui.fragment.ViewImagesFragment;
import cn.soldalix.mforce.R;

/**
 * Media as demo runs it: the IP camera list from the home menu (the camera server refuses), a
 * camera's play screen, and a local image opened in the viewer and saved to the download folder.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobTest extends JobTest {

	/** A device with its storage card in. */
	@org.junit.Before
	public void mountTheCard() {
		// Runs before each test; the image and download folders below are on this storage.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
	}

	/** Taps the home menu's row that shows the given name. */
	static void openFromMenu(IndexV2 home, String name) {
		// Only rows laid out on screen are searched; a row scrolled out of view is not found and
		// fails with the texts that were shown.
		Fragment menu = home.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		ExpandableListView list = (ExpandableListView) menu.getView().findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (texts(row).contains(name)) {
				// Child indexes count from the first visible row, so the adapter position adds
				// that offset: with first visible 3 and a match at child 2, the click goes to
				// position 5.
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError("no menu entry " + name + " in " + texts(list));
	}

	@Test
	public void theCameraListShowsTheAppsMessageForTheServersRefusalAndACameraOpens() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		home.toggleMenu();
		tick(2);
		openFromMenu(home, "IP cameras");
		tick(4);
		// On a mobile network the list asks first; go on.
		android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// The mobile-network question must show; without it there is no dialog to confirm and this
		// line fails.
		assertEquals(home.getString(R.string.ipcamera_list_mobile_network_notify), shadowOf(ask).getMessage().toString());
		ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		tick(20);
		Fragment list = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(String.valueOf(list), list instanceof IpCameraListFragment);
		TextView reload = (TextView) list.getView().findViewById(R.id.reload_text);
		// The account answer names the camera server; the camera stand-in can't be reached (2, 0x1000).
		assertEquals(home.getString(R.string.ipcamera_list_get_node_list_failed, 2, 0x1000), reload.getText().toString());
		shoot(home, "ipcamera-list");

		// A camera's play screen, as a row of the list opens it; its controls show for 1.5 s.
		home.startActivity(IPCameraPlay.createIntent(home, 7, 3, 1, "Front door"));
		tick(3);
		Activity play = current.get();
		assertTrue(play instanceof IPCameraPlay);
		assertFalse(play.isFinishing());
		assertTrue(texts(play.getWindow().getDecorView()).contains("Front door"));
		shoot(play, "ipcamera-play");
	}

	@Test
	public void anOpenedLocalImageIsSavedToTheDownloadFolder() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		File image = new File(MForceApp.getExternalFilesRoot(), "shot.png");
		// The saved copy is found by equal bytes, so these exact bytes must come through the save
		// unchanged.
		byte[] bytes = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3, 4 };
		Files.write(image.toPath(), bytes);
		ViewImagesFragment.Image local = ViewImagesFragment.Image.fromUris(image.getPath(), null, null, 0);
		// As a message's image opens (ImageClickListener): the viewer with saving on.
		home.startActivity(ViewImages.setTitleBarStrategy(ViewImages.enableSave(
				ViewImages.createImagesIntent(home, new ArrayList<ViewImagesFragment.Image>(Arrays.asList(local)), 0)), 9));
		tick(4);
		Activity viewer = current.get();
		assertTrue(viewer instanceof ViewImages);
		File downloads = MForceApp.getDownloadDir();
		// list() gives null for a missing folder, so the download folder must exist before the
		// save.
		int before = downloads.list().length;
		viewer.findViewById(R.id.title_right_btn).performClick();
		tick(8);
		File[] saved = downloads.listFiles();
		// Exactly one new file: a second copy or an overwrite fails here.
		assertEquals(before + 1, saved.length);
		boolean found = false;
		for (File f : saved) {
			// Any file with equal content counts; its name is not checked.
			found |= Arrays.equals(bytes, Files.readAllBytes(f.toPath()));
		}
		assertTrue(found);
	}

	@Test
	public void thePlayScreenClosesItselfWithoutTheCameraSdk() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		// Undone before the play screen opens, so it finds no camera SDK; it must finish itself
		// while home stays open.
		IpCamManager.uninit();
		home.startActivity(IPCameraPlay.createIntent(home, 7, 3, 1, "Front door"));
		tick(4);
		assertTrue(current.get() instanceof IPCameraPlay);
		assertTrue(current.get().isFinishing());
		assertFalse(home.isFinishing());
	}
}
