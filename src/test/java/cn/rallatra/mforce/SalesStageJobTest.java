package cn.rallatra.mforce;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import cn.rallatra.mforce.ui.IndexV2;
import cn.rallatra.mforce.ui.Login;
import cn.rallatra.mforce.ui.ScreensTest;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.soldalix.mforce.R;

/**
 * Sales stages as demo runs them: the Sales app's stage settings add a stage, and the Sales window
 * lists it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SalesStageJobTest extends AdminJobTest {

	@Test
	public void aSalesStageIsAddedAndShows() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		openMenuEntry(home, "Sales");
		tick(20);
		assertFalse(texts(home.getWindow().getDecorView()).contains("Negotiation"));
		tapText(home.getWindow().getDecorView(), "Set stages");
		assertTrue(waitFor(WidgetActivity.class, 20));
		tick(12);
		Activity form = current.get();
		((EditText) form.findViewById(R.id.widget_input_text)).setText("Negotiation");
		shoot(form, "sales-stage-form");
		tap(form.getWindow().getDecorView(), R.id.title_right_btn);
		tick(20);
		assertTrue(current.get() == home);
		// Back to the messages, and the Sales app again from the menu.
		home.onBackPressed();
		tick(4);
		openMenuEntry(home, "Sales");
		tick(20);
		shoot(home, "sales-stages");
		assertTrue(texts(home.getWindow().getDecorView()).contains("Negotiation"));
	}

	@Test
	public void aStageSetByDemoShowsInSamsStageForm() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		openMenuEntry(home, "Sales");
		tick(20);
		tapText(home.getWindow().getDecorView(), "Set stages");
		assertTrue(waitFor(WidgetActivity.class, 20));
		tick(12);
		((EditText) current.get().findViewById(R.id.widget_input_text)).setText("Proposal");
		tap(current.get().getWindow().getDecorView(), R.id.title_right_btn);
		tick(20);
		final int logged = Files.readAllBytes(Paths.get("target/backend.log")).length;
		SignInJobTest.signOutFromTheMenu(home);
		assertTrue(waitFor(Login.class, 40));
		tickUntil(() -> new String(Files.readAllBytes(Paths.get("target/backend.log")), "UTF-8").indexOf(" dropped", logged) >= 0, 100);
		// Sam keeps no stages yet: his stage form asks for them and shows what the answer holds.
		type(current.get(), R.id.login_account_name, "sam");
		type(current.get(), R.id.login_password, "sam1234");
		ScreensTest.touch(current.get(), R.id.login);
		assertTrue(waitFor(IndexV2.class, 120));
		tick(40);
		home = (IndexV2) current.get();
		openMenuEntry(home, "Sales");
		tick(20);
		tapText(home.getWindow().getDecorView(), "Set stages");
		assertTrue(waitFor(WidgetActivity.class, 20));
		tick(12);
		assertTrue(texts(current.get().getWindow().getDecorView()).contains("Proposal"));
	}
}
