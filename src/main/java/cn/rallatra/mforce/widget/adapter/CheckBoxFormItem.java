/*
 * Form row with a checkbox mirroring the praise field of the widget state's message: onPrepare
 * checks the box for "1", and submitData writes "1" or "0" back.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.soldalix.mforce.R;

public class CheckBoxFormItem extends Widget {
  
  private View childContainer;
  private CheckBox checkBox;
  
  @Override
  protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup container) {
    // The title and views are bound only on first inflation; a recycled view is returned
    // unchanged.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.widget_single_form_item_with_choose_btn, container, false);
      childContainer = convertView.findViewById(R.id.widget_child_container);
      checkBox = (CheckBox) convertView.findViewById(R.id.widget_form_item_ckb);
      ((TextView) convertView.findViewById(R.id.widget_form_item_key))
        .setText(WidgetHelper.getTitle(getProperty()));
    }
    return convertView;
  }

  @Override
  protected final View getDividerTarget() {
    return childContainer;
  }

  @Override
  protected final void onPrepare(WidgetState state) {
    WidgetState checkable = state;
    MqttMessage m = checkable.getMessageContent();
    if (m != null) {
      // Only "1" checks the box; any other value clears it, and no message leaves the box as it is.
      checkBox.setChecked("1".equals(m.getPraise()));
    }
  }
  
  @Override
  protected final boolean submitData(WidgetState state, boolean checkValid) {
    WidgetState savable = state;
    // Expects a message in the state, since it is written without a null check; the result is true
    // whatever checkValid says.
    MqttMessage m = savable.getMessageContent();
    m.setPraise(checkBox.isChecked() ? "1" : "0");
    return true;
  }

}
