package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.extend.school.data.ScoreInfo;
import cn.rallatra.mforce.extend.school.ui.SelectEntityList;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;

/**
 * Class selector of a report card ("classSelector"). A tap opens the class list; the picked class
 * id and name are kept for ReportCardPanel, which reads them with getSelectedId and getStateKey.
 * A saved report card restores them from its score content. Each change is announced with event
 * 1011 carrying the class id and name.
 */
public class ClassSelectFragment extends InputHintWidget {

    private static final int REQUEST_SELECT_CLASS = 3021;

    private String selectedId;

    private String className;

    @Override
    public void onClick(View v) {
        WidgetEnvironment host = getHost();
        UiUtil.hideSoftInput(host.getContext(), v.getWindowToken());
        WidgetNode property = getProperty();
        // showAll is true when the key is absent; when the key is present, it must be a true
        // property.
        boolean showAll = !property.hasKey("showAll") || WidgetHelper.isTrueProperty(property, "showAll");
        WidgetHelper.startIntentForResult(host,
                SelectEntityList.createClassIntent(host.getContext(), selectedId, showAll),
                REQUEST_SELECT_CLASS);
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or missing data leaves the selection as it was.
        if (requestCode == REQUEST_SELECT_CLASS && resultCode == Activity.RESULT_OK && data != null) {
            // Marked as input even when the same class is picked again.
            hasInput = true;
            String id = data.getStringExtra("selected_id");
            String name = data.getStringExtra("selected_text");
            // Picking the current class again sends no event 1011 and keeps the stored name.
            if (!StringUtil.isEqual(id, selectedId)) {
                setSelection(id, name);
            }
        }
    }

    @Override
    protected void onPrepare(WidgetState state) {
        MqttMessage data = state.getMessageContent();
        // Only a saved score that names a class restores the selection, and the restore is
        // announced with event 1011 like a pick.
        if (data != null && !StringUtil.isEmpty(data.getContent())) {
            ScoreInfo scoreInfo = ScoreInfo.parseScore(data.getContent());
            if (scoreInfo != null && !StringUtil.isEmpty(scoreInfo.getClassId())) {
                setSelection(scoreInfo.getClassId(), scoreInfo.getClassName());
            }
        }
    }

    /**
     * Id, name, shown text and the event change together, so getSelectedId and getStateKey always
     * match what listeners last received under "id" and "text".
     */
    private void setSelection(String id, String name) {
        selectedId = id;
        className = name;
        setValueText(name);
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("text", name);
        getHost().sendMessage(this, 1011, bundle);
    }

    @Override
    protected final boolean isModal() {
        return true;
    }

    /**
     * Id of the picked class, or null before a pick.
     */
    public final String getSelectedId() {
        return selectedId;
    }

    /**
     * Name of the picked class, or null before a pick.
     */
    public final String getStateKey() {
        return className;
    }
}
