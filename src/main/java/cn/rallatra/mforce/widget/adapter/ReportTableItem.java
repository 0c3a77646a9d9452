/*
 * Table widget for report card scores, working in one of two modes. It is editable when any child
 * property sets editAble, and read-only otherwise. In editable mode a child event 1009 supplies a
 * contact id, and getRows builds one blank row per child contact. submitData then turns the filled
 * cells into ScoreRows inside the message's ScoreInfo. In read-only mode getRows loads the stored
 * AppMsg preview and shows its report card with a subtitle. onPrepare seeds rows from a draft
 * already in the message content, and showTable hides the header until a contact is chosen.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.data.ScoreInfo;
import cn.rallatra.mforce.extend.school.data.ScoreRow;
import cn.rallatra.mforce.extend.school.data.ScoreTable;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.LabelProvider;
import cn.rallatra.mforce.utils.ScoreSparseTableModel;
import cn.rallatra.mforce.widget.common.table.ColumnSpec;
import cn.rallatra.mforce.widget.common.table.ConstantColumn;
import cn.rallatra.mforce.widget.common.table.ShapedLayout;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReportTableItem extends BaseTable {
	private String contactId;
	private boolean hasEditable;
	private boolean showTable = true;
	private String subtitleText;
	private boolean reportEmpty;

	/**
	 * Wraps each score row in a new ScoreSparseTableModel, copying only name, score and rank (not
	 * the student id). A null table or one with no rows yields the single hidden placeholder.
	 */
	private List<TableItem> setEditListener(ScoreTable table) {
		Object host = getHost();
		List<TableItem> rows = new ArrayList<TableItem>();
		if (table == null) {
			addEmptyRow(rows, (WidgetEnvironment) host);
		} else {
			List<ScoreRow> rowScoreItems = table.getRows();
			if ((rowScoreItems != null) && (!(rowScoreItems.isEmpty()))) {
				Iterator<ScoreRow> rowIterator = rowScoreItems.iterator();
				while (rowIterator.hasNext()) {
					ScoreRow scoreRow = rowIterator.next();
					ScoreRow row = new ScoreRow();
					row.setName(scoreRow.getName());
					row.setScore(scoreRow.getScore());
					row.setRank(scoreRow.getRank());
					ScoreSparseTableModel tableModel = new ScoreSparseTableModel(row);
					tableModel.reset();
					rows.add(tableModel);
				}
			} else {
				addEmptyRow(rows, (WidgetEnvironment) host);
			}
		}
		return rows;
	}

	/**
	 * The placeholder is an invisible ConstantColumn; submitData skips ConstantColumn rows, so it
	 * never becomes a score.
	 */
	private static void addEmptyRow(List<TableItem> rows, WidgetEnvironment widgetEnvironment) {
		String str = widgetEnvironment.getContext().getString(R.string.empty_list);
		ConstantColumn placeholder = new ConstantColumn(str);
		placeholder.setVisible(false);
		rows.add(placeholder);
	}

	@Override
	protected final View loadView(View view, LayoutInflater layoutInflater, ViewGroup viewGroup) {
		if (view == null) {
			view = super.loadView(view, layoutInflater, viewGroup);

			WidgetNode widgetProperty = getProperty();
			// When isReportEmpty is true, blank cells do not block a submit.
			this.reportEmpty = WidgetHelper.isTrueProperty(widgetProperty, "isReportEmpty");

			List<WidgetNode> properties = widgetProperty.getChildren();

			// One editAble child is enough to switch the whole table to editable mode.
			if (properties != null)
				for (WidgetNode property : properties)
					if (WidgetHelper.isTrueProperty(property, "editAble")) {
						this.hasEditable = true;
						break;
					}
			// The mode flags are set before bindTable is called, so getRows sees the final mode.
			bindTable();
		}
		return view;
	}

	@Override
	protected final void onHeaderBound(ShapedLayout shapedLayout) {
		super.onHeaderBound(shapedLayout);
		// The header is shown only while showTable is true, which getRows sets.
		if (shapedLayout != null)
			if (this.showTable)
				shapedLayout.setVisibility(View.VISIBLE);
			else
				shapedLayout.setVisibility(View.GONE);
	}

	@Override
	protected final void onChildEvent(Widget widget, int command, Object data) {
		super.onChildEvent(widget, command, data);
		switch (command) {
		case 1009:
			if (data != null) {
				// Rows reload only when the contact id changes, so repeated events with the same
				// id do not rebuild the table.
				String str = ((Bundle) data).getString("contact_id");
				if (!(StringUtil.equalsNonNull(str, this.contactId))) {
					this.contactId = str;
					reloadRows();
				}
			}
			break;
		}
	}

	@Override
	protected final void onPrepare(WidgetState widgetState) {
		MqttMessage mqttMessage = widgetState.getMessageContent();
		if (mqttMessage != null) {
			String str = mqttMessage.getContent();
			if (!(StringUtil.isEmpty(str))) {
				// Rows and super.onPrepare apply only when a report card parses; otherwise the
				// widget is left unprepared.
				ScoreInfo scoreInfo = ScoreInfo.parseScore(str);
				if (scoreInfo != null) {
					ScoreTable reportCard = scoreInfo.getReportCard();
					if (reportCard != null) {
						List<TableItem> rows = setEditListener(reportCard);
						updateRows(rows);
						super.onPrepare(widgetState);
					}
				}
			}
		}
	}

	@Override
	protected final void setColumns(ColumnSpec[] specs) {
		super.setColumns(specs);
		// Editable "score" columns are marked wide.
		if ((specs != null) && (specs.length > 0))
			for (ColumnSpec columnSpec : specs)
				if ("score".equals(columnSpec.getDefaultValue()) && columnSpec.isEditable())
					columnSpec.markWide();
	}

	@Override
	protected final boolean submitData(WidgetState widgetState, boolean submit) {
		Object accepted;
		// A read-only table has nothing to collect and always accepts.
		if (!this.hasEditable) {
			accepted = Boolean.TRUE;
			return ((Boolean) accepted).booleanValue();
		}

		List<TableItem> tableItems = getRowsData();
		// With no rows at all, the toast appears only on a real submit, but the result is a reject
		// either way. A list holding only the placeholder is not empty and continues below.
		if ((tableItems == null) || (tableItems.isEmpty())) {
			if (submit)
				WidgetHelper.showMessageRes(getHost(), R.string.widget_report_card_table_none_student_toast);
			accepted = Boolean.FALSE;
			return ((Boolean) accepted).booleanValue();
		}
		ColumnSpec[] columns = getColumns();
		List<TableItem> rowsData = getRowsData();
		Object tableResult;
		if ((rowsData != null) && (columns != null)) {
			// Maps column index to field key for editable columns only, e.g. columns [name, score
			// editable] give {1: "score"}.
			final SparseArray fieldKeys = new SparseArray();
			for (int i = 0; i < columns.length; ++i) {
				final ColumnSpec column = columns[i];
				if (column.isEditable()) {
					fieldKeys.put(i, column.getDefaultValue());
				}
			}
			int h = fieldKeys.size();
			boolean hasValue = false;
			boolean emptyCell = false;
			final ArrayList<ScoreRow> list = new ArrayList();
			for (final TableItem tableItem : rowsData) {
				// Placeholder rows and section headers are skipped.
				if (!(tableItem instanceof ConstantColumn) && !tableItem.isSectionHeader()) {
					ScoreRow row = null;
					for (int j = 0; j < h; ++j) {
						final String str = (String) fieldKeys.valueAt(j);
						final String cellText = tableItem.getCellText(fieldKeys.keyAt(j), str, true);
						// Any filled cell marks the table as having a value, but only the "score"
						// key is stored. A blank cell counts as missing unless reportEmpty is set.
						if (!(StringUtil.isEmpty(cellText))) {
							hasValue = true;
							if (row == null)
								row = new ScoreRow();
							if ("score".equals(str)) {
								row.setScore(cellText);
								hasValue = true;
							}
						} else if (!this.reportEmpty) {
							emptyCell = true;
						}
					}
					// A row with no filled cell is dropped. Kept rows must implement
					// LabelProvider, whose primary text becomes the name and secondary text the
					// student id.
					if (row != null) {
						final LabelProvider labelProvider = (LabelProvider) tableItem;
						row.setName(labelProvider.getPrimaryText());
						row.setStuId(labelProvider.getSecondaryText());
						list.add(row);
					}
				}
			}
			// Example: three students, one score typed, reportEmpty false gives hasValue true and
			// emptyCell true, so a real submit is rejected.
			tableResult = new ReportTableResult(list, hasValue, emptyCell);
		} else {
			tableResult = null;
		}
		if (tableResult == null) {
			return false;
		}

		ArrayList<ScoreRow> rowItems = ((ReportTableResult) tableResult).getRows();
		// A real submit is rejected when nothing was filled or a cell is blank; a draft save keeps
		// the partial rows.
		if ((submit)
				&& ((!(((ReportTableResult) tableResult).isComplete())) || (((ReportTableResult) tableResult).hasEmptyCell()))) {
			if (!this.reportEmpty) {
				WidgetHelper.showMessageRes(getHost(), R.string.widget_report_card_table_table_incomplete_toast);
			} else {
				WidgetHelper.showMessageRes(getHost(), R.string.widget_input_grade);
			}
			return false;
		}
		// The collected rows replace the report card inside the existing ScoreInfo, and its other
		// fields are kept.
		MqttMessage mqttMessage = widgetState.getMessageContent();
		String str = mqttMessage.getContent();
		ScoreInfo scoreInfo = null;
		if (!(StringUtil.isEmpty(str))) {
			scoreInfo = ScoreInfo.parseScore(str);
		}
		if (scoreInfo == null) {
			scoreInfo = new ScoreInfo();
		}
		ScoreTable scoreTable = new ScoreTable();
		scoreTable.setRows(rowItems);
		scoreInfo.setReportCard(scoreTable);
		mqttMessage.setContent(scoreInfo.toJson());
		return true;
	}

	@Override
	protected final String getTitle() {
		return (StringUtil.isEmpty(this.subtitleText) ? "" : this.subtitleText);
	}

	@Override
	protected final List<TableItem> getRows() {
		List<TableItem> list = null;
		WidgetEnvironment widgetEnvironment = getHost();

		if (this.hasEditable) {
			// With no contact chosen the header is hidden and null is returned.
			if (StringUtil.isEmpty(this.contactId)) {
				this.showTable = false;
			} else {
				this.showTable = true;
				ArrayList<Contact> contacts = Contact.listChildContacts(widgetEnvironment.getContext(), this.contactId,
						UserInfo.getInstance().getUserId(), 0xc);
				list = new ArrayList<TableItem>();
				if ((contacts != null) && (!(contacts.isEmpty()))) {
					Iterator<Contact> iterator = contacts.iterator();
					while (iterator.hasNext()) {
						Contact contact = iterator.next();
						// Each child contact starts as a row holding only its id and name, with no
						// score.
						ScoreRow row = new ScoreRow();
						row.setStuId(contact.getContactId());
						row.setName(contact.getName());
						ScoreSparseTableModel scoreSparseTable = new ScoreSparseTableModel(row);
						list.add(scoreSparseTable);
					}
				} else {
					addEmptyRow(list, widgetEnvironment);
				}
			}
		} else {
			this.showTable = true;

			String appId = widgetEnvironment.getAppId();
			String msgId = widgetEnvironment.getMsgId();
			// Read-only rows come from the saved message preview for this app, message and user;
			// any missing piece leaves the list null.
			AppMsg appMsg = AppMsg.findByMsgId(widgetEnvironment.getContext(), appId, msgId, UserInfo.getInstance().getUserId());

			if (appMsg != null) {
				String str = appMsg.getPreview();
				if (!(StringUtil.isEmpty(str))) {
					ScoreInfo scoreInfo = ScoreInfo.parseScore(str);
					if (scoreInfo != null) {
						StringBuilder stringBuilder = new StringBuilder();
						// The subtitle is the extension followed directly by the summary, with no
						// separator. It is replaced only when that text is non-empty, so an
						// earlier subtitle otherwise stays.
						if (!(StringUtil.isEmpty(appMsg.getExtension()))) {
							stringBuilder.append(appMsg.getExtension());
						}
						if (!(StringUtil.isEmpty(appMsg.getSummary()))) {
							stringBuilder.append(appMsg.getSummary());
						}
						if (stringBuilder.length() > 0)
							this.subtitleText = stringBuilder.toString();
						list = setEditListener(scoreInfo.getReportCard());
					}
				}
			}
		}
		return list;
	}

	@Override
	protected final boolean needsEditWatcher() {
		// Always asks for an edit watcher, in both modes.
		return true;
	}
}
