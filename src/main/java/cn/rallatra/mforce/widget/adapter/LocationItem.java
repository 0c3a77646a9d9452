/*
 * Card row showing the address of the position attached to the host's message, with an optional
 * map image below it. loadView inflates once, reads the showMap flag and title from the widget
 * properties, and wires the map click to LocationClickListener2. deactivate fills the address with
 * the part after the label coloured, and shows the map only when it is enabled and both
 * coordinates are present. getDividerTarget picks the map wrapper, else the item row, or nothing
 * when the widget is hidden.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Position;
import cn.rallatra.mforce.ui.view.LoadMapImageView;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

public class LocationItem extends CardItemWidget {
	private TextView addressText;
	private LoadMapImageView mapView;
	/**
	 * Defaults to true; only an explicit showMap property can turn the map off.
	 */
	private boolean showMap = true;
	private View mapWrapper;
	private View itemView;
	private String label;

	@Override
	protected View loadView(View container, LayoutInflater inflater,
			ViewGroup infoContainer) {
		if (container == null) {
			container = inflater.inflate(R.layout.widget_card_position,
					infoContainer, false);
			addressText = (TextView) container.findViewById(R.id.widget_address);
			UiUtils.enableCopyContextMenu(addressText);
			mapView = (LoadMapImageView) container.findViewById(R.id.widget_map);
			itemView = container.findViewById(R.id.widget_item);
			mapWrapper = container.findViewById(R.id.widget_map_wrapper);
			final WidgetNode property = getProperty();
			if (property.hasKey("showMap")) {
				showMap = WidgetHelper.isTrueProperty(property, "showMap");
			}
			// Title used as the label prefix; an empty title means the address is shown alone.
			label = WidgetHelper.getTitle(property);
			mapView.setOnClickListener(new LocationClickListener2(this));
		}

		return container;
	}

	@Override
	protected void deactivate() {
		final WidgetEnvironment host = getHost();
		final MqttMessage message = host.getAppInfo();
		final Context context = host.getContext();
		View rootView = getWidgetRootView();
		// Without a message or position the whole widget is hidden.
		if (message == null || message.getSupplement() == null) {
			rootView.setVisibility(View.GONE);
			return;
		}
		rootView.setVisibility(View.VISIBLE);

		Position position = message.getSupplement();
		String addr = position.getName();
		
		// The locate icon is added only for a non-empty address.
		if(!StringUtil.isEmpty(addr)){
			ContactCard.setLeftDrawable(context, addressText, R.drawable.ic_card_locate);
		}

		if (StringUtil.isEmpty(label)) {
			addressText.setText(addr);
		} else {
			String text = context.getString(R.string.widget_text_with_colon,
					label, addr);
			SpannableString spannableString = new SpannableString(text);

			ForegroundColorSpan span = new ForegroundColorSpan(context
					.getResources().getColor(R.color.widget_card_form_item_value_color));
			// The colour span starts at label.length(), so it assumes the formatted text begins
			// with the label. For example, with label "Place" the span runs from index 5 to the
			// end of the text.
			spannableString.setSpan(span, label.length(), text.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			addressText.setText(spannableString);

		}
		// Copying uses the bare address, not the labelled text.
		UiUtils.setTextToCopy(addressText, addr);

		if (!showMap) {
			mapWrapper.setVisibility(View.GONE);
			return;
		}

		String lg = position.getLongitude();
		String la = position.getLatitude();

		if (StringUtil.isEmpty(lg) || StringUtil.isEmpty(la)) {
			mapWrapper.setVisibility(View.GONE);
			return;
		}
		mapWrapper.setVisibility(View.VISIBLE);

		// Parsed only after both strings are checked non-empty; a non-numeric value still throws.
		double longitude = Double.valueOf(lg);
		double latitude = Double.valueOf(la);
		mapView.setLocation(longitude, latitude);
	}
	
	@Override
	protected View getDividerTarget() {
		View wrapper2 = getWidgetRootView();
		// A missing or hidden widget offers no divider target.
		if(wrapper2 ==null || wrapper2.getVisibility() != View.VISIBLE){
			return null;
		}
		
		if (mapWrapper != null && mapWrapper.getVisibility() == View.VISIBLE) {
			return mapWrapper;
		} else if (itemView != null && itemView.getVisibility() == View.VISIBLE) {
			return itemView;
		}
		return null;
	}
}
