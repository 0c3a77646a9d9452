/*
 * Wraps a MemberGridAdapter2 and adds optional function cells, each switched on or off by bits of
 * getFlags(): a lead cell at position 0 and trailing cells after the data. computeCount adds the
 * extra cells to the base count, and getDataPosition shifts positions past the lead cell.
 * getItemViewType maps function positions to fixed view types and hands data positions to the
 * wrapped adapter.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.content.Context;
import android.view.View;

import cn.rallatra.mforce.widget.common.membergrid.MemberGridAdapter2;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridViewFactory;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridWrapperAdapter;

public final class EditGridWrapper<T extends MemberGridAdapter2>
          extends MemberGridWrapperAdapter<T>
{
    /**
     * Scratch table of the trailing cells in order, refilled on every getItemViewType call;
     * entries beyond the current count are never read, and four entries fit the four possible
     * trailing cells.
     */
    private int[] slotTypes = new int[4];
    
    public EditGridWrapper(Context context, T dataSource, MemberGridViewFactory gridViewFactory) {
        super(context, dataSource, gridViewFactory);
    }

    @Override
    protected int computeCount() {
        int count = super.computeCount();
        if(hasLeadSlot()) {
            count += 1;
        }
        
        if(hasSecondSlot()) {
            count += 1;
        }
        
        if(hasLastSlot()) {
            count += 1;
        }
        
        return count;
    }
    
    @Override
    protected int getDataPosition(int position) {
        // Position 0 is the lead cell when bit 0x08 is set, so data starts one later.
        if(hasLeadSlot()) {
            position -= 1;
        }
        return position;
    }

    @Override
    protected boolean hasHeader() {
        // Bits 0x40 and 0x80 each suppress the header, whatever the base class decides.
        boolean buss = (getFlags() & 0x40) == 0 && 
                (getFlags() & 0x80) == 0;
        return buss && super.hasHeader();
    }
    
    /**
     * Bit 0x40 hides this cell as well as the second cell and the header; 0x200 hides only this
     * one.
     */
    private boolean hasLastSlot() {
        return (getFlags() & 0x40) == 0
                && (getFlags() & 0x200) == 0
                && (getFlags() & 0x10) != 0;
    }
    
    private boolean hasLeadSlot() {
        return (getFlags() & 8) != 0;
    }
    
    private boolean hasSecondSlot() {
        return (getFlags() & 0x40) == 0
                && (getFlags() & 0x100) == 0
                && (getFlags() & 0x20) != 0;
    }
    
    @Override
    public int getViewTypeCount() {
        return 7 + super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        if(hasLeadSlot()) {
            if(0 == position) {
                return 3;
            }
        }
        
        // 末尾的功能格依次记录在slotTypes中
        int count = getCount();
        int slots = 0;
        if(hasLastSlot()) {
            slotTypes[slots] = 1;
            slots += 1;
        }
        if(hasHeader()) {
            slotTypes[slots] = 2; 
            slots += 1;
        }
        if(hasSecondSlot()) {
            slotTypes[slots] = 4;
            slots += 1;
        }
        if(hasFooter()) {
            slotTypes[slots] = 8;
            slots += 1;
        }
        
        // Worked case: with the last cell and a footer on, slots is 2; for a count of 5, position
        // 3 reads slotTypes[0] (view type 4) and position 4 reads slotTypes[1] (view type 1).
        if(count - position <= slots) {
            int slotType = slotTypes[slots + position - count];
            if(8 == slotType) {
                return 1;
            } else if(4 == slotType) {
                return 5;
            } else if(2 == slotType) {
                return 0;
            } else if(1 == slotType) {
                return 4;
            }
        }
        
        return getDataSource().getItemViewType(getDataPosition(position));
    }

    @Override
    protected void bindFooter(int position, View footerView) {
        // Only positions 0, 1, 4 and 5 follow isFooterHidden; a view at any other position keeps
        // its visibility.
        if(position == 0 || position == 1 
                || position == 4 || position == 5) {
            footerView.setVisibility(isFooterHidden() ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
