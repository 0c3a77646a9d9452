/*
 * Modal widget that shows a list of categories as rows, each with a label and a text field for a
 * value. The rows are kept in step with the ContactGroupRecord entries stored for this app and
 * user, ordered by "cTime". Rows can also be seeded from the message extension in onPrepare. For
 * users that UserManager.isCompanyUser accepts, each row opens an editor and an add row is
 * appended. A RESULT_OK from either editor, request code 3026 or 3027, triggers reloadItems.
 * submitData writes all rows, with their entered values, back to the extension as JSON.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.ContactGroupRecord;
import cn.rallatra.mforce.logic.transport.data.ProductListResp;
import cn.rallatra.mforce.logic.transport.data.ProductRow;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Iterator;

public class QuestionListFragment2 extends Widget {

    /**
     * Rows in display order; may stay null when there are no records and onPrepare found nothing.
     */
    private ArrayList<ProductRow> items;
    private LinearLayout container;
    /**
     * Set by ItemTextWatcher and returned from handleBack.
     */
    boolean modified;
    /**
     * These four strings come from optional widget properties in loadView. The click listeners
     * read them directly and skip any that are null.
     */
    String addTitle;
    String addTip;
    String editTitle;
    String deleteConfirm;

    /**
     * Rebuilds the container from scratch, one inflated row per item, so calling it repeatedly
     * never duplicates rows.
     */
    private void renderItems(ArrayList<ProductRow> items) {
        if (container != null) {
            container.removeAllViews();
        }
        if (items != null && !items.isEmpty()) {
            for (ProductRow item : items) {
                View itemView = getHost().getInflater().inflate(R.layout.widget_report_item,
                    container, false);
                TextView keyView = (TextView) itemView
                    .findViewById(R.id.widget_form_item_key);
                keyView.setText(item.getProductName());
                if (isEditable()) {
                    View view = itemView.findViewById(R.id.widget_child_container);
                    view.setOnClickListener(new EditCategoryClickListener(this, item));
                    // The tag holds the row's product id, and the edit arrow is only shown on
                    // editable rows.
                    view.setTag(item.getProductId());
                    itemView.findViewById(R.id.widget_form_item_arrow).setVisibility(View.VISIBLE);
                }

                EditText valueView = (EditText) itemView.findViewById(R.id.widget_multi_input_text);
                // The watcher is attached before the saved value is set, so filling the field also
                // runs afterTextChanged. This writes the same data back and sets modified if that
                // data is non-empty.
                valueView.addTextChangedListener(new ItemTextWatcher(this, item, valueView));
                valueView.setText(item.getData());

                container.addView(itemView);
            }
        }
    }

    /**
     * Merges the stored records into items. Existing rows keep their order and typed data, but
     * take the record's current name. Rows with no matching record are dropped, and records not
     * yet present are appended in "cTime" order. Example: items [A, B] with records [B', C] gives
     * [B with B's new name, C].
     */
    private void reloadItems() {
        WidgetEnvironment host = getHost();
        ArrayList<ContactGroupRecord> all = ContactGroupRecord.listByApp(host.getContext(),
            host.getAppId(), UserInfo.getInstance().getUserId(), "cTime");
        if (all != null && !all.isEmpty()) {
            if (items == null) {
                items = new ArrayList<ProductRow>();
            }
            // With no rows yet, for example on first load without an extension, every record
            // becomes a new row with an id and name but no data.
            if (items.isEmpty()) {
                for (ContactGroupRecord r : all) {
                    ProductRow row = new ProductRow();
                    row.setProductId(r.getCgId());
                    row.setProductName(r.getName());
                    items.add(row);
                }
            } else {
                Iterator<ProductRow> iterItems = items.iterator();
                while (iterItems.hasNext()) {
                    ProductRow item = iterItems.next();
                    String id = item.getProductId();
                    Iterator<ContactGroupRecord> iterAll = all.iterator();
                    boolean exix = false;
                    while (iterAll.hasNext()) {
                        ContactGroupRecord r = iterAll.next();
                        if (StringUtil.equalsNonNull(id, r.getCgId())) {
                            exix = true;
                            item.setProductName(r.getName());
                            // Each matched record is taken out of the list, so whatever remains
                            // afterwards are new records to append. The loop breaks right after
                            // removing.
                            all.remove(r);
                            break;
                        }
                    }
                    if (!exix) {
                        iterItems.remove();
                    }
                }
                if (all != null && !all.isEmpty()) {
                    for (ContactGroupRecord r : all) {
                        ProductRow row = new ProductRow();
                        row.setProductId(r.getCgId());
                        row.setProductName(r.getName());
                        items.add(row);
                    }
                }
            }

            renderItems(items);
        } else {
            if (container != null) {
                container.removeAllViews();
            }
        }

        // The add row is appended after the item rows, so it always sits last. It is only shown to
        // editable users once the container exists.
        if (isEditable() && container != null) {
            View itemView = getHost().getInflater().inflate(R.layout.question_list_item, container,
                false);
            itemView.findViewById(R.id.widget_child_container).setBackgroundResource(
                R.drawable.bg_pref_item_divider_none);
            TextView keyView = (TextView) itemView.findViewById(R.id.widget_form_item_key);
            keyView.setText(addTitle != null ? addTitle : "");
            itemView.findViewById(R.id.widget_child_container).setOnClickListener(
                new AddCategoryClickListener(this));
            itemView.setBackgroundResource(R.drawable.bg_pref_item_single);
            container.addView(itemView);
        }
    }

    private boolean isEditable() {
        return UserManager.isCompanyUser(getHost().getContext(), UserInfo.getInstance().getUserId());
    }

    @Override
    protected final boolean handleBack() {
        return modified;
    }

    @Override
    protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        // Setup runs once, when there is no view to reuse. A reused view is returned without
        // re-reading properties or reloading.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.widget_view_list, parent, false);
            container = (LinearLayout) convertView.findViewById(R.id.widget_container);

            WidgetNode property = getProperty();
            if (property.hasKey("addWinTitle")) {
                addTitle = property.getString("addWinTitle");
            }
            if (property.hasKey("addWinTip")) {
                addTip = property.getString("addWinTip");
            }
            if (property.hasKey("editWinTitle")) {
                editTitle = property.getString("editWinTitle");
            }
            if (property.hasKey("delConfirm")) {
                deleteConfirm = property.getString("delConfirm");
            }

            // Properties are read first, because the add row created here shows addTitle.
            reloadItems();
        }
        return convertView;
    }

    @Override
    protected final boolean isModal() {
        return true;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with the add (3026) or edit (3027) code reloads; any other result leaves
        // the rows unchanged.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 3026:
            case 3027:
                reloadItems();
                break;

            default:
                break;
            }
        }
    }

    @Override
    protected final void onPrepare(WidgetState state) {
        // A non-empty extension that parses replaces items with its rows, which are then merged
        // with the stored records. An empty or unparsable extension keeps the current rows.
        String extension = state.getMessageContent().getExtension();
        if (!StringUtil.isEmpty(extension)) {
            ProductListResp data = ProductListResp.parse(extension);
            if (data != null) {
                items = data.getRows();
                reloadItems();
            }
        }

        super.onPrepare(state);
    }

    @Override
    protected final boolean submitData(WidgetState state, boolean checkNotNull) {
        // With no rows, nothing is validated or written, and the submit still succeeds.
        if (items != null && !items.isEmpty()) {
            WidgetEnvironment host = getHost();
            if (checkNotNull) {
                // When values are required, the first row with empty data shows a message naming
                // that row and stops the submit. In that case the extension is not written.
                for (ProductRow item : items) {
                    if (StringUtil.isEmpty(item.getData())) {
                        WidgetHelper.showMessage(
                            host,
                            (CharSequence) host.getContext().getString(
                                R.string.widget_cant_be_null, item.getProductName()));
                        return false;
                    }
                }
            }

            ProductListResp data = new ProductListResp();
            data.setRows(items);
            // The extension is replaced by JSON of every row, including the values typed into the
            // fields.
            state.getMessageContent().setExtension(data.toJson());
            return true;
        }

        return true;
    }

}
