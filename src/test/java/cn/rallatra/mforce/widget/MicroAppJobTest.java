package cn.rallatra.mforce.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import cn.rallatra.mforce.JobTest;
import cn.rallatra.mforce.ui.Approval;
import cn.rallatra.mforce.ui.Evaluation;
import cn.rallatra.mforce.ui.FillReason;
import cn.rallatra.mforce.ui.IndexV2;
import cn.rallatra.mforce.ui.SelectNextApprover;
import cn.rallatra.mforce.ui.ScreensTest;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.soldalix.mforce.R;

/**
 * Micro-apps as users run them against the stand-in: apps open from the menu, lists show their
 * items, forms submit through their pickers, replies, approvals, closing a task, a chart and a
 * work report.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MicroAppJobTest extends JobTest {

	@Test
	public void noticesOpenFirstListTheirItemsAndTakeAReply() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		// Notices is the menu's first entry: a tap opens it.
		openFromMenu(home, "Notices");
		ListView list = findList(home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView());
		assertTrue(rows(list).contains("Sales meeting on Monday at 10:00 in room 2."));
		shoot(home, "notices");

		openRow(list, "The office is closed this Friday for maintenance.");
		assertTrue(current.get() instanceof WidgetActivity);
		View item = current.get().getWindow().getDecorView();
		assertTrue(texts(item).contains("Replies (0)"));
		find(item.findViewById(R.id.widget_media_keyboard), EditText.class).setText("Thanks, noted.");
		withText(item, current.get().getString(R.string.send)).performClick();
		// The reply's round trip through the stand-in may take longer on a busy machine.
		for (int i = 0; i < 6 && !texts(item).contains("Replies (1)"); i++) {
			run(20);
		}
		assertTrue(texts(item).containsAll(Arrays.asList("Replies (1)", "Thanks, noted.")));
		shoot(current.get(), "notice-reply");
		JsonObject reply = standIn("/standin/messages/last");
		assertEquals("9001", reply.get("parentId").getAsString());
		assertEquals("Thanks, noted.", reply.get("content").getAsString());
	}

	@Test
	public void aReplyShowsInsideItsTaskInTheTasksList() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		openFromMenu(home, "Tasks");
		ListView list = findList(home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView());
		openRow(list, "Please send the new price list to the support desk.");
		View item = current.get().getWindow().getDecorView();
		find(item.findViewById(R.id.widget_media_keyboard), EditText.class).setText("On my way to the desk.");
		withText(item, current.get().getString(R.string.send)).performClick();
		run(20);
		current.get().finish();
		run(20);
		// Back on the list, the task keeps its one row and the reply shows inside it, in no row of its own.
		assertFalse(rows(list).contains("On my way to the desk."));
		assertTrue(texts(list.getAdapter().getView(rowWith(list, "Please send the new price list to the support desk."), null, list))
				.contains("Reply by Alex Demo"));
		assertEquals(1, java.util.Collections.frequency(rows(list), "Please send the new price list to the support desk."));
		shoot(home, "tasks-replies");
	}

	@Test
	public void aNewTaskFromThePickersShowsAtOnceAndIsClosedWithAnEvaluation() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		openFromMenu(home, "Tasks");
		ListView list = findList(home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView());
		list.getAdapter().getView(rowWith(list, "New task"), null, list).findViewById(R.id.widget_child_container)
				.performClick();
		run(20);
		View form = current.get().getWindow().getDecorView();
		shoot(current.get(), "task-form");
		((EditText) form.findViewById(R.id.widget_input_text)).setText("Send the price list to Robin");
		// The date picker is titled with its field's name.
		touch(row(form, "Due date").findViewById(R.id.widget_child_container));
		run(4);
		View picker = form.findViewById(R.id.widget_window_footer);
		assertEquals("Due date", ((TextView) picker.findViewById(R.id.widget_title_text)).getText().toString());
		touch(picker.findViewById(R.id.widget_ok));
		run(2);
		// The assignee and the people in copy are picked by touching the add cells and the picker's rows.
		pickPeople(row(form, "Assignee"), false, "Sam Sample");
		pickPeople(row(form, "Copy to"), true, "Robin Roe", "Nico New");
		assertTrue(texts(form).containsAll(Arrays.asList("Sam Sample", "Robin Roe", "Nico New")));
		ScreensTest.assertShown(current.get(), "task-form-picked");
		touch(shown(form, R.id.title_right_btn));
		run(20);

		// Back on the open list, the new task shows at once.
		assertTrue(current.get() instanceof IndexV2);
		assertTrue(rows(list).contains("Send the price list to Robin"));
		JsonObject task = standIn("/standin/messages/last");
		assertEquals("Send the price list to Robin", task.get("content").getAsString());
		// It goes out to all three: Sam (1002), Nico (1003) and Robin (1004).
		for (String id : new String[] {"1002", "1003", "1004"}) {
			assertTrue(task.get("toUserIds").toString().contains(id));
		}

		// Its Members screen lists the assignee and both people in copy.
		openRow(list, "Send the price list to Robin");
		Activity item = current.get();
		row(item.getWindow().getDecorView(), item.getString(R.string.widget_cc)).performClick();
		run(10);
		assertTrue(current.get() instanceof cn.rallatra.mforce.ui.MsgMember);
		shoot(current.get(), "task-members");
		assertTrue(texts(current.get().getWindow().getDecorView()).containsAll(Arrays.asList("Sam Sample", "Robin Roe", "Nico New")));
		current.get().finish();
		run(2);

		// Its maker closes it with a reason and an evaluation.
		shown(current.get().getWindow().getDecorView(), R.id.title_right_btn).performClick();
		run(10);
		assertTrue(current.get() instanceof Evaluation);
		Activity evaluation = current.get();
		ViewGroup ratings = (ViewGroup) evaluation.findViewById(R.id.content);
		choose(ratings.getChildAt(0), "Good");
		choose(ratings.getChildAt(1), "On time");
		((EditText) evaluation.findViewById(R.id.explain_text).findViewById(R.id.text)).setText("Sent on time.");
		shoot(evaluation, "evaluation");
		shown(evaluation.getWindow().getDecorView(), R.id.title_right_btn).performClick();
		run(20);
		JsonObject closed = standIn("/test/message/" + task.get("id").getAsString() + ".json");
		assertEquals("7", closed.get("refType").getAsString());
		assertEquals("Sent on time.", closed.get("content").getAsString());
		assertEquals("quality=Good,efficiency=On time", closed.get("extension").getAsString());
	}

	@Test
	public void samApprovesWithAReasonAndPicksTheNextApprover() throws Exception {
		IndexV2 home = signIn("sam", "sam1234");
		openFromMenu(home, "Tasks");
		ListView list = findList(home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView());
		openRow(list, "Please approve the travel budget for the trade fair.");
		// Sam is the one the approval is addressed to: the approve button shows.
		View approve = shown(current.get().getWindow().getDecorView(), R.id.title_right_btn);
		assertEquals("Approve", ((TextView) approve).getText().toString());
		shoot(current.get(), "approval-item");
		// Its member card opens the members with their roles.
		Activity item = current.get();
		row(item.getWindow().getDecorView(), item.getString(R.string.widget_cc)).performClick();
		run(10);
		assertTrue(current.get() instanceof cn.rallatra.mforce.ui.MsgMember);
		assertTrue(texts(current.get().getWindow().getDecorView()).contains("Sam Sample"));
		shoot(current.get(), "approval-members");
		ScreensTest.assertWorded(current.get());
		current.get().finish();
		run(2);
		approve.performClick();
		run(10);
		assertTrue(current.get() instanceof Approval);
		Activity approval = current.get();
		((EditText) approval.findViewById(R.id.explain_text).findViewById(R.id.text)).setText("Within budget, agreed.");
		approval.findViewById(R.id.approval).performClick();
		run(10);
		assertTrue(current.get() instanceof SelectNextApprover);
		Activity next = current.get();
		pickPeople(next.findViewById(R.id.msg_member_to), false, "Nico New");
		// The next approver's cell shows the name.
		assertTrue(texts(next.findViewById(R.id.msg_member_to)).contains("Nico New"));
		shoot(next, "next-approver");
		ScreensTest.assertWorded(next);
		shown(next.getWindow().getDecorView(), R.id.title_right_btn).performClick();
		run(20);
		JsonObject approved = standIn("/test/message/9004.json");
		assertEquals("5", approved.get("status").getAsString());
		assertEquals("Within budget, agreed.", approved.get("content").getAsString());
		// Nico goes out as the next approver ("to"), by name.
		JsonObject nico = approved.getAsJsonArray("toUsers").get(approved.getAsJsonArray("toUsers").size() - 1).getAsJsonObject();
		assertEquals("1003", nico.get("userId").getAsString());
		assertEquals("to", nico.get("type").getAsString());
		assertEquals("Nico New", nico.get("userName").getAsString());
		// Back on the approval, Sam has nothing more to approve.
		assertTrue(current.get() instanceof WidgetActivity);
		shoot(current.get(), "approved");
		View approveAgain = withText(current.get().getWindow().getDecorView(), "Approve");
		assertTrue(approveAgain == null || !approveAgain.isShown());
	}

	@Test
	public void theAssigneeAsksToCloseOnlyOnceAReasonIsGiven() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		openFromMenu(home, "Tasks");
		ListView list = findList(home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView());
		openRow(list, "Please send the new price list to the support desk.");
		shown(current.get().getWindow().getDecorView(), R.id.title_right_btn).performClick();
		run(10);
		assertTrue(current.get() instanceof FillReason);
		// Nothing is asked of the stand-in before the reason is typed and sent.
		assertFalse(standIn("/test/message/9003.json").has("refType"));
		Activity reason = current.get();
		((EditText) reason.findViewById(R.id.explain_text).findViewById(R.id.text)).setText("The list went out today.");
		shown(reason.getWindow().getDecorView(), R.id.title_right_btn).performClick();
		run(20);
		JsonObject asked = standIn("/test/message/9003.json");
		assertEquals("8", asked.get("refType").getAsString());
		assertEquals("The list went out today.", asked.get("content").getAsString());
		// Back on the task, closing can't be asked again.
		assertTrue(current.get() instanceof WidgetActivity);
		shoot(current.get(), "close-asked");
		assertFalse(withText(current.get().getWindow().getDecorView(), "Ask to close").isEnabled());
	}

	@Test
	public void aChartAndAWorkReportShowTheStandInsData() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		openFromMenu(home, "Notices");
		ListView list = findList(home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView());
		openRow(list, "Sales by product this month.");
		String total = String.format(current.get().getString(R.string.widget_piechart_total_count), 42);
		assertTrue(texts(current.get().getWindow().getDecorView()).contains(total));
		shoot(current.get(), "chart");
		current.get().finish();
		run(2);

		openFromMenu(home, "Tasks");
		list = findList(home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView());
		list.getAdapter().getView(rowWith(list, "Work report"), null, list).findViewById(R.id.widget_child_container)
				.performClick();
		run(20);
		// One row per person of demo's organisation, counted by the stand-in.
		assertTrue(texts(current.get().getWindow().getDecorView()).containsAll(Arrays.asList("Alex Demo", "Nico New")));
		shoot(current.get(), "work-report");
	}

	/**
	 * Faults the jobs rest on: a chart window without an item stays open; a message list (MsgList)
	 * shows what the query answered.
	 */
	@Test
	public void windowsWithoutAnItemAndQueriedListsShowTheirContent() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		home.startActivity(WidgetActivity.createIntent(home, "2101", null, "3131", null)
				.putExtra("app_behavior_data", "{\"type\":\"window\",\"childs\":[{\"type\":\"caption\",\"title\":\"Charts\"},"
						+ "{\"type\":\"chartPie\"}]}"));
		run(10);
		assertTrue(current.get() instanceof WidgetActivity);
		assertTrue(texts(current.get().getWindow().getDecorView()).contains("Charts"));
		current.get().finish();
		run(2);

		home.startActivity(cn.rallatra.mforce.ui.MsgList.createIntent(home, "2101", "Notices"));
		run(30);
		assertTrue(current.get() instanceof cn.rallatra.mforce.ui.MsgList);
		assertTrue(rows(findList(current.get().getWindow().getDecorView())).contains("The office is closed this Friday for maintenance."));
		shoot(current.get(), "msg-list");
	}

	/** A place's dates are picked on its own row after a place above it was removed. */
	@Test
	public void aPlaceBelowARemovedOneTakesItsPickedDate() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		home.startActivity(WidgetActivity.createIntent(home, "2101", null, "3131", null)
				.putExtra("app_behavior_data", "{\"type\":\"window\",\"childs\":[{\"type\":\"caption\",\"title\":\"Trip\"},"
						+ "{\"type\":\"addressDateList\",\"addressTitle\":\"Place\",\"startTimeTitle\":\"From\","
						+ "\"endTimeTitle\":\"Until\",\"addTitle\":\"Add a place\"}]}"));
		run(10);
		View form = current.get().getWindow().getDecorView();
		touch(withText(form, "Add a place"));
		touch(withText(form, "Add a place"));
		ViewGroup places = (ViewGroup) withText(form, "Add a place").getParent().getParent().getParent().getParent();
		touch(places.getChildAt(1).findViewById(R.id.widget_form_item_arrow_1));
		run(2);
		View last = places.getChildAt(1);
		touch(last.findViewById(R.id.widget_child_container_2));
		run(4);
		touch(form.findViewById(R.id.widget_window_footer).findViewById(R.id.widget_ok));
		run(2);
		assertFalse(((TextView) last.findViewById(R.id.widget_form_item_value_2)).getText().toString().isEmpty());
	}

	/** A survey answer below an empty one goes out as the answer the user checked. */
	@Test
	public void theCheckedAnswerBelowAnEmptyOneIsSent() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		home.startActivity(WidgetActivity.createIntent(home, "2101", null, "3131", null)
				.putExtra("app_behavior_data", "{\"type\":\"window\",\"childs\":[{\"type\":\"caption\",\"title\":\"Survey\","
						+ "\"childs\":[{\"type\":\"returnButton\"},{\"type\":\"addButton\",\"title\":\"Send\"}]},{\"type\":\"answerList\"}]}")
				.putExtra("question_data", "{\"id\":\"q1\",\"grouping\":\"1\",\"children\":[{\"id\":\"a1\",\"content\":\"Yes\"},"
						+ "{\"id\":\"a2\",\"content\":\"\"},{\"id\":\"a3\",\"content\":\"No\"}]}")
				.putExtra("cc_myself", true));
		run(10);
		View form = current.get().getWindow().getDecorView();
		touch(withText(form, "No"));
		touch(shown(form, R.id.title_right_btn));
		run(20);
		assertEquals("a3", standIn("/standin/messages/last").get("content").getAsString());
	}

	/** A product pick confirmed on a new form, which has no table yet, closes the form. */
	@Test
	public void aProductPickConfirmedWithoutATableClosesTheForm() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		home.startActivity(WidgetActivity.createIntent(home, "2101", null, "3131", null)
				.putExtra("app_behavior_data", "{\"type\":\"window\",\"childs\":[{\"type\":\"caption\",\"title\":\"Products\","
						+ "\"childs\":[{\"type\":\"returnButton\"},{\"type\":\"checkConfirmButton\"}]}]}"));
		run(10);
		Activity form = current.get();
		touch(shown(form.getWindow().getDecorView(), R.id.title_right_btn));
		run(2);
		assertTrue(form.isFinishing());
	}

	/** A survey option's edited text stays when the user deletes another option. */
	@Test
	public void anEditedSurveyOptionKeepsItsTextWhenAnotherIsDeleted() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		home.startActivity(WidgetActivity.createIntent(home, "2101", null, "3131", null)
				.putExtra("app_behavior_data", "{\"type\":\"window\",\"childs\":[{\"type\":\"caption\",\"title\":\"Survey\"},{\"type\":\"surveyList\"}]}")
				.putExtra("question_data", "{\"id\":\"q1\",\"children\":[{\"content\":\"Red\"},{\"content\":\"Blue\"},{\"content\":\"Pink\"}]}"));
		run(10);
		View form = current.get().getWindow().getDecorView();
		((EditText) withText(form, "Red")).setText("Green");
		touch(((View) withText(form, "Option 3").getParent()).findViewById(R.id.widget_form_item_arrow));
		run(2);
		assertFalse(texts(form).toString(), texts(form).contains("Pink"));
		assertTrue(texts(form).toString(), texts(form).contains("Green"));
		assertFalse(texts(form).toString(), texts(form).contains("Red"));
	}

	/** A new task sent while the phone is offline fails; back online, the row's Resend sends it. */
	@Test
	public void aTaskThatFailedOfflineGoesOutOnResend() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		openFromMenu(home, "Tasks");
		ListView list = findList(home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView());
		list.getAdapter().getView(rowWith(list, "New task"), null, list).findViewById(R.id.widget_child_container)
				.performClick();
		run(20);
		View form = current.get().getWindow().getDecorView();
		((EditText) form.findViewById(R.id.widget_input_text)).setText("Resend the price list");
		touch(row(form, "Due date").findViewById(R.id.widget_child_container));
		run(4);
		touch(form.findViewById(R.id.widget_window_footer).findViewById(R.id.widget_ok));
		run(2);
		pickPeople(row(form, "Assignee"), false, "Sam Sample");
		online(false);
		touch(shown(form, R.id.title_right_btn));
		run(20);
		assertTrue(rows(list).containsAll(Arrays.asList("Resend the price list", "Could not submit")));

		online(true);
		// A long press on the failed row offers Resend first.
		int failed = rowWith(list, "Resend the price list");
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(failed, null, list), failed,
				list.getAdapter().getItemId(failed));
		run(2);
		ListView options = findList(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertEquals("Resend", texts(options.getAdapter().getView(0, null, options)).get(0));
		options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
		run(20);
		assertEquals("Resend the price list", standIn("/standin/messages/last").get("content").getAsString());
	}

	private static void online(boolean on) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment
				.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				on ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true,
				on ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED));
	}

	// ---- driving the screens ----

	private final Deque<ActivityController<? extends Activity>> back = new ArrayDeque<ActivityController<? extends Activity>>();

	/**
	 * Runs the app as tick does, and goes back when a screen finishes: the screen below gets the
	 * finished one's result, as the device hands it on.
	 */
	private void run(int ticks) throws Exception {
		for (int i = 0; i < ticks; i++) {
			ActivityController<? extends Activity> before = current;
			tick(1);
			if (current != before) {
				back.push(before);
			}
			Activity done = current.get();
			if (done.isFinishing() && !back.isEmpty()) {
				current = back.pop();
				ShadowActivity finished = shadowOf(done);
				shadowOf(current.get()).receiveResult(done.getIntent(), finished.getResultCode(),
						finished.getResultIntent());
			}
		}
	}

	/** Slides the menu in and taps the entry with the given name. */
	private void openFromMenu(IndexV2 home, String name) throws Exception {
		View button = shown(home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView(),
				R.id.title_left_img_btn);
		if (button != null) {
			button.performClick();
		} else {
			// An app's window has no menu button: the finger swipes the menu in.
			home.toggleMenu();
		}
		run(2);
		Fragment menu = home.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		ExpandableListView entries = (ExpandableListView) menu.getView().findViewById(R.id.list);
		for (int i = 0; i < entries.getChildCount(); i++) {
			View row = entries.getChildAt(i);
			if (texts(row).contains(name)) {
				int position = entries.getFirstVisiblePosition() + i;
				entries.performItemClick(row, position, entries.getItemIdAtPosition(position));
				run(20);
				return;
			}
		}
		throw new AssertionError("no menu entry " + name + " in " + texts(entries));
	}

	private void openRow(ListView list, String text) throws Exception {
		int row = rowWith(list, text);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
		run(20);
	}

	/** Touches the add cell of the people grid in the given row, and the people's rows in the picker. */
	private void pickPeople(View row, boolean confirm, String... names) throws Exception {
		AdapterView<?> grid = find(row, AdapterView.class);
		touch(grid.getChildAt(grid.getCount() - 1 - grid.getFirstVisiblePosition()));
		run(10);
		ListView people = findList(current.get().getWindow().getDecorView());
		for (String name : names) {
			int person = rowWith(people, name);
			// The finger scrolls the list to the row first.
			people.setSelection(person);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			touch(people.getChildAt(person - people.getFirstVisiblePosition()));
			run(4);
		}
		if (confirm) {
			touch(shown(current.get().getWindow().getDecorView(), R.id.title_right_btn));
			run(4);
		}
	}

	/** Scrolls the view into its window, as a finger does, and touches it (ScreensTest.touch). */
	private static void touch(View view) {
		assertNotNull(view);
		view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ScreensTest.touch(view);
	}

	/** Opens the option list of a rating row and picks the option. */
	private void choose(View rating, String option) throws Exception {
		rating.performClick();
		run(6);
		ListView options = findList(current.get().getWindow().getDecorView());
		int row = rowWith(options, option);
		options.performItemClick(options.getAdapter().getView(row, null, options), row, 0);
		run(6);
	}

	/** What the list's rows show, all of them. */
	private static java.util.List<String> rows(ListView list) {
		java.util.List<String> all = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			all.addAll(texts(list.getAdapter().getView(i, null, list)));
		}
		return all;
	}

	private static int rowWith(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text + " in " + rows(list));
	}

	/** The part of the form that the label names (its row, or its people grid with the title). */
	private static View row(View root, String label) {
		View text = withText(root, label);
		assertNotNull(label, text);
		return (View) text.getParent();
	}

	private static ListView findList(View root) {
		return find(root, ListView.class);
	}

	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View t = withText(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The shown view of the id (a title bar holds a hidden and a shown view of some ids). */
	private static View shown(View v, int id) {
		if (v.getId() == id && v.getVisibility() == View.VISIBLE) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View t = shown(((ViewGroup) v).getChildAt(i), id);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The stand-in's own view of its state. */
	private static JsonObject standIn(String path) throws Exception {
		InputStreamReader in = new InputStreamReader(new URL(System.getProperty("mforce.baseUrl") + path).openStream(), "UTF-8");
		try {
			return new JsonParser().parse(in).getAsJsonObject();
		} finally {
			in.close();
		}
	}
}
