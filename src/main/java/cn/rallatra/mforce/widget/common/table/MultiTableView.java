/*
 * A pull-to-refresh list that queues table header and footer layouts and attaches them to its
 * inner ListView on the first setAdapter call. Before them it adds a padding header inflated from
 * a layout, unless disablePadding was called. After attaching, the queues are dropped and
 * headersAttached makes later setAdapter calls add nothing. Headers, footers and disablePadding
 * therefore take effect only when called before the first setAdapter.
 */
package cn.rallatra.mforce.widget.common.table;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.soldalix.mforce.R;

import com.handmark.pulltorefresh.library.MFPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

import java.util.ArrayList;

public class MultiTableView extends MFPullToRefreshListView {
    private ArrayList<ViewEntry> headerViews;
    private ArrayList<ViewEntry> footerViews;
    private boolean showPadding = true;
    private View paddingView;
    private boolean headersAttached = false;

    public MultiTableView(Context context, Mode mode) {
        super(context, mode);
        initList();
    }

    public MultiTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initList();
    }

    public MultiTableView(Context context) {
        super(context);
        initList();
    }

    private void initList() {
        ListView realList = getRefreshableView();
        // Lets focusable children inside rows, such as editable cells, take focus.
        realList.setItemsCanFocus(true);
        // The wrapper itself takes focus only when no descendant wants it.
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    private void ensureHeaders() {
        if (headerViews == null) {
            headerViews = new ArrayList<ViewEntry>();
        }
    }

    public final void disablePadding() {
        showPadding = false;
    }

    @Override
    public final void setAdapter(ListAdapter adapter) {
        if (!headersAttached) {
            ListView realList = getRefreshableView();
            if (paddingView == null && showPadding) {

                View empty = LayoutInflater.from(getContext()).inflate(R.layout.widget_padding_for_list_widget, realList, false);
                // The padding header is added first and is not selectable, so it sits above all
                // queued headers.
                realList.addHeaderView(empty, null, false);
                paddingView = empty;
            }

            if (headerViews != null || footerViews != null) {

                if (headerViews != null) {
                    for (ViewEntry viewEntry : headerViews) {
                        // Queued headers and footers are added as selectable views.
                        realList.addHeaderView(viewEntry.view, null, true);
                    }
                    // Dropping the queue means a later call cannot add the same views twice.
                    this.headerViews = null;
                }
                if (footerViews != null) {
                    for (ViewEntry viewEntry : footerViews) {
                        realList.addFooterView(viewEntry.view, null, true);
                    }
                    this.footerViews = null;
                }

            }
            // Set even when nothing was queued, so any header queued after this point is never
            // attached.
            headersAttached = true;
        }
        super.setAdapter(adapter);
    }

    public final void addHeader(ShapedLayout l) {
        ensureHeaders();
        ViewEntry e = new ViewEntry(this);
        e.view = l;
        headerViews.add(e);
    }

    /**
     * 加入header
     */
    public final void addTotalsHeader(ShapedLayout l) {
        // Same path as addHeader: all headers attach in the order they were queued, whichever
        // method queued them.
        ensureHeaders();
        ViewEntry e = new ViewEntry(this);
        e.view = l;
        headerViews.add(e);
    }

    public final void addFooter(ShapedLayout footer) {
        if (footerViews == null) {
            footerViews = new ArrayList<ViewEntry>();
        }
        ViewEntry e = new ViewEntry(this);
        e.view = footer;
        footerViews.add(e);
    }

}
