/*
 * Lays out a grid of person avatar cells, optionally led by a like icon cell and closed by a
 * "more" cell when the list doesn't fit. onMeasure sizes every cell from the like view, then works
 * out the column count, row count and auto gap from the available width and stores them in fields.
 * onLayout reads those fields, so it relies on a measure pass having run first. setItems flags a
 * rebuild and requests layout. Each rebuild detaches all children, keeps person cells for reuse,
 * and re-adds cells left to right, row by row. Tapping a person cell reports that cell's item to
 * the listener.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.rallatra.mforce.utils.ImageDisplay;
import cn.soldalix.mforce.R;
import cn.soldalix.mforce.StyleableIds;

import java.util.ArrayList;

public class LikedPersonGrid<T> extends ViewGroup implements View.OnClickListener {

    /**
     * Upper limit on rows, set by the XML attribute and lowered to 2 by collapseRows. Only a list
     * that needs more rows than this gets capped and, with showMore, a "more" cell.
     */
    private int maxRows = 1000;

    /**
     * When true, onLayout puts the like icon in the first cell and every item shifts one cell
     * right.
     */
    private boolean showLike = false;

    private boolean showMore = true;

    /**
     * Even gap between columns that spreads the leftover width. onMeasure computes it, and it
     * replaces columnSpacing when spacingAuto is set.
     */
    private int autoSpacing;

    /**
     * Columns that fit the width, as found by the last onMeasure; onLayout reads it together with
     * rowCount, itemWidth and itemHeight.
     */
    private int columns;

    private int rowCount;

    private int itemWidth;

    private int itemHeight;

    private int columnSpacing;

    private int rowSpacing;

    private boolean spacingAuto;

    /**
     * Set by setItems so onLayout rebuilds the cells even when the view's bounds haven't changed;
     * cleared at the end of each rebuild.
     */
    private boolean needsLayout;

    private ImageView likeView;

    private View moreView;

    /**
     * Optional cell that takes the last column of a one-row grid; onMeasure counts it as one more
     * visible cell.
     */
    private View extraView;

    /**
     * One WRAP_CONTENT params object, created on the first rebuild and shared by every child
     * added.
     */
    private ViewGroup.LayoutParams childParams;

    private ImageUrlProvider<T> imageUrlProvider;

    private LayoutInflater inflater;

    private ArrayList<T> items;

    /**
     * Person cells detached during a rebuild, handed out again before any new one is inflated; the
     * like, more and extra views are never put here.
     */
    private ArrayList<View> recycledViews;

    private OnPersonClickListener listener;

    public LikedPersonGrid(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    public LikedPersonGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        readAttributes(attrs);
    }

    public LikedPersonGrid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
        readAttributes(attrs);
    }

    /**
     * Reads four attributes by index: 0 is the column gap and 1 the row gap, both in pixels; 2 is
     * the row cap (default 1000); 3 chooses the auto gap. The array is recycled once read.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.fourAttrs);
        columnSpacing = a.getDimensionPixelSize(0, 0);
        rowSpacing = a.getDimensionPixelSize(1, 0);
        maxRows = a.getInt(2, 1000);
        spacingAuto = a.getBoolean(3, false);
        a.recycle();
    }

    /**
     * Created on first use and reused. onMeasure calls this even when showLike is false, since the
     * like view's measured size sets the size of every cell.
     */
    private ImageView getLikeView() {
        if (likeView == null) {
            ImageView view = (ImageView) inflater.inflate(R.layout.liked_persons_like, this, false);
            view.setImageResource(R.drawable.ic_liked_persons);
            likeView = view;
        }
        return likeView;
    }

    private View getMoreView() {
        if (moreView == null) {
            moreView = inflater.inflate(R.layout.liked_persons_more_text, this, false);
        }

        return moreView;
    }

    /**
     * Sets the row cap only; the grid reflects it the next time it is measured and laid out.
     */
    public final void collapseRows() {
        maxRows = 2;
    }

    public final void setClickListener(OnPersonClickListener listener) {
        this.listener = listener;
    }

    public final void setImageUrlProvider(ImageUrlProvider<T> provider) {
        imageUrlProvider = provider;
    }

    public final void setItems(ArrayList<T> list) {
        items = list;
        needsLayout = true;
        requestLayout();
    }

    /**
     * Empties the grid; it shows no persons until setItems is called again.
     */
    public final void reset() {
        setItems(null);
    }

    /**
     * Only sets the flag; the like cell appears from the next rebuild on.
     */
    public final void enableLikeView() {
        showLike = true;
    }

    /**
     * Person cells carry their item as tag, so the listener receives the tapped item; nothing
     * happens when no listener is set.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onPersonClick(v.getTag());
        }
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A rebuild happens only when the bounds changed or setItems flagged one, so plain
        // re-layouts keep the current children.
        if (changed || needsLayout) {
            // Removes index 0 until none remain; removeViewInLayout detaches without requesting
            // another layout from inside this pass.
            while (getChildCount() > 0) {
                View view = getChildAt(0);
                removeViewInLayout(view);
                if (view != likeView && view != moreView && view != extraView) {
                    if (recycledViews == null) {
                        recycledViews = new ArrayList<View>();
                    }
                    recycledViews.add(view);
                }
            }

            // With null or empty items the grid is left with no children.
            if (items != null && !items.isEmpty()) {
                int itemWidth = this.itemWidth;
                int itemHeight = this.itemHeight;
                int x = getPaddingLeft();
                int y = getPaddingTop();
                int rowCount = 1;
                int cx;
                int cy = y + itemHeight;
                int dx = x;
                int dy = y;
                int i = 0;
                int col = 0;
                // Total slots allowed, counting the like and extra cells; e.g. 6 columns and 2
                // rows give 12.
                int maxItems = columns * this.rowCount;
                // Horizontal gap between neighbouring cells; the vertical gap stays rowSpacing
                // either way.
                int spacing = spacingAuto ? autoSpacing : columnSpacing;
                int columns = this.columns;

                if (childParams == null) {
                    childParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                }

                // The like cell takes slot 0 at the top-left, so the first item goes to slot 1 in
                // column 2.
                if (showLike) {
                    i = 1;
                    col = 1;
                    ImageView like = getLikeView();
                    addViewInLayout(like, 0, childParams);
                    like.layout(dx, dy, dx += itemWidth, cy);
                }

                ImageUrlProvider<T> provider = imageUrlProvider;
                // Counts the fixed cells so the overflow test compares the full number of cells
                // with maxItems.
                int offset = (showLike ? 1 : 0) + (extraView != null ? 1 : 0);
                int moreIndex = -1;
                if (showMore && offset + items.size() > maxItems) {
                    // The more view goes into slot moreIndex - 1. With 6 columns and 2 rows,
                    // maxItems is 12, so it lands in slot 11, the last cell. With a single row of
                    // 6 it lands in slot 4, leaving slot 5 for the extra view.
                    moreIndex = this.rowCount == 1 ? maxItems - 1 : maxItems;
                }

                View child;
                for (T item : items) {
                    // The extra and more cells take the place of the item that would fill that
                    // slot, so that item is not shown; every other item gets a person cell.
                    if (rowCount == 1 && extraView != null && i == columns - 1) {
                        child = extraView;
                    } else if (moreIndex >= 0 && i == moreIndex - 1) {
                        child = getMoreView();
                    } else {
                        // Reuse comes first; only a freshly inflated cell needs the click
                        // listener, since recycled ones already have it.
                        if (recycledViews != null && !recycledViews.isEmpty()) {
                            child = recycledViews.remove(0);
                        } else {
                            child = inflater.inflate(R.layout.liked_persons_person, this, false);
                            child.setOnClickListener(this);
                        }

                        // Loads the avatar from the URL the provider gives for this item, so the
                        // provider must be set before items are laid out.
                        ImageDisplay.displayPerson((ImageView) child, provider.getImageUrl(item), 1);
                        child.setTag(item);
                    }

                    // i is both the child index and the slot number, counting the like cell.
                    addViewInLayout(child, (i++), childParams);

                    // Moving past the last column wraps to a new row: back to the left padding and
                    // down by one cell height plus rowSpacing.
                    if ((++col) > columns) {
                        col = 1;
                        rowCount++;
                        dx = x;
                        dy += itemHeight + rowSpacing;
                        cy = dy + itemHeight;
                    }

                    cx = dx;

                    // Only cells after the first in a row get a gap before them. With left padding
                    // 0, width 40 and gap 12, column 1 spans 0 to 40 and column 2 spans 52 to 92.
                    if (col > 1) {
                        cx += spacing;
                    }

                    dx = cx + itemWidth;

                    child.layout(cx, dy, dx, cy);

                    // Stops once maxItems slots are filled; later items are not shown.
                    if (i >= maxItems) {
                        break;
                    }
                }
            }

            needsLayout = false;
        }
    }

    /* (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets a default measured size, which stays in place when the width is zero and this
        // method returns early.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height;
        int width = height = 0;
        int itemWidth = 0;
        int itemHeight = 0;
        int count = items != null ? items.size() : 0;
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (count > 0) {
            if (measureWidth > 0) {
                int paddingLeft = getPaddingLeft();
                int paddingTop = getPaddingTop();
                int paddingBottom = getPaddingBottom();
                int paddingRight = getPaddingRight();
                int likeWidth;
                int spacing;
                int columns;
                int visibleCount;
                int maxItems;
                int rowCount;
                width = measureWidth - paddingLeft - paddingRight;
                ImageView likeView = getLikeView();
                likeView.measure(
                        getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                                0, LayoutParams.WRAP_CONTENT),
                        getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                                0, LayoutParams.WRAP_CONTENT)
                );
                likeWidth = likeView.getMeasuredWidth();
                itemHeight = likeView.getMeasuredHeight();
                spacing = columnSpacing + likeWidth;
                // With 300 px of inner width, 40 px cells and a 10 px column gap, this gives 300 /
                // 50 = 6 columns.
                columns = width / spacing;
                // The last column needs no gap after it, so a remainder at least one cell wide
                // fits one more cell. With 290 px, 290 / 50 = 5 and the remainder of 40 adds a
                // sixth column.
                if (width % spacing >= likeWidth) {
                    columns++;
                }

                // a single column has no gaps to spread the free width over
                autoSpacing = columns > 1 ? (width - likeWidth * columns) / (columns - 1) : 0;

                // With 300 px and 6 cells of 40 px, 60 px are left over, so the auto gap above is
                // 60 / 5 = 12.
                itemWidth = likeWidth;
                this.itemWidth = itemWidth;
                this.itemHeight = itemHeight;
                // From here spacing holds the column count, not a gap, so maxItems below is
                // columns times maxRows.
                this.columns = spacing = columns;

                // The like and extra cells count as items when deciding how many rows are needed.
                visibleCount = count;
                maxItems = spacing * maxRows;

                if (showLike) {
                    visibleCount++;
                }

                if (extraView != null) {
                    visibleCount++;
                }

                // Overflowing lists take exactly maxRows rows. The more view is measured here so
                // it has a size when onLayout places it.
                if (visibleCount > maxItems) {
                    rowCount = maxRows;

                    if (showMore) {
                        // show 更多
                        getMoreView().measure(
                                getChildMeasureSpec(
                                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                                        0, LayoutParams.WRAP_CONTENT),
                                getChildMeasureSpec(
                                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                                        0, LayoutParams.WRAP_CONTENT)
                        );
                    }
                } else {
                    // Rounds up; e.g. 7 cells over 6 columns need 2 rows.
                    rowCount = (int) Math.ceil((float) visibleCount / (float) spacing);
                }

                this.rowCount = rowCount;

                // A single row is only as wide as its cells: 3 cells of 40 px with a 10 px gap
                // give 10 × 4 + 120 = 160 px. Taller grids take the width of full rows.
                if (rowCount < 2) {
                    width = (spacingAuto ? autoSpacing : columnSpacing) * (visibleCount + 1) + visibleCount * itemWidth;
                    height = itemHeight;
                } else {
                    width = (spacingAuto ? autoSpacing : columnSpacing) * (columns + 1) + columns * itemWidth;
                    // n rows have n - 1 gaps between them, e.g. 2 rows of 40 px with a 10 px gap
                    // give 90 px.
                    height = rowCount * itemHeight + (rowCount - 1) * rowSpacing;
                }

                width += paddingLeft + paddingRight;
                height += paddingTop + paddingBottom;
            } else {
                return;
            }
        }

        // resolveSize keeps the wanted size within the parent's limits; with no items both wanted
        // sizes are 0.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }
}
