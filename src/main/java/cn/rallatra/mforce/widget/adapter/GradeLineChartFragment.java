/*
 * Plots a line chart of a contact's class or grade standing across a list of exam messages, one
 * point per message. loadView reads the contact and grouping arguments, records the user role and
 * starts loader 20045. onCreateLoader builds a FilteredMessageListLoader from the app, user,
 * contact and grouping, and onLoadFinished clears the old chart, stores the list in gradeList and
 * posts message 1. handleMessage calls buildDataset and buildRenderer, wraps the LineChart in a
 * GraphicalView with a GraphicalTouchListener and adds it to chartContainer. The static helpers
 * create, cache and dismiss a popup window held in package-visible fields next to the padding and
 * popup size fields.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.data.GradeSummary;
import cn.rallatra.mforce.extend.school.data.ScoreInfo;
import cn.rallatra.mforce.extend.school.loader.FilteredMessageListLoader;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.Widget;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

import org.achartengine.GraphicalView;
import org.achartengine.chart.LineChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer.Orientation;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 随着年级增长成绩变化折线图
 * 
 */
public class GradeLineChartFragment extends Widget implements
		Handler.Callback, LoaderManager.LoaderCallbacks<ArrayList<AppMsg>> {

	/**
	 * 折线对象
	 */
	private XYSeries series;

	private Handler handler;

	private String contactId;

	private String contactName;

	/**
	 * Used both as a loader filter and as the argument of the chart title format.
	 */
	private String grouping;

	private FilteredMessageListLoader gradeLoader;

	/**
	 * Messages from the last load, one point and one x label each; never null after onLoadFinished
	 * has run.
	 */
	ArrayList<AppMsg> gradeList;

	LinearLayout chartContainer;

	/**
	 * User role from UserManager; the value 13 makes buildDataset rank against totalCount instead
	 * of classCount.
	 */
	private int gradeType;

	PopupWindow popupWindow;

	View popupView;

	TextView titleView;

	TextView detailView;

	int paddingLeft;

	int paddingTop;

	private int paddingRight;

	private int paddingBottom;

	/**
	 * Added to the bottom padding in buildRenderer; the x labels below the axis are stacked one
	 * character per line.
	 */
	private final int bottomMarginExtra = 10;

	private final int yLabelCount = 5;
	
	/**
	 * The visible x range is 0 to 11, so points at x 1 to 10 show before panning.
	 */
	private final int xAxisMaxValue = 11;

	/**
	 * Percentages reach at most 100, and the y text labels sit at multiples of 25 below this top.
	 */
	private final int yAxisMaxValue = 125;
	
	int selectedPoint = 0;

	int spareValueU, spareValueV, popupWidth, popupHeight;

	/**
	 * Replaced by a new view each time message 1 is handled with a non-empty list.
	 */
	GraphicalView chartView;

	public GradeLineChartFragment() {
		this.handler = new Handler(this);
	}

	/**
	 * Dismisses the popup if it is showing and drops the reference, so the next obtainPopupWindow
	 * inflates a fresh one.
	 */
	static void dismissPopupWindow(GradeLineChartFragment fragment) {
		if (fragment.popupWindow != null) {
			if (fragment.popupWindow.isShowing()) {
				fragment.popupWindow.dismiss();
			}
			fragment.popupWindow = null;
		}
	}

	/**
	 * 构建折线图表
	 * 
	 * @return
	 */
	private XYMultipleSeriesRenderer buildRenderer() {
		WidgetEnvironment environment = getHost();
		Resources res = getHost().getContext().getResources();
		// The paddings are kept in fields as well as used for margins, which achartengine takes in
		// the order top, left, bottom, right.
		paddingLeft = res
				.getDimensionPixelOffset(R.dimen.widget_stitches_padding_left);
		paddingTop = res
				.getDimensionPixelOffset(R.dimen.widget_stitches_padding_top);
		paddingRight = res
				.getDimensionPixelOffset(R.dimen.widget_stitches_padding_right);
		paddingBottom = res
				.getDimensionPixelOffset(R.dimen.widget_stitches_padding_bottom);

		int[] margins = new int[] { paddingTop, paddingLeft,
				paddingBottom + bottomMarginExtra, paddingRight };

		String[] ys = environment.getContext().getResources()
				.getStringArray(R.array.widget_char_view_y);
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setChartTitle(environment.getContext().getString(
				R.string.widget_grade_line_chart_title_fmt,
				grouping));
		renderer.setChartTitleTextSize(res.getDimension(R.dimen.ts_33));
		renderer.setAxesColor(res.getColor(R.color.widget_grade_title));
		renderer.setLabelsColor(res
				.getColor(R.color.widget_chart_coordinate_color));
		renderer.setLabelsTextSize(res.getDimension(R.dimen.ts_18));
		renderer.setOrientation(Orientation.HORIZONTAL);
		renderer.setXAxisMax(xAxisMaxValue);
		renderer.setYAxisMin(0);
		renderer.setXAxisMin(0);
		renderer.setYAxisMax(yAxisMaxValue);
		renderer.setYLabels(yLabelCount);
		// 自定义手势
		renderer.setClickEnabled(true);
		// Taps within 30 pixels of a point count as a click on it.
		renderer.setSelectableBuffer(30);
		renderer.setXLabels(0);

		int length = ys.length;
		renderer.clearYTextLabels();
		for (int i = 0; i < length; i++) {
			// Each y string is placed at 25, 50, 75 and so on; four strings would land at 25 to
			// 100 under the axis top of 125.
			renderer.addYTextLabel((i + 1) * 25, ys[i]);
		}
		renderer.clearXTextLabels();
		// The empty label at x 0 keeps the origin blank, while exam labels start at x 1, the same
		// x values buildDataset uses.
		renderer.addXTextLabel(0, "");
		renderer.setDisplayChartValues(true);

		int i = 0;
		for (AppMsg appMsg : gradeList) {
			String title = appMsg.getSummary();
			// 格式化考试名称
			StringBuilder titles = new StringBuilder();
			// Summaries are cut to 12 characters and written one character per line, so a
			// seven-letter name becomes seven stacked lines.
			if (!StringUtil.isEmpty(title) && title.length() > 12) {
				title = title.substring(0, 12);
			}
			int subLen = title.length();
			for (int j = 0; j < subLen; j++) {
				titles.append(title.substring(j, j + 1)).append("\n");
			}
			renderer.addXTextLabel(i + 1, titles.toString());
			i++;
		}

		renderer.setMargins(margins);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setBackgroundColor(Color.TRANSPARENT);
		renderer.setApplyBackgroundColor(true);
		renderer.setPanEnabled(true, false);
		renderer.setPointSize(10f);
		// Pan limits run x from 0 to size+1, so the last point stays reachable (16 for 15
		// messages), and y from 0 to 200; panning is horizontal only and zoom is off.
		renderer.setPanLimits(new double[] { 0, gradeList.size() + 1, 0, 200 });
		renderer.setZoomEnabled(false, false);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setShowGrid(true);
		renderer.setShowLegend(true);

		// 自定义手势
		renderer.setClickEnabled(true);

		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(getHost().getContext().getResources()
				.getColor(R.color.widget_chart_line_color));
		r.setPointStyle(PointStyle.CIRCLE);
		r.setFillPoints(true);
		r.setLineWidth(3.0f);
		renderer.addSeriesRenderer(r);
		return renderer;
	}

	/**
	 * Sizes are read again on every call but only applied when the window is created; later calls
	 * return the cached window and its title and detail views.
	 */
	static PopupWindow obtainPopupWindow(GradeLineChartFragment fragment) {
		WidgetEnvironment environment = fragment.getHost();
		Resources res = environment.getContext().getResources();
		fragment.popupWidth = res
				.getDimensionPixelOffset(R.dimen.widget_grade_pop_width);
		fragment.popupHeight = res
				.getDimensionPixelOffset(R.dimen.widget_grade_pop_height);
		if (fragment.popupWindow == null) {
			fragment.popupView = environment.getInflater().inflate(
					R.layout.grade_pop_window, null, false);
			fragment.titleView = (TextView) fragment.popupView
					.findViewById(R.id.grade_title);
			fragment.detailView = (TextView) fragment.popupView
					.findViewById(R.id.grade_detail);
			fragment.popupWindow = new PopupWindow(fragment.popupView,
					fragment.popupWidth, fragment.popupHeight);
		}
		return fragment.popupWindow;
	}

	/**
	 * 构建折线
	 * 
	 * @return
	 */
	private XYMultipleSeriesDataset buildDataset() {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// A new series is made on each call and kept in the series field.
		series = new XYSeries("");
		series.clear();
		int nCount = 0;
		nCount = gradeList.size();
		double[] xData = new double[nCount];
		double[] yData = new double[nCount];
		int x = 0;
		// x runs from 1 to n in list order, matching the x labels from buildRenderer.
		for (AppMsg msg : gradeList) {
			xData[x] = x + 1;
			String summary = msg.getPreview();
			double score = 0.0;
			// An empty preview or a summary that fails to parse gives y 0, while any parsed
			// summary is raised to at least 5 below, so 0 marks a point without usable data.
			if (StringUtil.isEmpty(summary)) {
				score = 0.0;
			} else {
				Integer totalCount = 0;
				int percentValue = 0;
				String rank = null;
				Integer classCount = 0;
				// Previews with extension type 2 are read as GradeSummary and all others as
				// ScoreInfo; both supply rank, class count and total count.
				if ("2".equals(msg.getExtensionType())) {
					GradeSummary gradeSummary = GradeSummary.parse(summary);
					if (gradeSummary != null) {
						rank = gradeSummary.getRank();
						classCount = gradeSummary.getClassCount();
						totalCount = gradeSummary.getTotalCount();
					} else {
						score = 0.0;
						yData[x] = score;
						x++;
						continue;
					}
				} else {
					ScoreInfo info = ScoreInfo.parseScore(summary);
					if (info != null) {
						rank = info.getRank();
						classCount = info.getClassCount();
						totalCount = info.getTotalCount();
					} else {
						score = 0.0;
						yData[x] = score;
						x++;
						continue;
					}
				}
				// 名次为空或人数为0时记为0
				if (13 == gradeType) {
	                if (StringUtil.isEmpty(rank) || "null".equals(rank) || totalCount == null || totalCount == 0) {
	                    percentValue = 0;
	                } else {
	                    percentValue = 100 - (Integer.valueOf(rank) * 100 / totalCount);
	                }
				} else {
	                if (StringUtil.isEmpty(rank) || "null".equals(rank) || classCount == null || classCount == 0) {
	                    percentValue = 0;
	                } else {
	                    percentValue = 100 - (Integer.valueOf(rank) * 100 / classCount);
	                }
				}
				// Values of 5 or less, including the 0 from a missing rank or count, are plotted
				// as 5.
				score = percentValue > 5 ? percentValue : 5;
			}
			yData[x] = score;
			x++;
		}
		for (int i = 0; i < xData.length; i++) {
			series.add(xData[i], yData[i]);
		}
		dataset.addSeries(series);
		return dataset;
	}

	@Override
	protected final View loadView(View parentView, LayoutInflater inflater,
			ViewGroup parent) {
		// Setup runs only for a new view; gradeType is read before the loader starts, and
		// buildDataset depends on it.
		if (null == parentView) {
			parentView = inflater.inflate(R.layout.grade_line_view, parent,
					false);
			WidgetEnvironment environment = getHost();
			environment.refresh();
			Bundle bundle = environment.getArguments();
			if (bundle.containsKey("contact_id")) {
				this.contactId = bundle.getString("contact_id");
			}
			if (bundle.containsKey("contact_name")) {
				this.contactName = bundle.getString("contact_name");
			}
			if (bundle.containsKey("grouping")) {
				grouping = bundle.getString("grouping");
			}
			if (!StringUtil.isEmpty(contactName)) {
				// The host receives message 1005 with the contact name only when one was passed.
				environment.sendMessage(this, 1005, contactName);
			}
			chartContainer = (LinearLayout) parentView
					.findViewById(R.id.root_view);
			environment.getContext();
			UserInfo.getInstance().getUserId();
			gradeType = UserManager.getUserRole();
			
			// Follows the reads of contactId and grouping because onCreateLoader passes both to
			// the new loader.
			WidgetHelper.initLoader(environment, 20045, this);
		}
		return parentView;
	}
	
	@Override
	protected final void onStart() {
		super.onStart();
		// Hides a showing popup when the widget starts again but keeps the reference, so
		// obtainPopupWindow reuses it.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// onLoadFinished turns null data into an empty list, so an empty or null load leaves
			// through goBack here.
			if (gradeList == null || gradeList.isEmpty()) {
				WidgetHelper.goBack(getHost());
				break;
			}

			// 获取折线对象
			WidgetEnvironment environment = getHost();
			XYMultipleSeriesDataset dataset = buildDataset();
			XYMultipleSeriesRenderer renderer = buildRenderer();
			LineChart lineChart = new LineChart(dataset, renderer);
			chartView = new GraphicalView(environment.getContext(), lineChart);
			chartView.setOnTouchListener(touchListener);
			// The previous chart was removed in onLoadFinished, so the container holds one chart
			// after this.
			chartContainer.addView(chartView);
			break;
		}
		return false;
	}

	@Override
	public Loader<ArrayList<AppMsg>> onCreateLoader(int id, Bundle args) {
		WidgetEnvironment environment = getHost();
		Loader<ArrayList<AppMsg>> loader = null;
		switch (id) {
		case 20045:
			// The loader is built once; a later call for id 20045 marks the existing loader's
			// content changed, which reloads it if started. Other ids return null.
			if (null == gradeLoader) {
				gradeLoader = new FilteredMessageListLoader(
						environment.getContext(),
						environment.getAppId(),
						UserInfo.getInstance().getUserId(),
						contactId,
						grouping
						);
			} else {
				gradeLoader.onContentChanged();
			}
			loader = gradeLoader;
			break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<AppMsg>> loader,
			ArrayList<AppMsg> data) {
		// The old chart is removed before the new data is drawn.
		if (chartContainer.getChildCount() > 0) {
			chartContainer.removeAllViews();
		}
		// The old list is emptied only when a different list arrives; clearing it when data is the
		// same object would erase the new data.
		if (gradeList != null && gradeList != data) {
			gradeList.clear();
		}
		gradeList = data;
		if (gradeList == null) {
			gradeList = new ArrayList<AppMsg>();
		}
		this.handler.sendEmptyMessage(1);
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<AppMsg>> loader) {
	}
	
	/**
	 * Built during construction with this fragment, so every chart view created in handleMessage
	 * gets the same listener.
	 */
	private View.OnTouchListener touchListener = new GraphicalTouchListener(this);
}
