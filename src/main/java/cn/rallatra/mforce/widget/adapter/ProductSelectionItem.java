/*
 * Lets the user pick products on the ProductTable screen and keeps the picked list and its total
 * count, showing the count as the value text. onPrepare restores both from the message table, and
 * onClick passes the current list to the picker. onActivityResult stores what comes back under
 * request code 3005, and submitData writes the list and the value text into the message table.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Table;
import cn.rallatra.mforce.ui.ProductTable;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;

import java.util.ArrayList;
import java.util.List;

public class ProductSelectionItem extends InputHintWidget {
  private ArrayList<String> selectedProducts;
  private long totalCount = 0;

  @Override
  protected final boolean handleBack() {
    // True only when the selection is non-empty; a null or empty list gives false.
    return selectedProducts != null && selectedProducts.size() > 0;
  }

  @Override
  protected final void onActivityResult(int code, int result, Intent payload) {
    if (result != Activity.RESULT_OK) {
      return;
    }
    switch (code) {
    case 3005:
      if (payload != null) {
        Bundle bundle = payload.getExtras();
        if (bundle != null) {
          totalCount = bundle.getLong("total_count");
          // A count of zero or less leaves the value text empty instead of showing "0".
          if (totalCount > 0) {
            setValueText(String.valueOf(totalCount));
          }
          else {
            setValueText("");
          }
          // Replaces the selection even when the result has no "datas" list, in which case the
          // selection becomes null.
          selectedProducts = bundle
              .getStringArrayList("datas");
        }
      }
      break;
    }
  }

  @Override
  protected final void onPrepare(WidgetState state) {
    MqttMessage item = state.getMessageContent();
    if (item != null && getValueView() != null) {
      Table table = item.getTable();
      if (table != null) {
        List<String> list = table.getData();
        if (list != null) {
          // Copies the stored list, so later changes to the selection do not touch the table's
          // list.
          selectedProducts = new ArrayList<String>(list);
        }

        String text = table.getMfAndroidTotalCount();
        setValueText(text == null ? "" : text);
        // totalCount is parsed only from non-empty text; otherwise it keeps its earlier value.
        if (!StringUtil.isEmpty(text)) {
          totalCount = Long.parseLong(text);
        }
      }
    }
  }

  @Override
  protected final boolean isModal() {
    return true;
  }

  @Override
  protected final boolean submitData(WidgetState state, boolean required) {
    boolean result = true;

    // When the field is not required, an empty or null selection is still written to the table.
    if (required && (selectedProducts == null || selectedProducts.isEmpty())) {
      WidgetHelper.showEmptySelectorMessage(getProperty(), getHost());
      result = false;
    }
    else {
      MqttMessage msg = state.getMessageContent();
      Table table = msg.getTable();
      if (table == null) {
        table = new Table();
      }
      table.setData(selectedProducts);
      // The displayed text is stored as the total, so a zero count is saved as an empty string.
      table.setMfAndroidTotalCount(getValueText());
      msg.setTable(table);
    }
    return result;
  }

  @Override
  public void onClick(View v) {
    WidgetEnvironment hostActivity = getHost();
    Intent intent = new Intent(hostActivity.getContext(), ProductTable.class);
    intent.putExtra("appId", hostActivity.getAppId());
    intent.putExtra("flag", 1);
    intent.putExtra("datas", selectedProducts);

    // Request code 3005 must match the case in onActivityResult for the result to be read.
    WidgetHelper.startIntentForResult(hostActivity, intent, 3005);
  }

}
