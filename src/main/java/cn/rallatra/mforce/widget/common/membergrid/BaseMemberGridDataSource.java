/*
 * Partial MemberGridItem whose only declared view type is 2 and which reports type 2 at every
 * position; subclasses supply the views, items and count.
 */
package cn.rallatra.mforce.widget.common.membergrid;

public abstract class BaseMemberGridDataSource implements MemberGridItem {

    public BaseMemberGridDataSource() {
    }

    @Override
    public int[] getViewTypes(){
        return new int[]{2};
    }

    @Override
    public int getItemViewType(int position){
        return 2;
    }
}
