/*
 * Editable list of stages, one row per stage, each row holding a name cell and a text input cell
 * built from the stageFormCell child property. On first inflation the stages stored for the
 * current company user are loaded; if there are none, a type "3007" request is sent and onResult
 * reloads the stored stages when the sender reports back. onPrepare can instead fill the list from
 * JSON in the state's message, and refreshRows keeps the child rows in step with items. submitData
 * turns the rows back into a JSON stage list sent as a type "3002" message.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.ProductStage;
import cn.rallatra.mforce.logic.transport.data.CompanyStage;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.StageListData;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public class StageListItem extends Widget implements ResultListener2 {

  private LinearLayout rowContainer;
  /**
   * Row count from the "length" property, replaced by the number of stages once any are loaded.
   */
  private int rowCount;
  private WidgetNode cellProperty;
  private ArrayList<ProductStage> items;
  /**
   * Per-row texts for the input cells (titles) and name cells (labels); taken from the property,
   * then rebuilt from stage names and descriptions by refreshRows.
   */
  private String[] titles;
  private String[] labels;
  /**
   * Sender for the stage request, created in loadView and released in onStart.
   */
  private MessageSender stageLoader;
  
  @Override
  protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup container) {
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.widget_view_list, container, false);
      rowContainer = (LinearLayout) convertView.findViewById(R.id.widget_container);
      final Context c = getHost().getContext();
      final String uid = UserInfo.getInstance().getUserId();
      String account = UserManager.getUserAccount(c, uid);
      WidgetNode p = getProperty();
      if (p.hasKey("titles")) {
        titles = p.getStringArray("titles");
      }
      if (p.hasKey("lables")) {
        labels = p.getStringArray("lables");
      }
      // Integer.parseInt throws NumberFormatException if "length" is not a decimal integer.
      if (p.hasKey("length")) {
        rowCount = Integer.parseInt(p.getString("length"));
      }
      if (p.hasKey("stageFormCell")) {
        cellProperty = p.getChild("stageFormCell");
      }
      items = ProductStage.queryByCompanyUser(c, uid, account != null ? account : "");
      // No stages stored locally: request them and refresh the rows when the result arrives
      if (items == null || items.isEmpty()) {
        final WidgetEnvironment env = getHost();
        String behaviorId = env.getBehaviorId();
        String appId = env.getAppId();
        String msgId = env.getMsgId();
        String refId = AppMsgManager.randomId();
        MqttMessage msg = new MqttMessage();
        msg.setRefId(refId);
        msg.setType("3007");
        msg.setAppId(appId);
        msg.setId(msgId);
        msg.setBehaviorId(behaviorId);
        NetworkUtils2.send(msg);
        if (stageLoader == null) {
          final WidgetEnvironment host = getHost();
          final Context context = host.getContext();
          stageLoader = new MessageSender(host, new ProgressDialogCallback(context), this);
        }
        stageLoader.sendAndNotify(msg, false);
      }
      // Rows are built right away from what is available: stored stages, or the property's titles,
      // labels and length.
      refreshRows();
    }
    return convertView;
  }

  private void refreshRows() {
    // Without a stageFormCell property no rows are built or removed.
    if (cellProperty != null) {
      // Stages, when present, override the property texts: names go to titles, descriptions to
      // labels.
      if (items != null && !items.isEmpty()) {
        rowCount = items.size();
        titles = new String[rowCount];
        labels = new String[rowCount];
        for (int i = 0; i < rowCount; i++) {
          ProductStage s = items.get(i);
          titles[i] = s.getStageName();
          labels[i] = s.getStageDesc();
        }
      }
      List<Widget> children = getChildren();
      int childSize = children != null ? children.size() : 0;
      
      // Runs to the larger of the child count and rowCount: indexes below both reuse a child,
      // indexes past the children add one, and each index past rowCount removes the child at
      // position rowCount. With 3 stages and 5 children, rows 0 to 2 are updated and index 3 is
      // removed twice; with 3 stages and 2 children, a third row is added.
      for (int i = 0, length = Math.max(childSize, rowCount); i < length; i++) {
        if (i >= rowCount) {
          removeChild(children.get(rowCount));
          continue;
        }
        StageRowItem rowItem;
        if (i < childSize) {
          rowItem = (StageRowItem) children.get(i);
        } else {
          rowItem = (StageRowItem) addChildFromProperty(cellProperty);
        }
        // Each row is expected to hold the name cell first and the input cell second, as built
        // from stageFormCell.
        StageNameCell nameCell = (StageNameCell) rowItem.getChildren().get(0);
        TextInputCell inputCell = (TextInputCell) rowItem.getChildren().get(1);
        // A missing array entry leaves the cell text unchanged; a null entry clears it.
        boolean hasLabelTitle = labels != null && labels.length > i;
        if (hasLabelTitle && nameCell != null) {
          String label = labels[i];
          label = label != null ? label : "";
          nameCell.setText(label);
        }
        boolean hasTitle = titles != null && titles.length > i;
        if (hasTitle && inputCell != null) {
          String title = titles[i];
          title = title != null ? title : "";
          inputCell.setText(title);
        }
      }
    }
  }

  @Override
  protected final boolean submitData(WidgetState savable, boolean checkValid) {
    final WidgetEnvironment env = getHost();
    env.getAppId();
    final String refId;
    refId = AppMsgManager.randomId();
    List<Widget> children = getChildren();
    // With validation on and no rows at all, submission fails when the property marks the field as
    // not-null.
    if (checkValid && children == null) {
      WidgetNode p = getProperty();
      if (WidgetHelper.isNotNullEnabled(p)) {
        return false;
      }
    }
    MqttMessage m = savable.getMessageContent();
    StageListData result = new StageListData();
    List<CompanyStage> l = new ArrayList<CompanyStage>();
    for (int i = 0; children != null && i < children.size(); i++) {
      CompanyStage s = new CompanyStage();
      StageRowItem rowItem = (StageRowItem) children.get(i);
      StageNameCell nameCell = (StageNameCell) rowItem.getChildren().get(0);
      TextInputCell inputCell = (TextInputCell) rowItem.getChildren().get(1);
      String name = nameCell.getText();
      String value = inputCell.getText();
      // An empty input in any row fails validation for a not-null field and shows a message; the
      // loop stops at that row.
      if (checkValid && StringUtil.isEmpty(value)) {
        WidgetNode p = getProperty();
        if (WidgetHelper.isNotNullEnabled(p)) {
          WidgetHelper.showMessageRes(env, R.string.widget_stage_from_cell_empty);
          return false;
        }
      }
      
      // Row i is paired with the stage at the same index in items; a stored stage id is sent as a
      // number, and without one the id is left unset, with -1 marking that case.
      long id = -1L;
      if (items != null && !items.isEmpty()) {
        ProductStage ps = items.get(i);
        String stageId = ps != null ? ps.getStageId() : null;
        id = !StringUtil.isEmpty(stageId) ? Long.parseLong(stageId) : -1L;
      }
      if (id != -1L) {
        s.setId(Long.valueOf(id));
      }
      s.setStageName(value);
      s.setStageDesc(name);
      l.add(s);
    }
    result.setStageList(l);
    m.setContent(GsonHolder.getGson().toJson(result));
    m.setType("3002");
    m.setRefId(refId);
    m.setBehaviorId(env.getBehaviorId());
    NetworkUtils2.send(m);
    return true;
  }

  @Override
  protected final boolean isCacheable() {
    return false;
  }

  @Override
  protected final boolean isValid() {
    return true;
  }

  @Override
  protected final void addChildView(View v, Widget w) {
    rowContainer.addView(v);
  }

  /**
   * Reloads items from the stages stored for the reply, then rebuilds the rows from them.
   */
  @Override
  public final void onResult(MessageSender sender, String refId, String result) {
    final Context c = getHost().getContext();
    final String uid = UserInfo.getInstance().getUserId();
    String account = UserManager.getUserAccount(c, uid);
    items = ProductStage.queryByCompanyUser(c, uid, account != null ? account : "");
    refreshRows();
  }

  @Override
  protected final void onPrepare(WidgetState state) {
    // Items are reset before parsing, so an empty or missing message leaves no stages and the rows
    // untouched.
    if (items == null) {
      items = new ArrayList<ProductStage>();
    } else {
      items.clear();
    }
    MqttMessage m = state.getMessageContent();
    if (m != null) {
      String c = m.getContent();
      if (!StringUtil.isEmpty(c)) {
        StageListData sl = GsonHolder.getGson().fromJson(c, StageListData.class);
        if (sl != null) {
          List<CompanyStage> l = sl.getStageList();
          if (l != null && !l.isEmpty()) {
            getHost();
            String uid = UserInfo.getInstance().getUserId();
            for (CompanyStage s : l) {
              ProductStage ps = new ProductStage();
              ps.setCompanyId(s.getCompanyId());
              ps.setStageDesc(s.getStageDesc());
              ps.setStageId(String.valueOf(s.getId()));
              ps.setStageName(s.getStageName());
              ps.setUserId(uid);
              items.add(ps);
            }
            refreshRows();
          }
        }
      }
    }
  }
  
  @Override
  protected final void onStart() {
    super.onStart();
    // Releases the sender started by loadView; a later request in loadView creates a new one.
    if (stageLoader != null) {
      stageLoader.destroy();
      stageLoader = null;
    }
  }

  @Override
  protected final void removeViewFromParent(View view) {
    rowContainer.removeView(view);
  }
}
