/*
 * Shows the user name of the contact that ContactUtils finds under the key "client", under a title
 * taken from the widget property. The whole widget root is hidden when no such contact exists.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

public class ClientCardWidget extends Widget {

	private TextView valueView;

	@Override
	protected final View loadView(View rootView, LayoutInflater inflater, ViewGroup parent) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.widget_card_client, parent, false);

			TextView title = (TextView) rootView.findViewById(R.id.widget_title);
			title.setText(WidgetHelper.getTitle(getProperty()));

			// Kept as a field so deactivate can refill the value without looking it up in the view
			// tree again.
			valueView = (TextView) rootView.findViewById(R.id.widget_form_item_value);
		}
		return rootView;
	}

	@Override
	protected final void deactivate() {
		WidgetEnvironment host = getHost();
		View parent = getWidgetRootView();

		ContactUser contactUser = ContactUtils.findQuestionByKey(host, "client");
		if (contactUser == null) {
			// Hiding the root removes the title along with the value.
			parent.setVisibility(View.GONE);
		} else {
			parent.setVisibility(View.VISIBLE);
			String text = contactUser.getUserName();
			// A null name is shown as an empty string.
			if (text == null) {
				text = "";
			}
			valueView.setText(text);
		}
	}
}
