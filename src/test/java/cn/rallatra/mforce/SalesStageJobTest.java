package cn.rallatra.mforce;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import cn.rallatra.mforce.ui.IndexV2;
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
		// Negotiation must be missing at first, so the check at the end shows that this run added
		// it.
		assertFalse(texts(home.getWindow().getDecorView()).contains("Negotiation"));
		tapText(home.getWindow().getDecorView(), "Set stages");
		assertTrue(waitFor(WidgetActivity.class, 20));
		tick(12);
		Activity form = current.get();
		((EditText) form.findViewById(R.id.widget_input_text)).setText("Negotiation");
		shoot(form, "sales-stage-form");
		tap(form.getWindow().getDecorView(), R.id.title_right_btn);
		tick(20);
		// Saving closes the form and brings the home screen back to the top.
		assertTrue(current.get() == home);
		// Back to the messages, and the Sales app again from the menu.
		home.onBackPressed();
		tick(4);
		// The Sales app is opened again from the menu so that its list reloads with the new stage.
		openMenuEntry(home, "Sales");
		tick(20);
		shoot(home, "sales-stages");
		assertTrue(texts(home.getWindow().getDecorView()).contains("Negotiation"));
	}
}
