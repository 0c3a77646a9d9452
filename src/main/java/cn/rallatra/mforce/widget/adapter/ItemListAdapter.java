/*
 * Item list variant that groups messages by reply state. Letter labels, header names and section
 * keys come from ItemStatusLetterProvider, ReplyCategoryProvider and UnReplyCategoryProvider. Each
 * provider is created on first request and then reused, so the same instances serve every list.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.ui.section.SectionHeaderProvider;
import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.android.framework.ui.section.SectionLabelProvider;
import cn.rallatra.mforce.logic.loader.ChatMessage;

import java.util.ArrayList;

public class ItemListAdapter extends ItemCategoryListFragment {
	protected SectionLabelProvider<ChatMessage> statusProvider;
	protected SectionHeaderProvider<ChatMessage> keyProvider;
	protected SectionKeyProvider<ChatMessage> listProvider;

	@Override
	protected final SectionLabelProvider<ChatMessage> loadFirstPage() {
        if (statusProvider == null) {
        	statusProvider = new ItemStatusLetterProvider(this);
        }
        return statusProvider;
    }
	
	@Override
	protected final SectionHeaderProvider<ChatMessage> updateFooterState() {
        if (keyProvider == null) {
        	keyProvider = new ReplyCategoryProvider(this);
        }
        return keyProvider;
    }
	
	@Override
    protected final SectionKeyProvider<ChatMessage> createGroupAdapter(ArrayList<ChatMessage> list) {
        if (listProvider == null) {
        	listProvider = new UnReplyCategoryProvider(this);
        }
        return listProvider;
    }
}
