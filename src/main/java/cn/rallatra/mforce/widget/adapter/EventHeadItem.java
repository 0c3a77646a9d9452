/*
 * Header widget that shows a fixed banner image, inflated once and reused when the view is
 * recycled.
 */
package cn.rallatra.mforce.widget.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.ui.view.ScaleFixedImageView;
import cn.rallatra.mforce.widget.core.Widget;
import cn.soldalix.mforce.R;

public class EventHeadItem extends Widget {
	@Override
	protected final View loadView(View view, LayoutInflater inflater,
			ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.widget_list_head_view, parent,
					false);

			ScaleFixedImageView imageView = (ScaleFixedImageView) view.findViewById(R.id.banner_image);
			Drawable drawable = getHost().getContext().getResources().getDrawable(R.drawable.ic_event_head_bg);
			// The float cast avoids integer division. A 600-wide, 300-high drawable gives 0.5, so
			// the banner keeps its proportions at any width.
			imageView.setAspectRatio(drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth());
			imageView.setImageDrawable(drawable);
		}

		return view;
	}
}
