package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * Horizontally scrolling list (CardGallery's horizon_listview). Children are laid out left to
 * right from the adapter and recycled as they leave the screen; drags and flings move the content
 * (HorizontalListViewGestureListener), taps and long presses go to the item listeners.
 * firstPosition is the adapter position just left of the first child, so child i shows position
 * firstPosition + 1 + i.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    ListAdapter adapter;
    int firstPosition;
    private int lastPosition;
    /**
     * Scroll position (x of the content) laid out last, and the one to lay out next; drags add to
     * scrollOffset.
     */
    private int currentX;
    int scrollOffset;
    /**
     * Largest scrollOffset. It stays Integer.MAX_VALUE until the last adapter item has been added,
     * so the right end is unbounded before then.
     */
    private int maxX;
    /**
     * Left edge of the first child. Removing a child on the left adds its width and adding one
     * subtracts it, so the other children keep their places.
     */
    private int displayOffset;
    boolean dataChanged;
    private int pendingSelection = -1;
    private Scroller scroller;
    private GestureDetector gestureDetector;
    private final LinkedList<View> recycled = new LinkedList<View>();
    AdapterView.OnItemSelectedListener itemSelectedListener;
    AdapterView.OnItemClickListener itemClickListener;
    AdapterView.OnItemLongClickListener itemLongClickListener;
    private final DataSetObserver dataObserver = new HorizontalListViewDataObserver(this);

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    /**
     * Back to the empty state: firstPosition -1 with lastPosition 0 means no child yet, so filling
     * starts at adapter position 0. A new Scroller drops any running fling.
     */
    private synchronized void initState() {
        firstPosition = -1;
        lastPosition = 0;
        displayOffset = 0;
        currentX = 0;
        scrollOffset = 0;
        maxX = Integer.MAX_VALUE;
        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), new HorizontalListViewGestureListener(this));
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        reset();
    }

    /**
     * Shows the gallery's images; a selection set before is kept and applied on layout.
     */
    public final void attachAdapter(GalleryAdapter galleryAdapter) {
        int selection = pendingSelection;
        setAdapter(galleryAdapter);
        pendingSelection = selection;
    }

    /**
     * No item is highlighted in this list, so there is no selected view.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so that the item at position starts at the left edge once the children are measured.
     */
    @Override
    public void setSelection(int position) {
        pendingSelection = position;
        requestLayout();
    }

    synchronized void reset() {
        initState();
        removeAllViewsInLayout();
        requestLayout();
    }

    /**
     * viewPos -1 appends on the right and 0 inserts on the left. Measuring with AT_MOST the list's
     * size keeps a child from measuring larger than the list.
     */
    private void addAndMeasureChild(View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        // true keeps adding a child from requesting another layout while this one runs.
        addViewInLayout(child, viewPos, params, true);
        child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            // Lays the new data out again from the position already scrolled to.
            int oldX = currentX;
            initState();
            removeAllViewsInLayout();
            // With currentX back at 0, dx becomes -oldX. Items fill from position 0 past oldX plus
            // the width and are then shifted left by oldX. Example: oldX 300 and width 480 fill up
            // to x 780.
            scrollOffset = oldX;
            dataChanged = false;
        }
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrX();
        }
        // The offset stays within 0..maxX, and reaching either end stops the fling.
        if (scrollOffset <= 0) {
            scrollOffset = 0;
            scroller.forceFinished(true);
        }
        if (scrollOffset >= maxX) {
            scrollOffset = maxX;
            scroller.forceFinished(true);
        }

        // dx is how far the children move this pass. Example: currentX 200 and scrollOffset 260
        // give -60, so every child moves 60 to the left. Removing runs first so fillList can reuse
        // the recycled views.
        int dx = currentX - scrollOffset;
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        currentX = scrollOffset;

        // This needs a measured child. The offset is the first child's width times the position,
        // so it is right only when all items are equally wide. Example: 120 wide at position 3
        // gives 360. Position 0 is never applied.
        if (pendingSelection > 0 && getChildCount() > 0) {
            scrollOffset = getChildAt(0).getMeasuredWidth() * pendingSelection;
            pendingSelection = -1;
            post(new HorizontalListViewLayoutRunnable(this));
        } else if (!scroller.isFinished()) {
            post(new HorizontalListViewLayoutRunnable(this));
        }
    }

    private void fillList(int dx) {
        int edge = 0;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        fillListRight(edge, dx);

        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, int dx) {
        // Items are added while the right edge, after the move, is still inside the view, up to
        // the adapter's last item. An empty recycled list hands getView null, so it creates a new
        // view.
        while (rightEdge + dx < getWidth() && lastPosition < adapter.getCount()) {
            View child = adapter.getView(lastPosition, recycled.poll(), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();
            // The last item fixes how far the content can scroll.
            if (lastPosition == adapter.getCount() - 1) {
                // Example: currentX 0, right edge 900 and width 480 give maxX 420. Content
                // narrower than the view gives 0.
                maxX = currentX + rightEdge - getWidth();
            }
            if (maxX < 0) {
                maxX = 0;
            }
            lastPosition++;
        }
    }

    private void fillListLeft(int leftEdge, int dx) {
        while (leftEdge + dx > 0 && firstPosition >= 0) {
            View child = adapter.getView(firstPosition, recycled.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            firstPosition--;
            displayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        // Children whose right edge ends at or left of 0 are recycled. firstPosition moves with
        // them so it stays just left of the first child.
        while (child != null && child.getRight() + dx <= 0) {
            displayOffset += child.getMeasuredWidth();
            recycled.offer(child);
            removeViewInLayout(child);
            firstPosition++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        // The same happens on the right. lastPosition stays one past the last child, which is
        // where fillListRight resumes.
        while (child != null && child.getLeft() + dx >= getWidth()) {
            recycled.offer(child);
            removeViewInLayout(child);
            lastPosition--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(int dx) {
        if (getChildCount() > 0) {
            displayOffset += dx;
            int left = displayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth + child.getPaddingRight();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // |= runs the detector on every event, whether or not a child handled it.
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }

    /**
     * A fling scrolls on with the scroller; the layout pass follows it until it stops.
     */
    boolean onFling(float velocityX) {
        synchronized (this) {
            // The velocity is negated: a leftward swipe is negative and scrolls toward larger
            // offsets, bounded to 0..maxX.
            scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
        }
        requestLayout();
        return true;
    }

    /**
     * A touch stops a running fling.
     */
    boolean onDown() {
        scroller.forceFinished(true);
        return true;
    }
}
