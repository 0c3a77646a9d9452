/*
 * Shows a bill's detail rows as a table under a warning header. newInstance copies up to three
 * optional extras from an Intent into the arguments, and onViewCreated adds the warning text to
 * the list as a header. onActivityCreated reads the arguments, stores the bill id and type, and
 * starts a request through GroupRequestManager. When result id 1025 arrives, onDelayedResult
 * builds a three-column table with TableBuilder2 and adds its title, column header, footer and
 * rows to the TableView. The header view has to exist before onActivityCreated runs, because that
 * method writes the warning text into it.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.GroupRequestManager;
import cn.rallatra.mforce.logic.transport.data.BillDetail;
import cn.rallatra.mforce.logic.transport.data.BillsResp;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.common.table.ColumnSpec;
import cn.rallatra.mforce.widget.common.table.ShapedLayout;
import cn.rallatra.mforce.widget.common.table.TableAdapter;
import cn.rallatra.mforce.widget.common.table.TableBuilder2;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.common.table.TableParts;
import cn.rallatra.mforce.widget.common.table.TableView;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public final class BillDetailFragment extends ProgressDialogFragment implements View.OnClickListener {
    
    private TextView warnText;
    private TableView listView;
    /**
     * billId and billType stay null when their extras are absent. billType only decides whether
     * enableCount is called on the table builder.
     */
    private String billId;
    private String billType;
    /**
     * Comes from the table builder and is set only after a successful result with a non-empty
     * list.
     */
    private TableAdapter adapter;
    
    /**
     * Each extra is copied only when the Intent has it, so a missing key stays out of the
     * arguments and onActivityCreated leaves the matching field untouched. The arguments bundle is
     * always set, even when it is empty.
     */
    public static BillDetailFragment newInstance(Intent data) {
        BillDetailFragment f = new BillDetailFragment();
        Bundle args = new Bundle();
        if (data.hasExtra("extra_warn_title"))
            args.putString("extra_warn_title", data.getStringExtra("extra_warn_title"));
        if(data.hasExtra("extra_bill_id"))
            args.putString("extra_bill_id", data.getStringExtra("extra_bill_id"));
        if(data.hasExtra("extra_type"))
            args.putString("extra_type", data.getStringExtra("extra_type"));
        f.setArguments(args);
        return f;
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bill_detail, container, false);
    }
    
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        
        super.onViewCreated(view, savedInstanceState);
        
        UiUtils.setTextViewRes(view, R.string.billing_details);
        UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
        
        listView = (TableView) view.findViewById(R.id.widget_list);
        // The header is inflated against the list for its layout parameters but is not attached to
        // it. Its parameters are then replaced with AbsListView.LayoutParams, which a list header
        // view needs.
        View f = LayoutInflater.from(getActivity()).inflate(R.layout.warn_text, listView, false);
        warnText = (TextView) f.findViewById(R.id.warn_text);
        f.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // Added with no data and as not selectable, so taps on it are ignored and it scrolls with
        // the rows.
        listView.addHeaderView(f,null,false);
    }
    
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments there is no bill to load, so the fragment closes itself.
        if (args == null) {
            closeSelf();
            return;
        }
        
        if (args.containsKey("extra_warn_title")) {
            String warnTitle = args.getString("extra_warn_title");
            // A key that is present but holds null becomes an empty string before it reaches
            // setText.
            if (warnTitle == null) {
                warnTitle = "";
            }
            warnText.setText(warnTitle);
        }
        
        if (args.containsKey("extra_bill_id")) {
            this.billId = args.getString("extra_bill_id");
        }
        
        if (args.containsKey("extra_type")) {
            this.billType = args.getString("extra_type");
        }
        
        // The request gets a WeakResultCallback wrapping this fragment. The blocking progress is
        // shown only when deleteGroup returns true.
        final GroupRequestManager groupManager = new GroupRequestManager(getActivity());
        if (groupManager.deleteGroup(billId, new WeakResultCallback(this))) {
            showBlockingProgress(getString(R.string.loading_data));
        }
    }
    
    @Override
    protected final void onDelayedResult(Result result) {
        super.onDelayedResult(result);
        // A result can arrive after the fragment is detached. Returning here keeps the code from
        // touching views or getActivity in that state.
        if (!isAdded()) {
            return;
        }
        
        dismissProgress();
        final Request request = result.getRequest();
        switch (request.getId()) {
            case 1025: {
                
                final int status = result.getStatus();
                // Any status other than 2 goes to the shared error handler, and no table is built.
                if (status != 2) {
                    NetworkUtils2.handleResultError(getActivity(), result);
                    return;
                }
                
                final BillsResp resp = (BillsResp) result.getData();
                // Only response code 1 is accepted, and a null response or any other code also
                // goes to the error handler. A code 1 response whose list is null or empty leaves
                // the table empty and shows no message.
                if (resp != null && 1 == resp.getCode()) {
                    List<BillDetail> billDetail = resp.getBillDetails();
                    if (billDetail != null && !billDetail.isEmpty()) {
                        TableBuilder2 builder = new TableBuilder2(listView.getContext());
                        ArrayList<ColumnSpec> columns = new ArrayList<ColumnSpec>();
                        // The data keys time, amount and remark are the same strings that
                        // BillDetailRow.getCellText checks. The amount column is typed as integer
                        // and the other two as text.
                        columns.add(createColumn("time", getString(R.string.billing_details_time), ColumnSpec.TYPE_TEXT));
                        columns.add(createColumn("amount", getString(R.string.billing_details_amount), ColumnSpec.TYPE_INTEGER));
                        columns.add(createColumn("remark", getString(R.string.billing_details_remark), ColumnSpec.TYPE_TEXT));
                        builder.setColumns(columns.toArray(new ColumnSpec[columns.size()]));
                        builder.setShowSummary(true);
                        // Calling equals on the literal keeps a null billType from throwing. Only
                        // the exact value monthly turns on counting.
                        if("monthly".equals(billType)) {
                            builder.enableCount();
                        }
                        builder.setRows(buildRows(billDetail));
                        // Any of the returned parts may be null, and each one is added to the list
                        // only when it is present.
                        TableParts parts = builder.buildTableWithHeader(false);
                        ShapedLayout title = parts.getTitle();
                        if (title != null) {
                            listView.addHeader(title);
                        }
                        
                        ShapedLayout header = parts.getHeader();
                        if (header != null) {
                            listView.addColumnHeader(header);
                        }
                        
                        ShapedLayout footer = parts.getFooter();
                        if (footer != null) {
                            listView.addFooter(footer);
                        }
                        adapter = parts.getView();
                        listView.setAdapter(adapter);
                    }
                }
                else {
                    NetworkUtils2.handleResultError(getActivity(), result);
                }
            }
            break;
        }
    }
    
    /**
     * The data key goes into the default value, and the display label goes into both the format
     * and the name.
     */
    private static ColumnSpec createColumn(String dataKey, String value, int cellType) {
        final ColumnSpec column = new ColumnSpec();
        column.setDefaultValue(dataKey);
        column.setFormat(value);
        column.setType(cellType);
        column.setName(value);
        return column;
    }
    
    /**
     * Wraps each BillDetail in a BillDetailRow bound to the activity context. It returns null for
     * a null or empty list, but its only caller passes a non-empty list.
     */
    private ArrayList<TableItem> buildRows(List<BillDetail> billDetail) {
        if (billDetail != null && !billDetail.isEmpty()) {
            ArrayList<TableItem> items = new ArrayList<TableItem>(billDetail.size());
            for (BillDetail bill : billDetail) {
                items.add(new BillDetailRow(bill, getActivity()));
            }
            return items;
        }
        return null;
    }
    
    @Override
    public final void onClick(View v) {
        // This fragment is passed to the title setup in onViewCreated, and pressing title_left_btn
        // runs the activity's normal back handling.
        switch (v.getId()) {
            case R.id.title_left_btn: {
                getActivity().onBackPressed();
            }
            break;
        }
    }
}
