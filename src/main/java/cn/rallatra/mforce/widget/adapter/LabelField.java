/*
 * A read-only form row that shows the widget property's title in a text label. The text is set
 * only when a new view is inflated, and a recycled view passed in is returned unchanged.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.widget.core.Widget;
import cn.soldalix.mforce.R;

/**
 * 控件-文本标签
 */
public class LabelField extends Widget {
	public LabelField() {
	}

	@Override
	protected final View loadView(View convertView, LayoutInflater inflater,
			ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = inflater.inflate(R.layout.widget_text_label, parent, false);
			TextView title = (TextView) view.findViewById(R.id.lable_txt);
			String titleString = WidgetHelper.getTitle(getProperty());
			title.setText(titleString);
		}
		return view;
	}
}
