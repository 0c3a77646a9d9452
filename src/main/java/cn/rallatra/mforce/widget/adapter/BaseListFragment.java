package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.ui.section.SectionHeaderProvider;
import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.android.framework.ui.section.SectionLabelProvider;
import cn.rallatra.mforce.logic.loader.ChatMessage;

import java.util.ArrayList;

/**
 * Category list of messages, built for "itemStatusList" nodes whose category flag is TRUE. It is
 * an ItemCategoryListFragment whose hooks a subclass sets under the names below: the data
 * helper, the three section resolvers, and whether the list has a header, pages, refreshes,
 * offers the edit options of a row and shows the empty view. Each hook defaults to the
 * ItemCategoryListFragment behavior.
 */
public class BaseListFragment extends ItemCategoryListFragment {

    /**
     * Negated twice: this negates the parent's shouldShowHeader and the override below negates it
     * back, so by default the parent's header choice stands.
     */
    protected boolean isHeaderless() {
        return !super.shouldShowHeader();
    }

    protected boolean usesPaging() {
        return super.hasFooter();
    }

    protected boolean isRefreshable() {
        return super.supportsRefresh();
    }

    protected boolean isSelectable() {
        return super.allowsEdit();
    }

    protected boolean isEmpty() {
        return super.shouldShowEmpty();
    }

    protected ReplyItemAdapter createDataHelper() {
        return super.createItemAdapter();
    }

    /**
     * This hook maps to loadFirstPage, createErrorCallback to updateFooterState and
     * createKeyProvider to createGroupAdapter. Pair the hooks by the calls below, not by their
     * names.
     */
    protected SectionLabelProvider<ChatMessage> createLoadCallback() {
        return super.loadFirstPage();
    }

    protected SectionHeaderProvider<ChatMessage> createErrorCallback() {
        return super.updateFooterState();
    }

    protected SectionKeyProvider<ChatMessage> createKeyProvider(ArrayList<ChatMessage> items) {
        return super.createGroupAdapter(items);
    }

    /**
     * True while the list has no group to show, including before the first load.
     */
    protected final boolean isEmptyState() {
        // Null before the adapter exists, so the empty state also holds before the first load.
        ItemGroupAdapter adapter = getAdapter();
        return adapter == null || adapter.getGroupCount() == 0;
    }

    /**
     * The parent's hooks are final here, so subclasses override only the renamed hooks above. Each
     * forwards to its counterpart, which by default calls the parent's own version.
     */
    @Override
    protected final boolean shouldShowHeader() {
        return !isHeaderless();
    }

    @Override
    protected final boolean hasFooter() {
        return usesPaging();
    }

    @Override
    protected final boolean supportsRefresh() {
        return isRefreshable();
    }

    @Override
    protected final boolean allowsEdit() {
        return isSelectable();
    }

    @Override
    protected final boolean shouldShowEmpty() {
        return isEmpty();
    }

    @Override
    protected final ReplyItemAdapter createItemAdapter() {
        return createDataHelper();
    }

    @Override
    protected final SectionLabelProvider<ChatMessage> loadFirstPage() {
        return createLoadCallback();
    }

    @Override
    protected final SectionHeaderProvider<ChatMessage> updateFooterState() {
        return createErrorCallback();
    }

    @Override
    protected final SectionKeyProvider<ChatMessage> createGroupAdapter(ArrayList<ChatMessage> data) {
        return createKeyProvider(data);
    }
}
