/*
 * Extends the text card so that, on first inflation, the value text view gets a left compound
 * drawable chosen by the subclass. The drawable is sized to its minimum size and spaced by a
 * dimension resource.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.mforce.R;

abstract class DrawableTextItem extends TextCard {

    DrawableTextItem() {
    }

	@Override
	protected View loadView(View container, LayoutInflater inflater,
			ViewGroup infoContainer) {
		// Only a fresh inflation is decorated; a reused container is returned untouched.
		if (container == null) {
			container = super.loadView(container, inflater, infoContainer);
			int drawableRes = getDrawableRes();
			// Subclasses return zero or less to opt out of the drawable; TextValueItem returns 0.
			if (drawableRes <= 0) {
				return container;
			}
			Context context = container.getContext();

			// add drawable.
			if (valueView == null) {
				return container;
			}

			final Resources res = context.getResources();
			Drawable drawable = res.getDrawable(drawableRes);
			// setCompoundDrawables draws with the drawable's own bounds, so they must be set
			// before the call.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			valueView.setCompoundDrawables(drawable, null, null, null);
			int padding = res.getDimensionPixelSize(R.dimen.drawable_padding);
			valueView.setCompoundDrawablePadding(padding);
		}
		return container;
	}

	protected abstract int getDrawableRes();

}
