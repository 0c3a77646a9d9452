package cn.rallatra.mforce.extend.school.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Scanner;

import org.junit.Assert;
import org.robolectric.android.controller.ActivityController;

import cn.rallatra.mforce.JobTest;
import cn.rallatra.mforce.ui.Chat;
import cn.rallatra.mforce.ui.IndexV2;
import cn.soldalix.mforce.R;

/**
 * What the school job tests share: the head teacher of Class 1 (tina in stubs/backend/data.json)
 * signed in, screens found and tapped by what they show, and a finished screen's result handed back
 * to the screen under it, as the device does.
 */
public abstract class SchoolJobTest extends JobTest {

	private final ArrayDeque<ActivityController<? extends Activity>> under =
			new ArrayDeque<ActivityController<? extends Activity>>();

	@Override
	protected void tick(int ticks) throws Exception {
		for (int i = 0; i < ticks; i++) {
			ActivityController<? extends Activity> before = current;
			super.tick(1);
			if (current != before) {
				under.push(before);
			}
			while (current.get().isFinishing() && !under.isEmpty()) {
				Activity done = current.get();
				current = under.pop();
				shadowOf(current.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
						shadowOf(done).getResultIntent());
			}
		}
	}

	/** Message centre, the class chat, its title button: the class page. */
	protected Activity openClassPage() throws Exception {
		IndexV2 home = signIn("tina", "tina1234");
		Fragment centre = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		ListView conversations = (ListView) centre.getView().findViewById(R.id.list);
		tap("Class 1");
		Assert.assertTrue(conversations.getCount() > 0 && waitFor(Chat.class, 20));
		tick(8);
		press(R.id.title_right_img_btn);
		return current.get();
	}

	/** Slides the home menu in and taps the app's entry. */
	protected void openApp(IndexV2 home, String name) throws Exception {
		shown(screen(), R.id.title_left_img_btn).performClick();
		tick(4);
		Fragment menu = home.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		android.widget.ExpandableListView list = (android.widget.ExpandableListView) menu.getView().findViewById(R.id.list);
		android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			list.expandGroup(g);
		}
		// The list counts its rows again when laid out: a tap before that lands past its end.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				if (name.equals(((cn.rallatra.mforce.logic.db.AppMenuInfo) adapter.getChild(g, c)).getName())) {
					int flat = list.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(g, c));
					list.performItemClick(adapter.getChildView(g, c, false, null, list), flat, adapter.getChildId(g, c));
					tick(8);
					return;
				}
			}
		}
		throw new AssertionError("no menu entry " + name);
	}

	protected View screen() {
		return current.get().getWindow().getDecorView();
	}

	/** Taps the row, cell or button that shows the text, and lets the app run. */
	protected void tap(String text) throws Exception {
		View v = find(screen(), text);
		if (v == null) {
			throw new AssertionError("no " + text + " in " + texts(screen()));
		}
		while (v != null) {
			ViewParent parent = v.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				break;
			}
			if (v.hasOnClickListeners()) {
				v.performClick();
				break;
			}
			v = parent instanceof View ? (View) parent : null;
		}
		tick(8);
	}

	/** Taps the shown view of the id (a title's image button takes the id of its hidden text button). */
	protected void press(int id) throws Exception {
		shown(screen(), id).performClick();
		tick(8);
	}

	/** Types into the screen's (first shown) text field. */
	protected void typeText(String text) {
		((EditText) shownEdit(screen())).setText(text);
	}

	protected boolean shows(String text) {
		return texts(screen()).contains(text);
	}

	/** GET on the stand-in (its /standin/ state pages need no session). */
	protected static String standIn(String path) throws Exception {
		InputStream in = new URL(System.getProperty("mforce.baseUrl") + path).openStream();
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	protected static View shown(View view, int id) {
		if (view.getId() == id && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shown(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View shownEdit(View view) {
		if (view instanceof EditText && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shownEdit(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
