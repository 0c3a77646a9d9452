package cn.rallatra.mforce;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import cn.rallatra.mforce.ui.EditMeetingRoom;
import cn.rallatra.mforce.ui.MeetingRoomList;
import cn.rallatra.mforce.ui.ScreensTest;
import cn.soldalix.mforce.R;

/**
 * Meeting rooms as demo runs them: the Meetings app's room picker lists the rooms, adds one, and
 * gives the form the room whose row is touched.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeetingRoomJobTest extends AdminJobTest {

	@Test
	public void aMeetingRoomIsAddedListedAndPickedByATouchOnItsRow() throws Exception {
		openMenuEntry(signIn("demo", "demo1234"), "Meetings");
		tick(20);
		// The form's room field opens the room picker.
		tap(current.get().getWindow().getDecorView(), R.id.widget_child_container);
		assertTrue(waitFor(MeetingRoomList.class, 20));
		tick(12);
		Activity list = current.get();
		// Room 2 is listed before any room is added.
		assertTrue(texts(list.getWindow().getDecorView()).contains("Room 2"));
		tapText(list.getWindow().getDecorView(), list.getString(R.string.meeting_room_list_action_add));
		assertTrue(waitFor(EditMeetingRoom.class, 20));
		Activity editor = current.get();
		tick(4);
		((EditText) editor.findViewById(R.id.name)).setText("Board room");
		((EditText) editor.findViewById(R.id.persons_count)).setText("8");
		// The right title button saves the new room.
		tap(editor.getWindow().getDecorView(), R.id.title_right_btn);
		tick(20);
		// The new room is chosen for the form, and the picker lists it from the stand-in.
		assertTrue(texts(current.get().getWindow().getDecorView()).contains("Board room"));
		// The picker is opened a second time to check that it now lists the saved room too.
		tap(current.get().getWindow().getDecorView(), R.id.widget_child_container);
		assertTrue(waitFor(MeetingRoomList.class, 20));
		tick(12);
		shoot(current.get(), "meeting-rooms");
		assertTrue(texts(current.get().getWindow().getDecorView()).containsAll(Arrays.asList("Room 2", "Board room", "8 seats")));
		ScreensTest.assertRowShows(current.get().getWindow().getDecorView(), "Board room", "8 seats");
		// The touch goes to Room 2's shown text, as a finger would, not to a list callback.
		ScreensTest.touch(ScreensTest.shownText(current.get().getWindow().getDecorView(), "Room 2"));
		tick(12);
		// Picking a room closes the picker, so the current screen is the form again, now with Room
		// 2 in place of Board room.
		assertFalse(current.get() instanceof MeetingRoomList);
		assertTrue(texts(current.get().getWindow().getDecorView()).contains("Room 2"));
		assertFalse(texts(current.get().getWindow().getDecorView()).contains("Board room"));
	}
}
