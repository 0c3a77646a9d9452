/*
 * A photo picker grid that is its own MemberGridListener. Type 2 clicks toggle a PhotoSelection
 * between selected and not selected, and the list of selected local paths is updated to match. The
 * width is split into three equal columns from the display width at construction. setPhotos builds
 * the PhotoSelectorAdapter once with that width and afterwards only swaps its items.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import cn.rallatra.mforce.logic.message.PhotoSelection;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;

import java.util.ArrayList;

public class PhotoGridView extends MFMediaGrid implements MemberGridListener
{
    private PhotoSelectorAdapter photoAdapter;
    
    /**
     * Created on the first toggle; each local path appears at most once, in the order it was
     * selected.
     */
    private ArrayList<String> selectedPaths;
    
    private int columnWidth;
    
    public PhotoGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initColumns(context);
    }
    
    public PhotoGridView(Context context)
    {
        super(context);
        initColumns(context);
    }

    public PhotoGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initColumns(context);
    }
    
    private void initColumns(Context context)
    {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Example: a 1080 px display with 30 px padding on each side gives 1020 / 3 = 340 px
        // columns. The padding is read at construction time.
        int width = wm.getDefaultDisplay().getWidth() - getPaddingLeft() - getPaddingRight();
        int numColumns = 3;
        columnWidth = width / numColumns;
        setColumnWidth(columnWidth);
    }
    
    @Override
    public final boolean onMemberClick(MemberGridView memberGrid, int type,
            View view, Object data)
    {
        boolean controlGesture = false;
        // Only type 2 is handled, and the method returns false in every case.
        switch(type)
        {
            case 2:
                PhotoSelection photoSelection = (PhotoSelection)data;
                String localUrl = photoSelection.getLocalUri();
                if(selectedPaths == null)
                {
                    selectedPaths = new ArrayList<String>();
                }
                // Select types other than 0 and 1 are written back unchanged, and the path list is
                // left as it is.
                int selectType = photoSelection.getSelectType();
                // Toggles between selected (1) and not selected (0)
                if(selectType == 1)
                {
                    if(selectedPaths.contains(localUrl))
                    {
                        selectedPaths.remove(localUrl);
                    }
                    selectType = 0;
                }
                else if(selectType == 0)
                {
                    if(!selectedPaths.contains(localUrl))
                    {
                        selectedPaths.add(localUrl);
                    }
                    selectType = 1;
                }
                photoSelection.setSelectType(selectType);
                // Redraws so the cell shows its new selection state.
                refresh();
                break;
        }
        
        return controlGesture;
    }
    
    public final void setPhotos(
            ArrayList<PhotoSelection> photoSelectionList,
            OnClickListener selectionListener)
    {
        // The adapter keeps the selection listener from the first call; listeners passed in later
        // calls are not used.
        if(photoAdapter == null)
        {
            photoAdapter = new PhotoSelectorAdapter(columnWidth, selectionListener);
            this.setGridAdapter(photoAdapter);
        }
        photoAdapter.setItems(photoSelectionList);
        refresh();
    }
    
    @Override
    public final void refresh()
    {
        // Goes to the controller from getController directly instead of the superclass refresh.
        getController().refresh();
    }
}
