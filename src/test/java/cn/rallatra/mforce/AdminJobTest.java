package cn.rallatra.mforce;

import android.view.View;

/**
 * Job tests of the admin screens, opened from the home screen's app menu.
 */
public abstract class AdminJobTest extends JobTest {

	/** The screens below the current one, newest first. */
	private final java.util.ArrayDeque<org.robolectric.android.controller.ActivityController<? extends android.app.Activity>> below =
			new java.util.ArrayDeque<org.robolectric.android.controller.ActivityController<? extends android.app.Activity>>();

	/**
	 * Runs the app as JobTest does, and also goes back as a device does: a screen that finishes hands
	 * its result to the screen below it, which shows again.
	 */
	@Override
	protected void tick(int ticks) throws Exception {
		for (int i = 0; i < ticks; i++) {
			org.robolectric.android.controller.ActivityController<? extends android.app.Activity> before = current;
			super.tick(1);
			if (current != before) {
				below.push(before);
			}
			android.app.Activity done = current.get();
			if (done.isFinishing() && !below.isEmpty()) {
				org.robolectric.android.controller.ActivityController<? extends android.app.Activity> back = below.pop();
				org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(done);
				org.robolectric.Shadows.shadowOf(back.get()).receiveResult(done.getIntent(), shadow.getResultCode(),
						shadow.getResultIntent());
				current = back;
			}
		}
	}

	/** Taps the view that shows the given text, or the nearest clickable view around it. */
	protected static void tapText(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("no " + text + " in " + texts(root));
		}
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())
				&& view.isShown()) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the first row of a shown list that holds the given text (scrolled to, if need be). */
	protected void tapRow(View root, String text) throws Exception {
		android.widget.ListView list = findList(root);
		if (list == null) {
			throw new AssertionError("no list in " + texts(root));
		}
		android.widget.ListAdapter adapter = list.getAdapter();
		for (int position = 0; position < adapter.getCount(); position++) {
			View row = adapter.getView(position, null, list);
			if (texts(row).contains(text)) {
				list.setSelection(position);
				tick(2);
				View shown = list.getChildAt(position - list.getFirstVisiblePosition());
				list.performItemClick(shown != null ? shown : row, position, adapter.getItemId(position));
				tick(12);
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + texts(root));
	}

	private static android.widget.ListView findList(View view) {
		if (view instanceof android.widget.ListView && view.isShown() && view.getHeight() > 0) {
			return (android.widget.ListView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				android.widget.ListView found = findList(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the shown view of the given id (an image button can take the id of a hidden text button). */
	protected static void tap(View root, int id) {
		View view = shown(root, id);
		if (view == null) {
			throw new AssertionError("no shown view " + root.getResources().getResourceEntryName(id));
		}
		view.performClick();
	}

	/** The last shown view of the id: the one on top when fragments are stacked in one frame. */
	protected static View shown(View view, int id) {
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View found = shown(group.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return view.getId() == id && view.isShown() ? view : null;
	}

	/** What the stand-in answers now to a GET of the signed-in user (its session token). */
	protected static String backend(String path) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				System.getProperty("mforce.baseUrl") + path).openConnection();
		c.setRequestProperty("tokenId", cn.rallatra.mforce.logic.UserInfo.getInstance().getPhone());
		java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		try {
			return in.hasNext() ? in.next() : "";
		} finally {
			in.close();
		}
	}

	/** The shown text fields of a screen, top to bottom as the tree holds them. */
	protected static java.util.List<android.widget.EditText> fields(View view) {
		java.util.List<android.widget.EditText> fields = new java.util.ArrayList<android.widget.EditText>();
		collectFields(view, fields);
		return fields;
	}

	private static void collectFields(View view, java.util.List<android.widget.EditText> fields) {
		if (view instanceof android.widget.EditText && view.isShown()) {
			fields.add((android.widget.EditText) view);
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectFields(group.getChildAt(i), fields);
			}
		}
	}
}
