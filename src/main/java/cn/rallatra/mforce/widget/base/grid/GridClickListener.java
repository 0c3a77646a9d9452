/*
 * Click listener constructed with an MFContactGrid and its BaseMemberGridAdapter. Its onClick has
 * an empty body.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.view.View;

public final class GridClickListener<T> implements View.OnClickListener {

    private MFContactGrid grid;

	private BaseMemberGridAdapter<T> adapter;

    public GridClickListener(MFContactGrid grid, BaseMemberGridAdapter<T> adapter) {
        this.grid = grid;
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {		
	}
}
