/*
 * Item holder that adds the title stub and its inflated view. VcListAdapter.bindHolder and
 * onBindItem fill them.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.view.ViewStub;

final class TitleStubHolder extends EventItemHolder {
	
	final VcListAdapter adapter;
	
	ViewStub titleStub;
	View titleView;

	TitleStubHolder(VcListAdapter adapter) {
		super(adapter);
		this.adapter = adapter;
	}

}
