package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.rallatra.mforce.JobTest;
import cn.soldalix.mforce.R;

/**
 * Refusing an order without a reason asks for one (the toast shows the reason field's hint).
 */
public class OrderApprovalTest extends JobTest {

	@Test
	public void anEmptyReasonAsksForOne() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		home.startActivity(OrderApproval.newIntent(home, "1", "1", "1", false));
		tick(8);
		// No tick after the click: the toast must already show when the click returns.
		current.get().findViewById(R.id.order_confirm).performClick();
		assertEquals(home.getString(R.string.reply_explain_hint), ShadowToast.getTextOfLatestToast());
	}
}
