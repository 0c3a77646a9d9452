/*
 * Shows a line chart of amounts per product for the current month, quarter or year, chosen with
 * three tab buttons and a product picker. Each change builds a type 3007 request whose single
 * table row names the item group, product id, period amount and grouping pattern, and sends it
 * through one reused MessageSender. onResult turns the reply into parallel lists of values, period
 * labels and product names for LineChartAllView. periodPattern is the shared state that keeps the
 * tabs, product changes and reply handling on the same period.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.ProductInfo;
import cn.rallatra.mforce.logic.transport.data.KeyValue;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Table;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.common.datachart.ItemChangeListener;
import cn.rallatra.mforce.widget.common.datachart.LineChartAllView;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ChartLine extends Widget implements ResultListener2, View.OnClickListener,
		ItemChangeListener {
	private String title;
	/**
	 * Holds one of yyyy-MM, yyyy-3M or yyyy, and starts on the month pattern to match the left
	 * button that loadView selects.
	 */
	private String periodPattern = "yyyy-MM";
	/**
	 * Id of the picked product; the default 0 matches the all-products entry that loadView adds
	 * first.
	 */
	private long productId;
	private Button leftButton, middleButton, rightButton;
	private LineChartAllView chartView;
	private String itemGroupId;

	private MessageSender requestTask;

	@Override
	protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup container) {
		// A reused view is returned as it is, so the arguments, the product list and the first
		// request are handled only on first inflate.
		if (null != convertView) {
			return convertView;
		}

		Bundle bundle = getHost().getArguments();
		if (null != bundle) {
			this.title = bundle.getString("caption_title");
			this.itemGroupId = bundle.getString("item_group_list_item_id");
		}

		convertView = inflater.inflate(R.layout.line_chart, container, false);

		TextView titleText = (TextView) convertView.findViewById(R.id.title_text);
		leftButton = (Button) convertView.findViewById(R.id.linechart_right_title_left_btn);
		middleButton = (Button) convertView.findViewById(R.id.linechart_right_title_middle_btn);
		rightButton = (Button) convertView.findViewById(R.id.linechart_right_title_right_btn);
		Button btn = UiUtils.setupTitleLeftBack(convertView, this);
		btn.setText(R.string.back);
		titleText.setText(title);
		leftButton.setSelected(true);
		leftButton.setText(R.string.widget_linechart_this_month);
		middleButton.setText(R.string.widget_linechart_this_quarter_of_year);
		rightButton.setText(R.string.widget_linechart_this_year);
		leftButton.setOnClickListener(this);
		middleButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		chartView = (LineChartAllView) convertView.findViewById(R.id.linechart_main);
		this.chartView.setSelectListener(this);

		WidgetEnvironment environment = getHost();
		String userAcc = UserInfo.getInstance().getUserId();
		// The picker's first entry is a made-up all-products item with id 0, followed by the
		// user's type 1 products.
		ArrayList<ProductInfo> productList = new ArrayList<ProductInfo>();
		ProductInfo allProduct = new ProductInfo();
		allProduct.setInfoId(String.valueOf(0));
		Context context = environment.getContext();
		allProduct.setName(context.getString(R.string.widget_linechart_all_product));
		productList.add(allProduct);
		// queryByTypeAndUser answers null when the user has no products.
		ArrayList<ProductInfo> products = ProductInfo.queryByTypeAndUser(context, userAcc, "1");
		if (products != null) {
			productList.addAll(products);
		}
		chartView.setData(productList);

		// The first load uses the month period and the current productId, which is 0 on first
		// inflate.
		loadCurrentMonth(productId);

		return convertView;
	}

	private void loadCurrentMonth(long productId) {
		// For example, in March getMonth returns 2, so amount is 3.
		int amount = new Date().getMonth() + 1;// 起始月份从0开始，+1后显示为标准月份
		String period = "yyyy-MM";
		loadChart(productId, amount, period);
	}

	private void loadCurrentQuarter(long productId) {
		int month = new Date().getMonth() + 1;// 起始月份从0开始，+1后显示为标准月份
		int amount = 4;
		// Months 1-3 give quarter 1, months 4-6 give 2, months 7-9 give 3, and months 10-12 keep
		// the default 4, so August (8) sends 3.
		if (month > 0 && month <= 3) {
			amount = 1;
		} else if (month >= 4 && month <= 6) {
			amount = 2;
		} else if (month >= 7 && month <= 9) {
			amount = 3;
		}
		String period = "yyyy-3M";
		loadChart(productId, amount, period);
	}

	private void loadCurrentYear(long productId) {
		// Unlike the month and quarter loaders, amount here is an offset year rather than a
		// position within the year.
		int amount = new Date().getYear(); // 返回起始是1900，所以这里就不用再加1了
		String period = "yyyy";
		loadChart(productId, amount, period);
	}

	private void loadChart(long productId, int amount, String period) {
		WidgetEnvironment environment = getHost();
		MqttMessage requestMessage = new MqttMessage();
		requestMessage.setAppId(environment.getAppId());
		requestMessage.setId(environment.getMsgId());
		requestMessage.setBehaviorId(environment.getBehaviorId());
		requestMessage.setType("3007");
		NetworkUtils2.prepareMessage(requestMessage);
		Table table = new Table();
		requestMessage.setTable(table);
		// With itemGroupId 12, productId 0, amount 3 and yyyy-MM, the row reads
		// {"id":12,"productId":0,"amount":3,"grouping":"yyyy-MM"}; the id is written without
		// quotes, so a null id appears as null.
		ArrayList<String> data = new ArrayList<String>();
		data.add(String.format(
				"{\"id\":%s,\"productId\":%d,\"amount\":%d,\"grouping\":\"%s\"}",
				this.itemGroupId, productId, amount, period));
		table.setData(data);
		// Created once with a ProgressDialogCallback for the host context, and reused by every
		// later reload until onStart destroys it.
		if (this.requestTask == null) {
			WidgetEnvironment environment2 = getHost();
			Context context = environment2.getContext();
			this.requestTask = new MessageSender(environment2, new ProgressDialogCallback(context),
					this);
		}
		this.requestTask.sendAndNotify(requestMessage, false);
	}

	@Override
	public final void onResult(MessageSender requestTask, String refId, String payload) {
		MqttMessage responseMessage = MqttMessage.parse(payload);
		// An unparsable payload only shows the failure message, and the chart keeps its earlier
		// data.
		if (null == responseMessage) {
			WidgetHelper.showMessageRes(getHost(), R.string.widget_action_failed);
		} else {
			List<KeyValue> keyValues = responseMessage.getTable().getDatas();
			ArrayList<ArrayList<Integer>> dataList = new ArrayList<ArrayList<Integer>>();
			ArrayList<ArrayList<String>> groupingList = new ArrayList<ArrayList<String>>();
			ArrayList<String> productNames = new ArrayList<String>();
			Type token = new ChartLineDataTypeToken(this).getType();
			// Skips the transient owner field of the data rows.
			Gson gson = GsonHolder.getGsonExcludeStaticTransient();
			// Each key is a product name and its value a JSON list of points, so index i in
			// dataList, groupingList and productNames always refers to the same product.
			for (KeyValue keyValue : keyValues) {
				ArrayList<Integer> chartList = new ArrayList<Integer>();
				ArrayList<String> groupingStrList = new ArrayList<String>();
				LinkedList<ChartLineData> chartLineDatas = gson.fromJson(keyValue.getObj(), token);
				// A missing series becomes an empty list, so the product still gets a name and an
				// empty row.
				if (chartLineDatas == null) {
					chartLineDatas = new LinkedList<ChartLineData>();
				}
				productNames.add(keyValue.getKey());
				for (ChartLineData chartLineData : chartLineDatas) {
					String needAmount = chartLineData.getAmount();
					// An empty amount plots as 0, while a non-numeric one makes Integer.parseInt
					// throw.
					if (!StringUtil.isEmpty(needAmount)) {
						chartList.add(Integer.parseInt(needAmount));
					} else {
						chartList.add(0);
					}
					groupingStrList.add(chartLineData.getGrouping());
				}
				dataList.add(chartList);
				groupingList.add(groupingStrList);
			}

			// 如果返回值中信息为空，则表明查询结果为空，此时初始化一个分组string供周列表绘制使用
			if (dataList.size() == 0 && groupingList.size() == 0) {
				ArrayList<String> groupingStrList = new ArrayList<String>();
				groupingStrList.add("no_result");
				groupingList.add(groupingStrList);
			}

			// The branch follows the tab picked last, because onClick sets periodPattern before it
			// sends the request.
			if ("yyyy-MM".equals(periodPattern)) {
				showChart(dataList, groupingList, productNames, 0);
			} else if ("yyyy-3M".equals(periodPattern)) {
				showChart(dataList, groupingList, productNames, 1);
			} else if ("yyyy".equals(periodPattern)) {
				showChart(dataList, groupingList, productNames, 2);
			}
			chartView.refresh();
		}
	}

	private void showChart(ArrayList<ArrayList<Integer>> dataList,
			ArrayList<ArrayList<String>> groupingList, ArrayList<String> productNames,
			int periodGroup) {
		chartView.setChartData(dataList, groupingList, productNames);
	}

	@Override
	protected final void onStart() {
		// Destroying the sender here means the next loadChart builds a new one.
		if (requestTask != null) {
			requestTask.destroy();
			requestTask = null;
		}
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// The back button sets host orientation 1, as consumesBack does, and then asks the host to
		// refresh.
		case R.id.title_left_btn:
			WidgetEnvironment host = getHost();
			WidgetHelper.setHostOrientation(host, 1);
			WidgetHelper.notifyRefresh(host);
			break;

		case R.id.linechart_right_title_left_btn:
			// periodPattern must change before the load, because onResult and onItemChanged read
			// it to pick the period.
			periodPattern = "yyyy-MM";
			loadCurrentMonth(productId);
			updateTabSelection((Button) v);
			break;
		case R.id.linechart_right_title_middle_btn:
			periodPattern = "yyyy-3M";
			loadCurrentQuarter(productId);
			updateTabSelection((Button) v);
			break;
		case R.id.linechart_right_title_right_btn:
			periodPattern = "yyyy";
			loadCurrentYear(productId);
			updateTabSelection((Button) v);
			break;
		default:
			break;
		}
	}

	private void updateTabSelection(Button curretnBtn) {
		// Exactly one of the three tab buttons ends up selected, and any other button leaves the
		// selection unchanged.
		if (curretnBtn == leftButton) {
			leftButton.setSelected(true);
			middleButton.setSelected(false);
			rightButton.setSelected(false);

		} else if (curretnBtn == middleButton) {
			leftButton.setSelected(false);
			middleButton.setSelected(true);
			rightButton.setSelected(false);

		} else if (curretnBtn == rightButton) {
			leftButton.setSelected(false);
			middleButton.setSelected(false);
			rightButton.setSelected(true);
		}
	}

	@Override
	protected final boolean consumesBack() {
		WidgetEnvironment host = getHost();
		// Orientation is set to 1 before the default back handling runs, matching the title back
		// button.
		WidgetHelper.setHostOrientation(host, 1);
		return super.consumesBack();
	}

	@Override
	public final void onItemChanged(ProductInfo productInfo) {
		// A null id falls back to 0, the all-products entry, and a non-numeric id makes
		// Long.parseLong throw.
		if (productInfo.getInfoId() != null) {
			productId = Long.parseLong(productInfo.getInfoId());
		} else {
			productId = 0;
		}

		// Reloads for the period of the active tab, so the new product is charted with the same
		// grouping.
		if ("yyyy-MM".equals(periodPattern)) {
			loadCurrentMonth(productId);
		} else if ("yyyy-3M".equals(periodPattern)) {
			loadCurrentQuarter(productId);
		} else if ("yyyy".equals(periodPattern)) {
			loadCurrentYear(productId);
		}
	}

	@Override
	protected final void onStop() {
		super.onStop();
		WidgetEnvironment host = getHost();
		// Leaving sets host orientation 0, while both back paths set 1.
		WidgetHelper.setHostOrientation(host, 0);
	}
}
