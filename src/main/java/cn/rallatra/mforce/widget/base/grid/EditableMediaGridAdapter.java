/*
 * Handles member clicks in the editable media grid. GridItemClickListener gets the first chance,
 * and then this class acts on the position code itself. Code 0 calls showOptionsDialog, but only
 * when the grid is editable and the network is available. Codes 4, 5 and 9 call cancelUpload,
 * hasOptions and dispatchCallback(tag). The boolean returned tells the caller whether the click
 * was consumed.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.content.Context;
import android.view.View;

import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;

public final class EditableMediaGridAdapter extends GridItemClickListener {

    private Context context;

    private MFEditableMediaGrid mediaGrid;

    // Only an editable grid opens the add-media options from its add cell (position 0).
    private boolean editable;

    public final void setEditable(boolean editable) {
        this.editable = editable;
    }

    public EditableMediaGridAdapter(Context context, MFEditableMediaGrid mediaGrid, MediaListAdapter adapter,
                                    MemberGridListener delegate) {
        super(context, mediaGrid, adapter, delegate);
        this.context = context;
        this.mediaGrid = mediaGrid;
    }

    @Override
    public boolean onMemberClick(MemberGridView view, int position, View v,
                                 Object tag) {
        // A true result from the base class ends handling here, so the click is not acted on
        // twice.
        if (super.onMemberClick(view, position, v, tag)) {
            return true;
        }
        View focusView;
        boolean consumed = false;
        switch (position) {
            case 0:
                if (!editable || !NetworkUtils2.isNetworkAvailable(context)) {
                    break;
                }
                // Whichever view in the window holds focus loses it before the dialog call. When
                // nothing has focus, this step is skipped.
                focusView = v.getRootView().findFocus();
                if (focusView != null) {
                    focusView.clearFocus();
                }
                consumed = mediaGrid.showOptionsDialog();
                break;
            case 4:
                consumed = mediaGrid.cancelUpload();
                break;
            case 5:
                consumed = mediaGrid.hasOptions();
                break;
            case 9:
                consumed = mediaGrid.dispatchCallback(tag);
                break;
            // Any other code leaves consumed false.
            default:
                break;
        }
        return consumed;
    }
}
