/*
 * Backs one grid page of smiley icons. The constructor copies the given icon resource ids into a
 * fixed 21-slot array and puts the delete-button drawable in the last slot, so every page has 21
 * cells. Cells are 36dp ImageViews with center-crop scaling, created once and reused by the grid.
 */
package cn.rallatra.mforce.widget.common.imfooter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.rallatra.android.framework.util.UiUtil;
import cn.soldalix.mforce.R;

final class SmileyGridAdapter extends BaseAdapter{
	/**
	 * 21 slots: 20 smileys plus the delete button in slot 20.
	 */
	private int icons[] = new int[21];
	private Context context;
	final ImSmileyViewPager pager;
		
	public SmileyGridAdapter(ImSmileyViewPager pager, Context context, int icons[]){
		super();
		this.pager = pager;
		this.context = context;
		// Fewer than 20 icons leave the remaining slots at 0; more than 21 makes arraycopy throw
		// IndexOutOfBoundsException.
		System.arraycopy(icons, 0 , this.icons, 0, icons.length);
		this.icons[this.icons.length - 1] = R.drawable.chatting_smiley_del_btn;
	}
	
	@Override
	public final int getCount() {
		// Always 21, however many icons were passed in.
		return icons.length;
	}

	@Override
	public final Object getItem(int position) {
		return icons[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if(convertView == null){
			imageView = new ImageView(context);  
			imageView.setLayoutParams(new AbsListView.LayoutParams(UiUtil.dipToPx(context, 36.0F), UiUtil.dipToPx(context, 36.0F)));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);  
            imageView.setPadding(4, 4, 4, 4);
		}else{  
            imageView = (ImageView) convertView;  
        }
		
		imageView.setImageResource(icons[position]);
		// The selector background is reapplied on every bind, including reused cells.
		imageView.setBackgroundResource(R.drawable.im_footer_item_selector);
		return imageView;
	}
}
