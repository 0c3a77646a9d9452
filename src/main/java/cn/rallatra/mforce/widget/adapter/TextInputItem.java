/*
 * Text field widget holding the report card name, which ReportCardPanel reads through getStateKey.
 * A tap opens SingleTextEditor with the current text, and an accepted result under request 3024
 * stores and shows the new text. onPrepare restores the name from a draft ScoreInfo.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.data.ScoreInfo;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.SingleTextEditor;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.soldalix.mforce.R;

public class TextInputItem extends InputHintWidget {
	private String inputText;

	/**
	 * Set once any accepted result arrives and never reset, so later back presses return true.
	 */
	private boolean hasResult;

	@Override
	protected final boolean handleBack() {
		return hasResult;
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Result code -1 is Activity.RESULT_OK; cancelled or empty results change nothing.
		if ((resultCode == -1) && (intent != null)) {
			this.hasResult = true;
			switch (requestCode) {
			case 3024:
				this.inputText = intent.getStringExtra("text");
				setValueText(this.inputText);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected final void onPrepare(WidgetState widgetState) {
		MqttMessage mqttMessage = widgetState.getMessageContent();
		if (mqttMessage != null) {
			String str = mqttMessage.getContent();
			if (!(StringUtil.isEmpty(str))) {
				ScoreInfo scoreInfo = ScoreInfo.parseScore(str);
				if (scoreInfo != null) {
					this.inputText = scoreInfo.getReportCardName();
					setValueText(this.inputText);
					// super.onPrepare runs only when a score parses from the content.
					super.onPrepare(widgetState);
				}
			}
		}
	}

	@Override
	protected final boolean isModal() {
		return true;
	}

	public final String getStateKey() {
		return this.inputText;
	}

	@Override
	public void onClick(View view) {
		WidgetEnvironment widgetEnvironment = getHost();
		Context context = widgetEnvironment.getContext();
		String str = getKey();
		// The editor is given the key, the current text, a "can't be null" message naming the key,
		// and the values 1 and 50. Request code 3024 must match the case in onActivityResult.
		Intent intent = SingleTextEditor.newLinedIntent(context, str, this.inputText, context.getString(R.string.widget_cant_be_null, str), 1, 50);
		WidgetHelper.startIntentForResult(widgetEnvironment, intent, 3024);
	}

	@Override
	protected final CharSequence getHintText() {
		return getHost().getContext().getString(R.string.hint_should);
	}
}
