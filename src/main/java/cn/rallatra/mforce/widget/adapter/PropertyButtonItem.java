/*
 * Renders a title-bar button from a property node whose children are actions. onViewBound filters
 * the children by client and role flags, keeps their count in size, and shows a single bound
 * button, an icon for a few known titles, or an add icon for several. onClick opens a lone action
 * directly when it can, otherwise toggles a popup of the node's children. A popup choice opens
 * that child's behavior with a bundle built from its flags.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.widget.base.popupmenu.BasePopupMenu;
import cn.rallatra.mforce.widget.base.popupmenu.OnPopupMenuItemClickListener;
import cn.rallatra.mforce.widget.core.WidgetBundleUtils;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public class PropertyButtonItem extends BaseButtonItem implements OnPopupMenuItemClickListener {
    /**
     * Built on the first click with that click's children and reused afterwards, so its items are
     * not refreshed later.
     */
    private PropertyPopupMenu popup;
    /**
     * Set only when at least one child survives filtering; otherwise it keeps its earlier value,
     * starting at 0.
     */
    private int size;

    @Override
    protected final boolean isAllowed(WidgetNode widgetNode) {
        WidgetEnvironment host = getHost();
        Bundle arguments = host.getArguments();
        // With a non-empty contact id, the id is copied under the person-selector key and the
        // caption removed, in the bundle that getArguments returned, before the behavior opens.
        if (arguments != null && arguments.containsKey("contact_id")) {
            String string = arguments.getString("contact_id");
            if (!StringUtil.isEmpty(string)) {
                arguments.putString("widget_person_selector", string);
                arguments.remove("caption_title");
                return WidgetHelper.openBehaviorFromProperty(widgetNode, host, arguments);
            }
        }
        return super.isAllowed(widgetNode);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        WidgetNode widgetNode = (WidgetNode) view.getTag();
        // One visible child with a behavior id and a true passParameter opens directly, using a
        // copy of the host arguments without widget extras or caption. If that open fails, the
        // popup path below still runs.
        if (this.size == 1 && !StringUtil.isEmpty(WidgetHelper.getBehaviorId(widgetNode)) && WidgetHelper.isTrueProperty(widgetNode, "passParameter")) {
            WidgetEnvironment host = getHost();
            Bundle bundle = host.getArguments() != null ? new Bundle(host.getArguments()) : new Bundle();
            WidgetBundleUtils.clearWidgetExtras(bundle);
            bundle.remove("caption_title");
            if (WidgetHelper.openBehaviorFromProperty(widgetNode, host, bundle)) {
                return;
            }
        }
        // The popup appears only for more than one child; a node with exactly one child does
        // nothing further here.
        if (!isAllowed(widgetNode) && widgetNode.hasChildren()) {
            List children = widgetNode.getChildren();
            if (children != null && children.size() > 1) {
                if (this.popup == null) {
                    this.popup = new PropertyPopupMenu(view.getContext(), view, this);
                    this.popup.setItems(children);
                }
                if (this.popup.isShowing()) {
                    this.popup.dismiss();
                } else {
                    this.popup.show();
                }
            }
        }
    }

    @Override
    public final void onPopupMenuItemClick(BasePopupMenu basePopupMenu, int i, Object obj) {
        WidgetNode widgetNode = (WidgetNode) obj;
        this.popup.hide();
        Bundle bundle = null;
        // Without passParameter the bundle stays null unless dataMapKey creates one below.
        if (WidgetHelper.isTrueProperty(widgetNode, "passParameter")) {
            bundle = new Bundle(getHost().getArguments());
            WidgetBundleUtils.clearWidgetExtras(bundle);
            bundle.remove("caption_title");
        }
        if (widgetNode.hasKey("dataMapKey")) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            String string = widgetNode.getString("dataMapKey");
            String string2 = widgetNode.getString("value");
            // A "caption" key stores the value as caption_title and "tableTitle" as table_title;
            // any other key leaves the new bundle empty.
            if ("caption".equals(string)) {
                bundle.putString("caption_title", string2);
            } else if ("tableTitle".equals(string)) {
                bundle.putString("table_title", string2);
            }
        }
        WidgetHelper.openBehaviorFromProperty(widgetNode, getHost(), bundle);
    }

    @Override
    protected final void onViewBound(View view) {
        WidgetNode property = getProperty();
        if (property.hasChildren()) {
            view.setOnClickListener(this);
            List<WidgetNode> children = property.getChildren();
            ArrayList arrayList = new ArrayList();
            WidgetEnvironment host = getHost();
            for (WidgetNode widgetNode : children) {
                // Children hidden for client are dropped; a child with hidenParent is dropped only
                // when the user role is 13 and that flag is true.
                if (!(widgetNode.hasKey("hideClient") && "client".equals(widgetNode.getString("hideClient")))) {
                    if (!widgetNode.hasKey("hidenParent")) {
                        arrayList.add(widgetNode);
                    } else {
                        host.getContext();
                        UserInfo.getInstance().getUserId();
                        if (!(13 == UserManager.getUserRole())) {
                            arrayList.add(widgetNode);
                        } else if (!WidgetHelper.isTrueProperty(widgetNode, "hidenParent")) {
                            arrayList.add(widgetNode);
                        }
                    }
                }
            }
            int size2 = arrayList.size();
            if (size2 != 0) {
                this.size = size2;
                if (size2 == 1) {
                    WidgetNode widgetNode2 = (WidgetNode) arrayList.get(0);
                    String title = WidgetHelper.getTitle(widgetNode2);
                    // Two fixed titles get the add icon and one gets the camera icon; any other
                    // single title becomes a plain text button.
                    if ("新建".equals(title) || "班级成绩单".equals(title)) {
                        inflateItem(view, widgetNode2, R.drawable.ic_add);
                    } else if ("相机新建".equals(title)) {
                        inflateItem(view, widgetNode2, R.drawable.ic_title_bar_camera);
                    } else {
                        bindButton((Button) view, widgetNode2);
                    }
                } else {
                    // With several children, the parent property itself is shown with the add
                    // icon, and its children fill the popup on click.
                    inflateItem(view, property, R.drawable.ic_add);
                }
            }
        } else {
            // A property without children hides the button.
            setVisible(view, false);
        }
    }
}
