/*
 * Static helpers that contact loaders use to read a combined flag word. They test single bits,
 * turn set bits into contact type codes for queries, and post-process loaded contact lists.
 * fillAndFilter fills a ContactSearchResults with organization id lists built from relation
 * records and can drop unrelated type-2 contacts. removeContact and resolveOrgIds edit the list in
 * place, and addSpecialItems appends SpecialListItem entries. The helpers share no state.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;
import android.util.SparseIntArray;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactRecord;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class ListItemHelper {

	/**
	 * 判断是否为虚拟ID
	 * */
	public static boolean isVirtualId(int id) {
		// Strictly below -10000: -10001 counts as virtual, -10000 does not.
		return id < -10000;
	}

	public static boolean hasBit256(int flag) {
		// Each hasBitN helper tests the single bit whose value is N. For example, hasBit256(0x300)
		// is true because 0x300 includes 0x100.
		return (flag & 0x00000100) != 0;
	}
	
	public static boolean hasBit512(int flag) {
		return (flag & 0x00000200) != 0;
	}
	
	/**
	 * 判断是否拥有指定标志位
	 */
	public static boolean hasBit2(int flag) {
		return (flag & 0x00000002) != 0;
	}

	/**
	 * 判断是否拥有指定标志位
	 */
	public static boolean hasBit131072(int flag) {
		return (flag & 0x00020000) != 0;
	}
	
	/**
	 * 判断是否拥有指定标志位
	 */
	public static boolean hasBit32(int flag) {
		return (flag & 0x00000020) != 0;
	}	

	/**
	 * 判断是否拥有指定标志位
	 */
	static boolean hasBit524288(int flag) {
		return (flag & 0x00080000) != 0;
	}
	
	
	/**
	 * 判断是否拥有指定标志位
	 */
	static boolean hasBit262144(int flag) {
		return (flag & 0x00040000) != 0;
	}

	/**
	 * 判断是否拥有指定标志位
	 */
	static boolean hasBit32768(int flag) {
		return (flag & 0x00008000) != 0;
	}

	/**
	 * 判断是否拥有指定标志位
	 */
	static boolean hasBit16384(int flag) {
		return (flag & 0x00004000) != 0;
	}

	/**
	 * 判断是否拥有指定标志位
	 */
	static boolean hasBit8192(int flag) {
		return (flag & 0x00002000) != 0;
	}

	/**
	 * 判断是否拥有指定标志位
	 */
	static boolean hasBit1024(int flag) {
		return (flag & 0x00000400) != 0;
	}

	/**
	 * 判断是否拥有指定标志位
	 */
	static boolean hasBit1(int flag) {
		return (flag & 0x00000001) != 0;
	}

	/**
	 * 数据配元素并分组 整理好友默认分组
	 */
	static void fillAndFilter(Context context, List<Contact> contacts,
			int commonFlag, String key, ContactSearchResults container) {

		// The org id looked up for key seeds the root list and is added whatever the lookup
		// returns, null included.
		String oId = ContactRecord.queryOrgId(context, key);
		ArrayList<String> rootKeys = new ArrayList<String>();
		rootKeys.add(oId);

		ArrayList<ContactRelation> orgs = ContactRelation.findRelations(
				context, key);

		if (orgs != null && !orgs.isEmpty()) {
			// Priority names are the parents of relations whose contact id matches a root key, and
			// tertiary names are the contacts whose parent matches one. Neither is set when there
			// are no relations.
			ArrayList<String> orgParentKeys = collectMatchedNames(orgs,
					rootKeys);

			ArrayList<String> orgIds = collectIds(orgs, rootKeys);

			container.setPriorityNames(orgParentKeys);
			container.setTertiaryNames(orgIds);
		}

		// Set in every case, holding only the single org id.
		container.setSecondaryNames(rootKeys);

		// 过滤操作
		boolean onlyShowImpleatedUnit = (commonFlag & 0x00000040) != 0;
		if (onlyShowImpleatedUnit) {
			ArrayList<String> organizes = null;
			if (orgs != null && !orgs.isEmpty()) {
				for (ContactRelation orgRelation : orgs) {
					String contactId = orgRelation.getContactId();
					String kId = orgRelation.getParentContactId();
					if (StringUtil.equalsNonNull(contactId, key)) {
						if (organizes == null) {
							organizes = new ArrayList<String>();
						}
						organizes.add(kId);
					}
				}
			}

			if (contacts != null && !contacts.isEmpty()) {

				// An explicit iterator is used so entries can be removed while traversing.
				Iterator<Contact> ct = contacts.iterator();
				while (ct.hasNext()) {
					Contact contact = ct.next();
					String kId = contact.getContactId();
					// Only type-2 entries are filtered and other types pass through. When no
					// relation matches, organizes stays null and every type-2 contact is removed.
					if (contact.getType() == 2) {
						// 只展示关联的组织
						if ((organizes == null || !organizes.contains(kId))) {
							ct.remove();
						}
					}

				}
			}

			if (organizes != null) {
				organizes.clear();
			}
		}

		if (orgs != null) {

			// The relation list is emptied after use. The container received new lists built from
			// it, so those are not emptied.
			orgs.clear();
		}
	}

	/**
	 * 构建直属项目
	 * */
	private static ArrayList<String> collectMatchedNames(
			List<ContactRelation> relations, ArrayList<String> names) {
		// Nested loop: a relation's parent is added once per matching name, so duplicate names
		// give duplicate entries. For example, relations (A with parent P1) and (B with parent P2)
		// with names [A] yield [P1].
		ArrayList<String> classes = new ArrayList<String>();
		for (ContactRelation relation : relations) {
			String oId = relation.getContactId();
			for (String keys : names) {
				if (StringUtil.equalsNonNull(oId, keys)) {
					classes.add(relation.getParentContactId());
				}
			}
		}
		return classes;
	}

	/**
	 * 构建关联组织
	 * */
	private static ArrayList<String> collectIds(
			List<ContactRelation> enterprises, ArrayList<String> names) {

		// Mirror of collectMatchedNames: it matches on the parent id and collects child contact
		// ids. For example, (A with parent P1) with names [P1] yields [A].
		ArrayList<String> specials = new ArrayList<String>();
		for (ContactRelation org : enterprises) {
			String orgId = org.getParentContactId();
			for (String keys : names) {
				if (StringUtil.equalsNonNull(orgId, keys)) {
					specials.add(org.getContactId());
				}
			}
		}
		return specials;
	}

	/**
	 * 添加特殊项
	 */
	static List<Contact> addSpecialItem(List<Contact> contacts, String name,
			int type, int order) {
		// In the addSpecialItems calls, type carries the negative marker and order carries a
		// drawable resource id. A null list is replaced by a new one, so callers must keep the
		// returned list.
		SpecialListItem spItem = new SpecialListItem();
		spItem.setName(name);
		spItem.setType(type);
		spItem.setOrder(order);
		if (contacts == null){
			contacts = new ArrayList<Contact>();
		}
		
		contacts.add(spItem);
		return contacts;
	}

	/**
	 * 移除Id与key相同的第一个联系人
	 */
	static void removeContact(int commonFlag, List<Contact> contacts,
			String key) {
		// Acts only when both bit 1 and bit 0x80 are set. It returns right after the first
		// removal, so the for-each never continues over the changed list.
		if (hasBit1(commonFlag) && (commonFlag & 0x00000080) != 0
				&& contacts != null && !contacts.isEmpty()) {
			for (Contact contact : contacts) {
				if (StringUtil.equalsNonNull(key, contact.getContactId())) {
					contacts.remove(contact);
					return;
				}
			}
		}
	}

	/**
	 * 替换类型为13的联系人的组织Id
	 */
	static void resolveOrgIds(Context context, int commonFlag,
			List<Contact> contacts, String key) {
		// Runs only when bit 1024, which requests type-13 contacts, is set. It first gathers the
		// non-null org ids of type-13 contacts, keeping duplicates.
		if (hasBit1024(commonFlag) && contacts != null && !contacts.isEmpty()) {
			ArrayList<String> orgIds = null;
			for (Contact contact : contacts) {
				if (contact.getType() == 13) {
					String orgId = contact.getOrgId();
					if (orgId != null) {
						if (orgIds == null) {
							orgIds = new ArrayList<String>();
						}
						orgIds.add(orgId);
					}
				}
			}
			if (orgIds != null && !orgIds.isEmpty()) {
				HashMap<String, String> idMap = new HashMap<String, String>();
				int size = orgIds.size();
				ArrayList<String> batch = new ArrayList<String>();
				int index = 0;
				for (String orgId : orgIds) {
					batch.add(orgId);
					index++;
					// 每300个分批查询
					if (index % 300 != 0 && index != size) {
						continue;
					}
					HashMap<String, String> result = Contact.queryOrgIdMap(
							context, batch.toArray(new String[batch.size()]),
							key);
					// The batch is emptied after each query so the next one starts fresh. Results
					// merge into idMap, with later batches overwriting equal keys.
					batch.clear();
					if (result != null && !result.isEmpty()) {
						idMap.putAll(result);
						result.clear();
					}
				}
				// Each type-13 contact's org id is replaced with its mapped value, and ids missing
				// from the map become null.
				for (Contact contact : contacts) {
					if (contact.getType() == 13) {
						String orgId = contact.getOrgId();
						contact.setOrgId(orgId != null ? idMap.get(orgId)
								: null);
					}
				}
			}
		}
	}

	/**
	 * 根据标志位添加特殊项
	 */
	static List<Contact> addSpecialItems(Context context, int commonFlag,
			List<Contact> contacts, String key) {
		if (hasBit8192(commonFlag) || hasBit16384(commonFlag)
				|| hasBit32768(commonFlag) || hasBit32768(commonFlag)
				|| hasBit262144(commonFlag) || hasBit524288(commonFlag)) {
			// Set bits map in order to types 2, 7, 11, 11, 11, with one slot per bit, and the
			// array is trimmed to the used count. A type can therefore repeat: bits 32768 and
			// 262144 give {11, 11}.
			int[] types = new int[5];
			int count = 0;
			if (hasBit8192(commonFlag)) {
				types[count++] = 2;
			}
			if (hasBit16384(commonFlag)) {
				types[count++] = 7;
			}
			if (hasBit32768(commonFlag)) {
				types[count++] = 11;
			}
			if (hasBit262144(commonFlag)) {
				types[count++] = 11;
			}
			if (hasBit524288(commonFlag)) {
				types[count++] = 11;
			}
			int[] queryTypes = new int[count];
			System.arraycopy(types, 0, queryTypes, 0, count);
			// Counts come back keyed by type. Only 7 and 11 are read below, and both default to 0
			// when the array or the key is missing.
			SparseIntArray typeCounts = Contact.countByTypes(context,
					queryTypes, key);
			if (hasBit8192(commonFlag)) {
				// The organization, teacher and select-all entries are added whenever their bit is
				// set. The interim-group and class entries also need a positive count of type 7 or
				// 11.
				contacts = addSpecialItem(contacts,
						context.getString(R.string.contact_list_item_org),
						-10002, R.drawable.ic_group);
			}
			if (hasBit16384(commonFlag)) {
				int groupCount = typeCounts != null ? typeCounts.get(7, 0) : 0;
				if (groupCount > 0) {
					contacts = addSpecialItem(contacts,
							context.getString(R.string.contact_list_item_interim_group),
							-10003, R.drawable.ic_igroup);
				}
			}
			if (hasBit32768(commonFlag)) {
				int classCount = typeCounts != null ? typeCounts.get(11, 0) : 0;
				if (classCount > 0) {
					contacts = addSpecialItem(contacts,
							context.getString(R.string.contact_list_item_school_class),
							-10004, R.drawable.ic_school_class);
				}
			}
			if (hasBit262144(commonFlag)) {
				contacts = addSpecialItem(contacts,
						context.getString(R.string.contact_list_item_school_teacher),
						-10005, R.drawable.ic_group);
			}
			if (hasBit524288(commonFlag)) {
				contacts = addSpecialItem(contacts,
						context.getString(R.string.select_all), -10006,
						R.drawable.ic_group);
			}
			if (typeCounts != null) {
				typeCounts.clear();
			}
		}
		return contacts;
	}

	/**
	 * 根据标志位获取要查询的联系人类型
	 */
	static int[] getQueryTypes(int commonFlag) {
		// Each set bit appends one type code, in the fixed order below, and the result is trimmed.
		// For example, flag 0x25 (bits 1, 4 and 32) gives {1, 3, 6}. Bits 512 and 131072 both map
		// to 11, so 11 can appear twice.
		int[] types = new int[12];
		int count = 0;
		if (hasBit1(commonFlag)) {
			types[count++] = 1;
		}
		if (hasBit2(commonFlag)) {
			types[count++] = 2;
		}
		if ((commonFlag & 0x00000004) != 0) {
			types[count++] = 3;
		}
		if ((commonFlag & 0x00000008) != 0) {
			types[count++] = 4;
		}
		if (hasBit256(commonFlag)) {
			types[count++] = 7;
		}
		if ((commonFlag & 0x00000010) != 0) {
			types[count++] = 5;
		}
		if (hasBit32(commonFlag)) {
			types[count++] = 6;
		}
		if (hasBit512(commonFlag)) {
			types[count++] = 11;
		}
		if (hasBit1024(commonFlag)) {
			types[count++] = 13;
		}
		if ((commonFlag & 0x00000800) != 0) {
			types[count++] = 12;
		}
		if ((commonFlag & 0x00010000) != 0) {
			types[count++] = 0;
		}
		if (hasBit131072(commonFlag)) {
			types[count++] = 11;
		}
		int[] result = new int[count];
		System.arraycopy(types, 0, result, 0, count);
		return result;
	}
}
