package cn.rallatra.mforce.extend.school.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.ScreensTest;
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
		// Linda Li has activated and Mark Ma has not, which gives 1 of 2.
		assertTrue(shows("Activated: 1 of 2"));
		press(R.id.widget_child_container);
		assertTrue(current.get() instanceof ActivatedInfo);
		// Mark Ma (father of Max) has not activated; Linda Li has.
		assertTrue(texts(screen()).containsAll(Arrays.asList("Parents not activated", "13900000302", "Father")));
		// Linda Li's number must not appear in the not-activated list.
		assertTrue(!shows("13900000301"));
		ScreensTest.assertRowShows(screen(), "Father", "13900000302");
		shoot(current.get(), "activation-list");

		tap(current.get().getString(R.string.activated_message));
		assertTrue(current.get() instanceof MessageActivate);
		// A touch on Mark Ma's row takes him out of the invitation, a second one puts him back.
		TextView send = (TextView) shown(screen(), R.id.title_right_btn);
		// With Mark Ma chosen, the send button shows the count 1. With nobody chosen it shows the
		// label without a count.
		String one = current.get().getString(R.string.activated_message_next_fmt, 1);
		assertEquals(one, send.getText().toString());
		ScreensTest.touch(ScreensTest.shownText(screen(), "13900000302"));
		tick(2);
		assertEquals(current.get().getString(R.string.activated_message_next), send.getText().toString());
		shoot(current.get(), "activation-invitation-untouched");
		ScreensTest.touch(ScreensTest.shownText(screen(), "13900000302"));
		tick(2);
		assertEquals(one, send.getText().toString());
		send.performClick();
		Intent sms = shadowOf(current.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS goes only to Mark Ma's number.
		assertEquals("smsto:13900000302", sms.getData().toString());
	}

	@Test
	public void parentCommitteeDelegateIsSet() throws Exception {
		openClassPage();
		current.get().startActivity(ContactInfo.createIntentWithAvatar(current.get(), 11, "510", "Class 1", null, false));
		tick(8);
		// The class's parents, with the head teacher's delegate row over them.
		press(R.id.switch_btn_right);
		tap(current.get().getString(R.string.parent_committee_delegate));
		assertTrue(current.get() instanceof SettingDelegate);
		// The grid's add cell (it showed the remove cell, whose taps the delegate screen ignores).
		GridView grid = (GridView) shown(screen(), R.id.widget_grid);
		// The grid holds only the add cell, at position 0.
		assertEquals(1, grid.getCount());
		// The child view is passed when it has been laid out and null when it has not.
		grid.performItemClick(grid.getChildCount() > 0 ? grid.getChildAt(0) : null, 0, 0);
		tick(8);
		assertTrue(current.get() instanceof SelectParentDelegate);
		tap("Linda Li");
		assertTrue(current.get() instanceof SettingDelegate);
		assertTrue(shows("Linda Li"));
		shoot(current.get(), "parent-delegate");
		String stored = standIn("/standin/contacts/1301");
		assertTrue(stored, stored.contains("\"type\": \"5\""));
	}
}
