/*
 * Grid item provider that uses the editable cell layout and its own icons for types 3, 0, 4 and 5,
 * leaving other types to the base class.
 */
package cn.rallatra.mforce.widget.base.grid;

import cn.soldalix.mforce.R;

public class PlaceholderGridAdapter extends GridItemViewProvider
{

    public PlaceholderGridAdapter() {
    }

    public PlaceholderGridAdapter(byte unused) {
        super(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_grid_edit_item;
    }
    
    @Override
    protected int getIconResource(int type) {
        if(3 == type) {
            return R.drawable.ic_mic;
        } else if(0 == type) {
            return R.drawable.ic_pic;
        } else if(4 == type) {
        	return R.drawable.ic_file;
        } else if(5 == type) {
        	return R.drawable.ic_video;
        } else {
            return super.getIconResource(type);
        }
    }

}
