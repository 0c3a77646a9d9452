/*
 * Footer widget that lets the user pick a read level from 1 to 3 with three buttons that light up
 * cumulatively. The level starts at 1, is loaded from the message content in onPrepare, changed by
 * clicks, and written back as a string in submitData. updateButtons touches buttons created in
 * loadView, so loadView must run before onPrepare or any click.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.soldalix.mforce.R;

public class ReadLevelFooter extends Widget implements View.OnClickListener {

	private int selectedLevel = 1;

	private ImageButton firstButton;

	private ImageButton secondButton;

	private ImageButton thirdButton;

	/**
	 * Selects buttons one through the level; any value outside 1 to 3 leaves all three buttons as
	 * they were.
	 */
	private void updateButtons(int selectedLevel) {
		if (selectedLevel == 1) {
			firstButton.setSelected(true);
			secondButton.setSelected(false);
			thirdButton.setSelected(false);
		} else if (selectedLevel == 2) {
			firstButton.setSelected(true);
			secondButton.setSelected(true);
			thirdButton.setSelected(false);
		} else if (selectedLevel == 3) {
			firstButton.setSelected(true);
			secondButton.setSelected(true);
			thirdButton.setSelected(true);
		}
	}

	@Override
	protected final View loadView(View contentView, LayoutInflater inflater,
			ViewGroup parent) {
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.foot_flower, parent, false);
			firstButton = (ImageButton) contentView
					.findViewById(R.id.ic_read_01);
			firstButton.setOnClickListener(this);
			secondButton = (ImageButton) contentView
					.findViewById(R.id.ic_read_02);
			secondButton.setOnClickListener(this);
			thirdButton = (ImageButton) contentView
					.findViewById(R.id.ic_read_03);
			thirdButton.setOnClickListener(this);

			updateButtons(selectedLevel);
		}
		return contentView;
	}

	@Override
	protected final void onPrepare(WidgetState state) {
		super.onPrepare(state);
		String readLevel = state.getMessageContent().getReadLevel();

		if (!StringUtil.isEmpty(readLevel)) {
			// Text that is not a number throws NumberFormatException; a number outside 1 to 3 is
			// stored but does not change the buttons.
			selectedLevel = Integer.parseInt(readLevel);
			updateButtons(selectedLevel);
		}
	}

	@Override
	protected final boolean submitData(WidgetState state, boolean finish) {
		// Clicks and the initial value only produce 1 to 3, so level 0 can come only from stored
		// text "0", and it is not written back.
		if (selectedLevel != 0) {
			state.getMessageContent().setReadLevel(String.valueOf(selectedLevel));
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ic_read_01:
			selectedLevel = 1;
			break;
		case R.id.ic_read_02:
			// Tapping an already selected button steps the level down: at level 3, the third
			// button gives 2 and the second gives 1; the first button always gives 1.
			if (secondButton.isSelected()) {
				selectedLevel = 1;
			} else {
				selectedLevel = 2;
			}
			break;
		case R.id.ic_read_03:
			if (thirdButton.isSelected()) {
				selectedLevel = 2;
			} else {
				selectedLevel = 3;
			}
			break;
		// Clicks from other views return early, skipping the button refresh.
		default:
			return;
		}
		updateButtons(selectedLevel);
	}
}
