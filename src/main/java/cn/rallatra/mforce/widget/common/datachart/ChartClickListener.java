/*
 * On a tap, looks up the series and point under the press, stores both indices in the chart,
 * builds one string value per series at that point index, then repaints. For data [[5,7],[3]] and
 * point 1 the values are "7" and "0", because a series too short for the index contributes 0.
 */
package cn.rallatra.mforce.widget.common.datachart;

import android.view.View;

import java.util.ArrayList;

import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;

/**
 * 点击数据点处理.
 * 
 * 
 */
final class ChartClickListener implements View.OnClickListener {
	final GraphicalView view;
	final MultipleLineChart chart;
	final ArrayList data;

	ChartClickListener(GraphicalView view, MultipleLineChart chart, ArrayList data) {
		this.view = view;
		this.chart = chart;
		this.data = data;
	}

	@Override
	public final void onClick(View v) {
		SeriesSelection seriesSelection = view.getCurrentSeriesAndPoint();
		// Nothing changes when the chart finds no point near the press.
		if (seriesSelection != null) {
			chart.setSelectIndex(seriesSelection.getPointIndex());
			chart.setSeriesIdx(seriesSelection.getSeriesIndex());

			ArrayList<String> sdata = new ArrayList<String>();
			for (int i = 0; i < data.size(); i++) {
				if (seriesSelection.getPointIndex() >= ((ArrayList) data.get(i)).size()) {
					sdata.add(String.valueOf(0));
				} else {
					sdata.add(String.valueOf(((ArrayList) data.get(i)).get(seriesSelection.getPointIndex())));
				}
			}
			chart.setSelectIndexValue(sdata);

			// 重新刷新视图
			view.repaint();
		}
	}
}
