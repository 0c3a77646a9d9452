/*
 * Action button bound from the widget property that a tap uses to open a behavior through
 * WidgetHelper. The button is shown only when UserManager reports the current user as a company
 * user.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;

public class ButtonActionItem extends BaseButtonItem {
  
  private Button button;

  @Override
  protected final void onViewBound(View view){
    super.onViewBound(view);
    button = (Button) view;
    final WidgetNode p = getProperty();
    bindButton(button, p);
    button.setOnClickListener(this);
    final WidgetEnvironment env = getHost();
    final Context c = env.getContext();
    final UserInfo u = UserInfo.getInstance();
    final String uid = u.getUserId();
    // Visibility is decided on each binding, from the user id UserInfo holds at that moment.
    final boolean isCompanyUser = UserManager.isCompanyUser(c, uid); 
    if (isCompanyUser) {
      button.setVisibility(View.VISIBLE);
    } else {
      button.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    WidgetHelper.openBehaviorFromProperty(getProperty(), getHost(), null);
  }

}
