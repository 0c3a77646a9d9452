package cn.rallatra.mforce.widget.common.table;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.rallatra.mforce.MForceTestRunner;
import cn.rallatra.mforce.logic.JsonRow;

/** An order table with editable counts: the summary row's totals and what a cell accepts. */
@RunWith(MForceTestRunner.class)
public class TableBuilder2Test {

	private static ColumnSpec column(String key, int type, boolean editable) {
		ColumnSpec c = new ColumnSpec();
		c.setName(key);
		c.setDefaultValue(key);
		c.setType(type);
		c.setEditable(editable);
		return c;
	}

	private static JsonRow row(String json) {
		return new JsonRow((JsonObject) new JsonParser().parse(json));
	}

	private static String total(TableParts parts, int column) {
		return ((TextView) ((WeightedLayout) parts.getSummary()).getRowAt(column).getChildViewAt(0)).getText().toString();
	}

	private static EditText cell(TableAdapter table, int row, int column, Context context) {
		ShapedLayout view = (ShapedLayout) table.getView(row, null, new FrameLayout(context));
		return (EditText) ((EditableCell) view.getRowAt(column)).getTextView();
	}

	@Test
	public void summaryRowTotalsTheColumnsAndFollowsEdits() {
		Context context = RuntimeEnvironment.getApplication();
		ColumnSpec state = column("state", 0, true);
		state.setAllowedValues("yes,no");
		List<TableItem> rows = new ArrayList<TableItem>();
		rows.add(row("{\"name\":\"Pens\",\"qty\":\"3\",\"price\":\"0.1\",\"state\":\"yes\"}"));
		rows.add(row("{\"name\":\"Ink\",\"qty\":\"x\",\"price\":\"0.2\",\"state\":\"no\"}"));
		rows.add(row("{\"name\":\"Pads\",\"qty\":\"4\",\"state\":\"no\"}"));

		TableBuilder2 builder = new TableBuilder2(context);
		builder.setColumns(new ColumnSpec[] {column("name", 0, false), column("qty", 1, true), column("price", 4, true), state});
		builder.enableHeader();
		builder.setRows(rows);
		TableParts parts = builder.buildTableWithHeader(true);
		TableAdapter table = (TableAdapter) parts.view;
		assertEquals(3, table.getCount());
		assertEquals("7", total(parts, 1));
		assertEquals("0.3", total(parts, 2));
		assertEquals("100.00%", total(parts, 3));

		EditText qty = cell(table, 0, 1, context);
		assertEquals("3", qty.getText().toString());
		qty.setText("10");
		assertEquals("14", total(parts, 1));
		assertEquals("10", rows.get(0).getCellText(1, "qty", true));
		qty.setText("1234567890");
		assertEquals("12345678", qty.getText().toString());

		EditText price = cell(table, 1, 2, context);
		price.setText(".25");
		assertEquals("0.25", price.getText().toString());
		assertEquals("0.35", total(parts, 2));
		price.setText(".123456");
		assertEquals("0.1234", price.getText().toString());

		EditText answer = cell(table, 2, 3, context);
		answer.setText("");
		answer.append("y");
		answer.append("z");
		assertEquals("y", answer.getText().toString());
	}
}
