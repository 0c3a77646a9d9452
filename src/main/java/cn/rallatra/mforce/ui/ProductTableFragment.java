/*
 * Builds a two-column product table, with a name column and an integer amount column, and returns
 * the chosen amounts to the caller. onCreate keeps the app id and the JSON strings of earlier
 * choices, and onViewCreated sets up the title buttons and, when allowed, a history header.
 * onActivityCreated calls loadItems, then builds the table with TableBuilder2 and keeps the
 * columns for later use. Finish turns each row with a non-negative amount into TableRecord JSON
 * and returns it with the total. Picking a past order from the history header replaces the rows
 * with ones loaded from the database. Subclasses change the title, buttons, history and
 * editability through the four protected hooks.
 */
package cn.rallatra.mforce.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.ItemBase;
import cn.rallatra.mforce.logic.TableBuilder;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.ProductInfo;
import cn.rallatra.mforce.logic.transport.data.TableRecord;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.adapter.WidgetHelper;
import cn.rallatra.mforce.widget.common.table.ColumnSpec;
import cn.rallatra.mforce.widget.common.table.ShapedLayout;
import cn.rallatra.mforce.widget.common.table.TableAdapter;
import cn.rallatra.mforce.widget.common.table.TableBuilder2;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.common.table.TableParts;
import cn.rallatra.mforce.widget.common.table.TableView;
import cn.soldalix.mforce.R;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductTableFragment extends DualPanelFragment implements View.OnClickListener {

    protected String getTitle() {
	return getString(R.string.widget_order_new_title);
    }

    protected boolean showFinishButton() {
	return true;
    }

    /**
     * The Boolean is unboxed where onViewCreated tests it, so an override that returns null would
     * throw there.
     */
    protected Boolean isHistoryEnabled() {
	return true;
    }

    protected boolean isAmountEditable() {
	return true;
    }

    /**
     * Set in onActivityCreated and read by collectSelected, so finish depends on the table having
     * been built.
     */
    private ColumnSpec[] columns; // 表头

    /**
     * Filled by loadItems or by a history pick, and cleared when the view is destroyed.
     */
    private List<TableItem> items; // 数据源

    protected final void setItems(List<TableItem> items) {
	this.items = items;
    }

    /**
     * Stays null unless the history conditions in onViewCreated all hold.
     */
    private View header = null; // 头部布局

    private TableView table; // 总容器

    private TableAdapter adapter; // 数据适配器

    private String appId; // 程序ID

    /**
     * Null when the arguments carry no earlier choices.
     */
    private ArrayList<String> datas; // 初始json数据

    public final String getAppId() {
	return this.appId;
    }

    /**
     * @param appId
     *            应用ID
     * @param item_datas
     *            商品数据 ArrayList<String>
     * @return ProductTableFragment
     */
    public static ProductTableFragment newInstance(String appId,
	    ArrayList<String> item_datas) {
	Bundle args = new Bundle();
	args.putString("appId", appId);
	args.putStringArrayList("datas", item_datas);
	ProductTableFragment fragment = new ProductTableFragment();
	fragment.setArguments(args);
	return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	Bundle args = getArguments();
	// Without arguments both fields stay null, and loadItems then passes a null map.
	if (args != null) {
	    // 初始化数据源
	    datas = args.getStringArrayList("datas");
	    appId = args.getString("appId");
	}
    }

    /**
     * 获取商品数据
     */
    protected void loadItems() {
	// Maps product id to amount text for TableBuilder.loadPriceItems. Example: a string with
	// productId "p1" and amount "3" gives {p1=3}.
	HashMap<String, String> count_map = null;
	if (datas != null) {
	    count_map = new HashMap<String, String>();
	    JsonParser parser = new JsonParser();
	    for (String selectedItem : datas) {
		JsonElement element = parser.parse(selectedItem);
		// Entries that are not JSON objects are skipped.
		if (!element.isJsonObject()) {
		    continue;
		}
		JsonObject object = element.getAsJsonObject();
		ProductInfo info = new ProductInfo();
		String count = getJsonString(object, "amount");// 数量
		String id = getJsonString(object, "productId");// ID
		info.setInfoId(id);
		// When a product id repeats, the later entry's amount wins.
		count_map.put(id, count);// 加入map
	    }
	}
	List<TableItem> items = TableBuilder.loadPriceItems(getActivity(),
		UserInfo.getInstance().getUserId(), count_map);
	if (count_map != null) {
	    count_map.clear();
	}
	setItems(items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	return inflater.inflate(R.layout.product_table, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);
	// 设置标题字
	UiUtils.setTitleTextOf(view, getTitle());
	// 设置左按钮的值为返回
	UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
	// 显示完成
	if (showFinishButton()) {
	    UiUtils.setTitleRightButton(view, this).setText(R.string.finish);
	}
	// 主表头
	table = (TableView) view.findViewById(R.id.widget_table);
	// 表单历史记录
	if (isHistoryEnabled() && !StringUtil.isEmpty(appId)
		&& AppMsg.hasMsgFromUser(getActivity(), appId,
			UserInfo.getInstance().getUserId(), UserInfo
				.getInstance().getUserId())) {
	    // 历史记录点击跳转
	    header = getLayoutInflater(savedInstanceState).inflate(
		    R.layout.widget_history_notify, table, false);
	    // 设置标题文字
	    ((TextView) header.findViewById(R.id.widget_title_text))
		    .setText(R.string.order_history_action_new);
	    // 点击历史记录
	    header.setOnClickListener(new OrderHistoryClickListener(this));
	}
    }

    private static String getJsonString(JsonObject object, String id) {
	// A missing key makes get return null, so getAsString then throws.
	return object.get(id).getAsString();
    }

    /**
     * 主表单内容加载
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	// 加载数据
	loadItems();
	// TableBuilder构建类
	TableBuilder2 builder = new TableBuilder2(getActivity());
	// 表格中的一列
	ColumnSpec column;
	// 数组
	ColumnSpec[] columnList = new ColumnSpec[2];
	// 表格中第一列
	column = new ColumnSpec();
	column.setName(getString(R.string.widget_order_product_table_product_name));// 列名
	column.setDefaultValue("productName");// 默认值
	column.setType(ColumnSpec.TYPE_TEXT);// 类型
	columnList[0] = column;
	// 表格中第二列
	column = new ColumnSpec();
	column.setName(getString(R.string.widget_order_product_table_count));// 列名
	column.setDefaultValue("amount");// 默认值
	// Only editable columns are read by collectSelected, so when this returns false finish
	// collects nothing.
	column.setEditable(isAmountEditable());// 是否可修改
	column.setType(ColumnSpec.TYPE_INTEGER);// 类型
	columnList[1] = column;
	// 类内全局 表头数据列
	this.columns = columnList;
	// 传值
	builder.setColumns(columnList);
	// 显示合计
	builder.setShowSummary(true);
	// 开启头部
	builder.enableHeader();
	// 传递参数
	builder.setRows(this.items);
	// 构建表单
	TableParts parts = builder.buildTableWithHeader(false);
	// 主表头部页面
	ShapedLayout title = parts.getTitle();
	if (title != null) {
	    table.addHeader(title);
	}
	// 订单其他段内容头
	ShapedLayout thead = parts.getHeader();
	if (thead != null) {
	    table.addColumnHeader(thead);
	}
	// 表尾合计头页面
	ShapedLayout summary = parts.getSummary();
	if (summary != null) {
	    table.addFooter(summary);
	}
	// 设置宽高
	if (this.header != null) {
	    this.header.setLayoutParams(new AbsListView.LayoutParams(
		    AbsListView.LayoutParams.MATCH_PARENT,
		    AbsListView.LayoutParams.WRAP_CONTENT));
	    // 设置头部
	    table.addHeaderView(this.header, null, false);
	}
	// 取得数据适配器
	this.adapter = parts.getView();
	// 设置适配器
	table.setAdapter(this.adapter);
	// 增加留白
	WidgetHelper.addFooterPadding(table);
	// 让子项中的控件获得焦点
	table.setItemsCanFocus(true);
	// Lets editable cells inside rows take focus instead of the list keeping it.
	table.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    /** 视图销毁时清空数据 */
    @Override
    public void onDestroyView() {
	super.onDestroyView();
	// The list is cleared and dropped with the view; the next onActivityCreated loads it again.
	if (this.items != null) {
	    this.items.clear();
	    this.items = null;
	}
    }

    /**
     * 从历史订单返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
	    final Intent data) {
	if (resultCode == Activity.RESULT_OK) {
	    switch (requestCode) {
	    case 3007:
		if ((data != null) && (data.getExtras() != null)) {
		    String msgId = data.getExtras().getString("msgId");
		    if (!StringUtil.isEmpty(msgId)) {
			// 从数据库取得数据
			this.items = TableBuilder.loadRowsFromCursor(
				getActivity(), this.appId, msgId, UserInfo
					.getInstance().getUserId());
			// 数据源更新
			adapter.setItems((ArrayList<TableItem>) this.items);
			// 开始更新所有的cell状态 如果改变的话
			adapter.notifyDataSetChanged();
		    }
		}
	    default:
		break;
	    }
	}
	// The superclass sees every result, including a handled 3007.
	super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 点击返回或完成
     */
    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	// 返回
	case R.id.title_left_btn:
	    getActivity().onBackPressed();
	    break;
	// 完成
	case R.id.title_right_btn:
	    // 取得选中了的item
	    ArrayList<String> selectedItems = new ArrayList<String>();
	    // 计算总数量
	    long total = collectSelected(selectedItems);
	    Intent intent = new Intent();
	    intent.putExtra("total_count", total);
	    intent.putExtra("datas", selectedItems);
	    finishWithResult(intent);
	    break;
	}
    }

    /**
     * 遍历所有可编辑的column,如果有Amount数量的话,就把该行记录的json加入到selectedItems中
     * 
     * @param selectedItems
     *            存储选中记录的json
     * @return long 总数量
     */
    private long collectSelected(ArrayList<String> selectedItems) {
	long totalAmount = 0;
	// Maps each editable column's index to its default value. Example: with only the amount column
	// editable, it holds {1="amount"}.
	SparseArray<String> amountIndexes = new SparseArray<String>();
	int i;
	for (i = 0; i < columns.length; i++) {
	    ColumnSpec column = columns[i];
	    if (column.isEditable()) {
		amountIndexes.put(i, column.getDefaultValue());
	    }
	}
	int count = amountIndexes.size();
	Gson gson = GsonHolder.getGsonExcludeStatic();
	for (TableItem item : items) {
	    TableRecord record = null;
	    for (i = 0; i < count; i++) {
		String name = amountIndexes.valueAt(i);
		int col = amountIndexes.keyAt(i);
		// The row is read by column index and name.
		String value = item.getCellText(col, name, true);
		// 判断是否为空
		if (StringUtil.isEmpty(value) || Integer.parseInt(value) < 0) {
		    continue;
		}
		if (record == null) {
		    record = new TableRecord();
		}
		// Only the "amount" column sets the record's amount and adds to the total.
		if ("amount".equals(name)) {
		    int expected = Integer.parseInt(value);
		    record.setAmount(expected);
		    totalAmount += expected;
		}
	    }
	    if (record != null) {
		// Every row that yields a record must be an ItemBase. The record's id, productId and
		// productName come from getSpec, getCode and getUnit respectively.
		ItemBase r = (ItemBase) item;
		record.setId(r.getSpec());
		record.setProductId(r.getCode());
		record.setProductName(r.getUnit());
		selectedItems.add(gson.toJson(record, TableRecord.class));
	    }
	}
	return totalAmount;
    }
}
