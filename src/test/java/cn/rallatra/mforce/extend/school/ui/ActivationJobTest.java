package cn.rallatra.mforce.extend.school.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import cn.rallatra.mforce.ui.ContactInfo;
import cn.soldalix.mforce.R;

/**
 * Activation of Class 1: the list of parents who have not activated (Mark Ma, state 18 in
 * stubs/backend/data.json) and an SMS invitation to them.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivationJobTest extends SchoolJobTest {

	@Test
	public void notActivatedParentsAreListedAndInvited() throws Exception {
		openClassPage();
		// The class's contact page (ClassInfoFragment). The class chat opens the detail page
		// (ClassInfoFragment3) in a school that is not a university, and the contacts directory,
		// which lists the class, has no menu entry: the page is opened as the directory would.
		current.get().startActivity(ContactInfo.createIntentWithAvatar(current.get(), 11, "510", "Class 1", null, false));
		tick(8);
		assertTrue(shows("Activated: 1 of 2"));
		press(R.id.widget_child_container);
		assertTrue(current.get() instanceof ActivatedInfo);
		// Mark Ma (father of Max) has not activated; Linda Li has.
		assertTrue(texts(screen()).containsAll(Arrays.asList("Parents not activated", "13900000302", "Father")));
		assertTrue(!shows("13900000301"));
		shoot(current.get(), "activation-list");

		tap(current.get().getString(R.string.activated_message));
		assertTrue(current.get() instanceof MessageActivate);
		shown(screen(), R.id.title_right_btn).performClick();
		Intent sms = shadowOf(current.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000302", sms.getData().toString());
	}
}
