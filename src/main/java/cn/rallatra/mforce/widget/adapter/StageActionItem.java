/*
 * Action icon row that, when tapped while isAllowed rejects the property, creates and submits a
 * record with status "7" and opens FillReason with that record as JSON and the property title.
 * deactivate hides the icon once the host's app info carries status "7".
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.FillReason;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

public class StageActionItem extends BaseButtonItem {
  
  private View actionView;
  
  @Override
  protected final void onViewBound(final View view) {
    actionView = inflateItem(view, getProperty(), R.drawable.ic_ok);
    view.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    final WidgetNode p = getProperty();
    // Nothing happens when the property is allowed, when there is no app info, or when its status
    // is already "7".
    if (!isAllowed(p)) {
      final WidgetEnvironment env = getHost();
      MqttMessage msg = env.getAppInfo();
      if (msg != null) {
        if (!"7".equals(msg.getStatus())) {
          String title = WidgetHelper.getTitle(p);
          final Context c = env.getContext();
          Intent i = FillReason.createIntent(c, WidgetHelper.createAndSubmitRecord(env, "7").toJson(), title);
          WidgetHelper.startIntentFromWidget(env, i);
        }
      }
    }
  }
  
  @Override
  protected final void deactivate() {
    MqttMessage m = getHost().getAppInfo();
    String status = m != null ? m.getStatus() : null;
    if ("7".equals(status)) {
      actionView.setVisibility(View.GONE);
    } else {
      actionView.setVisibility(View.VISIBLE);
    }
  }

}
