/*
 * Table widget that turns off behavior deciding. It copies each row's productName cell into the
 * options as caption_title_before, skipping the copy when that cell is null.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;

import cn.rallatra.mforce.widget.common.table.TableItem;

public class ProductCaptionListAdapter extends InformationTableWidget {

	@Override
	protected final boolean shouldDecideBehavior() {
		return false;
	}

	@Override
	protected final void onRowBound(TableItem item, Bundle options) {
		String title = item.getCellText(0, "productName",false);
		if (title != null){
			options.putString("caption_title_before", title);
		}
	}
	
}
