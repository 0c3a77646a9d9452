/*
 * Offers student positions to choose from. Default names from a string array are supplied as
 * leading items, and relations taken from a loaded PimInfoResult fill the item list. onDataReady
 * is left empty, so items are set only when onDataLoaded receives a result. The add button opens
 * an editor screen for a new position under request code 0.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.data.Result;
import cn.rallatra.mforce.extend.school.data.PimInfoJson;
import cn.rallatra.mforce.extend.school.data.PimInfoResult;
import cn.rallatra.mforce.logic.transport.data.RelationData;
import cn.rallatra.mforce.ui.OrganizationManagementEditor;
import cn.rallatra.mforce.ui.fragment.PositionSelectFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.List;

public final class SelectPositionFragment extends PositionSelectFragment {
	/**
	 * Filled from resources on the first getLeadingItems call and reused after that.
	 */
	private Object[] defaultPositions;

	public static SelectPositionFragment newInstance(String selectedText) {
		Bundle args = new Bundle();
		args.putString("selected_text", selectedText);
		SelectPositionFragment fragment = new SelectPositionFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected final void onDataReady() {
	}

	@Override
	protected final void onDataLoaded(Result result) {
		// Null data, a null PimInfoJson or an empty relation list leaves the current items
		// unchanged.
		PimInfoResult pimInfoResult = (PimInfoResult) result.getData();
		if (pimInfoResult != null) {
			PimInfoJson pimInfoJson = pimInfoResult.getPimInfo();
			if (pimInfoJson != null) {
				List<RelationData> relations = pimInfoJson
						.getRelations();
				if ((relations != null) && (!relations.isEmpty())) {
					setItems(relations);
				}
			}
		}
	}

	@Override
	protected final void onAddClicked() {
		Intent intent = OrganizationManagementEditor
				.newToastIntent(
						getActivity(),
						getString(R.string.select_class_position_new_position_title),
						null,
						R.string.select_class_position_new_position_err_empty);
		startActivityForResult(intent, 0);
	}

	@Override
	protected final String getHeaderTitle() {
		return getString(R.string.select_class_position_from_existed);
	}

	@Override
	protected final Object[] getLeadingItems() {
		// The array is loaded once and the same instance is returned on every later call.
		Object[] positions;
		if (this.defaultPositions != null) {
			positions = this.defaultPositions;
		} else {
			this.defaultPositions = getResources().getStringArray(
					R.array.school_default_positions_for_students);

			positions = this.defaultPositions;
		}
		return positions;
	}

	@Override
	protected final String getTitleText() {
		return getString(R.string.select_class_position_from_add);
	}

	@Override
	protected final String getAddTitle() {
		return getString(R.string.select_class_position_action_add);
	}

	@Override
	protected final void onLoadError() {
		// Shown when the base class reports a load failure through this hook.
		showShortToast(R.string.select_class_position_get_list_failed);
	}

	@Override
	public final void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		UiUtils.setTextViewRes(view, R.string.select_class_position_title);
	}
}
