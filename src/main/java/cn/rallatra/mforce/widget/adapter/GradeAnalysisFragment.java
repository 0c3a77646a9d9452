/*
 * Draws a stacked bar chart that compares a contact's score in each course with the average for
 * that course. loadView reads the contact from the host arguments, builds the key stored in
 * chartTitle and starts loader 20045. onCreateLoader hands that key to a SingleGroupLoader, and
 * onLoadFinished stores the ScoreInfo and posts message 1 to the handler. handleMessage turns the
 * report card rows into two series and replaces the contents of chartContainer with the chart.
 * When there is no report, no table or no rows, it calls WidgetHelper.goBack instead.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.data.ScoreInfo;
import cn.rallatra.mforce.extend.school.data.ScoreRow;
import cn.rallatra.mforce.extend.school.data.ScoreTable;
import cn.rallatra.mforce.extend.school.loader.SingleGroupLoader;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.Widget;
import cn.soldalix.mforce.R;

import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart.Type;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer.Orientation;

public class GradeAnalysisFragment extends Widget implements Handler.Callback,
		LoaderCallbacks<ScoreInfo> {

	/**
	 * Created in the constructor with this class as its callback, so message 1 posted by
	 * onLoadFinished reaches handleMessage on the looper of the thread that built the fragment.
	 */
	private Handler handler;

	private String contactId;

	private String contactName;

	private SingleGroupLoader gradeLoader;

	/**
	 * Latest loader result, set in onLoadFinished and read in handleMessage; null when the load
	 * returned nothing.
	 */
	private ScoreInfo gradeReport;

	// 单科成绩列表
	private List<ScoreRow> gradeItems;

	private LinearLayout chartContainer;

	/**
	 * Holds the dash-joined key built in loadView, which is passed to SingleGroupLoader; the title
	 * shown on the chart comes from a string resource.
	 */
	private String chartTitle;

	public GradeAnalysisFragment() {
		this.handler = new Handler(this);
	}

	@Override
	protected final View loadView(View parentView,
			LayoutInflater layoutInflater, ViewGroup parent) {
		// Setup runs only when no view is passed in; a reused view is returned unchanged, so
		// arguments are read and the loader started once per new view.
		if (null == parentView) {
			parentView = layoutInflater.inflate(R.layout.grade_line_view,
					parent, false);
			WidgetEnvironment environment = getHost();
			environment.refresh();
			Bundle bundle = environment.getArguments();

			if (bundle.containsKey("contact_id")) {
				this.contactId = bundle.getString("contact_id");
			}
			if (bundle.containsKey("contact_name")) {
				this.contactName = bundle.getString("contact_name");
			}
			// The key joins the non-empty user id, contact id and message id with dashes: user u1,
			// contact c2 and message m3 give u1-c2-m3, no contact gives u1-m3, and no message
			// gives u1-c2- with a trailing dash.
			String msgId = environment.getMsgId();
			String userId = UserInfo.getInstance().getUserId();
			StringBuilder idBuilder = new StringBuilder();
			if (!StringUtil.isEmpty(userId)) {
				idBuilder.append(userId).append("-");
			}
			if (!StringUtil.isEmpty(contactId)) {
				idBuilder.append(contactId).append("-");
			}
			if (!StringUtil.isEmpty(msgId)) {
				idBuilder.append(msgId);
			}
			chartTitle = idBuilder.toString();
			// The host gets message 1005 with a title that combines the contact name and the
			// analysis title, but only when a contact name was passed.
			if (!StringUtil.isEmpty(contactName)) {
				String title = environment
						.getContext()
						.getString(
								R.string.widget_grade_title_fmt,
								contactName,
								environment
										.getContext()
										.getString(
												R.string.widget_grade_analyze_title));
				environment.sendMessage(this, 1005, title);
			}

			chartContainer = (LinearLayout) parentView
					.findViewById(R.id.root_view);

			// Must follow the chartTitle assignment because onCreateLoader passes that field to
			// the new SingleGroupLoader.
			WidgetHelper.initLoader(environment, 20045, this);
		}
		return parentView;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			WidgetEnvironment environment = getHost();
			// A missing report, a missing table or an empty row list each leads to goBack instead
			// of an empty chart.
			if (gradeReport == null) {
				WidgetHelper.goBack(environment);
				break;
			}
			ScoreTable scoreTable = gradeReport.getReportCard();
			if (scoreTable == null) {
				WidgetHelper.goBack(environment);
				break;
			}
			gradeItems = scoreTable.getRows();
			if (gradeItems == null || gradeItems.isEmpty()) {
				WidgetHelper.goBack(environment);
				break;
			}
			Resources res = getHost().getContext().getResources();
			XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
			renderer.setMargins(new int[] {
					res.getDimensionPixelOffset(R.dimen.widget_stitches_padding_top),
					res.getDimensionPixelOffset(R.dimen.widget_stitches_padding_left),
					res.getDimensionPixelOffset(R.dimen.widget_stitches_padding_bottom),
					res.getDimensionPixelOffset(R.dimen.widget_stitches_padding_right) });
			renderer.setOrientation(Orientation.VERTICAL);
			renderer.setBarSpacing(2);
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(res.getColor(R.color.widget_grade_profile));
			renderer.addSeriesRenderer(r);
			SimpleSeriesRenderer avg = new SimpleSeriesRenderer();
			avg.setColor(res.getColor(R.color.widget_grade_avg));
			renderer.addSeriesRenderer(avg);
			renderer.setChartTitle(res
					.getString(R.string.widget_grade_analyze_title));
			renderer.setChartTitleTextSize(res
					.getDimension(R.dimen.ts_21));
			 // The x axis shows 0 to 15 and pans only horizontally; each course takes two x
			 // positions, so courses at index 0 to 6 (x 1 to 14) fit before panning.
			 renderer.setXAxisMin(0.0);
	        renderer.setXAxisMax(15.0);
	        renderer.setXLabels(0);
	        renderer.setYAxisMin(0);
	        // Starts at 100 so the y axis top is never below 100; rows of type 3 are skipped, and
	        // any score above 100, such as 120, moves the top to 150.
	        double maxValue = 100;
	        for (ScoreRow item : gradeItems) {
				if ("3".equals(item.getType())) {
					continue;
				}
				String score = item.getScore();
				if (!StringUtil.isEmpty(score)) {
					maxValue = maxValue < Double.parseDouble(score) ? Double
							.parseDouble(score) : maxValue;
				}
	        }
	        if (maxValue > 100) {
	        	renderer.setYAxisMax(150.0);
	        } else {
	        	renderer.setYAxisMax(100.0);
	        }
	        renderer.setYLabels(2);
	        renderer.setMarginsColor(res
					.getColor(R.color.widget_grade_title));
	        renderer.setShowGridY(true);
	        renderer.setMarginsColor(Color.WHITE);
	        renderer.setLabelsColor(res
					.getColor(R.color.widget_chart_coordinate_color));
	        renderer.setXLabelsColor(res
					.getColor(R.color.widget_chart_coordinate_color));
	        renderer.setYLabelsColor(0, res
					.getColor(R.color.widget_chart_coordinate_color));
	        renderer.setYLabelsAlign(Align.RIGHT);
	        renderer.setFitLegend(true);
	        renderer.setPanEnabled(true, false);
	        renderer.setLabelsTextSize(res.getDimension(R.dimen.ts_18));
	        // Labels go at 2*index+2, the same x as the average bar, where index counts only rows
	        // not of type 3; the second such row is labelled at x 4.
	        int index = 0;
	        for (ScoreRow item : gradeItems) {
				if ("3".equals(item.getType())) {
					continue;
				}
				renderer.addXTextLabel((2 * index) + 2, item.getCourse());
				index++;
			}
	        
	        
	        // Both series renderers added above print their values on the bars.
	        int length = renderer.getSeriesRendererCount();
			for (int i = 0; i < length; i++) {
				SimpleSeriesRenderer seriesRenderer = renderer
						.getSeriesRendererAt(i);
				seriesRenderer.setDisplayChartValues(true);
			}
			
			Context context = getHost().getContext();
			XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
			Context context2 = getHost().getContext();
			XYSeries profile = new XYSeries(
					context2.getString(R.string.widget_profile_grade));
			
			index = 0;
			// Score bars sit at odd x (2*index+1) and average bars at the next even x, so each
			// course shows as a pair; for index 2 the score is at x 5 and the average at x 6. An
			// empty score still advances index so later courses stay under their labels.
			for (ScoreRow item : gradeItems) {
				if ("3".equals(item.getType())) {
					continue;
				}
				String score = item.getScore();
				if (StringUtil.isEmpty(score)) {
					index++;
					continue;
				}
				double value = Double.parseDouble(score);
				profile.add((2 * index) + 1, value);
				index++;
			}
			dataset.addSeries(profile);
			
			XYSeries avgSeries = new XYSeries(
					context2.getString(R.string.widget_grade_course_avg));
			
			index = 0;
			for (ScoreRow item : gradeItems) {
				if ("3".equals(item.getType())) {
					continue;
				}
				String score = item.getGradeAvgScore();
				if (StringUtil.isEmpty(score)) {
					index++;
					continue;
				}
				double value = Double.parseDouble(score);
				avgSeries.add((2 * index) + 2, value);
				index++;
			}
			dataset.addSeries(avgSeries);
			// The two series never share an x value, so in STACKED mode each bar stands alone
			// beside its partner.
			GraphicalView chartView = ChartFactory.getBarChartView(context,
					dataset, renderer, Type.STACKED);
			// Clearing first keeps a single chart in the container when data arrives again.
			chartContainer.removeAllViews();
			chartContainer.addView(chartView);
			break;

		default:
			break;
		}
		// Returning false lets the Handler also run its own handleMessage after this callback.
		return false;
	}

	@Override
	public Loader<ScoreInfo> onCreateLoader(int id, Bundle args) {
		WidgetEnvironment environment = getHost();
		Loader<ScoreInfo> loader = null;
		switch (id) {
		case 20045:
			// The loader is built once and kept; a later call for id 20045 tells the existing
			// loader its content changed, which makes a started loader load again. Any other id
			// returns null.
			if (null == gradeLoader) {
				gradeLoader = new SingleGroupLoader(
						environment.getContext(),
						UserInfo.getInstance().getUserId(),
						chartTitle);
			} else {
				gradeLoader.onContentChanged();
			}
			loader = gradeLoader;
			break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<ScoreInfo> loader, ScoreInfo data) {
		// When the load yields null while a chart is shown, the chart is removed and the screen
		// left; message 1 is still posted, and with gradeReport null, handleMessage also takes its
		// goBack branch.
		if (data == null && chartContainer.getChildCount() > 0) {
			chartContainer.removeAllViews();
			WidgetHelper.goBack(getHost());
		}
		gradeReport = data;
		this.handler.sendEmptyMessage(1);
	}

	@Override
	public void onLoaderReset(Loader<ScoreInfo> loader) {

	}

}
