/*
 * Lets the user pick a category through a separate behaviour activity and writes the choice into
 * the outgoing message. The category comes from one of three sources: the launch arguments in
 * loadView, the message state in onPrepare, or the activity result for request code 3028 that
 * onClick starts. Each path resolves the displayed name through loadCategories. submitData later
 * stores either a plain category id or, when a category type is in use, a ContactUser in the
 * message's supplement list.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.ContactGroupRecord;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 类别选择控件
 */
public class CategoryWidget extends InputHintWidget {

    /**
     * Text shown when neither the chosen id nor the "0" group can be loaded; falls back to a
     * string resource when the property leaves it empty.
     */
    private String defaultCategory;
    /**
     * Stored id, with "0" kept as an empty string; null means nothing is chosen and is what the
     * required-field check in submitData looks for.
     */
    private String categoryId;
    /**
     * When set, selections are carried as typed ContactUser supplements instead of a bare id.
     */
    private String categoryType;
    private ContactUser category;

    private void setCategoryId(String id) {
        // "0" is normalised to "" so the fallback group is stored as an empty id rather than "0".
        if ("0".equals(id)) {
            id = "";
        }
        this.categoryId = id;
    }

    /**
     * Reads category_id, category_type and category_name from a bundle. When a type is configured,
     * the bundle's type must equal it; otherwise the id is ignored and false is returned. On
     * success the name is resolved and category details may be requested.
     */
    private boolean loadCategoryFromBundle(Bundle extras) {
        if (extras == null) {
            return false;
        }

        boolean success = true;
        boolean typeMatched = true;
        String type = null;
        if (extras.containsKey("category_id")
                && !StringUtil.isEmpty(categoryType)) {
            type = extras.getString("category_type");
            typeMatched = (categoryType != null ? categoryType : "").equals(type);
        }

        String id = null;
        if (extras.containsKey("category_id") && typeMatched) {
            id = extras.getString("category_id");
        }
        String name = null;
        if (extras.containsKey("category_name")) {
            name = extras.getString("category_name");
        }
        // Only typed selections build a ContactUser; untyped ones rely on categoryId alone.
        if (typeMatched && !StringUtil.isEmpty(categoryType) && !StringUtil.isEmpty(id)) {
            ContactUser contact = new ContactUser();
            contact.setIdentifier("category");
            contact.setId(id);
            contact.setUserName(name);
            contact.setUserType(type);
            contact.setStatus("1");
            category = contact;
        }
        if (StringUtil.isEmpty(id) || !typeMatched) {
            success = false;
        } else {
            loadCategories(id);
            // Passes categoryId rather than id because loadCategories may have replaced it with
            // the fallback.
            requestCategory(categoryId);
        }
        return success;
    }

    /**
     * 加载类别
     */
    private void loadCategories(final String id) {
        // Runs at most twice: first with the given id, then with "0". For id "42" with no group,
        // the second pass loads group "0" and shows its name with categoryId ""; if that also
        // fails, defaultCategory is shown.
        String current = id;
        while (true) {
            setCategoryId(current);
            // 根据类别ID加载ContactGroupRecord
            WidgetEnvironment host = getHost();
            String appId = host.getAppId();
            String userId = UserInfo.getInstance().getUserId();
            ContactGroupRecord group = ContactGroupRecord.load(host.getContext(), current, appId,
                    userId);
            if (group != null) {
                String categoryName = group.getName();
                setValueText(categoryName != null ? categoryName : "");
                break;
            } else {
                // 无此类别，尝试查看id为"0"的默认类别
                if ("0".equals(current)) {
                    setValueText(defaultCategory);
                    setCategoryId("0");
                    break;
                }
                current = "0";
                continue;
            }
        }
    }

    /**
     * 请求更多类别信息
     */
    private void requestCategory(final String id) {
        // Only untyped categories ask the host for more details, through message 1014.
        if (categoryType == null) {
            WidgetEnvironment host = getHost();
            host.sendMessage(this, 1014, id);
        }
    }

    @Override
    protected final View loadView(View rootView, LayoutInflater inflater, ViewGroup container) {
        // Configuration is read only when the view is first created, so a reused root view keeps
        // the earlier values.
        if (rootView == null) {
            rootView = super.loadView(rootView, inflater, container);

            WidgetEnvironment host = getHost();
            WidgetNode property = getProperty();
            categoryType = WidgetHelper.getCategoryType(property);
            if (property.hasKey("defaultCategory")) {
                defaultCategory = property.getString("defaultCategory");
            }
            if (StringUtil.isEmpty(defaultCategory)) {
                defaultCategory = host.getContext().getString(R.string.category_default);
            }
            // When an existing app message is being edited, the value comes from onPrepare instead
            // of the launch arguments.
            if (!WidgetHelper.isEditingAppMsg(host)) {
                loadCategoryFromBundle(host.getArguments());
            }
        }
        return rootView;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3028:
                boolean result = false;
                if (resultCode == Activity.RESULT_OK) {
                    result = loadCategoryFromBundle(data.getExtras());
                }
                // On cancel or an unusable result, the current id is reloaded so the shown name
                // matches the stored selection again.
                if (!result && categoryId != null) {
                    loadCategories(categoryId);
                    requestCategory(categoryId);
                }
                if (resultCode == Activity.RESULT_OK) {
                    markHasInput();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected final void onPrepare(WidgetState state) {
        MqttMessage msg = state.getMessageContent();
        if (msg != null) {
            String id = msg.getCategoryId();
            // The message type replaces the configured category type, and that type decides how
            // submitData stores the value.
            categoryType = msg.getType();
            if (!StringUtil.isEmpty(categoryType) && !StringUtil.isEmpty(id)) {
                List<ContactUser> supplements = msg.getSupplementList();
                category = supplements == null || supplements.isEmpty() ? null : supplements.get(0);
            }
            if (id != null) {
                loadCategories(id);
            } else {
                // A null id leaves categoryId null, so a required widget blocks a finished submit.
                setCategoryId(id);
            }
        }
    }

    @Override
    protected final boolean submitData(WidgetState state, boolean finished) {
        if (finished && categoryId == null && WidgetHelper.isNotNullEnabled(getProperty())) {
            WidgetHelper.showEmptySelectorMessage(getProperty(), getHost());
            return false;
        }

        MqttMessage msg = state.getMessageContent();
        // Any existing supplement with the same user type is removed first, so the message holds
        // at most one entry of this type; the current category is then appended.
        if (!StringUtil.isEmpty(categoryType)) {
            String type = categoryType;
            ContactUser contactUser = category;
            List<ContactUser> supplements = msg.getSupplementList();
            if (supplements != null && !supplements.isEmpty()) {
                for (Iterator<ContactUser> it = supplements.iterator(); it.hasNext(); ) {
                    ContactUser item = it.next();
                    if (item != null && StringUtil.equalsNonNull(type, item.getUserType())) {
                        it.remove();
                    }
                }
            }
            if (contactUser != null) {
                // A missing list is created and attached with setToUsers before the entry is
                // added.
                if (supplements == null) {
                    supplements = new ArrayList<ContactUser>();
                    msg.setToUsers(supplements);
                }
                supplements.add(contactUser);
            }
        } else {
            msg.setCategoryId(categoryId);
        }
        return true;
    }

    @Override
    protected final boolean isModal() {
        return true;
    }

    /**
     * Opens the configured behaviour for result with the current id and type, so the picker can
     * preselect them; the answer comes back in onActivityResult with code 3028. Nothing happens
     * without a behaviour id.
     */
    @Override
    public void onClick(View view) {
        WidgetEnvironment host = getHost();
        WidgetNode property = getProperty();
        String behaviorId = WidgetHelper.getBehaviorId(property);
        if (!StringUtil.isEmpty(behaviorId)) {
            Bundle extras = new Bundle();
            extras.putBoolean("start_activity_for_result", true);
            if (categoryId != null) {
                extras.putString("category_id", categoryId);
            }

            if (categoryType != null) {
                extras.putString("category_type", categoryType);
            }

            Context context = host.getContext();
            Intent intent = WidgetActivity.createIntent(context,
                    host.getAppId(),
                    host.getMsgId(),
                    behaviorId,
                    extras);
            WidgetHelper.startIntentForResult(host, intent, 3028);
        }
    }
}
