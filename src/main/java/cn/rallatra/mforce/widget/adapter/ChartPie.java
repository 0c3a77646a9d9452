/*
 * Shows a pie chart for a stored app message. loadView finds that message by the host's app and
 * message ids and the current user, copies its table into a new type 3007 request and sends it
 * through one reused MessageSender. onResult sums the returned amounts, shows the total, and hands
 * amounts and product names to PieChartView with this widget as both listeners. applyColors lays
 * out a text legend four names per line, and buildLegendText puts a colored dot before each name.
 * The amounts field is shared, holding slice values after onResult and legend offsets after
 * applyColors.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.transport.data.KeyValue;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.widget.common.datachart.PieChartView;
import cn.rallatra.mforce.widget.common.datachart.PieColorListener;
import cn.rallatra.mforce.widget.common.datachart.PieDataListener;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 饼状图
 */
public class ChartPie extends Widget implements ResultListener2, PieColorListener, PieDataListener {
	private MessageSender requestTask;
	private String title;
	private PieChartView chartView;
	private TextView totalCountText, productNameText, productDataText, bottomText;
	/**
	 * Holds slice values after onResult, then the character offsets of legend entries after
	 * applyColors, which buildLegendText reads.
	 */
	private ArrayList<Integer> amounts;
	private ArrayList<String> productNames;

	@Override
	protected final View loadView(View convertView, LayoutInflater inflater2, ViewGroup container) {
		// Only the view lookups and the title are limited to first inflate; the request below is
		// sent on every loadView call.
		if (null == convertView) {
			Bundle bundle = getHost().getArguments();
			if (null != bundle) {
				this.title = bundle.getString("table_title");
			}
			convertView = inflater2.inflate(R.layout.pie_chart, container, false);

			TextView titleText = (TextView) convertView.findViewById(R.id.piechart_title);
			totalCountText = (TextView) convertView.findViewById(R.id.text_piechart);
			chartView = (PieChartView) convertView.findViewById(R.id.piechart);
			productNameText = (TextView) convertView.findViewById(R.id.txt_product_name);
			productDataText = (TextView) convertView.findViewById(R.id.txt_product_data);
			bottomText = (TextView) convertView.findViewById(R.id.piechart_bottom);
			titleText.setText(title);

		}

		WidgetEnvironment environment = getHost();
		String appId = environment.getAppId();
		String msgId = environment.getMsgId();
		// Each load gets a new random refId for its request.
		String refId = AppMsgManager.randomId();
		// A window without an item has no message to chart.
		AppMsg appMsg = StringUtil.isEmpty(msgId) ? null : AppMsg.findByMsgIdInApp(environment.getContext(),
				appId, msgId, UserInfo.getInstance().getUserId());
		if (null != appMsg) {
			String msgContent = appMsg.getData();
			if (!StringUtil.isEmpty(msgContent)) {
				MqttMessage userMessage = MqttMessage.parse(msgContent);
				MqttMessage requestMessage = new MqttMessage();
				requestMessage.setRefId(refId);
				requestMessage.setAppId(appId);
				requestMessage.setId(msgId);
				requestMessage.setBehaviorId(environment.getBehaviorId());
				requestMessage.setType("3007");
				NetworkUtils2.prepareMessage(requestMessage);
				// The request carries the stored message's table as its data.
				requestMessage.setTable(userMessage.getTable());
				if (this.requestTask == null) {
					WidgetEnvironment environment2 = getHost();
					Context context = environment2.getContext();
					this.requestTask = new MessageSender(environment2, new ProgressDialogCallback(
							context), this);
				}
				this.requestTask.sendAndNotify(requestMessage, false);
			} else {
				AppLogger.logWarning("ChartPie",
						String.format("AppMsg [appId: %s,msgId: %s]'s data is empty.", appId, msgId));
			}
		} else {
			AppLogger.logWarning("ChartPie",
					String.format("AppMsg [appId: %s,msgId: %s] not existed.", appId, msgId));
		}
		return convertView;
	}

	/**
	 * Each entry i gets a 25x25 opaque oval in color[i], so color needs at least as many entries
	 * as amounts. With names A and B the legend is " A     B", the offsets are 0 and 2, and the
	 * dots replace characters 0 and 6, the space just before each name.
	 */
	private SpannableStringBuilder buildLegendText(Context context, String lengendText, int[] color) {
		SpannableStringBuilder builder = new SpannableStringBuilder(lengendText);
		Resources res = context.getResources();
		res.getDrawable(R.drawable.shape).mutate();
		for (int i = 0; i < amounts.size(); i++) {
			int start = amounts.get(i);
			int end = color[i];
			ImageSpan span;
			// An entry after the first on a line begins with five spaces, so adding 4 lands on the
			// last of them; an entry that opens a line begins with one space and needs no shift.
			if (i > 0 && i % 4 != 0) {
				start += 4;
			}
			GradientDrawable myGrad = new GradientDrawable();
			myGrad.setAlpha(255);
			myGrad.setShape(GradientDrawable.OVAL);
			myGrad.setColor(end);
			myGrad.setSize(25, 25);
			myGrad.setBounds(0, 0, 25, 25);

			span = new ImageSpan(myGrad);
			builder.setSpan(span, start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	@Override
	public final void onResult(MessageSender requestTask, String refId, String payload) {
		MqttMessage message = MqttMessage.parse(payload);
		WidgetEnvironment we = getHost();
		if (null == message) {
			WidgetHelper.showMessageRes(we, R.string.widget_action_failed);
		} else {
			List<KeyValue> keyValues = message.getTable().getDatas();
			Type token = new ChartPieDataTypeToken(this).getType();
			// Skips the transient owner field of the data rows.
			Gson gson = GsonHolder.getGsonExcludeStaticTransient();
			// Counts every returned key; for amounts 3 and 5 the header shows the total-count
			// string formatted with 8.
			int totalTotal = 0;
			for (KeyValue keyValue : keyValues) {
				productNames = new ArrayList<String>();
				amounts = new ArrayList<Integer>();
				LinkedList<ChartPieData> chartPieDatas = gson.fromJson(keyValue.getObj(), token);
				if (null != chartPieDatas) {
					for (ChartPieData chartPieData : chartPieDatas) {
						productNames.add(chartPieData.getProductName());
						// A null or non-numeric amount makes Integer.parseInt throw.
						amounts.add(Integer.parseInt(chartPieData.getAmount()));
						totalTotal += Integer.parseInt(chartPieData.getAmount());
					}
				}
			}

			// amounts is still null only when no rows have ever been parsed, and then the total
			// and the chart are left as they are.
			if (null != amounts) {
				Context context = we.getContext();
				String totalCount = context.getString(R.string.widget_piechart_total_count);
				String countString = String.format(totalCount, totalTotal);
				totalCountText.setText(countString);
				chartView.setData(amounts, productNames, this, this);
			}
		}
	}

	@Override
	public final void onSliceSelected(String productName, String totalCount, Double Value) {
		productNameText.setText(productName);
		// Shows, for example, "Total : 12.0" from the totalCount label and the slice value.
		productDataText.setText(totalCount + " : " + Value);
	}

	@Override
	protected final void onStart() {
		if (requestTask != null) {
			requestTask.destroy();
			requestTask = null;
		}
		super.onStart();
	}

	@Override
	public final void applyColors(int[] currentColors) {
		String bottomString = "";
		TextView txtBottom = bottomText;
		Context context = getHost().getContext();
		ArrayList<String> enumListDataPieChart = productNames;
		// A new list replaces amounts, so the list given to the chart in onResult is not altered.
		amounts = new ArrayList<Integer>();
		for (int i = 0; i < enumListDataPieChart.size(); i++) {
			// Every fourth entry, from the fifth on, starts a new legend line.
			if (i != 0 && i % 4 == 0) {
				bottomString = bottomString + "\n";
			}
			if (i == 0) {
				bottomString = " " + enumListDataPieChart.get(0);
				amounts.add(0);

			} else {
				// The offset is taken before appending, so it points at the entry's leading
				// spaces, where buildLegendText places the dot.
				int lengthInt = bottomString.length();
				amounts.add(lengthInt);
				if (i == 0 || i % 4 != 0) {
					bottomString = bottomString + "     " + enumListDataPieChart.get(i);
				} else {
					bottomString = bottomString + " " + enumListDataPieChart.get(i);
				}
			}
		}
		txtBottom.setText(buildLegendText(context, bottomString, currentColors));
	}
}
