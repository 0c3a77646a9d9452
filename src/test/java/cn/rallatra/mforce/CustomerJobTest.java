package cn.rallatra.mforce;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.ScreensTest;
import cn.rallatra.mforce.ui.EditCustomer;
import cn.rallatra.mforce.ui.EditCustomerContact;
import cn.rallatra.mforce.ui.IndexV2;
import cn.rallatra.mforce.ui.ScreensTest;
import cn.rallatra.mforce.ui.SingleTextEditor;
import cn.rallatra.mforce.ui.fragment.CustomerDetailFragment;
import cn.rallatra.mforce.ui.view.CountEditTextView;
import cn.soldalix.mforce.R;

/**
 * Customers as demo runs them: the Customers app of the home menu.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerJobTest extends AdminJobTest {

	/**
	 * Read on every call, because current changes whenever the app opens another Activity.
	 */
	private View screen() {
		return current.get().getWindow().getDecorView();
	}

	/** Types into the single-line editor that a form row opens, and saves. */
	private void enter(int row, String text) throws Exception {
		tap(screen(), row);
		assertTrue(waitFor(SingleTextEditor.class, 20));
		// The editor needs a second after opening before its field is filled.
		tick(4);
		((CountEditTextView) current.get().findViewById(R.id.edit)).getEditText().setText(text);
		tap(screen(), R.id.title_right_btn);
		// Two seconds for the editor to close and the form to show the value.
		tick(8);
	}

	@Test
	public void aCustomerWithAContactIsAddedAndItsDetailPageOpens() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		openMenuEntry(home, "Customers");
		tick(20);
		tap(screen(), R.id.title_right_btn);
		assertTrue(waitFor(EditCustomer.class, 20));
		tick(6);
		enter(R.id.name_item, "Acme Ltd");
		// demo manages the new customer (the form starts with the user as manager).
		tap(screen(), R.id.title_right_btn);
		tick(16);
		// Saving the customer goes back to the home screen, where the list is refreshed.
		assertTrue(current.get() instanceof IndexV2);
		Fragment list = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(texts(list).toString(), texts(list).contains("Acme Ltd"));
		ScreensTest.assertRowShows(list.getView(), "Acme Ltd");
		shoot(home, "customers");
		assertTrue(backend("/rest/org/contacts/1001/0.json").contains("Acme Ltd"));

		// A touch, not performClick, so the row is reached the way a finger reaches it.
		ScreensTest.touch(PushChannelJobTest.rowWith(list.getView(), "Acme Ltd"));
		assertTrue(waitFor(ContactInfo.class, 20));
		tick(10);
		Activity detail = current.get();
		Fragment page = ((android.support.v4.app.FragmentActivity) detail).getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		assertTrue(page instanceof CustomerDetailFragment);
		ScreensTest.assertShown(detail, "customer-detail");
		// Editing the customer finds its manager.
		tap(screen(), R.id.title_right_btn);
		assertTrue(waitFor(EditCustomer.class, 20));
		tick(8);
		assertTrue(texts(screen()).toString(), texts(screen()).containsAll(Arrays.asList("Acme Ltd", "Alex Demo")));
		current.get().onBackPressed();
		tick(8);
		// Back returns to the same detail instance, not a newly opened one.
		assertTrue(current.get() == detail);
		tapText(screen(), detail.getString(R.string.view_customer_contact_list_action_add));
		assertTrue(waitFor(EditCustomerContact.class, 20));
		tick(6);
		enter(R.id.name_item, "Casey Contact");
		tap(screen(), R.id.title_right_btn);
		tick(16);
		// Saving the contact also returns to that same detail instance.
		assertTrue(current.get() == detail);
		tick(6);
		shoot(detail, "customer-with-contact");
		ScreensTest.assertRowShows(screen(), "Casey Contact");
		assertTrue(backend("/rest/org/contacts/1001/0.json").contains("Casey Contact"));
		// A touch on the contact's row opens the contact's page.
		ScreensTest.touch(PushChannelJobTest.rowWith(screen(), "Casey Contact"));
		tick(12);
		// The contact opens in a new ContactInfo, a different instance from the customer's detail.
		assertTrue(current.get() instanceof ContactInfo && current.get() != detail);
		shoot(current.get(), "customer-contact");
		assertTrue(texts(screen()).toString(), texts(screen()).contains("Casey Contact"));
	}
}
