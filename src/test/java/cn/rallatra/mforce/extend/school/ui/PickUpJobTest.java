package cn.rallatra.mforce.extend.school.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import eu.janmuller.android.simplecropimage.CropImage;

import cn.rallatra.mforce.ui.IndexV2;
import cn.rallatra.mforce.ui.ScreensTest;
import cn.soldalix.mforce.R;

/**
 * The head teacher's pick-up app (6101 in stubs/backend/data.json): the card list asks for its
 * cards when the app opens, a new card gets an authorisation code from the stand-in, and that code
 * confirms a student's leaving in today's pick-up message (9202, app 6103), where arrival is
 * confirmed too.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickUpJobTest extends SchoolJobTest {

	@Test
	public void pickUpCardIsMadeAndGetsItsCode() throws Exception {
		IndexV2 home = signIn("tina", "tina1234");
		// The menu opens its first entry by itself (BaseMenuFragment.shouldAutoSelect), so a tap on
		// it does nothing until another app was open.
		openApp(home, "Grades");
		openApp(home, "Pick-up");
		assertTrue(texts(screen()).containsAll(Arrays.asList("Pick-up cards", "New card")));
		// The card list asked for its cards as it opened.
		assertTrue(log().contains("GET /rest/shuttle/getCertificateList/"));

		tap("New card");
		assertTrue(current.get() instanceof AddPickUpCard);
		// A picture from the gallery, cropped and uploaded: "Saving the photo..." goes, the form is usable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A 60x60 solid PNG on external storage is the picture the gallery result points to, so
		// the file must exist before the result is handed back.
		File picture = new File(Environment.getExternalStorageDirectory(), "pat.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Activity form = current.get();
		ScreensTest.touch(form, R.id.user_icon);
		ScreensTest.touch(ScreensTest.shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Choose from gallery"));
		// One tick lets the dialog's entry start the gallery before its intent is read.
		tick(1);
		// The gallery (another app, the last screen started for a result) hands back the picture.
		Intent gallery = shadowOf(form).peekNextStartedActivityForResult().intent;
		// The result goes back for this same chooser intent, as the device would deliver it.
		assertTrue(String.valueOf(gallery), Intent.ACTION_CHOOSER.equals(gallery.getAction()));
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// Eight ticks carry the picture into the crop screen.
		tick(8);
		assertTrue(current.get() instanceof CropImage);
		ScreensTest.touch(ScreensTest.shownText(screen(), current.get().getString(android.R.string.ok)));
		// Cropping and uploading take longer: twenty ticks bring the form back with the upload
		// done.
		tick(20);
		assertTrue(current.get() == form);
		Dialog saving = ShadowDialog.getLatestDialog();
		assertTrue(texts(saving.getWindow().getDecorView()).contains(form.getString(R.string.user_info_saving_avatar)));
		// The saving dialog is still the latest one, and it must be closed, so the upload has
		// finished.
		assertFalse(saving.isShowing());
		tap("Name");
		typeText("Pat Pickup");
		// Each field opens its own editor, and the title button saves it and goes back to the
		// form.
		press(R.id.title_right_btn);
		tap("Mobile");
		typeText("13900000404");
		press(R.id.title_right_btn);
		assertTrue(texts(screen()).containsAll(Arrays.asList("Pat Pickup", "13900000404")));
		shoot(current.get(), "pick-up-card");
		// The third press of the title button sends the card, and the dialog says a code is
		// coming.
		press(R.id.title_right_btn);
		AlertDialog sent = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(texts(sent.getWindow().getDecorView()).contains(current.get().getString(R.string.receive_authorize_code_msg)));
		String cards = standIn("/standin/certificates");
		// The greedy leading .* picks the last "code" in the list. With no match, replaceAll
		// returns the whole text and the six-digit check fails.
		String code = cards.replaceAll("(?s).*\"code\": \"([0-9]+)\".*", "$1");
		assertTrue(cards, cards.contains("\"name\": \"Pat Pickup\"") && code.matches("[0-9]{6}"));
		// The card carries the uploaded picture, which the file server holds.
		String avatar = cards.replaceAll("(?s).*\"avatar\": \"([^\"]+)\".*", "$1");
		// With no avatar field the text comes back whole, hence the inequality check before the
		// file fetch.
		assertTrue(cards, !avatar.equals(cards) && standIn("/rest/file/" + avatar).length() > 0);
		// Confirm sends the code by SMS and closes the card, back to the app's list.
		sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tick(8);
		assertTrue(current.get() instanceof IndexV2);
		// The list asks for the signed-in user's cards (it asked for "null" without a contact),
		// and shows the new one.
		assertTrue(log().contains("GET /rest/shuttle/getCertificateList/1101.json"));
		assertTrue(texts(screen()).toString(), texts(screen()).toString().contains("Tina Teacher: card Pat Pickup"));
		shoot(current.get(), "pick-up-cards");

		// The code confirms Max's leaving, in today's pick-up message (Max is in school).
		openApp(home, "Arrivals");
		openStudent("Max Ma");
		tap("Confirm leaving by code");
		assertTrue(current.get() instanceof ConfirmLeaveSchool);
		// The code is the one read from the backend above, so this step depends on the card made
		// earlier.
		typeText(code);
		press(R.id.title_right_btn);
		assertTrue(current.get() instanceof PickUpCard);
		shoot(current.get(), "pick-up-leaving");
		assertTrue(texts(screen()).toString(), shows(code));
		press(R.id.title_right_btn);
		// Confirming checks the same six digits on the server.
		assertTrue(log().contains("GET /rest/shuttle/checkCertificate/" + code + ".json"));
		// Leaving sets the member's status to 12, while arrival sets 11 below.
		assertTrue(member("Max Ma").contains("\"status\": \"12\""));
	}

	@Test
	public void arrivalIsConfirmed() throws Exception {
		IndexV2 home = signIn("tina", "tina1234");
		// Grades is opened first so that the tap on Arrivals is not lost to the first entry
		// opening itself.
		openApp(home, "Grades");
		openApp(home, "Arrivals");
		// Lily has not arrived yet.
		openStudent("Lily Li");
		tap("Confirm arrival");
		assertTrue(current.get() instanceof ConfirmToSchool);
		press(R.id.title_right_btn);
		assertTrue(member("Lily Li").contains("\"status\": \"11\""));
	}

	/** Today's pick-up message of the app, then the student's row in it. */
	private void openStudent(String name) throws Exception {
		tap("Pick-up today");
		shoot(current.get(), "pick-up-today");
		assertTrue(texts(screen()).toString(), texts(screen()).containsAll(Arrays.asList("Not arrived", "Lily Li")));
		if (!shows(name)) {
			// The students who are in school are further down the list.
			android.widget.ExpandableListView list = (android.widget.ExpandableListView) shown(screen(), R.id.widget_list);
			// Selecting the last row scrolls the list, so the lower rows are created and can be
			// found by their text.
			list.setSelection(list.getCount() - 1);
			tick(2);
			assertTrue(texts(screen()).toString(), shows("In school"));
		}
		tap(name);
		shoot(current.get(), "pick-up-student");
	}

	/** The stand-in's member entry of the student in the pick-up message. */
	private static String member(String name) throws Exception {
		String message = standIn("/standin/message/9202");
		// Each piece after a '{' holds one object's fields up to the next nested object.
		for (String entry : message.split("\\{")) {
			if (entry.contains("\"userName\": \"" + name + "\"")) {
				return entry;
			}
		}
		return message;
	}

	private static String log() throws Exception {
		// This is the whole request log of the run, so requests from earlier steps also match.
		return new String(Files.readAllBytes(new File("target/backend.log").toPath()), "UTF-8");
	}
}
