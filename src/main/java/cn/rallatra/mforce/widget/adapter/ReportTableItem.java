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

/**
 * Student score table with two modes. If any child column is editable, it lists the selected
 * contact's child contacts for entry. Otherwise it shows the scores stored in the message preview.
 */
public class ReportTableItem extends BaseTable {
	private String contactId;
	private boolean hasEditable;
	private boolean showTable = true;
	private String subtitleText;
	private boolean reportEmpty;

	/**
	 * Builds display rows from a score table, copying only name, score and rank into new ScoreRow
	 * objects; the student id is not copied. A null or empty table yields a single hidden
	 * placeholder row.
	 */
	private List<TableItem> setEditListener(ScoreTable paramScoreTable) {
		Object localObject = getHost();
		List<TableItem> localList = new ArrayList<TableItem>();
		if (paramScoreTable == null) {
			addEmptyRow(localList, (WidgetEnvironment) localObject);
		} else {
			List<ScoreRow> rowScoreItems = paramScoreTable.getRows();
			if ((rowScoreItems != null) && (!(rowScoreItems.isEmpty()))) {
				Iterator<ScoreRow> localIterator = rowScoreItems.iterator();
				while (localIterator.hasNext()) {
					ScoreRow scoreRow = localIterator.next();
					ScoreRow localScoreRow = new ScoreRow();
					localScoreRow.setName(scoreRow.getName());
					localScoreRow.setScore(scoreRow.getScore());
					localScoreRow.setRank(scoreRow.getRank());
					ScoreSparseTableModel tableModel = new ScoreSparseTableModel(localScoreRow);
					tableModel.reset();
					localList.add(tableModel);
				}
			} else {
				addEmptyRow(localList, (WidgetEnvironment) localObject);
			}
		}
		return localList;
	}

	/**
	 * The placeholder is an invisible ConstantColumn holding the empty-list text. submitTable
	 * skips rows of this type.
	 */
	private static void addEmptyRow(List<TableItem> paramList, WidgetEnvironment paramWidgetEnvironment) {
		String str = paramWidgetEnvironment.getContext().getString(R.string.empty_list);
		ConstantColumn localConstantColumn = new ConstantColumn(str);
		localConstantColumn.setVisible(false);
		paramList.add(localConstantColumn);
	}

	@Override
	protected final View loadView(View paramView, LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup) {
		if (paramView == null) {
			// Runs only on first inflation. Recycled views skip it, so reportEmpty and hasEditable
			// are read once.
			paramView = super.loadView(paramView, paramLayoutInflater, paramViewGroup);

			WidgetNode widgetProperty = getProperty();
			this.reportEmpty = WidgetHelper.isTrueProperty(widgetProperty, "isReportEmpty");

			List<WidgetNode> properties = widgetProperty.getChildren();

			// A single child property with editAble set switches the whole widget to entry mode.
			if (properties != null)
				for (WidgetNode property : properties)
					if (WidgetHelper.isTrueProperty(property, "editAble")) {
						this.hasEditable = true;
						break;
					}
			// Called after hasEditable is set, because getRows branches on that flag.
			bindTable();
		}
		return paramView;
	}

	@Override
	protected final void onHeaderBound(ShapedLayout paramShapedLayout) {
		super.onHeaderBound(paramShapedLayout);
		// showTable comes from getRows. The layout is hidden in entry mode until a contact is
		// chosen.
		if (paramShapedLayout != null)
			if (this.showTable)
				paramShapedLayout.setVisibility(View.VISIBLE);
			else
				paramShapedLayout.setVisibility(View.GONE);
	}

	@Override
	protected final void onChildEvent(Widget paramWidget, int paramInt, Object paramObject) {
		super.onChildEvent(paramWidget, paramInt, paramObject);
		switch (paramInt) {
		// Event 1009 carries the selected "contact_id" in a Bundle. Rows reload only when
		// StringUtil.equalsNonNull reports a change.
		case 1009:
			if (paramObject != null) {
				String str = ((Bundle) paramObject).getString("contact_id");
				if (!(StringUtil.equalsNonNull(str, this.contactId))) {
					this.contactId = str;
					reloadRows();
				}
			}
			break;
		}
	}

	@Override
	protected final void onPrepare(WidgetState paramWidgetState) {
		// The stored report card replaces the rows. super.onPrepare runs only when the content
		// parses and contains a table.
		MqttMessage localMqttMessage = paramWidgetState.getMessageContent();
		if (localMqttMessage != null) {
			String str = localMqttMessage.getContent();
			if (!(StringUtil.isEmpty(str))) {
				ScoreInfo localScoreInfo = ScoreInfo.parseScore(str);
				if (localScoreInfo != null) {
					ScoreTable localScoreTable = localScoreInfo.getReportCard();
					if (localScoreTable != null) {
						List<TableItem> localList = setEditListener(localScoreTable);
						updateRows(localList);
						super.onPrepare(paramWidgetState);
					}
				}
			}
		}
	}

	@Override
	protected final void setColumns(ColumnSpec[] paramArray) {
		super.setColumns(paramArray);
		// Editable columns whose default value is "score" are widened.
		if ((paramArray != null) && (paramArray.length > 0))
			for (ColumnSpec localColumnSpec : paramArray)
				if ("score".equals(localColumnSpec.getDefaultValue()) && localColumnSpec.isEditable())
					localColumnSpec.markWide();
	}

	@Override
	protected final boolean submitData(WidgetState paramWidgetState, boolean paramBoolean) {
		Object localObject2;
		if (!this.hasEditable) {
			localObject2 = Boolean.TRUE;
			return ((Boolean) localObject2).booleanValue();
		}

		List<TableItem> tableItems = getRowsData();
		if ((tableItems == null) || (tableItems.isEmpty())) {
			if (paramBoolean)
				WidgetHelper.showMessageRes(getHost(), R.string.widget_report_card_table_none_student_toast);
			localObject2 = Boolean.FALSE;
			return ((Boolean) localObject2).booleanValue();
		}
		ColumnSpec[] columns = getColumns();
		List<TableItem> rowsData = getRowsData();
		Object localObject1;
		if ((rowsData != null) && (columns != null)) {
			// Maps each editable column's index to its default value, which acts as the field key.
			// For example, columns [name, score(editable)] give {1: "score"}.
			final SparseArray localSparseArray = new SparseArray();
			for (int i = 0; i < columns.length; ++i) {
				final ColumnSpec column = columns[i];
				if (column.isEditable()) {
					localSparseArray.put(i, column.getDefaultValue());
				}
			}
			int h = localSparseArray.size();
			boolean hasValue = false;
			boolean emptyCell = false;
			final ArrayList<ScoreRow> list = new ArrayList();
			for (final TableItem tableItem : rowsData) {
				// Placeholder and section-header rows are skipped.
				if (!(tableItem instanceof ConstantColumn) && !tableItem.isSectionHeader()) {
					ScoreRow localScoreRow = null;
					for (int j = 0; j < h; ++j) {
						final String str = (String) localSparseArray.valueAt(j);
						final String cellText = tableItem.getCellText(localSparseArray.keyAt(j), str, true);
						// A row is kept if any editable cell has text, but only the "score" cell
						// is stored. Blank cells count as missing only when reportEmpty is false.
						if (!(StringUtil.isEmpty(cellText))) {
							hasValue = true;
							if (localScoreRow == null)
								localScoreRow = new ScoreRow();
							if ("score".equals(str)) {
								localScoreRow.setScore(cellText);
								hasValue = true;
							}
						} else if (!this.reportEmpty) {
							emptyCell = true;
						}
					}
					if (localScoreRow != null) {
						// Rows reaching here are cast to LabelProvider. Primary text becomes the
						// name, secondary text the student id.
						final LabelProvider labelProvider = (LabelProvider) tableItem;
						localScoreRow.setName(labelProvider.getPrimaryText());
						localScoreRow.setStuId(labelProvider.getSecondaryText());
						list.add(localScoreRow);
					}
				}
			}
			// hasValue becomes the result's "complete" flag: true when any cell in any row has
			// text.
			localObject1 = new ReportTableResult(list, hasValue, emptyCell);
		} else {
			localObject1 = null;
		}
		if (localObject1 == null) {
			return false;
		}

		ArrayList<ScoreRow> rowItems = ((ReportTableResult) localObject1).getRows();
		// When validating, submission fails if no cell has text or a required cell is blank. The
		// toast depends on reportEmpty.
		if ((paramBoolean)
				&& ((!(((ReportTableResult) localObject1).isComplete())) || (((ReportTableResult) localObject1).hasEmptyCell()))) {
			if (!this.reportEmpty) {
				WidgetHelper.showMessageRes(getHost(), R.string.widget_report_card_table_table_incomplete_toast);
			} else {
				WidgetHelper.showMessageRes(getHost(), R.string.widget_input_grade);
			}
			return false;
		}
		MqttMessage localMqttMessage = paramWidgetState.getMessageContent();
		String str = localMqttMessage.getContent();
		ScoreInfo localScoreInfo = null;
		if (!(StringUtil.isEmpty(str))) {
			localScoreInfo = ScoreInfo.parseScore(str);
		}
		if (localScoreInfo == null) {
			localScoreInfo = new ScoreInfo();
		}
		ScoreTable scoreTable = new ScoreTable();
		// Rows without any value were dropped above. Only the report card is replaced; other
		// content comes from the parsed base.
		scoreTable.setRows(rowItems);
		localScoreInfo.setReportCard(scoreTable);
		localMqttMessage.setContent(localScoreInfo.toJson());
		return true;
	}

	@Override
	protected final String getTitle() {
		// Never returns null.
		return (StringUtil.isEmpty(this.subtitleText) ? "" : this.subtitleText);
	}

	@Override
	protected final List<TableItem> getRows() {
		List<TableItem> list = null;
		WidgetEnvironment localWidgetEnvironment = getHost();

		// Entry mode needs a contactId. Without one, it returns null and hides the table; with one
		// but no contacts, it returns a placeholder.
		if (this.hasEditable) {
			if (StringUtil.isEmpty(this.contactId)) {
				this.showTable = false;
			} else {
				this.showTable = true;
				ArrayList<Contact> contacts = Contact.listChildContacts(localWidgetEnvironment.getContext(), this.contactId,
						UserInfo.getInstance().getUserId(), 0xc);
				list = new ArrayList<TableItem>();
				if ((contacts != null) && (!(contacts.isEmpty()))) {
					Iterator<Contact> iterator = contacts.iterator();
					while (iterator.hasNext()) {
						Contact contact = iterator.next();
						ScoreRow localScoreRow = new ScoreRow();
						localScoreRow.setStuId(contact.getContactId());
						localScoreRow.setName(contact.getName());
						ScoreSparseTableModel localScoreSparseTable = new ScoreSparseTableModel(localScoreRow);
						list.add(localScoreSparseTable);
					}
				} else {
					addEmptyRow(list, localWidgetEnvironment);
				}
			}
		} else {
			// Display mode reads the stored message's preview. Null is returned when the message
			// is missing or the preview does not parse.
			this.showTable = true;

			String appId = localWidgetEnvironment.getAppId();
			String msgId = localWidgetEnvironment.getMsgId();
			AppMsg appMsg = AppMsg.findByMsgId(localWidgetEnvironment.getContext(), appId, msgId, UserInfo.getInstance().getUserId());

			if (appMsg != null) {
				String str = appMsg.getPreview();
				if (!(StringUtil.isEmpty(str))) {
					ScoreInfo localScoreInfo = ScoreInfo.parseScore(str);
					if (localScoreInfo != null) {
						StringBuilder localStringBuilder = new StringBuilder();
						if (!(StringUtil.isEmpty(appMsg.getExtension()))) {
							localStringBuilder.append(appMsg.getExtension());
						}
						if (!(StringUtil.isEmpty(appMsg.getSummary()))) {
							localStringBuilder.append(appMsg.getSummary());
						}
						// The subtitle is the extension followed by the summary. If both are
						// empty, the previous subtitle is kept.
						if (localStringBuilder.length() > 0)
							this.subtitleText = localStringBuilder.toString();
						list = setEditListener(localScoreInfo.getReportCard());
					}
				}
			}
		}
		return list;
	}

	@Override
	protected final boolean needsEditWatcher() {
		return true;
	}
}
