/*
 * Static factories for table header rows. createTitleRow builds a one-row WeightedLayout holding a
 * centered title TextView inside a DividerLayout. createTable builds a ScrollableTable with one
 * header cell per column name. Each factory ends by giving the result a header-colored background,
 * either rounded-top or plain.
 */
package cn.rallatra.mforce.widget.common.table;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.mforce.R;

/**
 * 
 * 表格生成器
 * 
 */
public final class TableBuilder {

	public static WeightedLayout createTitleRow(String title, Context context, boolean roundTopOrBottom) {
		// Side padding is applied only when roundTopOrBottom is false, which is also the case that
		// gets the rounded top.
		WeightedLayout r = new WeightedLayout(context, !roundTopOrBottom);
		DividerLayout dividerLayout = new DividerLayout(context);

		TextView t = new TextView(context);
		Resources res = context.getResources();
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.widget_table_title_text_size));
		t.setGravity(Gravity.CENTER);
		t.setTextColor(res.getColor(R.color.widget_table_title_text));

		// The text view fills the cell's width and takes the low row height.
		dividerLayout.addChildWithParams(t, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(R.dimen.widget_table_row_height_low)));
		t.setText(title);
		r.addRow(dividerLayout);

		if (roundTopOrBottom) {

			r.setPlainBackground(context.getResources().getColor(R.color.fg_widget_table_header), context.getResources().getColor(R.color.widget_table_line));
		} else {

			r.setRoundedTopBackground(context.getResources().getColor(R.color.fg_widget_table_header), context.getResources().getColor(R.color.widget_table_line));
		}
		return r;
	}

	public static WeightedLayout createTable(ColumnSpec[] columns, boolean isFooter, Context context, boolean scrollable) {
		ScrollableTable table = new ScrollableTable(context, scrollable);
		// An empty columns array yields a table with no cells that still gets a background.
		int columnCount = columns.length;
		for (int i = 0; i < columnCount; i++) {
			String colName = columns[i].getName();
			HeaderTableAdapterCell line = new HeaderTableAdapterCell(context);
			line.setText(colName);
			// Every cell except the last gets a right border; with 3 columns, cells 0 and 1 are
			// bordered, so lines fall only between cells.
			if (i != columnCount - 1) {
				line.setRightBorder(true);
			}

			table.addRow(line);
		}
		// Only header tables that scroll get the rounded top; footers and fixed tables get a plain
		// rectangle.
		if (!isFooter && scrollable) {

			table.setRoundedTopBackground(context.getResources().getColor(R.color.fg_widget_table_header), context.getResources().getColor(R.color.widget_table_line));
		} else {

			table.setPlainBackground(context.getResources().getColor(R.color.fg_widget_table_header), context.getResources().getColor(R.color.widget_table_line));
		}
		return table;
	}

}
