/*
 * Draws a vertical index strip and maps each touch to one of 30 index characters. It tells a
 * LetterSelectionListener about the letter and scrolls the attached ListView to the matching
 * section of its SectionIndexer. attach must run before touches can scroll, since it supplies the
 * list, the indexer and the section array. setFrame keeps the view from moving its bottom edge up
 * until resetMaxBottom is called, and setVisibility tells an IndexListener each time the
 * visibility really changes.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;

import cn.rallatra.android.framework.ui.view.IndexBarListener;
import cn.rallatra.android.framework.ui.view.IndexListener;
import cn.rallatra.android.framework.ui.view.LetterSelectionListener;

public class SectionIndexerView extends ImageView implements IndexBarListener {
	/**
	 * The strip is divided into equal slots in this order, from top to bottom.
	 */
	private static final char[] indexChars = { '@', '\u2605', '&', 'A', 'B', 'C',
			'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
			'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#' };
	private ListView listView;
	private Object[] sections;
	private LetterSelectionListener sectionListener;
	private SectionIndexer indexer;
	private IndexListener popupListener;

	private int maxBottom;

	public SectionIndexerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SectionIndexerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SectionIndexerView(Context context) {
		super(context);
	}

	private void handleTouch(MotionEvent event) {
		if (sectionListener == null) {
			return;
		}
		// The slot height uses integer division, then float division. With a height of 600, each
		// slot is 20, so y=65 gives idx 3, 'A'. A height under 30 gives a slot of 0, the float
		// division yields infinity, and the result is cast to Integer.MAX_VALUE, which the range
		// check rejects.
		int idx = (int) (event.getY() / (getHeight() / indexChars.length));
		if (idx >= indexChars.length || idx < 0) {
			return;
		}
		char sec = indexChars[idx];
		sectionListener.onLetterSelected(sec);
		switch (sec) {
		// '@' jumps to the first row, only when the list has header views.
		case '@':
			if (listView != null && listView.getCount() > 0
					&& listView.getHeaderViewsCount() > 0) {
				listView.setSelection(0);
			}
			break;
		// The star and '#' map to the section names "01" and "80"; letters and '&' pass through as
		// themselves.
		case '\u2605':
			scrollToSection("01");
			break;
		case '#':
			scrollToSection("80");
			break;
		default:
			scrollToSection(String.valueOf(sec));
			break;
		}
	}

	private void scrollToSection(String section) {
		if (sections == null || sections.length == 0) {
			return;
		}
		// '&' stands for the sections 05 through 09, written as one string for the contains check
		// below.
		if ("&".equals(section)) {
			section = "05,06,07,08,09";
		}
		int nSec = 0;
		for (Object obj : sections) {
			String s = String.valueOf(obj);
			// The first section whose text occurs inside the requested string wins, and the loop
			// stops there, found or not.
			if (section.contains(s)) {
				int pos = indexer.getPositionForSection(nSec);
				if (pos >= 0) {
					// Indexer positions leave out list headers, so the header count is added to
					// reach the real row. A negative position is ignored.
					listView.setSelection(pos + listView
							.getHeaderViewsCount());
				}
				break;
			}
			nSec++;
		}
	}

	public final LetterSelectionListener getSectionListener() {
		return sectionListener;
	}

	@Override
	public final void attach(SectionIndexer indexer, ListView listView) {
		this.listView = listView;
		this.indexer = indexer;
		sections = indexer.getSections();
	}

	public final void setSectionListener(LetterSelectionListener sectionListener) {
		this.sectionListener = sectionListener;
	}

	public final void setPopupListener(IndexListener popupListener) {
		this.popupListener = popupListener;
	}

	public final void resetMaxBottom() {
		maxBottom = 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean res = true;
		// Returning true for down, move, up and cancel keeps the rest of the gesture on this view.
		// Other actions go to the ImageView default.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			handleTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			handleTouch(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (sectionListener != null) {
				sectionListener.onSelectionCleared();
			}
			setPressed(false);
			break;
		default:
			res = super.onTouchEvent(event);
			break;
		}
		return res;
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		// A layout that would move the bottom edge above the largest bottom seen so far is
		// refused. Only resetMaxBottom lets the strip shrink again.
		if (b < maxBottom) {
			return false;
		} else {
			this.maxBottom = b;
			return super.setFrame(l, t, r, b);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// The listener is called only on a real change, and after the new visibility is applied.
		boolean dirty = visibility != getVisibility();
		super.setVisibility(visibility);
		if (dirty && popupListener != null) {
			popupListener.onIndexChanged(visibility);
		}
	}
}
