package cn.rallatra.mforce.widget.common.membergrid;

/**
 * Data source that keeps the selected position pushed to it by
 * MemberGridControllerBase.setGridFlags.
 */
public abstract class MemberGridAdapter extends BaseMemberGridDataSource implements PositionAware {

    private int position;

    public MemberGridAdapter() {
    }

    @Override
    public final void setPosition(int position){
        this.position = position;
    }

    public final int getPosition(){
        return this.position;
    }
}
