/*
 * Displays the host message's content as rich text in a card, and makes the card open the message
 * editor on tap when the "editAble" property is true. deactivate feeds the content into showValue,
 * which renders it through NetworkUtils2 with this widget as the image loading listener. Because
 * of that listener, a finished image load renders the stored text again. The same content is also
 * set as the copy text of the card root, with a copy context menu.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.EditAppMsgItem;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 可编辑的文本卡片组件
 */
public class EditableTextCardWidget extends Widget implements View.OnClickListener, ImageLoadingListener {

	private TextView valueView;

	/**
	 * Text last rendered by showValue, rendered again when an image load completes.
	 */
	private String currentValue;
	private boolean editable;

	@Override
	protected View loadView(View rootView, LayoutInflater inflater, ViewGroup parent) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.widget_card_text, parent, false);

			valueView = (TextView) rootView.findViewById(R.id.widget_text);

			editable = WidgetHelper.isTrueProperty(getProperty(), "editAble");

			if (isIconVisible()) {
				rootView.findViewById(R.id.widget_icon).setVisibility(View.VISIBLE);
			}

			// Editable cards get edit padding on the first child of the root and react to taps on
			// both the text and the whole card.
			if (editable) {
				ViewGroup box = (ViewGroup) rootView;
				View valueBox = box.getChildAt(0);
				ContactCard.setEditPadding(valueBox);

				valueView.setOnClickListener(this);
				rootView.setOnClickListener(this);
			}
		}
		return rootView;
	}

	protected final void setValueView(TextView view) {
		valueView = view;
	}

	@Override
	public final void onLoadingStarted(String uri, View view) {
	}

	@Override
	public final void onLoadingComplete(String uri, View view, Bitmap bitmap) {
		// copyText is null here, so the copy setup made on the first render is left untouched.
		showValue(currentValue, null);
	}

	@Override
	public final void onLoadingFailed(String uri, View view, FailReason reason) {
	}

	protected final void showValue(String text, String copyText) {
		if (valueView == null) {
			return;
		}

		// A non-editable card with null or empty text hides its whole root and keeps the previous
		// currentValue. An editable card stays visible so it can still be tapped.
		if (!editable && StringUtil.isEmpty(text)) {
			View parent = getWidgetRootView();
			parent.setVisibility(View.GONE);
			return;
		}

		currentValue = text;
		// Null text hides only the value view, which leaves an editable card visible but empty.
		if (text == null) {
			valueView.setVisibility(View.GONE);
		} else {
			valueView.setVisibility(View.VISIBLE);
			NetworkUtils2.showRichText(valueView.getContext(), valueView, text, false, true, this);
		}

		if (copyText != null) {
			View footerView = getWidgetRootView();
			String textToCopy = NetworkUtils2.getCopyText(copyText);
			UiUtils.setTextToCopy(footerView, textToCopy);
			UiUtils.enableCopyContextMenu(footerView);
		}
	}

	@Override
	public final void onLoadingCancelled(String uri, View view) {
	}

	protected boolean isIconVisible() {
		return true;
	}

	@Override
	protected void deactivate() {
		MqttMessage appInfo = getHost().getAppInfo();
		String text;
		if (appInfo == null) {
			text = null;
			showValue(text, text);
		} else {
			text = appInfo.getContent();
			showValue(text, text);
		}
	}

	@Override
	public void onClick(View view) {
		if (editable) {
			WidgetEnvironment host = getHost();
			Intent intent = EditAppMsgItem.createDefaultIntent(host.getContext(), host.getAppId(), host.getMsgId());
			WidgetHelper.startIntentFromWidget(host, intent);
		}
	}

	@Override
	protected View getDividerTarget() {
		return getWidgetRootView();
	}
}
