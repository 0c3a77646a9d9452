/*
 * Supplies a member-grid presenter whose adapter is an EditGridWrapper around a
 * MemberGridAdapter2; createAdapter, overridden from MemberGridPresenter, builds that pair and
 * passes this presenter to the wrapper as its MemberGridViewFactory.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.content.Context;
import android.widget.GridView;

import cn.rallatra.mforce.widget.common.membergrid.MemberGridAdapter2;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridPresenter;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridWrapperAdapter;

/**
 * 提供可编辑网格的适配器
 */
public final class EditGridProvider extends MemberGridPresenter
{
    public EditGridProvider(GridView gridView, MemberGridView memberGridView) {
        super(gridView, memberGridView);
    }

    /**
     * 创建网格适配器
     * 
     * @param gridView  网格视图
     */
    @Override
    protected final MemberGridWrapperAdapter createAdapter(GridView gridView) {
        // Both the data adapter and the wrapper get the application context, not the grid's own
        // context.
        Context applicationContext = gridView.getContext().getApplicationContext();
        MemberGridAdapter2 memberAdapter = new MemberGridAdapter2(applicationContext);
        return new EditGridWrapper<>(applicationContext, memberAdapter, this); 
    }
}
