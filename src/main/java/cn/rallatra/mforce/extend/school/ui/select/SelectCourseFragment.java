/*
 * Course picker that lists the ids ContactManager.getContactIds returns for the current user.
 * Whether that list is empty decides if the header is shown and which divider background the add
 * row gets. The add row appears only when the showAll argument is true. It opens
 * SelectEntityList's course screen, and the "selected_text" that screen returns becomes the
 * selected text.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.extend.school.ui.SelectEntityList;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public final class SelectCourseFragment extends CourseSelectFragment {

	public SelectCourseFragment() {
	}

	public static SelectCourseFragment newInstance(final String selectedId,
			boolean showAll) {
		Bundle args = new Bundle();
		args.putString("selected_text", selectedId);
		args.putBoolean("showAll", showAll);
		SelectCourseFragment f = new SelectCourseFragment();
		f.setArguments(args);
		return f;
	}

	/**
	 * Copied from the arguments in onCreate; selectedId2 is the initially selected text, passed on
	 * to the full course screen.
	 */
	private boolean showAll;
	private String selectedId2;
	private View headerView;
	private View addButton;

	@Override
	protected void bindHeaderTexts(View root) {
		super.bindHeaderTexts(root);
		// Looked up here for onDataReady, which skips all header styling if either view is
		// missing.
		headerView = root.findViewById(R.id.header);
		addButton = root.findViewById(R.id.add);
		UiUtils.setBackgroundKeepPadding(headerView, (Drawable)null);
	}

	@Override
	protected final boolean showAddButton() {
		return showAll;
	}

	@Override
	public final String getItemText(final Object item) {
		return (String) item;
	}

	@Override
	protected final void onDataReady() {
		// The current user's id is passed for both id parameters.
		ArrayList<String> courses = ContactManager.getContactIds(
				getActivity(), UserInfo.getInstance().getUserId(), UserInfo
						.getInstance().getUserId());
		if (headerView != null && addButton != null) {
			// A non-empty list shows the header and gives the add row the two-divider background;
			// an empty or null list hides the header and uses the single divider.
			if (courses != null && !courses.isEmpty()) {
				headerView.setVisibility(View.VISIBLE);
				UiUtils.setBackgroundResKeepPadding(addButton,
						R.drawable.bg_pref_item_two_divider);
			} else {
				headerView.setVisibility(View.GONE);
				UiUtils.setBackgroundResKeepPadding(addButton,
						R.drawable.bg_pref_item_divider);
			}
		}
		setItems(courses);
	}

	@Override
	protected final void onAddClicked() {
		// Request code 4010 ties this launch to the matching case in onActivityResult.
		startActivityForResult(SelectEntityList.createCourseIntent(
				getActivity(), selectedId2, getString(R.string.select_all_course)),
				4010);
	}

	@Override
	protected final String getTitleText() {
		return "";
	}

	@Override
	protected final String getAddTitle() {
		return getString(R.string.select_all_course);
	}

	@Override
	protected final boolean isSelectable() {
		return true;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only OK results with data are handled here; an OK result with any other request code is
		// dropped rather than passed to the base class.
		if (Activity.RESULT_OK == resultCode && data != null) {
			String selectedId = "";
			switch (requestCode) {

			case 4010:
				selectedId = data.getStringExtra("selected_text");
				setSelectedText(selectedId);
				break;

			default:
				break;
			}

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public final void onCreate(Bundle state) {
		// The fields are set before super.onCreate runs, and the arguments must exist, as
		// newInstance ensures.
		Bundle args = getArguments();
		showAll = args.getBoolean("showAll", false);
		selectedId2 = args.getString("selected_text");
		super.onCreate(state);
	}
}
