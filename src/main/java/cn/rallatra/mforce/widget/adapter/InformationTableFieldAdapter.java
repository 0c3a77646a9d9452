/*
 * Shows a parameter sheet for a message as a grouped table and, when editable, lets the user fill
 * each row through a selection list or a single-text editor. getRows loads rows from the local
 * message store, found by host message id, linked product or contact, and falls back to parsing
 * the stored message's table data or to joined defaults. In single-submit mode each row click
 * builds an MqttMessage draft (type 3001 on the first fill, 3002 once a message id is known) and
 * passes it as JSON to the editor. Returned values come back through onActivityResult, onStatus or
 * the observer-driven reload in handleMessage. submitData serialises the rows into the state's
 * message table.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.ui.SelectEntityList;
import cn.rallatra.mforce.logic.ManagerGridCallback;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.ItemRow;
import cn.rallatra.mforce.logic.ItemSource;
import cn.rallatra.mforce.logic.TableBuilder;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.MsgMember2;
import cn.rallatra.mforce.logic.db.ProductProperty;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.Table;
import cn.rallatra.mforce.logic.transport.data.TableRecord;
import cn.rallatra.mforce.ui.SingleTextEditor;
import cn.rallatra.mforce.ui.fragment.SelectionData;
import cn.rallatra.mforce.ui.fragment.SelectionItem;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.StatusListener;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.common.table.ColumnSpec;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as the table's item-click listener only when editable, receives MessageSender
 * replies as a StatusListener, and handles the delayed reload (what 1) posted to its own handler.
 */
public class InformationTableFieldAdapter extends BaseTable implements StatusListener,
		Handler.Callback {

	/**
	 * Rows from the last getRows or handleMessage load; when non-null, submitData and
	 * collectItemsJson prefer it over a fresh getRows, and updateItemValue edits it in place.
	 */
	private ArrayList<TableItem> items;
	/**
	 * Set once in loadView; it decides click handling, modal state, row clickability and which
	 * branch getRows takes.
	 */
	private boolean editable4;
	/**
	 * Created lazily in getRows to send the type 3007 request; its replies arrive in onStatus, and
	 * onStart cancels it.
	 */
	private MessageSender resultDispatcher;
	/* 是否是单独填写模式（联动） */
	private boolean singleSubmit;
	/* 自定义个性化属性扩展 */
	private boolean customValue;
	/* 联动模式下点击table下的某一项参数 */
	private String contactKey;
	/* 产品id */
	private String productId;
	/* 产品消息内容 */
	private String productData;
	/* 联动 */
	private boolean cache;
	/* 联动模式下传递的默认值 */
	private String defaultValue;
	/* 联动模式下获取联系人的数据 */
	private String contactId;
	/* 联动模式下观察联系人数据的改变 */
	private String messageId;
	/* 联动模式下的观察者 */
	private ContentChangeObserver valueObserver;
	/* 联动 */
	private Handler handler = new Handler(this);

	/**
	 * 获取当前联动模式下某个参数项的值
	 */
	private static String resolveValueText(Context context, String appId, String key) {
		// Reads the user's "valueType" property for the key and returns the text of its
		// SelectionData JSON, or null when there is no property or the JSON can't be parsed.
		String text = null;
		ProductProperty property = ProductProperty.queryByProductTypeUser(context, appId, key, "valueType");
		if (property != null) {
			String jsonData = property.getValue();
			SelectionData data = null;
			// Parse failures are swallowed, so a malformed stored value just means no prefill
			// text.
			try {
				data = SelectionData.fromJson(jsonData);
			} catch (Exception e) {
			}
			if (data != null) {
				text = data.getText();
			}
		}
		return text;
	}

	/**
	 * Reads the flags and host arguments only on first inflation, when convertView is null; a
	 * recycled view is returned as it is.
	 */
	@Override
	protected final View loadView(View convertView, LayoutInflater inflater,
			ViewGroup container) {
		if (convertView == null) {
			WidgetNode viewNodeTyped = getProperty();
			singleSubmit = WidgetHelper.isTrueProperty(
					viewNodeTyped, "singleSubmit");
			customValue = WidgetHelper.isTrueProperty(
					viewNodeTyped, "customValue");
			/* 联动(填写表单模式） */
			cache = WidgetHelper.isTrueProperty(viewNodeTyped, "cache");
			Bundle extras = getHost().getArguments();
			// An explicit "editable" argument wins; otherwise any child node with editAble set
			// makes the table editable, and with neither it stays false.
			if (extras != null && extras.containsKey("editable")) {
				editable4 = extras.getBoolean("editable");
			} else if (viewNodeTyped.hasChildren()) {
				for (WidgetNode node : viewNodeTyped.getChildren()) {
					if (WidgetHelper.isTrueProperty(node,
							"editAble")) {
						editable4 = true;
						break;
					}
				}
			}
			// Product id, product data and contact id are taken only when editable, since only the
			// editable branch of getRows reads them; contactId also needs singleSubmit.
			if (editable4 && extras != null) {
				/* 联动情况下获取产品id和产品对应的消息内容 */
				if (extras.containsKey("information_product_id")) {
					productId = extras.getString("information_product_id");
				}
				if (extras.containsKey("information_product_data")) {
					productData = extras.getString("information_product_data");
				}
				if (singleSubmit && extras.containsKey("contact_id")) {
					contactId = extras.getString("contact_id");
				}
			}
			convertView = super.loadView(convertView, inflater, container);
			bindTable();
			// Read-only tables get no click listener, so taps never open an editor.
			if (editable4) {
				getTableView().setOnItemClickListener(this);
			}
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only ManagerGridCallback rows that are not section headers open an editor.
		TableItem obj = (TableItem) parent.getItemAtPosition(position);
		if (obj instanceof ManagerGridCallback) {
			boolean group = obj.isSectionHeader();
			if (!group) {
				WidgetEnvironment host = getHost();
				Context context = host.getContext();
				String appId = UserInfo.getInstance().getUserId();
				ManagerGridCallback itemRow = (ManagerGridCallback) obj;
				String type = itemRow.getType();
				/* 单独填写的标识名,点击的参数在表格上的唯一标识 */
				contactKey = itemRow.getKey();
				String unit = itemRow.getTitle();
				// The row's value is passed on as the options for selection types and as the
				// current text for text types.
				String productType = itemRow.getValue();
				// contactKey stays in a field because onActivityResult uses it to choose the row
				// that receives the returned value; the stored text, or "", becomes the editor's
				// prefill.
				String value = resolveValueText(context, appId, contactKey);
				value = value != null ? value : "";
				// The operator id is checked only on later fills, once a message id exists.
				String limit = itemRow.getOperatorId();
				MqttMessage msg = null;
				/* 单独填写模式 */
				if (singleSubmit) {
					/* 第一次 */
					if (StringUtil.isEmpty(messageId)) {
						// First fill: the draft carries only the clicked row's record and is
						// addressed to the contact when one is found.
						String key = contactKey;
						msg = new MqttMessage();
						msg.setAppId(host.getAppId());
						msg.setType("3001");
						ArrayList<String> keys = new ArrayList<String>();
						// This goes through getRows, so it reloads rows from storage and may
						// reassign messageId or send a 3007 request.
						collectMatchingItems(keys, key);
						Table table = new Table();
						table.setData(keys);
						/* 获取联系人 */
						Contact contact = Contact.getContactById(host.getContext(), contactId,
								UserInfo.getInstance().getUserId());
						if (contact != null) {
							List<ContactUser> to = new ArrayList<ContactUser>();
							ContactUser cUser = new ContactUser();
							QuestionUtils.copyFromRecordWithStatus(contact, cUser, "to", "1");
							to.add(cUser);
							msg.setToUsers(to);
						}
						NetworkUtils2.prepareMessage(msg);
						msg.setTable(table);
					} else {
						// A fill is refused only when the operator id is non-empty, differs from
						// the current user id and is not "0". For example, operator "u42" and user
						// "u7" shows the no-permission message and opens nothing; operator "0"
						// passes.
						if (!StringUtil.isEmpty(limit)
								&& !StringUtil.isEqual(appId, limit)
								&& !"0".equals(limit)) {
							/* 没有权限提醒 */
							WidgetHelper.showMessageRes(host,
									R.string.widget_information_table_operator);
							return;
						}
						String key = messageId;
						String content = contactKey;
						if (StringUtil.isEmpty(key)
								|| StringUtil.isEmpty(content)) {
							// With no message id or key the draft stays null, so the editor
							// receives an empty dump.
							msg = null;
						} else {
							msg = new MqttMessage();
							msg.setAppId(getHost().getAppId());
							msg.setType("3002");
							msg.setId(key);
							NetworkUtils2.prepareMessage(msg);
							ArrayList<String> keys = new ArrayList<String>();
							String cs = findItemJson(content);
							if (!StringUtil.isEmpty(cs)) {
								keys.add(cs);
							}
							Table table = new Table();
							table.setData(keys);
							msg.setTable(table);
						}
					}
				}
				// Outside single-submit mode msg is never built, so every editor receives "".
				String dump = "";
				if (msg != null) {
					dump = msg.toJson();
				}
				Intent i = null;
				// The type string picks the editor: 1 and 2 and their _1 forms open the selection
				// list, 3 and 3_1 the number editor, 4 and 4_1 the text editor. Any other type
				// opens nothing.
				if ("2".equals(type) || "1".equals(type)
						|| "1_1".equals(type) || "2_1".equals(type)) {
					/* 单选多选 */
					i = SelectEntityList.createProductIntent(context, contactKey, unit, type,
							toSelectionData(productType), singleSubmit, dump,
							customValue);
				} else if ("3".equals(type)) {
					/* 数字 */
					i = SingleTextEditor.newSingleSubmitIntent(context, unit, productType,null,
							context.getString(R.string.widget_input_text_hint,
									context.getString(R.string.widget_input_number)),
							dump, contactKey, value, singleSubmit);
				} else if ("3_1".equals(type)) {
					/* 数字,必填项 */
					String info = context.getString(
							R.string.widget_input_text_hint,
							context.getString(R.string.widget_input_number_required));
					// The required variant passes a toast string where the plain number editor
					// passes null.
					i = SingleTextEditor.newSingleSubmitIntent(context, unit, productType, context.getString(R.string.widget_input_text_toast),
							info, dump, contactKey, value, singleSubmit);
				} else if ("4".equals(type)) {
					/* 文本框 */
					String info = context.getString(
							R.string.widget_input_text_hint,
							context.getString(R.string.widget_input_text));
					// In the text branches the row value is passed straight through, not converted
					// to SelectionData.
					i = SingleTextEditor.newProductIntent(context, unit, itemRow.getValue(),null, info,
							singleSubmit, dump, contactKey, value);
				} else if ("4_1".equals(type)) {
					/* 文本框,必填项 */
					String info = context.getString(
							R.string.widget_input_text_hint,
							context.getString(R.string.widget_input_text_required));
					String toast = context.getString(R.string.widget_input_text_toast);
					i = SingleTextEditor.newProductIntent(context, unit, itemRow.getValue(),toast, info,
							singleSubmit, dump, contactKey, value);
				}
				if (i != null) {
					// Request code 3020 is the one onActivityResult handles.
					WidgetHelper.startIntentForResult(host, i, 3020);
				}
			}
		}
	}

	/**
	 * 将类型转换成SelectionData数据类型
	 */
	private static String toSelectionData(String ids) {
		// Each comma-separated id becomes a SelectionItem holding only a value, so "a,b" gives
		// items a and b. Null or empty input gives an empty SelectionData. String.split drops
		// trailing empties, so "a,," gives one item while "a,,b" gives three, the middle one
		// empty.
		SelectionData data = new SelectionData();
		if (!StringUtil.isEmpty(ids)) {
			List<String> tids = Arrays.asList(ids.split(","));
			if (tids != null && !tids.isEmpty()) {
				ArrayList<SelectionItem> items = new ArrayList<SelectionItem>();
				for (String tid : tids) {
					SelectionItem item = new SelectionItem();
					item.setValue(tid);
					items.add(item);
				}
				data.setItems(items);
			}
		}
		return data.toJson();
	}

	/**
	 * 以json数据的形式（TableRecord的形式）返回指定参数项的数据
	 */
	private String findItemJson(String key) {
		// Returns the TableRecord JSON of the first non-header row whose key matches, or "" when
		// nothing matches or rows or columns are null. It reads the rows through getRows, with
		// that method's side effects.
		ColumnSpec[] columns = getColumns();
		List<TableItem> items = getRows();
		if (items != null && columns != null) {
			Gson gson = GsonHolder.getGson();
			for (TableItem item : items) {
				boolean group = item.isSectionHeader();
				if (!group) {
					ItemSource itemSource = (ItemSource) item;
					if (StringUtil.isEqual(itemSource.getKey(), key)) {
						TableRecord record = new TableRecord();
						record.setKey(itemSource.getKey());
						record.setTitle(itemSource.getTitle());
						record.setValue(itemSource.getValue());
						record.setCategory(itemSource.getCategory());
						record.setRemark(itemSource.getRemark());
						return gson.toJson(record, TableRecord.class);
					}
				}
			}
		}
		return "";
	}

	/**
	 * 将消息内容数据转换成map类型
	 */
	private static HashMap<String, String> toValueMap(Table content) {
		// Returns null when the table is null or has no data. Each key keeps its first non-empty
		// value: records a="", a="x", a="y" give a=x, because empty values are never stored and so
		// never block a later one.
		HashMap<String, String> values = null;
		if (content != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			List<String> tablels = content.getData();
			if (tablels != null && !tablels.isEmpty()) {
				for (String tablel : tablels) {
					TableRecord record = TableRecord.fromJson(tablel);
					if (record != null) {
						String key = record.getKey();
						String value = record.getValue();
						if (!map.containsKey(key) && !StringUtil.isEmpty(value)) {
							map.put(key, value);
						}
					}
				}
				values = map;
			}
		}
		return values;
	}

	/**
	 * 将消息内容数据构造成BaseTable数据类型
	 */
	private ArrayList<TableItem> buildItems(Table table) {
		// The first pass flattens the records and inserts a header row (type "1") whenever the
		// group title differs from the previous one. Groups A, A, B, A therefore yield headers A,
		// B, A. Records with an empty title before any group get no header, because the tracker
		// starts at "".
		ArrayList<TableItem> items = null;
		if (table != null) {
			List<String> contents = table.getData();
			if (contents != null && !contents.isEmpty()) {
				String catalog = "";
				ArrayList<ItemRow> rows = new ArrayList<ItemRow>();
				for (String content : contents) {
					if (StringUtil.isEmpty(content)) {
						continue;
					}
					TableRecord record = TableRecord.fromJson(content);
					if (record == null) {
						continue;
					}
					String cataTitle = record.getGroupTitle();
					if (!StringUtil.isEqual(cataTitle, catalog)) {
						catalog = cataTitle;
						ItemRow itemRow = new ItemRow();
						itemRow.setTitle(catalog);
						itemRow.setType("1");
						rows.add(itemRow);
					}
					ItemRow itemRow = new ItemRow();
					itemRow.setTitle(record.getTitle());
					itemRow.setProductId(record.getKey());
					itemRow.setType("2");
					// The record's value is carried in the group key, which the second pass and
					// updateItemValue treat as the row's filled value.
					itemRow.setGroupKey(record.getValue());
					rows.add(itemRow);
				}
				items = new ArrayList<TableItem>();
				Context context = getHost().getContext();
				// The second pass attaches each data row to the latest header, counts its children
				// and its filled rows, and drops a header that has no children when the next
				// header or the end is reached. Data rows before any header get a null group.
				ManagerGridCallback lastGroup = null;
				for (ItemRow itemRow : rows) {
					ManagerGridCallback item = new ManagerGridCallback(itemRow,
							context, true);
					if (item.isSectionHeader()) {
						if (lastGroup != null) {
							int valueCount = lastGroup.getChildCount();
							if (valueCount <= 0) {
								items.remove(lastGroup);
							}
						}
						lastGroup = item;
						items.add(item);
					} else {
						item.setGroup(lastGroup);
						if (lastGroup != null) {
							lastGroup.addChild();
						}
						items.add(item);
						if (!StringUtil.isEmpty(itemRow.getGroupKey())
								&& lastGroup != null) {
							lastGroup.increaseFilledCount();
						}
					}
				}
				if (lastGroup != null) {
					int valueCount = lastGroup.getChildCount();
					if (valueCount <= 0) {
						items.remove(lastGroup);
					}
				}
			}
		}
		return items;
	}

	/**
	 * 更新参数项表格中的参数值
	 */
	private void updateItemValue(String value, String key) {
		if (!StringUtil.isEmpty(key) && items != null && !items.isEmpty()) {
			for (TableItem i : items) {
				// Every item, group rows included, is cast to ManagerGridCallback. Only the first row
				// with the key is updated, and the rows are refreshed even when none matched.
				ManagerGridCallback row = (ManagerGridCallback) i;
				if (StringUtil.isEqual(key, row.getKey())) {
					// The group's filled count moves only across the empty/non-empty boundary: ""
					// to "5" increments it, "5" to "7" leaves it, "5" to "" decrements it. When
					// both old and new values are empty the row is left untouched.
					String oldValue = row.getValue();
					if (!StringUtil.isEmpty(value)
							|| !StringUtil.isEmpty(oldValue)) {
						if (!StringUtil.isEmpty(value)
								&& StringUtil.isEmpty(oldValue)) {
							row.getGroup().increaseFilledCount();
						} else if (StringUtil.isEmpty(value)
								&& !StringUtil.isEmpty(oldValue)) {
							row.getGroup().decreaseFilledCount();
						}
						row.getItemRow().setGroupKey(value);
					}
					break;
				}
			}
			updateRows(items);
		}
	}

	/**
	 * 将table中每个对象转换成jsonlist数据，并检查必填项
	 */
	private boolean collectItemsJson(ArrayList<String> keys, boolean check) {
		// Serialises every non-header row and counts required rows with an empty value. It returns
		// false when rows or columns are null, or when check is on and the count is above zero. In
		// that case, say with two empty required rows, it shows the toast with 2, but the JSON for
		// all rows is still added to keys.
		boolean checked = false;
		ColumnSpec[] columns = getColumns();
		List<TableItem> items = this.items != null ? this.items : getRows();
		if (items != null && columns != null) {
			int count = 0;
			if (keys == null) {
				keys = new ArrayList<String>();
			}
			Gson gson = GsonHolder.getGson();
			for (TableItem item : items) {
				if (!item.isSectionHeader()) {
					TableRecord record = new TableRecord();
					ItemSource itemSource = (ItemSource) item;
					String type = itemSource.getType();
					String content = itemSource.getValue();
					if (isRequiredType(type)) {
						boolean input = StringUtil.isEmpty(content);
						if (input) {
							count++;
						}
					}
					record.setKey(itemSource.getKey());
					record.setTitle(itemSource.getTitle());
					record.setValue(itemSource.getValue());
					record.setCategory(itemSource.getCategory());
					record.setRemark(itemSource.getRemark());
					keys.add(gson.toJson(record, TableRecord.class));
				}
			}
			if (check && count > 0) {
				WidgetEnvironment host = getHost();
				String toast = host.getContext().getString(
						R.string.widget_information_input_toast, count);
				WidgetHelper.showMessage(host, toast);
			} else {
				checked = true;
			}
		}
		return checked;
	}

	/**
	 * 指定是否是必填项类型
	 */
	private static boolean isRequiredType(String type) {
		// Only the "_1" variants of the selection, number and text types count as required.
		return "3_1".equals(type) || "4_1".equals(type) || "2_1".equals(type)
				|| "1_1".equals(type);
	}

	/**
	 * 获取指定参数项在单独填写模式下的数据
	 */
	private boolean collectMatchingItems(ArrayList<String> keys, String key) {
		// Appends the JSON of every non-header row with the given key. It returns true whenever
		// rows, columns and key are present, even if no row matched.
		ColumnSpec[] columns = getColumns();
		List<TableItem> items = getRows();
		if (items != null && columns != null && !StringUtil.isEmpty(key)) {
			if (keys == null) {
				keys = new ArrayList<String>();
			}
			Gson gson = GsonHolder.getGson();
			for (TableItem item : items) {
				if (!item.isSectionHeader()) {
					ItemSource itemSource = (ItemSource) item;
					if (StringUtil.isEqual(key, itemSource.getKey())) {
						TableRecord record = new TableRecord();
						String type = itemSource.getType();
						String content = itemSource.getValue();
						if (isRequiredType(type)) {
							StringUtil.isEmpty(content);
						}
						record.setKey(itemSource.getKey());
						record.setTitle(itemSource.getTitle());
						record.setValue(itemSource.getValue());
						record.setCategory(itemSource.getCategory());
						record.setRemark(itemSource.getRemark());
						keys.add(gson.toJson(record, TableRecord.class));
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Registers at most one observer; while one exists, later message ids are ignored. With
	 * notifyForDescendants false, only changes to this exact message URI are reported, and they go
	 * to the observer built on this adapter's handler.
	 */
	private void registerObserver(String messageId) {
		if (!StringUtil.isEmpty(messageId) && valueObserver == null) {
			WidgetEnvironment host = getHost();
			if (valueObserver == null) {
				valueObserver = new ContentChangeObserver(handler);
			}
			host.getContext()
					.getContentResolver()
					.registerContentObserver(
							AppMsgManager.getMessageUri(host.getAppId(),
									messageId), false, valueObserver);
		}
	}

	@Override
	protected final void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		// A cancelled result or null data goes to the base class. Only outside single-submit mode
		// is the input marked as changed.
		if (resultCode == Activity.RESULT_OK && data != null) {
			if (!singleSubmit) {
				markInputChanged();
			}
			switch (requestCode) {
			case 3020:
				/* 单选填写模式 */
				if (data.hasExtra("msg_id")) {
					messageId = data.getStringExtra("msg_id");
					if (!StringUtil.isEmpty(messageId)) {
						registerObserver(messageId);
						handler.sendEmptyMessageDelayed(1, 500);
						break;
					}
				}
				String value = null;
				// selected_text is SelectionData JSON whose item values are joined with commas, so
				// x, y, z becomes "x,y,z" and an empty item list becomes "". If parsing returns
				// null, the raw JSON is kept as the value.
				if (data.hasExtra("selected_text")) {
					value = data.getStringExtra("selected_text");
					if (!StringUtil.isEmpty(value)) {
						SelectionData selection = SelectionData
								.fromJson(value);
						if (selection != null) {
							ArrayList<SelectionItem> selctedItems = selection
									.getItems();
							StringBuilder sbu = new StringBuilder();
							if (selctedItems != null
									&& !selctedItems.isEmpty()) {
								int i = 0;
								for (SelectionItem item : selctedItems) {
									String it = item.getValue();
									if (i == 0) {
										sbu.append(it);
										i++;
									} else {
										sbu.append(",").append(it);
									}
								}
							}
							value = sbu.toString();
						}
					}
				} else if (data.hasExtra("text")) {
					value = data.getStringExtra("text");
				}
				// A null value, for instance an unrecognised extra, is treated as empty, so it can
				// clear a filled row and lower its group's count.
				updateItemValue(value, contactKey);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public final void onStatus(MessageSender dispatcher, int type, String tag,
			Intent data) {
		// Only status type 0 is handled. Each returned record with a non-empty key and value
		// updates its row, so replies here never clear a value.
		if (type == 0) {
			String value = null;
			if (data.hasExtra("msg_data")) {
				value = data.getStringExtra("msg_data");
			}
			if (!StringUtil.isEmpty(value)) {
				if (!StringUtil.isEmpty(value)) {
					MqttMessage content = MqttMessage.parse(value);
					if (content != null) {
						Table table = content.getTable();
						if (table != null) {
							List<String> tables = table.getData();
							if (tables != null && !tables.isEmpty()) {
								for (String tablel : tables) {
									TableRecord obj = TableRecord
											.fromJson(tablel);
									if (obj != null) {
										String text = obj.getValue();
										if (!StringUtil.isEmpty(text)) {
											String key = obj.getKey();
											if (!StringUtil.isEmpty(key)) {
												updateItemValue(text,
														key);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected final void onPrepare(WidgetState state) {
		// Without message content in the state, neither the reload nor the base preparation runs.
		MqttMessage content = state.getMessageContent();
		if (content != null) {
			Table table = content.getTable();
			productData = table.getTableData();
			reloadRows();
			super.onPrepare(state);
		}
	}

	@Override
	protected final boolean submitData(WidgetState state,
			boolean check) {
		// The result starts from collectItemsJson. With check on and an empty required row, the
		// table is still written to the message, but false is returned after the toast.
		boolean res = true;
		List<TableItem> items = this.items != null ? this.items : getRows();
		WidgetEnvironment host = getHost();
		ArrayList<String> keys = new ArrayList<String>();
		res = collectItemsJson(keys, check);
		// When check is off, the table is replaced even if it is empty; with check on, an empty
		// row or key list shows the no-rows message instead.
		if ((items != null && !items.isEmpty() && !keys.isEmpty()) || !check) {
			MqttMessage msg = state.getMessageContent();
			Table table = new Table();
			table.setData(keys);
			msg.setTable(table);
		} else {
			/* 交互没有填写参数提醒 */
			WidgetHelper.showMessageRes(host,
					R.string.widget_input_table_no_rows);
			res = false;
		}
		return res;
	}

	@Override
	protected final void onStart() {
		// Unregisters the observer, drops any pending reload and nulls the handler, clears the
		// cached rows so later reads go back to getRows, and cancels the dispatcher.
		super.onStart();
		if (valueObserver != null) {
			getHost().getContext().getContentResolver()
					.unregisterContentObserver(valueObserver);
			valueObserver = null;
		}
		if (handler != null) {
			handler.removeMessages(1);
			handler = null;
		}
		if (items != null) {
			items.clear();
			items = null;
		}
		if (resultDispatcher != null) {
			resultDispatcher.cancel();
			resultDispatcher = null;
		}
	}

	@Override
	protected final boolean isModal() {
		// Modal exactly when the table is editable.
		return editable4;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Reload for the observed message: the items field is overwritten even with a null or
		// empty result, but the visible rows change only when the result is non-empty.
		switch (msg.what) {
		case 1:
			/* 观察者 */
			if (!StringUtil.isEmpty(messageId)) {
				WidgetEnvironment host = getHost();
				Context context = host.getContext();
				String appid = host.getAppId();
				String uid = UserInfo.getInstance().getUserId();
				items = TableBuilder.loadCursorItems(context, uid, appid,
						messageId, editable4);
				if (items != null && !items.isEmpty()) {
					updateRows(items);
				}
			}
			break;
		default:
			break;
		}
		// Returning false leaves the message to the Handler's own handleMessage as well.
		return false;
	}

	@Override
	protected final String getTitle() {
		// In single-submit mode the title is the message summary found by the read-only branch of
		// getRows, or the current date when there is none.
		String title = null;
		if (singleSubmit) {
			if (StringUtil.isEmpty(defaultValue)) {
				Context context = getHost().getContext();
				title = TimeFormatUtil.formatDate(new Date());
			} else {
				title = defaultValue;
			}
		} else {
			title = super.getTitle();
		}
		return title;
	}

	@Override
	protected final boolean isEditAllowed() {
		return editable4;
	}

	@Override
	protected final List<TableItem> getRows() {
		// Besides returning rows, this sets messageId, may set defaultValue, may send a 3007
		// request and may register the observer. Every caller, including findItemJson and
		// collectMatchingItems, repeats these effects.
		WidgetEnvironment host = getHost();
		Context context = host.getContext();
		String appid = host.getAppId();
		String uid = UserInfo.getInstance().getUserId();
		HashMap<String, String> values = null;
		if (editable4) {
			// Product data, when present, supplies a key-to-value map for the joined-items
			// fallback at the end.
			if (!StringUtil.isEmpty(productData)) {
				Table table = Table.fromJson(productData);
				if (table != null) {
					values = toValueMap(table);
				}
			}
			/* 联动形式 */
			if (cache && !StringUtil.isEmpty(productId)) {
				// The latest message created by the user for the product is used first, then the
				// latest node message. If neither exists, a 3007 request addressed to the product
				// node is sent and its reply is handled in onStatus.
				messageId = MsgMember2
						.findLatestCreatorMsg(context, productId, uid, appid);
				/* 在设备中没有找到最近使用过的 */
				if (StringUtil.isEmpty(messageId)) {
					messageId = MsgMember2.findLatestNodeMsg(context,
							productId, uid, appid);
				}
				if (StringUtil.isEmpty(messageId)) {
					MqttMessage msg = new MqttMessage();
					msg.setType("3007");
					NetworkUtils2.prepareMessage(msg);
					msg.setAppId(host.getAppId());
					List<ContactUser> users = new ArrayList<ContactUser>();
					ContactUser user = new ContactUser();
					user.setType("node");
					user.setId(productId);
					user.setStatus("1");
					users.add(user);
					msg.setToUsers(users);
					if (resultDispatcher == null) {
						resultDispatcher = new MessageSender(
								getHost(), this);
					}
					resultDispatcher.sendWithOptions(msg, false, false);
				}
			}
			/* 联动填写模式 */
			if (!StringUtil.isEmpty(contactId)) {
				// 获取开始时间和结束时间
				String start = String.valueOf(TimeFormatUtil.toTimestamp(TimeFormatUtil
						.getStartTime()));
				String endd = String.valueOf(TimeFormatUtil.toTimestamp(TimeFormatUtil
						.getEndTime()));
				// A contact id overrides any id found above; the lookup is bounded by
				// TimeFormatUtil's start and end timestamps, and no match becomes "".
				String id = AppMsg.findMsgIdByMemberInRange(
						getHost().getContext(), contactId, appid,
						UserInfo.getInstance().getUserId(), start, endd);
				messageId = id == null ? "" : id;
			}
			if (!StringUtil.isEmpty(messageId)) {
				items = TableBuilder.loadCursorItems(context, uid, appid,
						messageId, editable4);
			}
		} else {
			// Read-only: the host's message id is used directly, and its summary is kept for
			// getTitle.
			messageId = host.getMsgId();
			AppMsg msg = AppMsg.findByMsgId(context, appid,
					messageId, uid);
			if (msg != null) {
				defaultValue = msg.getSummary();
			}
			items = TableBuilder.loadCursorItems(context, uid, appid,
					host.getMsgId(), editable4);
			// When no stored rows exist, the message's own table data is parsed. Any record with a
			// group title makes buildItems produce grouped rows; otherwise only a value map is
			// built for the fallback.
			if (items == null || items.isEmpty()) {
				msg = AppMsg.findByMsgIdInApp(context, appid,
						host.getMsgId(), uid);
				if (msg != null) {
					String jsonData = msg.getData();
					if (!StringUtil.isEmpty(jsonData)) {
						MqttMessage content = MqttMessage.parse(jsonData);
						if (content != null) {
							Table table = content.getTable();
							boolean isContains = false;
							if (table != null) {
								List<String> tables = table.getData();
								if (tables != null && !tables.isEmpty()) {
									for (String tablel : tables) {
										TableRecord obj = TableRecord
												.fromJson(tablel);
										if (obj != null && !StringUtil.isEmpty(obj.getGroupTitle())) {
											isContains = true;
											break;
										}
									}
								}
							}
							if (!isContains) {
								values = toValueMap(table);

							} else {
								items = buildItems(table);
							}
						}
					}
				}
			}
		}
		// When nothing was loaded, joined default items are built, filled from the value map when
		// one exists.
		if (items == null || items.isEmpty()) {
			items = TableBuilder.loadJoinedItems(context, uid, appid, values,
					editable4, true);
		}
		if (!StringUtil.isEmpty(messageId)) {
			// Only single-submit mode observes the message for changes.
			if (singleSubmit) {
				registerObserver(messageId);
			}
		}
		return items;
	}

	@Override
	protected final boolean isRowClickable() {
		// Rows are clickable exactly when the table is editable.
		return editable4;
	}

}
