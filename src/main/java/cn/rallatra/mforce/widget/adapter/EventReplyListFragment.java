package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.utils.TimeInterval;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;

/**
 * Main message list of an event ("eventMainList"): the card list of AppMessageListFragment whose
 * query a subclass builds with buildSelection and buildSelectionArgs, limited to the time range a
 * child selector reports (a TimeInterval) and to the search keyword. The group rule of the list
 * (dismissProgress) comes from the property "groupRule"; messages open with the behavior that
 * updateFooterState names, by default the property's behavior.
 */
public class EventReplyListFragment extends AppMessageListFragment {

    private TimeInterval timeRange;

    /**
     * Selection of the list query; the card list's default selection unless a subclass builds
     * its own.
     */
    protected String buildSelection() {
        // This calls super directly because getSelection is final and delegates here, so calling
        // it would loop.
        return super.getSelection();
    }

    protected String[] buildSelectionArgs() {
        return super.getSelectionArgs();
    }

    @Override
    public final String getSelection() {
        // This is final so subclasses shape the query only through buildSelection and
        // buildSelectionArgs.
        return buildSelection();
    }

    @Override
    public final String[] getSelectionArgs() {
        return buildSelectionArgs();
    }

    protected final boolean hasKeyword() {
        return isSearching();
    }

    protected final boolean hasTimeRange() {
        // A range with no start time counts as no range.
        return timeRange != null && timeRange.getStartTime() != null;
    }

    protected final TimeInterval getTimeRange() {
        return timeRange;
    }

    /**
     * The group rule the list is limited to, from the property "groupRule"; null without one.
     */
    protected String dismissProgress() {
        WidgetNode node = getProperty();
        // Without the key the result is null, not an empty string.
        return node.hasKey("groupRule") ? node.getString("groupRule") : null;
    }

    /**
     * The behavior a tapped message opens with; the property's behavior by default.
     */
    protected String updateFooterState() {
        return WidgetHelper.getBehaviorId(getProperty());
    }

    @Override
    protected void openMessage(WidgetEnvironment env, String appId, String msgId,
            String behaviorId) {
        String id = updateFooterState();
        // An empty configured behavior id falls back to the one the list passed in.
        super.openMessage(env, appId, msgId, StringUtil.isEmpty(id) ? behaviorId : id);
    }

    /**
     * A TimeInterval from a child selector replaces the time range and reloads the list; other
     * events go to the base list.
     */
    @Override
    protected void onChildEvent(Widget child, int event, Object data) {
        if (data instanceof TimeInterval) {
            // The new range is stored before the reload so the query sees it. The event is not
            // passed on to the base list.
            timeRange = (TimeInterval) data;
            onRefreshRequested();
            return;
        }
        super.onChildEvent(child, event, data);
    }
}
