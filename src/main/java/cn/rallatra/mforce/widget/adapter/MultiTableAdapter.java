/*
 * Extends the table adapter with three extra row kinds: title rows (type 4), schema rows (type 5)
 * and score or account tables (type 6). Every other item falls back to the parent's view types and
 * views. getView builds each extra row new on every call instead of reusing convertView. Title
 * rows are styled by their visible and locked flags, and data rows are built column by column
 * through buildTable, styleRow and bindRow. alternateRows is only ever set to true, so tables are
 * created with the flag false and title backgrounds never take the rounded-bottom branch.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.mforce.utils.AccountTableModel;
import cn.rallatra.mforce.utils.NullTableModel;
import cn.rallatra.mforce.utils.ScoreTableModel;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.common.table.ColumnSpec;
import cn.rallatra.mforce.widget.common.table.ConstantColumn;
import cn.rallatra.mforce.widget.common.table.DividerLayout;
import cn.rallatra.mforce.widget.common.table.ScrollableTable;
import cn.rallatra.mforce.widget.common.table.ShapedLayout;
import cn.rallatra.mforce.widget.common.table.TableAdapter;
import cn.rallatra.mforce.widget.common.table.TableBuilder;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.common.table.TableSchema;
import cn.rallatra.mforce.widget.common.table.TitleCell;
import cn.rallatra.mforce.widget.common.table.TitleItem;
import cn.rallatra.mforce.widget.common.table.TotalRowCalculator;
import cn.rallatra.mforce.widget.common.table.TotalsCalculator;
import cn.soldalix.mforce.R;

public class MultiTableAdapter extends TableAdapter {

	private LinearLayout.LayoutParams titleLayoutParams;

	private Context context;

	private Resources resources;

	private boolean alternateRows;

	public MultiTableAdapter(Context context, ColumnSpec[] columns,
			TotalsCalculator totalsCalculator, TotalRowCalculator rowCalculator) {
		super(context, columns, totalsCalculator, rowCalculator, null, true);
		this.context = context;
		alternateRows = true;
		resources = context.getResources();
	}

	/**
	 * Builds one cell per column. Every cell except the last gets a right border, and the last
	 * cell gets the arrow view when showArrow is set. For example, three columns give borders on
	 * cells 0 and 1 and put any arrow in cell 2.
	 */
	private ShapedLayout buildTable(int position, ColumnSpec[] columns) {
		ScrollableTable table = new ScrollableTable(context, !alternateRows);
		int length = columns.length;
		styleRow(table, position);

		for (int i = 0; i < length; i++) {
			DividerLayout dataHolder = createCell(columns[i]);
			if (i == length - 1 && showArrow) {
				View arrow = inflater.inflate(R.layout.widget_table_arrow,
						dataHolder, false);
				dataHolder.addChild(arrow);
			}
			if (i < length - 1) {
				dataHolder.setRightBorder(true);
			}
			table.addRow(dataHolder);
		}
		return table;
	}

	@Override
	public int getViewTypeCount() {
		// Must exceed every value getItemViewType returns; this class uses 4 to 6, so parent types
		// must stay below 7.
		return 7;
	}

	@Override
	public int getItemViewType(int position) {
		TableItem item = getItemAt(position);
		if (item instanceof TitleItem) {
			return 4;
		} else if (item instanceof ScoreTableModel
				|| (item instanceof AccountTableModel)) {
			return 6;
		} else if (item instanceof TableSchema) {
			return 5;
		} else {
			return super.getItemViewType(position);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		if (viewType == 4) {
			// Title items are cast to ConstantColumn here, so every TitleItem reaching this branch
			// must also be a ConstantColumn.
			boolean visibility = ((ConstantColumn) getItemAt(position))
					.isVisible();
			boolean lock = ((ConstantColumn) getItemAt(position)).isLocked();
			TitleCell titleCell = new TitleCell(context, !alternateRows);
			convertView = titleCell;
			DividerLayout dataHolder = new DividerLayout(context);
			TextView titleView = new TextView(context);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources
					.getDimension(R.dimen.widget_table_title_text_size));
			titleView.setTextColor(resources
					.getColor(R.color.widget_table_title_text));
			UiUtils.setBoldText(titleView);

			// Created once and shared by every title view this adapter builds.
			if (titleLayoutParams == null) {
				titleLayoutParams = new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				titleLayoutParams.gravity = Gravity.CENTER;
			}
			titleView.setGravity(Gravity.CENTER);
			titleView.setLayoutParams(titleLayoutParams);

			dataHolder.addChildWithParams(titleView, titleLayoutParams);
			titleCell.addRow(dataHolder);
			titleCell.applyPadding();

			ShapedLayout shaped = (ShapedLayout) convertView;
			// Reads back the TextView just added as child 0 of row 0 in the title cell.
			TextView tv = (TextView) shaped.getRowAt(0).getChildViewAt(0);
			String title = getItemAt(position).getTitle();
			if (title == null) {
				title = "";
			}
			tv.setText(title);
			// Hidden columns get a plain background, with header colours when locked and data
			// colours otherwise; visible columns get no background.
			if (!visibility) {
				if (lock) {
					shaped.setPlainBackground(context.getResources().getColor(
							R.color.fg_widget_table_header), context
							.getResources()
							.getColor(R.color.widget_table_line));
				} else {
					if (alternateRows) {
						shaped.setPlainBackground(context.getResources()
								.getColor(R.color.bg_widget_table_data),
								context.getResources().getColor(
										R.color.widget_table_line));
					} else {
						shaped.setRoundedBottomBackground(context
								.getResources().getColor(
										R.color.bg_widget_table_data), context
								.getResources().getColor(
										R.color.widget_table_line));
					}
				}
			} else {
				shaped.setBackgroundDrawable(null);
			}
		} else if (viewType == 5) {
			TableItem item = getItemAt(position);
			ColumnSpec[] columns = ((TableSchema) item).getColumns();
			if (columns != null) {
				// The item is cast to both TableSchema and NullTableModel, so type-5 items must be
				// both. A schema without columns returns convertView as passed in.
				convertView = TableBuilder.createTable(columns,
						((NullTableModel) item).isDone(), context,
						alternateRows ? false : true);
			}
		} else if (viewType == 6) {
			TableItem item = getItemAt(position);
			ColumnSpec[] columns = null;
			if (item instanceof AccountTableModel) {
				columns = ((AccountTableModel) item).getColumns();
			} else if (item instanceof ScoreTableModel) {
				columns = ((ScoreTableModel) item).getColumns();
			}

			if (columns != null) {
				convertView = this.buildTable(position, columns);
				this.styleRow((ScrollableTable) convertView, position);
				// Fills the newly built cells from this position's item, using the given columns.
				this.bindRow((ShapedLayout) convertView, position, columns);
			}
		} else {
			convertView = super.getView(position, convertView, parent);
		}
		return convertView;
	}
}
