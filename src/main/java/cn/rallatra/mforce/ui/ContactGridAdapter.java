/*
 * Grid adapter that binds member records to cells, giving each an icon chosen from user type, id
 * and avatar, plus the member name.
 */
package cn.rallatra.mforce.ui;

import android.view.View;

import cn.rallatra.mforce.logic.message.MemberInfo;
import cn.rallatra.mforce.widget.base.grid.BaseMemberGridAdapter;
import cn.rallatra.mforce.widget.base.grid.GridViewHolder;

public final class ContactGridAdapter extends BaseMemberGridAdapter<MemberInfo>
{
  private boolean showDivider;

  @Override
  protected final void bindItem(GridViewHolder holder, int position)
  {
    MemberInfo item = getItem(position);
    holder.icon.setIconByType(item.getUserType(), item.getUserId(), item.getAvatarId());

    if (holder.arrowIcon != null)
    {
      // The last cell hides its arrow unless showDivider is set; with the default false, three
      // items show arrows on cells 0 and 1 only, and a null name shows as empty text.
      if ((position == getCount() - 1) && (!(this.showDivider)))
        holder.arrowIcon.setVisibility(View.INVISIBLE);
      else {
        holder.arrowIcon.setVisibility(View.VISIBLE);
      }

    }

    String itemName = item.getName();
    holder.nameText.setText(itemName != null ? itemName : "");
  }

  public final void setShowDivider(boolean showDivider)
  {
    this.showDivider = showDivider;
  }
}
