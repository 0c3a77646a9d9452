package cn.rallatra.mforce;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cn.rallatra.mforce.ui.IndexV2;
import cn.rallatra.mforce.ui.OrderApproval;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.soldalix.mforce.R;

/**
 * An order as demo answers it: Sam's order, opened from the Orders app, is refused with a reason
 * and the operator's name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderJobTest extends AdminJobTest {

	@Test
	public void anOrderIsAnsweredWithAReason() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		openMenuEntry(home, "Orders");
		tick(20);
		// The Orders app's rows live in home's content fragment, not in a new screen.
		tapRow(home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView(), "Order: green tea");
		assertTrue(waitFor(WidgetActivity.class, 20));
		tick(8);
		Activity order = current.get();
		tap(order.getWindow().getDecorView(), R.id.title_right_btn);
		tick(4);
		// The right title button opens a dialog of actions; the latest dialog is that one.
		Dialog options = ShadowDialog.getLatestDialog();
		tapRow(options.getWindow().getDecorView(), "Refuse order");
		assertTrue(waitFor(OrderApproval.class, 20));
		tick(8);
		Activity approval = current.get();
		((EditText) approval.findViewById(R.id.explain_text).findViewById(R.id.text)).setText("Out of stock until May.");
		((EditText) approval.findViewById(R.id.operator_name)).setText("Alex");
		shoot(approval, "order-refusal");
		tap(approval.getWindow().getDecorView(), R.id.title_right_btn);
		tick(20);
		// The order shows the reason, and once refused it offers nothing more.
		current.get().finish();
		tick(4);
		tapRow(home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView(), "Order: green tea");
		assertTrue(waitFor(WidgetActivity.class, 20));
		tick(8);
		shoot(current.get(), "order-refused");
		java.util.List<String> shown = texts(current.get().getWindow().getDecorView());
		assertTrue(shown.contains("Out of stock until May."));
		// No "Deal" action is offered once the order is refused.
		assertFalse(shown.contains("Deal"));
	}
}
