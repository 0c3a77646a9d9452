/*
 * Shows reply options in a single-choice list and, on submit, writes the checked option's id and
 * name into the outgoing message. loadView builds the list once, shows the cached sorted options
 * through updateList and asks BusinessManager.submitReport for fresh ones. The callback reaches
 * onResult, which posts a ReplyResultRunnable to handler; that runnable dismisses the progress
 * dialog and calls updateList again. Company users also get an edit context menu and an add
 * footer; both screens return with code 3049, which reloads the cached options. selectedId keeps
 * the same option checked across these refreshes.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.logic.BusinessManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.transport.data.BusinessItem;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.EditReplyOption;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.List;

public class ReplyListFragment extends Widget implements
        OnMenuItemClickListener, OnCreateContextMenuListener, OnItemClickListener, ResultCallback {

    /**
     * Created only when a fetch starts with nothing cached, reused through show() afterwards, and
     * closed by dismissProgress.
     */
    private ProgressDialog progressDialog;

    private ListView listView;

    private BusinessItem selectedItem;

    private String editTitle;

    private String deleteConfirm;

    private String deleteTitle;
    
    private ReplyListAdapter adapter;
    
    /**
     * Id of the option to keep checked; it is set from the first item on the first non-empty load
     * and by onItemClick.
     */
    private Long selectedId;

    /**
     * These three are package-private because ReplyAddClickListener reads them to build the add
     * intent.
     */
    String replyKey;

    String addTitle;
    
    String addTip;

    /**
     * Created in loadView, so it must exist before any fetch result is posted to it.
     */
    private Handler handler;

    /**
     * Needs listView from loadView; the adapter is created and attached on the first call, and
     * later calls swap items and notify.
     */
    void updateList(List<BusinessItem> items) {
        if (adapter == null) {
            adapter = new ReplyListAdapter(getHost().getContext());
            adapter.setItems(items);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }

        // With no remembered id, the first item becomes the selection, e.g. ids [5, 8] give
        // selectedId 5 and check the row at the header count.
        if (selectedId == null) {
            if (items == null || items.isEmpty()) {
                listView.clearChoices();
            } else {
                selectedId = items.get(0).getId();
                listView.setItemChecked(listView.getHeaderViewsCount(), true);
            }
        } else {
            if (items == null || items.isEmpty()) {
                // The list is cleared but selectedId is kept, so that option is checked again if a
                // later list contains it.
                listView.clearChoices();
                return;
            }
            boolean found = false;
            int i = -1;
            final long id = selectedId.longValue();
            // i ends at the index of the match, e.g. selectedId 8 in ids [5, 8, 9] stops with i =
            // 1.
            for (BusinessItem item : items) {
                i++;
                final Long itemId = item.getId();
                if (itemId != null && itemId.longValue() == id) {
                    found = true;
                    break;
                }
            }
            // ListView positions include header rows, hence the offset; with no match the first
            // item is checked and selectedId is left unchanged.
            listView.setItemChecked(listView.getHeaderViewsCount() + (found ? i:0), true);
        }
    }

    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup parent) {
        // A non-null view is returned as is, so listeners, footers and the fetch are set up only
        // once.
        if (view == null) {
            view = inflater.inflate(R.layout.widget_list, parent, false);

            listView = (ListView) view.findViewById(R.id.widget_list);

            // Single choice lets submitData read exactly one checked position.
            listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

            listView.setOnItemClickListener(this);

            WidgetEnvironment env = getHost();
            Context context = env.getContext();
            
            // Only company users get the context menu, the add footer and the add/edit/delete
            // window texts; other users just see and pick options.
            if (UserManager.isCompanyUser(context, UserInfo.getInstance().getUserId())) {
            	listView.setOnCreateContextMenuListener(this);
                final WidgetNode node = getProperty();
                addTitle = WidgetHelper.getStringProperty(node, "addWinTitle");
                editTitle = WidgetHelper.getStringProperty(node, "editWinTitle");
                deleteConfirm = WidgetHelper.getStringProperty(node, "delConfirm");
                deleteTitle = WidgetHelper.getStringProperty(node, "delTitle");
                addTip = WidgetHelper.getStringProperty(node, "addWinTip");
                List<WidgetNode> children = node.getChildren();
                WidgetNode addNode;
                if (children != null && !children.isEmpty()) {
                	for (WidgetNode child : children) {
                		String type = child.getType();
                		// Each child of type addReplyButton adds its own footer, and its title
                		// replaces the addWinTitle value.
                		if ("addReplyButton".equals(type)) {
                			addNode = child;
                			addTitle = WidgetHelper.getTitle(addNode);
                    		View addItem = env.getInflater().inflate(R.layout.list_button_item, listView, false);
                    		addItem.findViewById(R.id.item).setOnClickListener(new ReplyAddClickListener(this));
                    		TextView nameView = (TextView) addItem.findViewById(R.id.key);
                    		nameView.setText(addTitle == null ? "" : addTitle);
                    		// The footer has null data and is not selectable, so it never gets
                    		// checked and its clicks go only to the item listener.
                    		listView.addFooterView(addItem, null, false);
                		}
                	}
                }
            }
            // The current user's account serves as the key for both the fetch and the add screen.
            replyKey = UserManager.getUserAccount(context, UserInfo
                    .getInstance().getUserId());

            handler = new Handler();
            
            List<BusinessItem> replyOptions = BusinessManager.getSortedReplyOptions(context, 
                    UserInfo.getInstance().getUserId());
            updateList(replyOptions);
            
            // Computed from the cached list before fetching, so the progress dialog appears only
            // when there is nothing to show yet.
            final boolean shouldShowProgress = (replyOptions == null || replyOptions.isEmpty());

            BusinessManager businessManager = new BusinessManager(context);
            // Progress is shown only when submitReport returns true.
            if (businessManager.submitReport(env.getAppId(), 
                    replyKey, 
                    UserInfo.getInstance().getUserId(), 
                    new WeakResultCallback(this))) {
                if (shouldShowProgress) {
                    if (progressDialog == null) {
                        progressDialog = WidgetHelper.showProgressDialog(env, context.getString(R.string.loading_data));
                    } else {
                        progressDialog.show();
                    }
                }
            }
        }
        return view;
    }

    @Override
    protected final boolean submitData(WidgetState state, boolean addContent) {
        boolean completed = false;

        // Data rows exclude headers and footers, e.g. a count of 4 with 0 headers and 1 footer
        // gives 3 rows; with none, submit fails.
        if (listView != null
                && (listView.getCount() - listView.getHeaderViewsCount() - listView
                        .getFooterViewsCount()) > 0) {
            int position = listView.getCheckedItemPosition();
            BusinessItem item = null;
            // When addContent is false, item stays null, the category id and extension are set to
            // null, and the submit still succeeds.
            if (addContent) {
                int total = listView.getCount();
                // Ensure that it is checked(not header or footer)
                if (position >= listView.getHeaderViewsCount()
                        && position < total - listView.getFooterViewsCount()) {
                    Object objItem = listView.getItemAtPosition(position);
                    if (!(objItem instanceof BusinessItem)) {
                        return false;
                    }

                    item = (BusinessItem) objItem;
                } else {
                    return false;
                }
            }

            MqttMessage req = state.getMessageContent();
            req.setCategoryId(item == null ? null : String.valueOf(item.getId()));
            req.setExtension(item == null ? null : item.getName());

            completed = true;
        }

        return completed;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Canceled results from the add or edit screen change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // reply option added or edited
            case 3049: {
                // Reloads the options from local storage rather than fetching them from the server
                // again.
                updateList(BusinessManager.getSortedReplyOptions(getHost().getContext(), 
                        UserInfo.getInstance().getUserId()));
            }
            break;
            default: {

            }
            break;
        }
    }

    @Override
    public final void onResult(Result result) {
        // Results that arrive after the host container is inactive are dropped; the others are
        // moved onto the handler's thread.
        if (!WidgetHelper.isContainerInactive(getHost())) {
            handler.post(new ReplyResultRunnable(this, result));
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();

        // Closes any progress dialog left open when the widget starts again.
        dismissProgress();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenuInfo menuInfo) {
        int position = ((AdapterContextMenuInfo) menuInfo).position;
        // Long-pressing the footer yields null here, so the edit menu item then does nothing.
        selectedItem = (BusinessItem) listView.getItemAtPosition(position);
        menu.setHeaderTitle(R.string.options_dialog_title);
        MenuItem editMenuItem = menu.add(R.string.widget_edit);
        editMenuItem.setOnMenuItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        BusinessItem item = (BusinessItem) parent.getItemAtPosition(position);
        if (item != null) {
            // Footer clicks give a null item, which leaves the selection unchanged.
            selectedId = item.getId();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = false;
        if (selectedItem != null) {
            WidgetEnvironment env = getHost();
            // The edit screen receives the selected item together with the edit, tip and delete
            // texts loaded for company users.
            Intent optionIntent = EditReplyOption.createEditIntent(
                    env.getContext(), 
                    editTitle,
                    addTip,
                    deleteTitle,
                    deleteConfirm,
                    selectedItem);
            WidgetHelper.startIntentForResult(env, optionIntent, 3049);
            handled = true;
        }
        return handled;
    }
}
