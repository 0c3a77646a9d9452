/*
 * A modal list of scoring rows, each with a score and a reason, followed by an add button. Rows
 * come from the question message's children when there are any, otherwise from the property's
 * parallel "titles" and "values" arrays. refreshViews keeps items and container children aligned
 * by index. Tapping a row's score records selectedIndex and requests the footer number picker,
 * whose value is checked in acceptsChild. Tapping delete asks for confirmation through
 * ScoreDeleteConfirmListener. When editable, submitData rebuilds the message children from the row
 * views.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.common.replyexplain.EditTextView;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScoreListField extends Widget implements View.OnClickListener {
    private View rootView;
    /**
     * Question children taken from the arguments or the prepared message and fed to loadItems.
     */
    private List<MqttMessage> questions;
    /**
     * Cleared when the question data's extension reads "false" in any letter case, which hides the
     * whole widget.
     */
    private boolean visible = true;
    /**
     * Cached property array that is kept across calls, so a later build without the key reuses the
     * previous array.
     */
    private String[] titles;
    private String[] values;
    private boolean editable;
    /**
     * Package-visible so ScoreDeleteConfirmListener can remove from it. Index i matches container
     * child i.
     */
    ArrayList<ScoreItem> items;
    /**
     * Built on the first refresh and reused for every add button after that.
     */
    private LinearLayout.LayoutParams itemLayoutParams;
    /**
     * Holds one row view per item, with the add button as its last child.
     */
    LinearLayout container;
    private AlertDialog dialog;
    /**
     * Row index of the last tapped score cell or delete control, read by acceptsChild and by the
     * delete listener.
     */
    int selectedIndex;
    /**
     * The number picker child captured in onChildBound, null until it is bound.
     */
    private NumberPickerWidget listener;

    public ScoreListField() {
    }

    /**
     * Builds items from the message children, taking each child's praise as the score and its
     * content as the reason. An absent or empty list falls back to the property arrays, so items
     * is non-null after this call.
     */
    private void loadItems(List<MqttMessage> contentChildren) {
        ArrayList<ScoreItem> newItems = null;

        if (contentChildren != null && !contentChildren.isEmpty()) {
            newItems = new ArrayList<ScoreItem>();
            Iterator<MqttMessage> it = contentChildren.iterator();
            while (it.hasNext()) {
                MqttMessage question = it.next();
                ScoreItem scoreItem = new ScoreItem(this);
                scoreItem.value = question.getPraise();
                scoreItem.label = question.getContent();
                newItems.add(scoreItem);
            }
        }

        if (newItems == null || newItems.isEmpty()) {
            items = buildItemsFromArrays();
        } else {
            items = newItems;
        }
    }

    /**
     * Reconciles container children with items without recreating existing rows. It drops the add
     * button, trims surplus rows, inflates missing ones, rebinds every row, then appends a new add
     * button. For example, with 3 items and 5 children (4 rows plus the button), the button and
     * the fourth row are removed before binding.
     */
    final void refreshViews() {
        WidgetEnvironment host = getHost();
        Context context = host.getContext();

        if (container != null) {
            ArrayList<ScoreItem> currentItems = items;
            int size = currentItems.size();
            int viewCount = container.getChildCount();

            // the last child is the "add" button, which is re-added below
            if (viewCount > 0) {
                container.removeViewAt(viewCount - 1);
            }

            // Row views beyond the current items are dropped so indices keep matching.
            while (container.getChildCount() > size) {
                container.removeViewAt(container.getChildCount() - 1);
            }

            LayoutInflater inflater = host.getInflater();

            for (int i = 0; i < size; i++) {
                ScoreItem item = currentItems.get(i);
                // Views past items.size() were removed above.
                View child = container.getChildAt(i);

                // Null only for indices past the existing rows, such as after the add button
                // appends an item.
                if (child == null) {
                    child = inflater.inflate(R.layout.widget_multi_score, container, false);
                    container.addView(child);
                }

                LinearLayout scoreContainer = (LinearLayout) child.findViewById(R.id.widget_child_container);
                TextView scoreKey = (TextView) child
                        .findViewById(R.id.widget_form_item_key);
                EditTextView reasonText = (EditTextView) child.findViewById(R.id.widget_input_text);
                ImageView deleteButton = (ImageView) child.findViewById(R.id.widget_form_item_delete);
                deleteButton.setOnClickListener(this);

                // The first two rows never show a delete control.
                if (i >= 0 && i <= 1) {
                    deleteButton.setVisibility(View.GONE);
                }

                String value = item.value;
                String label = item.label;
                String scoreText;

                // An empty value shows the prompt text instead of a formatted score.
                if (!StringUtil.isEmpty(value)) {
                    scoreText = context.getString(R.string.widget_evaluate_item_score, value);
                } else {
                    scoreText = context.getString(R.string.widget_evaluate_input_score_tip);
                }

                scoreKey.setText(scoreText);

                // An empty label leaves whatever text a reused row already holds.
                if (!StringUtil.isEmpty(label)) {
                    reasonText.setText(label);
                }

                scoreContainer.setOnClickListener(this);
            }
        }

        WidgetEnvironment addBtnHost = getHost();
        Context addBtnContext = addBtnHost.getContext();
        Button addButton = (Button) addBtnHost.getInflater().inflate(R.layout.btn_normal, container, false);
        addButton.setBackgroundResource(R.drawable.btn_blue);
        addButton.setText(R.string.widget_evaluate_new_item);
        addButton.setOnClickListener(this);

        if (itemLayoutParams == null) {
            itemLayoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            itemLayoutParams.topMargin = addBtnContext.getResources().getDimensionPixelSize(
                    R.dimen.button_group_space_full_height);
            itemLayoutParams.leftMargin = addBtnContext.getResources().getDimensionPixelSize(
                    R.dimen.button_group_space_left);
            itemLayoutParams.rightMargin = addBtnContext.getResources().getDimensionPixelSize(
                    R.dimen.button_group_space_right);
        }

        // Adding the button last keeps it at index childCount - 1, which submitData relies on when
        // counting rows.
        container.addView(addButton, itemLayoutParams);
    }

    /**
     * Pairs titles[i] as the label with values[i] as the score. If either array is missing or
     * their lengths differ, the list is empty. With titles [A, B] and values [5, 3], it yields two
     * rows: 5/A and 3/B.
     */
    private ArrayList<ScoreItem> buildItemsFromArrays() {
        ArrayList<ScoreItem> newItems = new ArrayList<ScoreItem>();
        WidgetNode property = getProperty();

        if (property.hasKey("titles")) {
            titles = property.getStringArray("titles");
        }

        if (property.hasKey("values")) {
            values = property.getStringArray("values");
        }

        if (values != null && titles != null) {
            int length = values.length;
            if (length == titles.length) {
                for (int i = 0; i < length; i++) {
                    ScoreItem item = new ScoreItem(this);
                    item.value = values[i];
                    item.label = titles[i];
                    newItems.add(item);
                }
            }
        }

        return newItems;
    }

    /**
     * True only when the field is editable and at least one row has a non-empty reason.
     */
    @Override
    protected final boolean handleBack() {
        if (editable) {
            if (items == null || items.isEmpty()) {
                return false;
            }

            Iterator<ScoreItem> it = items.iterator();
            while (it.hasNext()) {
                ScoreItem item = it.next();
                if (!StringUtil.isEmpty(item.label))
                    return true;
            }
        }

        return false;
    }

    /**
     * On first inflation, reads "question_data" from the host arguments, builds the rows, and
     * hides the root when the extension says "false". The title always comes from the property.
     */
    @Override
    protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            WidgetEnvironment host = getHost();
            Bundle arguments = host.getArguments();

            if (arguments != null && arguments.containsKey("question_data")) {
                String value = arguments.getString("question_data");
                MqttMessage contentMessage = MqttMessage.parse(value);

                questions = contentMessage.getChildren();
                String extension = contentMessage.getExtension();

                if (!StringUtil.isEmpty(extension) && "false".equals(extension.toLowerCase())) {
                    visible = false;
                }
            }

            view = inflater.inflate(R.layout.widget_view_list_with_title, parent, false);
            rootView = view;
            container = (LinearLayout) view.findViewById(R.id.widget_container);
            TextView titleView = (TextView) view.findViewById(R.id.widget_title);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(WidgetHelper.getTitle(getProperty()));

            // Rows are built only after container is found, because refreshViews adds its views
            // into it.
            loadItems(questions);
            refreshViews();

            if (!visible) {
                view.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Works only after loadView has set rootView.
     */
    public final void setViewVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    /**
     * Replaces the rows only when the prepared message has children, so a null or empty list keeps
     * the current rows.
     */
    @Override
    protected final void onPrepare(WidgetState state) {
        MqttMessage message = state.getMessageContent();
        if (message != null) {
            questions = message.getChildren();

            if (questions != null && !questions.isEmpty()) {
                loadItems(questions);
                refreshViews();
            }
        }
    }

    /**
     * A null message fails. When editable, every child except the trailing add button becomes a
     * child message holding the stored score and the typed reason, and rows with both empty are
     * dropped. A row without a score fails the whole submit with a message when the property
     * requires a value. When not editable, the message is left unchanged.
     */
    @Override
    protected final boolean submitData(WidgetState state, boolean validate) {
        MqttMessage message = state.getMessageContent();
        if (message == null)
            return false;

        if (editable) {
            int viewCount = container.getChildCount() - 1;
            ArrayList<MqttMessage> questions = new ArrayList<MqttMessage>();

            for (int i = 0; i < viewCount; i++) {
                View child = container.getChildAt(i);
                EditTextView reasonText = (EditTextView) child.findViewById(R.id.widget_input_text);
                MqttMessage question = new MqttMessage();
                String reason = reasonText.getEditText().getText().toString();

                String score = null;
                if (items != null) {
                    // Row views and items share indices, so row i reads items[i].
                    score = items.get(i).value;
                }

                if (StringUtil.isEmpty(score) && WidgetHelper.isNotNullEnabled(getProperty())) {
                    WidgetHelper.showMessageRes(getHost(), R.string.widget_evaluate_score_empty_err);
                    return false;
                }

                question.setPraise(score);
                question.setContent(reason);

                if (!StringUtil.isEmpty(score) || !StringUtil.isEmpty(reason)) {
                    questions.add(question);
                }
            }

            message.setChildren(questions);
        }

        return true;
    }

    public final void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    protected final boolean isModal() {
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_normal: {
                // Allows at most 10 rows. A new item has no score or reason until it is edited.
                if (items != null && items.size() < 10) {
                    ScoreItem item = new ScoreItem(this);
                    items.add(item);
                    refreshViews();
                }
                break;
            }
            case R.id.widget_child_container: {
                LinearLayout container = (LinearLayout) view;
                int childCount = this.container.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = this.container.getChildAt(i);
                    if (child != null) {
                        LinearLayout cell = (LinearLayout) child.findViewById(R.id.widget_child_container);
                        if (container == cell) {
                            selectedIndex = i;
                        }
                    }
                }

                String value = null;
                if (listener != null) {
                    if (items != null && items.size() > selectedIndex) {
                        ScoreItem row = items.get(selectedIndex);
                        if (row != null) {
                            value = row.value;
                        }
                    }
                    // The picker is preset only when the tapped row already has a score.
                    if (value != null) {
                        listener.setValue(value);
                    }
                }
                // Requests the footer number picker, while the tapped row stays in selectedIndex
                // for when a value comes back.
                onResult(this, ":footer:numberPicker", null);
                break;
            }
            case R.id.widget_form_item_delete: {
                ImageView ib = (ImageView) view;
                int childCount = container.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = container.getChildAt(i);
                    if (child != null) {
                        ImageView cell = (ImageView) child.findViewById(R.id.widget_form_item_delete);
                        if (ib == cell) {
                            selectedIndex = i;
                        }
                    }
                }

                Context context = getHost().getContext();
                // The dialog is created once and reused, with its message and both buttons reset
                // on each tap.
                if (dialog == null) {
                    dialog = UiUtils.createDialog(context);
                }

                dialog.setMessage(context.getString(R.string.teaching_score_list_delete_warn));

                dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                        context.getString(R.string.cancel),
                        (android.content.DialogInterface.OnClickListener) null);

                // Confirming removes the row at the selectedIndex found just above.
                dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                        context.getString(R.string.ok),
                        new ScoreDeleteConfirmListener(this));
                dialog.show();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Accepts the picker's value for the selected row unless some row, the selected one included,
     * already holds it. A null picker value is compared as an empty string. With rows scored 5 and
     * 3, picking 3 for row 0 is rejected, while picking 4 sets row 0 to 4 and rebuilds the views.
     * An empty item list returns false.
     */
    @Override
    protected final boolean acceptsChild(Widget child) {
        String value = listener.getValue();

        if (items != null && !items.isEmpty()) {
            Iterator<ScoreItem> it = items.iterator();
            while (it.hasNext()) {
                String _value = it.next().value;
                String checkedValue = "";

                if (value != null) {
                    checkedValue = value;
                }

                if (checkedValue.equals(_value)) {
                    WidgetHelper.showMessageRes(getHost(), R.string.widget_evaluate_same_score_err);
                    return false;
                }
            }

            items.get(selectedIndex).value = value;
            refreshViews();
            return true;
        }

        return false;
    }

    /**
     * Keeps the number picker child so onClick can preset it and acceptsChild can read it.
     */
    @Override
    protected final void onChildBound(Widget child) {
        if (child instanceof NumberPickerWidget) {
            listener = (NumberPickerWidget) child;
        }
    }
}
