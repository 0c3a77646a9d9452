/*
 * A modal form container that stacks its child widgets in a vertical layout and, on submit, copies
 * their input into the target message. A station selection becomes "node" receivers, the product
 * selector's passback table becomes the message table, and photo and attachment records are
 * gathered into a position list stored as the message extension. A flag set while children are
 * added changes how product selectors are treated. handleBack reports whether the form still holds
 * input worth keeping.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactNode;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Position;
import cn.rallatra.mforce.logic.transport.data.PositionList;
import cn.rallatra.mforce.logic.transport.data.Table;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public class FormSubmitItem extends Widget {

    /**
     * 容器视图
     */
    private LinearLayout container;

    /**
     * 是否有拍照控件
     */
    private boolean hasPhotoItem;

    @Override
    protected final View loadView(View layoutView, LayoutInflater inflater, ViewGroup xmlTemplate) {
        // The container is only looked up when the view is inflated here, so a layoutView passed
        // in keeps the container found on an earlier call.
        if (layoutView == null) {
            layoutView = inflater.inflate(R.layout.widget_view_list, xmlTemplate, false);
            container = (LinearLayout) layoutView.findViewById(R.id.widget_container);
        }

        return layoutView;
    }

    @Override
    protected final void addChildView(View child, Widget childWidget) {
        // The flag only affects selectors added after a photo item. A ProductSelectorForm added
        // before the PhotoItem is not marked as edited.
        if (childWidget instanceof PhotoItem) {
            hasPhotoItem = true;
        }
        if (childWidget instanceof ProductSelectorForm) {
            if (hasPhotoItem) {
                ((ProductSelectorForm) childWidget).markEdited();
            }
        }
        container.addView(child);
    }

    @Override
    protected final boolean submitData(WidgetState target, boolean required) {
        final WidgetEnvironment shell = getHost();
        Context context = shell.getContext();
        final List<Widget> children = getChildren();
        // With no children, a required submit fails only if the form's own property enables the
        // not-null check. In every other case an empty form counts as submitted.
        if (required && children == null) {
            if (WidgetHelper.isNotNullEnabled(getProperty())) {
                return false;
            }
        }
        if (children == null) {
            return true;
        }

        // 位置信息
        PositionList p = new PositionList();
        ArrayList<Position> positions = null;
        MqttMessage content = target.getMessageContent();
        final WidgetNode property = getProperty();

        // Children are checked in layout order, and the first failing required check returns false
        // at once. Any receivers or table already written to the message by earlier children stay
        // in it.
        for (Widget w : children) {
            // 已选择市场网络
            if (w instanceof StationSelectItem) {
                StationSelectItem item = (StationSelectItem) w;
                String stationId = item.getStationId();
                // The item's own empty message is shown when it has one; otherwise the default
                // marketing-network error text is shown.
                if (required && StringUtil.isEmpty(stationId) && WidgetHelper.isNotNullEnabled(item.getProperty())) {
                    // Show prompt message
                    String message = item.getEmptyMessage();
                    WidgetHelper.showMessage(shell, StringUtil.isEmpty(message)
                            ? context.getString(R.string.widget_input_marketing_network_empty_err) : message);
                    return false;
                }
                ArrayList<Contact> contacts = null;
                // contacts stays null when no station is chosen or ContactNode.findOrg finds no
                // node, and fillReceivers is still called with that null list.
                if (!StringUtil.isEmpty(stationId)) {
                    ContactNode node = ContactNode.findOrg(shell.getContext(), stationId, UserInfo.getInstance()
                            .getUserId());
                    if (node != null) {
                        contacts = new ArrayList<Contact>();
                        contacts.add(node);
                    }
                }

                MemberListUtils.fillReceivers(content, "node", contacts);
            }

            // 拍照
            else if (w instanceof PhotoItem) {
                Position pt = ((PhotoItem) w).getRecord();
                if (pt != null) {
                    if (positions == null) {
                        positions = new ArrayList<Position>();
                    }
                    positions.add(pt);
                }
            }

            // 选择商品
            else if (w instanceof ProductSelectorForm) {
                ProductSelectorForm item = (ProductSelectorForm) w;
                MqttMessage result = item.getPassbackData();
                // When a photo item exists, a selector with no passback data is skipped entirely,
                // so the message table is left as it was instead of being set.
                if (result == null && hasPhotoItem) {
                    continue;
                }

                else if (result == null && required && WidgetHelper.isNotNullEnabled(property)) {
                    WidgetHelper.showMessageRes(shell, R.string.widget_input_information_collection_empty_err);
                    return false;
                }

                // If the selector has no result and the submit is not required, the message table
                // is set to null.
                Table t = null;
                if (result != null) {
                    t = result.getTable();
                }
                content.setTable(t);

                LinearLayout hostView = ((ProductSelectorForm) w).getContainer();
                if (hostView == null) {
                    continue;
                }

                int count = hostView.getChildCount();
                // Each row's value TextView is checked against the form's property, not the
                // selector's. Under a required submit, one empty row fails the whole form.
                for (int i = 0; i < count; i++) {
                    View child = hostView.getChildAt(i);
                    if (child == null) {
                        continue;
                    }

                    // Check
                    TextView tv = (TextView) child.findViewById(R.id.value);
                    if (tv != null) {
                        String text = tv.getText().toString();
                        if (required && StringUtil.isEmpty(text) && WidgetHelper.isNotNullEnabled(property)) {
                            WidgetHelper.showMessage(shell, context
                                    .getString(R.string.widget_input_information_collection_empty_err));
                            return false;
                        }
                    }
                }
            }

            else if (w instanceof AttachmentItem) {
                Position pt = ((AttachmentItem) w).getRecord();
                if (pt != null) {
                    if (positions == null) {
                        positions = new ArrayList<Position>();
                    }
                    positions.add(pt);
                }
            }
        }

        // Photo and attachment records share one list, in child order. The extension is written
        // only when at least one record exists; otherwise it is left untouched.
        if (positions != null && !positions.isEmpty()) {
            p.setPositions(positions);
            content.setExtension(p.toJson());
        }

        return true;
    }

    @Override
    protected final boolean isModal() {
        return true;
    }

    /**
     * Returns true when a station item consumes the back press itself, or when any product
     * selector row shows non-empty value text.
     */
    @Override
    protected final boolean handleBack() {
        List<Widget> children = getChildren();
        if (children == null) {
            return false;
        }
        for (Widget w : children) {
            if (w instanceof StationSelectItem) {
                StationSelectItem item = (StationSelectItem) w;
                if (item.handleBack()) {
                    return true;
                }
            } else if (w instanceof ProductSelectorForm) {
                LinearLayout hostView = ((ProductSelectorForm) w).getContainer();
                // A selector without a container ends the scan with false, so children after it
                // are not checked.
                if (hostView == null) {
                    return false;
                }

                int count = hostView.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = hostView.getChildAt(i);
                    if (child == null) {
                        continue;
                    }

                    // Check
                    TextView tv = (TextView) child.findViewById(R.id.value);
                    if (tv != null) {
                        String value = tv.getText().toString();
                        if (!StringUtil.isEmpty(value)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
