/*
 * Two-state switch form widget whose states and labels come from the "values" and "valueTitles"
 * properties. currentValue holds the selected value, refreshSwitchState aligns the checked state,
 * padding and label with it, and submitData writes it as the message level. Switching on may first
 * show a tip once per user, widget type and behavior, which SwitchConfirmListener records. The
 * widget uses its own view only when both arrays have exactly two entries.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.PreferenceUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

public class TextSwitchItem extends Widget implements View.OnClickListener {
	private CheckedTextView switchView;
	private String[] valueTitles;
	private String[] values;

	private String currentValue;
	/**
	 * Set on the first loadValueOptions call, so the properties are read at most once even though
	 * both usesOwnView and loadView call it.
	 */
	private boolean valuesLoaded;

	/**
	 * True once OK was tapped in the tip dialog or the stored flag was found; it suppresses the
	 * prompt for this instance.
	 */
	boolean confirmed;

	private void loadValueOptions() {
		if (valuesLoaded) {
			return;
		}
		valuesLoaded = true;

		WidgetNode property = getProperty();
		if (property.hasKey("valueTitles")) {
			valueTitles = property.getStringArray("valueTitles");
		}
		if (property.hasKey("values")) {
			values = property.getStringArray("values");
		}
	}

	/**
	 * Needs exactly two values and two titles, or it does nothing. Checked means currentValue
	 * matches values[1]; the label and padding follow from that. currentValue is then rewritten to
	 * the shown state's value, so values {"off","on"} with currentValue "x" end unchecked with
	 * "off".
	 */
	private void refreshSwitchState() {
		if (values == null || values.length != 2 || valueTitles == null
				|| valueTitles.length != 2) {
			return;
		}

		switchView.setChecked(StringUtil.equalsNonNull(currentValue, values[1]));

		Resources res = getHost().getContext().getResources();
		if (switchView.isChecked()) {
			switchView.setPadding(
					res.getDimensionPixelSize(R.dimen.widget_text_switch_padding_h_small),
					switchView.getPaddingTop(),
					res.getDimensionPixelSize(R.dimen.widget_text_switch_padding_h_big),
					switchView.getPaddingBottom());
		} else {
			switchView.setPadding(
					res.getDimensionPixelSize(R.dimen.widget_text_switch_padding_h_big),
					switchView.getPaddingTop(),
					res.getDimensionPixelSize(R.dimen.widget_text_switch_padding_h_small),
					switchView.getPaddingBottom());
		}

		final String text = switchView.isChecked() ? valueTitles[1]
				: valueTitles[0];
		switchView.setText(text != null ? text : "");
		currentValue = switchView.isChecked() ? values[1] : values[0];
	}

	@Override
	protected final View loadView(View view, LayoutInflater inflater,
			ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.widget_text_switch, parent, false);

			String title = WidgetHelper.getTitle(getProperty());
			TextView nameView = (TextView) view.findViewById(R.id.widget_form_item_key);
			nameView.setText(title != null ? title : "");

			switchView = (CheckedTextView) view
					.findViewById(R.id.widget_form_item_ckb);

			switchView.setOnClickListener(this);

			loadValueOptions();

			WidgetEnvironment env = getHost();
			// While an app message is being edited or the host is activated, the initial state is
			// left to onPrepare, which reads it from the message level.
			if (!(WidgetHelper.isEditingAppMsg(env) || env.isActivated())) {
				refreshSwitchState();
			}
		}
		return view;
	}

	@Override
	protected final void onPrepare(WidgetState state) {
		if (switchView == null) {
			return;
		}

		MqttMessage msgState = state.getMessageContent();
		if (msgState == null || values == null || values.length != 2) {
			return;
		}

		currentValue = msgState.getLevel();
		refreshSwitchState();
	}

	@Override
	protected final boolean submitData(WidgetState state,
			boolean needsValidation) {
		// A single value is always submitted; with two values, the switch's current value is
		// submitted; any other count leaves the level untouched. Submission is never blocked.
		if (values != null) {
			if (values.length == 1) {
				state.getMessageContent().setLevel(values[0]);
			} else if (values.length == 2) {
				state.getMessageContent().setLevel(currentValue);
			}
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.widget_form_item_ckb:
			if (values != null && values.length == 2 && valueTitles != null
					&& valueTitles.length == 2) {
				// Flips to the other value. Switching on without earlier confirmation checks the
				// stored flag and, if it is unset and a tip exists, shows the tip dialog. The
				// switch changes at once either way, because refreshSwitchState runs right after.
				currentValue = switchView.isChecked() ? values[0] : values[1];

				if (!(switchView.isChecked() || confirmed)) {
					WidgetEnvironment env = getHost();
					Context context = env.getContext();
					String widgetKey = getWidgetType();
					env.getAppId();
					boolean flagSet = PreferenceUtils.isWntfFlagSet(context,
							widgetKey, env.getBehaviorId(), UserInfo.getInstance()
									.getUserId());

					if (!(confirmed = flagSet)) {
						String promptString = WidgetHelper.getTip(getProperty());
						if (!StringUtil.isEmpty(promptString)) {
							env = getHost();
							context = env.getContext();
							UiUtil.lockDialog(WidgetHelper.showAlertDialog(
									env,
									context.getString(R.string.tip),
									promptString,
									null,
									context.getString(R.string.ok),
									new SwitchConfirmListener(this)));
						}
					}
				}

				refreshSwitchState();
			}
			break;
		}
	}

	@Override
	protected final boolean usesOwnView() {
		// Loads the options first, since the decision depends on them having been read.
		loadValueOptions();

		return valueTitles != null && valueTitles.length == 2
				&& values != null && values.length == 2;
	}

	@Override
	protected final View getDividerTarget() {
		return getWidgetRootView();
	}
}
