/*
 * Sets up a sectioned, paged, refreshable, non-selectable list whose rows are chat messages. It
 * supplies the section key, label and header providers, and uses an ItemTitleFormatter as the data
 * helper. The helper receives the showAddress flag at creation. That flag is read from the
 * widget's "isShowAddress" property only when the view is first loaded, so the helper sees it only
 * if createDataHelper runs after loadView; before that, the flag is false.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.ui.section.SectionHeaderProvider;
import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.android.framework.ui.section.SectionLabelProvider;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;

import java.util.ArrayList;

public class SectionedListFragment extends BaseListFragment {
    private boolean showAddress;

    public SectionedListFragment() {
        this.showAddress = false;
    }

    @Override
    protected final boolean isHeaderless() {
        return false;
    }

    @Override
    protected final boolean usesPaging() {
        return true;
    }

    @Override
    protected final ReplyItemAdapter createDataHelper() {
        WidgetEnvironment host = this.getHost();
        Context context = host.getContext();
        return new ItemTitleFormatter(context, this.showAddress);
    }

    @Override
    protected final SectionLabelProvider<ChatMessage> createLoadCallback() {
        return new SectionKeyResolver(this);
    }

    @Override
    protected final SectionHeaderProvider<ChatMessage> createErrorCallback() {
        return new CategoryKeyResolver3(this);
    }

    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup group) {
        // Only a null view reads the property and calls the base loadView; a view that is passed
        // in is returned unchanged.
        if (view == null) {
            WidgetNode property = this.getProperty();
            boolean isShowAddress = WidgetHelper.isTrueProperty(property, "isShowAddress");
            this.showAddress = isShowAddress;
            view = super.loadView(view, inflater, group);
        }
        return view;
    }

    @Override
    protected final SectionKeyProvider<ChatMessage> createKeyProvider(ArrayList<ChatMessage> items) {
        // The items list is not used; each call builds a new resolver, which fixes its reference
        // time at that moment.
        return new ItemCategoryResolver(this);
    }

    @Override
    protected final boolean isSelectable() {
        return false;
    }

    @Override
    protected final boolean isEmpty() {
        // Emptiness is delegated to the base class's isEmptyState.
        return this.isEmptyState();
    }

    @Override
    protected final boolean isRefreshable() {
        return true;
    }
}
