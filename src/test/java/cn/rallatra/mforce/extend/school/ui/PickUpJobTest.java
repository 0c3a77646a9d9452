package cn.rallatra.mforce.extend.school.ui;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cn.rallatra.mforce.ui.IndexV2;
import cn.soldalix.mforce.R;

/**
 * The head teacher's pick-up app (6101 in stubs/backend/data.json): the card list asks for its
 * cards when the app opens, and a new card gets an authorisation code from the stand-in.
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
		tap("Name");
		typeText("Pat Pickup");
		press(R.id.title_right_btn);
		tap("Mobile");
		typeText("13900000404");
		press(R.id.title_right_btn);
		assertTrue(texts(screen()).containsAll(Arrays.asList("Pat Pickup", "13900000404")));
		shoot(current.get(), "pick-up-card");
		press(R.id.title_right_btn);
		AlertDialog sent = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(texts(sent.getWindow().getDecorView()).contains(current.get().getString(R.string.receive_authorize_code_msg)));
		String cards = standIn("/standin/certificates");
		String code = cards.replaceAll("(?s).*\"code\": \"([0-9]+)\".*", "$1");
		assertTrue(cards, cards.contains("\"name\": \"Pat Pickup\"") && code.matches("[0-9]{6}"));
		// Confirm sends the code by SMS and closes the card, back to the app's list.
		sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tick(8);
		assertTrue(current.get() instanceof IndexV2);
	}

	private static String log() throws Exception {
		return new String(Files.readAllBytes(new File("target/backend.log").toPath()), "UTF-8");
	}
}
