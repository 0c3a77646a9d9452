/*
 * A read-only image grid for a message's files. setMedia stores the app and message ids, creates
 * the MediaItemAdapter once, hides the view when there are no items, then loads the items and
 * redraws. An EditGridProvider created in init is the controller, and its cell taps reach
 * onMemberClick, which passes them to the listener given through setItemListener. On the first
 * measure, the adapter's threshold is set to the computed column count.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.widget.base.card.CardMultiMediaView;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;

import java.util.List;

public class MFImageGrid extends CardMultiMediaView implements MemberGridListener {
    private MediaItemAdapter adapter18;
    private MemberGridListener itemListener;
    private MemberGridView gridController;
    private int horizontalSpacing;
    private int columnWidth;
    private int numColumns;
    private int selectedPosition = -1;
    private boolean measured = false;

	public MFImageGrid(Context context) {
		super(context);
		this.init();
	}

	public MFImageGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public MFImageGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

    @Override
	public final void refreshMedia() {
    	if (adapter18 != null) {
    		adapter18.clear();
    	}
		super.refreshMedia();
	}
    
    public final int getSelectedPosition() {
		return selectedPosition;
	}

	public final void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		
	}

	/**
	 * @param itemListener the itemListener to set
	 */
	@Override
	public final void setItemListener(MemberGridListener itemListener) {
		// The listener is kept here instead of being passed on. The controller reports taps to
		// this grid, which relays them.
		this.itemListener = itemListener;
	}
	
	@Override
	public final void setMedia(List<MsgFile> items, String appId, String msgId) {
		setMedia(items, appId, msgId, false);
	}

	@Override
	public final void setMedia(List<MsgFile> items, String appId, String msgId, boolean keepItems) {
	    setIds(appId, msgId);
        final Context context = getContext();
        MediaItemAdapter adapter = adapter18;
        if (adapter == null) {
            adapter = new MediaItemAdapter();
            adapter18 = adapter;
            this.setGridAdapter(adapter);
        }
        if (items == null || items.isEmpty()) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
        List<MsgFile> itemList = adapter.getItems();
        // With keepItems set, the adapter's previous list is emptied when it is a different list
        // from the new one. Any exception from clear, such as on an unmodifiable list, is ignored.
        if (keepItems && itemList != null && itemList != items) {
            try {
                itemList.clear();
            } catch (Exception ignored) {
            }
        }
        adapter.setItems(items);
        refresh();
	}

	@Override
	public final boolean onMemberClick(MemberGridView gridView, int index,
			View v, Object obj) {
		final MemberGridListener def = this.itemListener;
        if (def != null) {
        	def.onMemberClick(gridView, index, v, obj);
        }
        return false;
	}

	@Override
	protected final void init() {
		gridController = new EditGridProvider(this, this);
		this.setEditable(false);
		gridController.setItemListener(this);
	}

	@Override
	protected final MemberGridView getController() {
		return gridController;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST height spec with a very large size lets the grid measure at its full content
		// height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		final int measureWidth = widthMeasureSpec;
		
		// Runs on the first measure only. If the adapter is created later, or the width or column
		// settings change, the threshold is not updated.
		if (!measured) {
			measured = true;
			
			final MediaItemAdapter adapter = this.adapter18;
			if (adapter != null) {
				adapter.setThreshold(this.computeNumColumnCount(
						numColumns, measureWidth, columnWidth,
						horizontalSpacing));
			}

		}
        
	}
	
	/**
	 * With AUTO_FIT and a column width, columns = (width + spacing) / (column width + spacing);
	 * for example, (700 + 10) / (220 + 10) = 3. AUTO_FIT without a column width gives 2, and any
	 * result below 1 becomes 1.
	 */
	private int computeNumColumnCount(int numColumns, final int widthMeasureSpec,
            final int columnWidth, final int horizontalSpacing) {
        int padLeft = getListPaddingLeft();
        final int specMode = MeasureSpec.getMode(widthMeasureSpec);
        final int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int width;

        if (specMode == MeasureSpec.UNSPECIFIED) {
            if (widthMeasureSpec > 0) {
                width = padLeft + widthMeasureSpec + this.getListPaddingRight();
            } else {
                width = this.getListPaddingRight() + padLeft;
            }
            width += this.getVerticalScrollbarWidth();
        } else {
            // In EXACTLY or AT_MOST mode, the spec size is taken as the full width, padding
            // included.
            width = specWidth;
        }

        int widthSize = width - padLeft - this.getListPaddingRight();

        if (numColumns == AUTO_FIT) {
            if (columnWidth > 0) {
                numColumns = (widthSize + horizontalSpacing)
                        / (columnWidth + horizontalSpacing);
            } else {
                numColumns = 2;
            }
        }

        if (numColumns <= 0) {
            numColumns = 1;
        }

        return numColumns;
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is refused, including the down event, so the grid never handles touches
		// itself.
		return false;
	}

	/**
	 * The column width, spacing and column count are cached by these overrides so
	 * computeNumColumnCount can use them at measure time.
	 */
	@Override
	public void setColumnWidth(int columnWidth) {
		this.columnWidth = columnWidth;
		super.setColumnWidth(columnWidth);
	}

	@Override
	public void setHorizontalSpacing(int horizontalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
		super.setHorizontalSpacing(horizontalSpacing);
	}

	@Override
	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
		super.setNumColumns(numColumns);
	}
}
