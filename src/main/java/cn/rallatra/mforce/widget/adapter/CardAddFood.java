/*
 * Lets the user enter a variable list of dish names and submits the named ones as JSON. loadView
 * seeds the shared items list with three blank Item objects on first use and renders one row per
 * item through renderItems. Each row's text watcher writes typed text straight back into its Item,
 * and the add and delete listeners change the list and then re-render it in full. submitData reads
 * that same list, so whatever the rows hold at submit time is what gets sent.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.transport.data.Item;
import cn.rallatra.mforce.logic.transport.data.ItemInfo;
import cn.rallatra.mforce.logic.transport.data.ItemResp;
import cn.rallatra.mforce.ui.view.ClearableEditView;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 添菜
 * 
 */
public class CardAddFood extends Widget {

    /**
     * Set only when the layout is first inflated; renderItems adds rows here, so it must run after
     * loadView has inflated the view.
     */
    private LinearLayout itemsContainer;

    String productId;
    String ownerId;
    /**
     * Shared by the rows, both click listeners and submitData; null until the first loadView, and
     * kept across later loads so typed names survive a rebuild.
     */
    List<Item> items;

    /**
     * Removes every row and rebuilds one per non-null item, numbering titles from 1 by list
     * position. Example with three items: titles get 1, 2, 3; only rows 2 and 3 show a delete
     * button, and row 3, being last, gets the single-item background while the others get the
     * no-divider one.
     */
    void renderItems(List<Item> items) {
        if (itemsContainer != null) {
            itemsContainer.removeAllViews();
        }
        if (items == null || items.isEmpty()) {
            return;
        }
        // i counts list positions including null entries, so titles and the first/last checks
        // follow the list index plus one.
        int i = 1;
        for (final Item item : items) {
            int size = items.size();
            if (item != null) {
                WidgetEnvironment host = getHost();
                Context context = host.getContext();
                View view = host.getInflater().inflate(
                        R.layout.add_food_item_view, itemsContainer, false);
                TextView key = (TextView) view
                        .findViewById(R.id.widget_form_item_key);
                String title = context.getString(R.string.widget_add_food_title, i);
                key.setText(title);
                ClearableEditView editView = (ClearableEditView) view
                        .findViewById(R.id.food_value);
                EditText field = editView.getEditText();
                // The watcher is attached before setText, so filling in the stored name also
                // passes through afterTextChanged and writes the same text back to the item.
                field.addTextChangedListener(new ContentTextWatcher(item));
                field.setText(item.getName());
                field.setHint(R.string.widget_add_food_panel_hint);
                ImageView delete = (ImageView) view.findViewById(R.id.delete);
                // The first row never gets a delete button, so the first item cannot be removed by
                // a click.
                if (i == 1) {
                    delete.setVisibility(View.GONE);
                } else {
                    delete.setVisibility(View.VISIBLE);
                    // The tag carries the Item so RemoveTagListener knows which list element to
                    // drop.
                    delete.setTag(item);
                    delete.setOnClickListener(new RemoveTagListener(this));
                }
                if (i == size) {
                    editView.setBackgroundResource(R.drawable.bg_pref_item_single_normal);
                } else {
                    editView.setBackgroundResource(R.drawable.bg_pref_item_divider_none);
                }
                itemsContainer.addView(view);
            }
            i++;
        }

    }

    @Override
    protected final View loadView(View convertView, LayoutInflater inflater,
            ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.add_food_view, parent,
                    false);
            itemsContainer = (LinearLayout) convertView
                    .findViewById(R.id.props);
            convertView.findViewById(R.id.add_food_view)
                    .setOnClickListener(new NewItemClickListener(this));
        }

        WidgetEnvironment host = getHost();

        // Product and owner ids are re-read on every load; the seed items below and any items
        // added later copy them as parent and company ids.
        productId = host.getArguments().getString("product_id");
        ownerId = UserManager.getUserAccount(host.getContext(),
                UserInfo.getInstance().getUserId());
        // The first call fills the list with three blank items with ids "0" to "2"; later calls
        // keep the items already entered.
        if (items == null) {
            items = new ArrayList<Item>();
        } else {
            renderItems(items);
            return convertView;
        }
        items.clear();
        getHost();
        Item tag = null;
        for (int i = 0; i < 3; i++) {
            tag = new Item();
            tag.setParentId(productId);
            tag.setCompanyId(ownerId);
            tag.setId(String.valueOf(i));
            tag.setCreatorId(UserInfo.getInstance().getUserId());
            tag.setType("2");
            items.add(tag);
        }
        renderItems(items);

        return convertView;
    }

    /**
     * Collects items with non-empty names, clears each kept item's id and stores their JSON in the
     * message extension. Returns false, optionally showing the hint message, when the list is
     * empty or no item has a name. Example: names "A", "" and "B" yield two items sent without
     * ids.
     */
    @Override
    protected final boolean submitData(WidgetState state, boolean toast) {
        boolean succ = true;
        WidgetEnvironment host = getHost();
        if (items == null || items.isEmpty()) {
            if (toast) {
                WidgetHelper.showMessageRes(host,
                        R.string.widget_add_food_panel_hint);
            }
            return false;
        } else {
            List<Item> validItems = new ArrayList<Item>();
            for (Item item : items) {
                if (StringUtil.isEmpty(item.getName())) {
                    continue;
                }

                // This clears the id on the Item in the shared list as well, since the same object
                // goes into validItems.
                item.setId(null);
                validItems.add(item);
            }

            if (validItems.isEmpty()) {
                if (toast) {
                    WidgetHelper.showMessageRes(host,
                            R.string.widget_add_food_panel_hint);
                }
                return false;
            }

            ItemInfo info = new ItemInfo();
            info.setItems(validItems);
            ItemResp resp = new ItemResp();
            resp.setItemInfo(info);

            state.getMessageContent().setExtension(resp.toJson());
        }
        return succ;
    }

    /**
     * Keeps one Item's name in step with its row's text on every edit.
     */
    private class ContentTextWatcher implements TextWatcher {

        private Item tag;

        ContentTextWatcher(Item tag) {
            this.tag = tag;
        }

        public void afterTextChanged(Editable editable) {
            tag.setName(editable.toString());
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
    }

    /**
     * 删除
     */
    private class RemoveTagListener implements OnClickListener {
        CardAddFood mCardView;

        public RemoveTagListener(CardAddFood cardView) {
            mCardView = cardView;
        }

        /**
         * List.remove(Object) drops the first element equal to the tagged item; the whole list is
         * then re-rendered, so titles and delete buttons are renumbered.
         */
        public void onClick(View view) {
            Item tag = (Item) (view.getTag());
            mCardView.items.remove(tag);
            mCardView.renderItems(mCardView.items);
        }
    }

    /**
     * 新增Tag listener
     */
    private class NewItemClickListener implements OnClickListener {
        CardAddFood mCardView;

        public NewItemClickListener(CardAddFood cardView) {
            mCardView = cardView;
        }

        public void onClick(View view) {
            Item tag = new Item();
            tag.setParentId(mCardView.productId);
            tag.setCompanyId(mCardView.ownerId);
            // The new id is the current list size; with three items, the added one gets "3".
            tag.setId(String.valueOf(mCardView.items.size()));
            tag.setCreatorId(UserInfo.getInstance().getUserId());
            tag.setType("2");
            mCardView.items.add(tag);
            mCardView.renderItems(mCardView.items);
        }
    }

}
