/*
 * Turns a tap on a smiley grid cell into a call on the pager's smiley listener. Cell 20 asks for a
 * deletion. Any other cell looks up its emotion text by page and cell, converts it to spanned
 * smiley text, and inserts it.
 */
package cn.rallatra.mforce.widget.common.imfooter;

import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.mforce.R;

final class SmileyItemClickListener implements AdapterView.OnItemClickListener {
    final ImSmileyViewPager pager;
    
    SmileyItemClickListener(ImSmileyViewPager pager){
    	this.pager = pager;
    }

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// the last cell of each 20-smiley page is the delete button
		if(position == 20){
			pager.smileyListener.deleteSmiley();
		}else{
			// The text index is pageIndex * 20 + position; for example, page 2, cell 5 gives 45.
			// Cells past the end of the text array, such as unused slots on the last page, do
			// nothing.
			if(pager.pageIndex * 20 + position < pager.getResources().getStringArray(R.array.emotion_texts_zh).length){
				CharSequence smileyText = FooterSpanner.getInstance(pager.getContext()).addSmileySpans(pager.getResources().getStringArray(R.array.emotion_texts_zh)[pager.pageIndex * 20 + position]);
				pager.smileyListener.insertSmiley(smileyText);
			}
		}
	}
}
