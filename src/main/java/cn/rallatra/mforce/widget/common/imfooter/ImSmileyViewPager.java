package cn.rallatra.mforce.widget.common.imfooter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.GridView;

import cn.soldalix.mforce.R;

import java.util.ArrayList;

/**
 * Pages of smileys, 20 a page plus a delete cell, in the order of emotion_texts_zh. A tap is
 * handed to smileyListener as an insert or a delete.
 */
public class ImSmileyViewPager extends ViewPager implements ViewPager.OnPageChangeListener {

	/** Index of the page shown; SmileyItemClickListener turns a cell into a smiley index with it. */
	int pageIndex;

	SmileyInsertListener smileyListener;

	public ImSmileyViewPager(Context context) {
		this(context, null);
	}

	public ImSmileyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildPages(context);
		addOnPageChangeListener(this);
	}

	private void buildPages(Context context) {
		int count = getResources().getStringArray(R.array.emotion_texts_zh).length;
		FooterSpanner spanner = FooterSpanner.getInstance(context);
		ArrayList<GridView> pages = new ArrayList<GridView>();
		// One listener serves every page; it tells pages apart by pageIndex.
		SmileyItemClickListener clickListener = new SmileyItemClickListener(this);
		for (int first = 0; first < count; first += 20) {
			// The last page may be short: 45 smileys give pages of 20, 20 and 5.
			int[] icons = new int[Math.min(20, count - first)];
			for (int i = 0; i < icons.length; i++) {
				icons[i] = spanner.getSmileyIcon(first + i);
			}
			GridView grid = new GridView(context);
			// Seven columns give three rows for 20 smileys plus the delete cell.
			grid.setNumColumns(7);
			grid.setAdapter(new SmileyGridAdapter(this, context, icons));
			grid.setOnItemClickListener(clickListener);
			pages.add(grid);
		}
		// With no smiley texts the loop adds no page and the pager is empty.
		setAdapter(new SmileyPagerAdapter(this, pages));
	}

	public final void setSmileyListener(SmileyInsertListener listener) {
		this.smileyListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		pageIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
