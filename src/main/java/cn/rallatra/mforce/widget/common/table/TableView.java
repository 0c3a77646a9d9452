/*
 * A list that shows a table. Header and footer layouts queued by addHeader, addColumnHeader and
 * addFooter are attached as non-selectable fixed views when setAdapter runs, after a padding
 * header added only once. The queues are cleared after each attach, so entries queued later are
 * attached by the next setAdapter call.
 */
package cn.rallatra.mforce.widget.common.table;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.rallatra.mforce.ui.view.ExtendListView;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public class TableView extends ExtendListView {

	/**
	 * Holds FixedViewEntry instances until setAdapter attaches them.
	 */
	private ArrayList<ListView.FixedViewInfo> headerViews;
	private ArrayList<ListView.FixedViewInfo> footerViews;
	private boolean showPadding = true;
	private View paddingView;
	

	public TableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initList();
	}

	public TableView(Context context) {
		super(context);
		initList();
	}

	public TableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initList();
	}

	private void initList() {
		setItemsCanFocus(true);
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
	}

	private void ensureHeaders() {
		if (headerViews == null) {
			headerViews = new ArrayList<ListView.FixedViewInfo>();
		}
	}

	public final void addHeader(ShapedLayout l) {
		ensureHeaders();
		FixedViewEntry e = new FixedViewEntry(this);
		e.view = l;
		headerViews.add(e);
	}

	/**
	 * Must be called before the first setAdapter, since the padding header is added then.
	 */
	public final void disablePadding() {
		showPadding = false;
	}

	/**
	 * Another table follows this one in the form, so this one drops its bottom padding and the
	 * two read as one block.
	 */
	public final void onNextTableAdded() {
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 0);
	}

	/**
	 * 加入header
	 */
	public final void addColumnHeader(ShapedLayout l) {
		ensureHeaders();
		FixedViewEntry e = new FixedViewEntry(this);
		e.view = l;
		headerViews.add(e);
	}

	public final void addFooter(ShapedLayout footer) {
		if (footerViews == null) {
			footerViews = new ArrayList<ListView.FixedViewInfo>();
		}
		FixedViewEntry e = new FixedViewEntry(this);
		e.view = footer;
		footerViews.add(e);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (paddingView == null && showPadding) {
			View empty = LayoutInflater.from(getContext()).inflate(
					R.layout.widget_padding_for_list_widget, this, false);
			addHeaderView(empty, null, false);
			paddingView = empty;
		}

		if (headerViews != null || footerViews != null) {

			if (headerViews != null) {
				for (ListView.FixedViewInfo viewEntry : headerViews) {
					// Passing false for isSelectable keeps header rows from being clicked or
					// selected like data rows.
					super.addHeaderView(viewEntry.view, null, false);
				}
				this.headerViews = null;
			}
			if (footerViews != null) {
				for (ListView.FixedViewInfo viewEntry : footerViews) {
					super.addFooterView(viewEntry.view,null, false);
				}
				this.footerViews = null;
			}

		}
		// All fixed views are added before the adapter is set, which earlier Android versions
		// require for header and footer views.
		super.setAdapter(adapter);
	}

}
