/*
 * Keeps the local contact tables (Contact, ContactRelation, ContactProperty, OtherPerson, User) in
 * step with the server, both by building outgoing change requests and by storing what comes back.
 * Each public send method packs users, relations and metadata into a UserSyncData or a small
 * request bean and goes through sendRequest, which hands a Request to the lazily created
 * dispatcher. Responses return through onResult, which writes the returned data with
 * applyContactOperationsFull and a provider batch. Pushed sync messages and request 783 results go
 * through saveContacts, saveOtherPersons or batchSaveContacts. Those write straight into SQLite
 * inside one transaction when MForceApp.isEnabled() is true, and otherwise collect
 * ContentProviderOperations for a single applyBatch.
 */
package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.android.framework.async.ChainedResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.Versions;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactProperty;
import cn.rallatra.mforce.logic.db.ContactRecord;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.logic.db.ContactUris;
import cn.rallatra.mforce.logic.db.CpUris;
import cn.rallatra.mforce.logic.db.CrUris;
import cn.rallatra.mforce.logic.db.DatabaseHelper;
import cn.rallatra.mforce.logic.db.OperationUris;
import cn.rallatra.mforce.logic.db.Person;
import cn.rallatra.mforce.logic.db.ProviderUris;
import cn.rallatra.mforce.logic.db.UserConfigUris;
import cn.rallatra.mforce.logic.db.UserSetting;
import cn.rallatra.mforce.logic.db.UserUris;
import cn.rallatra.mforce.logic.message.CourseInfo;
import cn.rallatra.mforce.logic.message.PersonInfo;
import cn.rallatra.mforce.logic.message.RelationInfo;
import cn.rallatra.mforce.logic.services.CoreService;
import cn.rallatra.mforce.logic.services.ServiceCallbackInvoker;
import cn.rallatra.mforce.logic.transport.data.ContactBinding;
import cn.rallatra.mforce.logic.transport.data.DataBundle;
import cn.rallatra.mforce.logic.transport.data.GroupResponse;
import cn.rallatra.mforce.logic.transport.data.MetaData;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.logic.transport.data.PimInfoResponse;
import cn.rallatra.mforce.logic.transport.data.PinyinUserInfo;
import cn.rallatra.mforce.logic.transport.data.RelationData;
import cn.rallatra.mforce.logic.transport.data.SyncData;
import cn.rallatra.mforce.logic.transport.data.TeacherUser;
import cn.rallatra.mforce.logic.transport.data.UserSyncData;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ServiceCalls;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.base.grid.MediaItem;
import cn.soldalix.mforce.logic.content.MFProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Gets getContext() from ContextHolder and implements ResultCallback, so the same object both
 * sends requests and stores their responses in onResult.
 */
public class ContactManager extends ContextHolder implements ResultCallback {
	
	/**
	 * Observers get one notification on this URI after any successful save that touched users or
	 * relations. The save methods send it in both write modes, while the per-table URIs are only
	 * notified in the direct-SQLite mode.
	 */
	public static final Uri BATCH_UPDATE_URI = Uri.parse(ProviderUris.baseUri + "/contactBatchUpdate");
	
	public static final Uri MSG_MEMBER_UPDATE_URI = Uri.parse(ProviderUris.baseUri + "/contactUpdateMsgMember");
	
	/**
	 * Created on the first sendRequest call and reused for every later request from this instance.
	 */
	private ResultCodeMapper dispatcher;
	
	public ContactManager(Context context) {
		super(context);
	}
	
	/**
	 * @return 2: company user, 1: related member contact, 0: simple contact
	 */
	public static int checkContactState(Context context, String contactId) {
		// The company-user check runs first, so a company user yields 2 even if it would also
		// count as related. The same contactId is passed both as the contact and as the owning
		// user id in every lookup below.
		if (UserManager.isCompanyUser(context, contactId)) {
			return 2;
		}
		// An empty org id, or an org the contact isn't related to with relation "2", yields 0. For
		// example, contact 15 with org 3 returns 1 only when isRelatedContact finds a type "2"
		// link for key 3.
		String orgId = Contact.getOrgIdById(context, contactId, contactId);
		if (StringUtil.isEmpty(orgId) || !Contact.isRelatedContact(context,
				new String[] { orgId }, contactId, "2", contactId)) {
			return 0;
		}
		return 1;
	}
	
	/**
	 * Pairs this manager with the caller's callback (which may be null, as in requestContactSync),
	 * so that onResult can store the response as well as the caller being told.
	 */
	private ResultCallback wrapCallback(ResultCallback resultCallback) {
		return new ChainedResultCallback(this, resultCallback);
	}
	
	/**
	 * 获取未分配部门
	 */
	public static Contact newUnassignedDepartment(Context context, String userId, String companyId) {
		// Only looks up an existing type-2 row with that fixed name under the given user and
		// company. Nothing is created here, and the result is whatever findByOrgAndName returns,
		// possibly null.
		return Contact.findByOrgAndName(context, "\u672a\u5206\u914d\u90e8\u95e8", 2, userId, companyId);
	}
	
	/**
	 * 获取个人信息
	 * 
	 * @param contacts 11-课程，2-成员部门
	 */
	public static PersonInfo buildContactInfo(Context context, String userId, String orgId, ArrayList<Integer> contacts) {
		// A null or empty type list returns null before any database read, so callers must ask for
		// at least one relation type to get any PersonInfo.
		if (contacts == null || contacts.isEmpty()) {
			return null;
		}
		// Reads the contact row keyed by both ids. A missing row gives null rather than a partly
		// filled PersonInfo.
		Contact contact = Contact.getContactDetail(context, userId, orgId);
		if (contact == null) {
			return null;
		}
		PersonInfo person = new PersonInfo();
		person.setUserId(userId);
		person.setName(contact.getName());
		person.setMobile(contact.getMobile());
		person.setPhone(contact.getPhone());
		person.setDescription(contact.getNickname());
		person.setAvatar(contact.getAvatar());
		// Category and type both receive the same numeric contact type as text.
		person.setCategory(String.valueOf(contact.getType()));
		person.setType(String.valueOf(contact.getType()));
		String companyId = contact.getOrgId();
		// The parent id is filled only when the contact has an org id. That id must then be
		// numeric, because Long.parseLong throws NumberFormatException otherwise.
		if (!StringUtil.isEmpty(companyId)) {
			person.setParentId(Long.parseLong(companyId));
		}
		person.setPinyin(contact.getQuanPin());
		person.setTitle(contact.getPosition());
		
		// Type 11 relations become CourseInfo entries. The relation fields are mapped across:
		// targetId to classId, orgName to name, relationId to className, and targetName to a comma
		// list of course ids. updatePersonInfo reads className back as the relation id when
		// removing.
		if (contacts.contains(11)) {
			ArrayList<RelationInfo> itemList = ContactRelation.findRelationItems(context, userId, orgId, 11);
			if (itemList != null && !itemList.isEmpty()) {
				String classId,name,courseId,className;
				List<CourseInfo> infoList = new ArrayList<CourseInfo>();
				for (RelationInfo relationInfo : itemList) {
					classId = relationInfo.getTargetId();
					name = relationInfo.getOrgName();
					className = relationInfo.getRelationId();
					courseId = relationInfo.getTargetName();
					String[] courses;
					// A course list such as "7,9" produces two CourseInfo entries for the same
					// class. An empty or null list still yields one entry whose courseId is that
					// empty value, so each relation appears at least once.
					if (!StringUtil.isEmpty(courseId)){
						courses = courseId.split(",");
					} else {
						courses = new String[]{courseId};
					}
					for (String course : courses) {
						CourseInfo info = new CourseInfo();
						infoList.add(info);
						info.setClassId(classId);
						info.setName(name);
						info.setCourseId(course);
						info.setClassName(className);
					}
				}
				person.setCourses(infoList);
			}
		}
		
		// Type 2 relations are copied as they are, apart from the reordering below.
		if (contacts.contains(2)) {
			ArrayList<RelationInfo> itemList = ContactRelation.findRelationItems(context, userId, orgId, 2);
			if (itemList != null && !itemList.isEmpty()) {
				// the user's own organization goes first
				for(RelationInfo info : itemList) {
					if(StringUtil.equalsNonNull(companyId, info.getTargetId())) {
						itemList.remove(info);
						itemList.add(0, info);
						break;
					}
				}
				person.setRelations(itemList);
			}
		}
		return person;
	}
	
	/**
	 * Builds a single category "6" user with name and owner, plus one metadata entry per filled
	 * field. When sync is true every field is sent even if empty, which lets
	 * mergeContactProperties turn a cleared field into a delete. Example: sync false with only
	 * phone "123" sends just o_phone. The owner is null when the user's company id is missing or
	 * non-numeric.
	 */
	private static UserSyncData buildPimInfoWithPhotos(Context context, String name, String description, String phone,
			String email, String region, String website, String address, boolean sync, String userId,
			MediaItem[] photos, ArrayList<MetaData> customItems) {
		OrgUser user = new OrgUser();
		user.setName(name);
		user.setCategory(String.valueOf(6));
		// Uses the company id of the given user, not the contact's, as the owner.
		user.setOwnerId(parseLongOrNull(ContactRecord.queryCompanyId(context, userId)));
		
		ArrayList<OrgUser> users = new ArrayList<OrgUser>();
		users.add(user);
		
		UserSyncData data = new UserSyncData();
		data.setUsers(users);
		
		ArrayList<MetaData> items = new ArrayList<MetaData>();
		if (!StringUtil.isEmpty(phone) || sync) {
			items.add(new MetaData("o_phone", phone));
		}
		if (!StringUtil.isEmpty(email) || sync) {
			items.add(new MetaData("o_email", email));
		}
		if (!StringUtil.isEmpty(region) || sync) {
			items.add(new MetaData("o_region", region));
		}
		if (!StringUtil.isEmpty(website) || sync) {
			items.add(new MetaData("o_website", website));
		}
		if (!StringUtil.isEmpty(address) || sync) {
			items.add(new MetaData("o_address", address));
		}
		if (!StringUtil.isEmpty(description) || sync) {
			items.add(new MetaData("o_desc", description));
		}
		// Each photo contributes its URL under the repeated key o_photo. mergeContactProperties
		// later matches these against stored photos by value.
		if(photos != null && photos.length > 0){
			for(MediaItem mediaItem : photos){
				items.add(new MetaData("o_photo", mediaItem.getUrl()));
			}
		}
		// Caller-supplied custom entries are appended after the fixed keys without any filtering.
		if(customItems != null && !customItems.isEmpty()){
			items.addAll(customItems);
		}
		// Metadata stays unset when nothing was added, so getMetaDatas() on the result can be
		// null.
		if (!items.isEmpty()) {
			data.setMetaDatas(items);
		}
		return data;
	}
	
	/**
	 * Builds a category "5" user, state "1", with mobile, title and introduction on the user
	 * itself and the other fields as metadata. parentId must be numeric and non-null, because
	 * Long.parseLong throws otherwise. The owner is the current user's company id. As in
	 * buildPimInfoWithPhotos, sync forces every metadata key to be present even when empty.
	 */
	private UserSyncData buildUserPimInfo(String name, String title, String mobile, String email, String birthday,
			String website, String address, String remark, String parentId, String introduction, boolean sync) {
		OrgUser user = new OrgUser();
		user.setName(name);
		user.setMobile(mobile);
		user.setTitle(title);
		user.setIntroduction(introduction);
		user.setCategory(String.valueOf(5));
		user.setParentId(Long.parseLong(parentId));
		user.setState("1");
		user.setOwnerId(parseLongOrNull(ContactRecord.queryCompanyId(getContext(), UserInfo.getInstance().getUserId())));
		
		ArrayList<OrgUser> users = new ArrayList<OrgUser>();
		users.add(user);
		
		UserSyncData data = new UserSyncData();
		data.setUsers(users);
		
		ArrayList<MetaData> items = new ArrayList<MetaData>();
		// Mobile and title travel on the OrgUser, so only email, birthday, website, address and
		// remark become metadata here.
		if (!StringUtil.isEmpty(email) || sync) {
			items.add(new MetaData("o_email", email));
		}
		if (!StringUtil.isEmpty(birthday) || sync) {
			items.add(new MetaData("o_birthday", birthday));
		}
		if (!StringUtil.isEmpty(website) || sync) {
			items.add(new MetaData("o_website", website));
		}
		if (!StringUtil.isEmpty(address) || sync) {
			items.add(new MetaData("o_address", address));
		}
		if (!StringUtil.isEmpty(remark) || sync) {
			items.add(new MetaData("o_remark", remark));
		}
		// Left unset when empty. addCustomerContact and editCustomerContact check for null before
		// appending custom items.
		if (!items.isEmpty()) {
			data.setMetaDatas(items);
		}
		return data;
	}
	
	/**
	 * Returns null for null, empty or non-numeric text (the NumberFormatException is printed and
	 * swallowed). For example, "42" gives 42 and "4a" gives null.
	 */
	public static Long parseLongOrNull(String longStr) {
		Long l = null;
		if (longStr != null && longStr.length() > 0) {
			try {
				l = Long.parseLong(longStr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return l;
	}
	
	/**
	 * Returns null when the user has no organization rows, otherwise a possibly empty list. Rows
	 * directly under orgId only seed collectDescendants. The result holds the rows beneath them,
	 * one sorted level after another, optionally headed by the user's own row.
	 */
	public static ArrayList<Contact> loadContacts(Context context, String userId, String orgId, boolean containsSelf) {
		ArrayList<Contact> allContacts = Contact.listOrganizations(context, userId);
		if(allContacts == null || allContacts.isEmpty()) {
			return null;
		}
		
		MemberChain chain = new MemberChain();
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		ArrayList<Contact> subList = new ArrayList<Contact>();
		for(Contact contact : allContacts) {
			// An orgId of "0" also matches rows with no org id, so "0" selects the top level.
			if(StringUtil.equalsNonNull(orgId, contact.getOrgId())
					|| ("0".equals(orgId) && StringUtil.isEmpty(contact.getOrgId()))) {
				subList.add(contact);
			}
		}
		
		collectDescendants(chain, allContacts, subList, contacts);
		
		// The user's own account row is put at index 0. Its name is replaced by the o_shortName
		// property when one is stored.
		if(containsSelf) {
			String account = UserManager.getUserAccount(context, userId);
			if(!StringUtil.isEmpty(account)) {
				Contact self = Contact.getContactById(context, account, userId);
				if(self != null) {
					String schoolName = ContactProperty.getValue(context, account, "o_shortName", userId);
					if(schoolName != null) {
						self.setName(schoolName);
					}
					contacts.add(0, self);
				}
			}
		}
		
		// Only the working list is cleared. The returned list holds its own references, so its
		// contents stay intact.
		allContacts.clear();
		return contacts;
	}
	
	/**
	 * Each excluded id removes at most its first match. The break after remove also stops the
	 * for-each before it would touch the changed list again. A null result from loadContacts is
	 * passed straight through.
	 */
	public static ArrayList<Contact> loadContactsExcluding(Context context, String userId, String orgId, String[] excludedIds){
		ArrayList<Contact> contacts = loadContacts(context, userId, orgId, false);
		if(contacts != null && excludedIds != null && excludedIds.length > 0) {
			for(String mId : excludedIds){
				for(Contact tempItem : contacts){
					if(StringUtil.equalsNonNull(tempItem.getContactId(), mId)) {
						contacts.remove(tempItem);
						break;
					}
				}
			}
		}
		return contacts;
	}
	
	/**
	 * Expands comma-joined entries in place and returns the same list, or null. Tracing
	 * ["a,b","c"]: "a,b" is removed, then "a" and "b" are inserted at its place, giving
	 * ["a","b","c"]. Pieces already anywhere in the list and empty pieces are skipped, so
	 * ["a","a,b"] becomes ["a","b"]. Plain duplicates without commas are kept.
	 */
	public static ArrayList<String> splitCommaValues(ArrayList<String> values) {
		if (values != null && !values.isEmpty()) {
			String[] splitValues;
			int valuesLen = values.size();
			for (int i = 0; i < valuesLen; i++) {
				String value = values.get(i);
				if (value != null && value.contains(",")) {
					splitValues = value.split(",");
					// Stepping i back and shrinking valuesLen keeps the index on the removed slot.
					// Each inserted piece then advances both, so the outer loop resumes after the
					// new pieces and never re-splits them.
					values.remove(i--);
					valuesLen--;
					for (String splitValue : splitValues) {
						if (!StringUtil.isEmpty(splitValue)) {
							if (!values.contains(splitValue)) {
								values.add(i + 1, splitValue);
								i++;
								valuesLen++;
							}
						}
					}
				}
			}
		}
		return values;
	}
	
	/**
	 * Sends request 783 asynchronously, with the current user id in the bundle and no callback,
	 * only when PreferenceUtils.isUserInitContact reports false for that user. Any exception is
	 * logged and swallowed.
	 */
	public static void sendRefreshRequest() {
		if(!PreferenceUtils.isUserInitContact(MForceApp.getInstance(), UserInfo.getInstance().getUserId())) {
			try {
				Bundle args = new Bundle();
				args.putString("user_id", UserInfo.getInstance().getUserId());
				ServiceCalls.sendRequestAsync(783, args, null);
			} catch (Exception e) {
				AppLogger.logErrorMessage("ContactManager", "sendRefreshRequestOnUserInteraction error");
			}
		}
	}
	
	/**
	 * Notifies the contact uri unless the only changed user is the current user with unchanged basic fields.
	 */
	private static void notifyContactChange(Context context, ContentResolver cr, List<PinyinUserInfo> userList, String userId) {
		// The change notification is skipped only when the list holds exactly one user. That user
		// must be the current user, and its mobile, avatar, name, school id and title must all
		// match the stored record. Any other list, including null or several users, always
		// notifies the contact URI.
		if (userList != null && userList.size() == 1) {
			PinyinUserInfo user = userList.get(0);
			if (user != null && userId.equals(String.valueOf(user.getId()))) {
				ContactRecord oldRecord = ContactRecord.findByUserId(context, userId);
				if (oldRecord != null
						&& StringUtil.isEqual(oldRecord.getMobile(), user.getMobile())
						&& StringUtil.isEqual(oldRecord.getAvatar(), user.getAvatar())
						&& StringUtil.isEqual(oldRecord.getName(), user.getName())
						&& StringUtil.equalsNonNull(oldRecord.getCompanyId(), String.valueOf(user.getSchoolId()))
						&& StringUtil.isEqual(oldRecord.getPosition(), user.getTitle())) {
					return;
				}
			}
		}
		cr.notifyChange(ContactUris.contactUri, null);
	}
	
	/**
	 * 属性有编辑内容，比较更新
	 */
	private static void mergeContactProperties(Context context, String contactId, String userId, List<MetaData> metaDatas) {
		//old properties
		ArrayList<ContactProperty> propertyList = ContactProperty.queryByContact(context, userId, contactId);
		
		// Old property ids and values are indexed by key, so if two stored rows share a key, the
		// last one read wins. Photos are collected separately because several can share o_photo.
		HashMap<String, String> oldItems = null;
		HashMap<String, String> oldItemsState = null;
		HashMap<String, ArrayList<ContactProperty>> photoItems = null;
		if (propertyList != null && !propertyList.isEmpty()) {
			oldItems = new HashMap<String, String>();
			oldItemsState = new HashMap<String, String>();
			for(ContactProperty item: propertyList){
				String key = item.getKey();
				String value = item.getSubKey();
				// o_custom entries, and phone, mobile or email entries that carry a sub key, are
				// left out of the comparison on both sides. The sub key here is the value stored
				// from MetaData.getExtra in applyPropertyOperations, so both sides skip the same
				// entries.
				if ("o_custom".equals(key)
						|| ("o_phone".equals(key) && !StringUtil.isEmpty(value)) 
						|| ("o_mobile".equals(key) && !StringUtil.isEmpty(value))
						|| ("o_email".equals(key) && !StringUtil.isEmpty(value))) {
					continue;
				}
				if ("o_photo".equals(key)) {
					if (photoItems == null) {
						photoItems = new HashMap<String, ArrayList<ContactProperty>>();
					}
					ArrayList<ContactProperty> photoList = photoItems.get(key);
					if(photoList == null) {
						photoList = new ArrayList<ContactProperty>();
						photoItems.put(key, photoList);
					}
					photoList.add(item);
					continue;
				}
				oldItems.put(key, item.getPropertyId());
				oldItemsState.put(key, item.getValue());
			}
		}
		// The caller's metadata list is edited in place: unchanged entries are removed, changed
		// ones get the stored property id, and cleared ones become deletes.
		Iterator<MetaData> dataIterator = metaDatas.iterator();
		while(dataIterator.hasNext()){
			MetaData metaData = dataIterator.next();
			String key = metaData.getKey();
			String value = metaData.getExtra();
			String status = metaData.getState();
			// Entries the caller already marked "d" pass through unchanged.
			if ("o_custom".equals(key) || ("o_phone".equals(key) && !StringUtil.isEmpty(value)) 
					|| ("o_mobile".equals(key) && !StringUtil.isEmpty(value))
					|| ("o_email".equals(key) && !StringUtil.isEmpty(value)) 
					|| "d".equals(status)) {
				continue;
			}
			// A new photo whose value equals a stored photo is dropped from the request, and that
			// stored photo is consumed. A photo with an empty value is dropped. Example: stored p1
			// and p2, new p2 and p3 gives: p2 removed, p3 sent as new, and p1 deleted further
			// down.
			if ("o_photo".equals(key)) {
				String newPhotoId = metaData.getValue();
				if (newPhotoId != null && newPhotoId.length() > 0) {
					ArrayList<ContactProperty> photoList = null;
					if(photoItems != null) {
						photoList = photoItems.get(key);
					}
					if (photoList != null && !photoList.isEmpty()) {
						String oldPhotoId;
						for(ContactProperty oldPhotoItem : photoList) {
							oldPhotoId = oldPhotoItem.getValue();
							if(newPhotoId.equals(oldPhotoId)) {
								dataIterator.remove();
								photoList.remove(oldPhotoItem);
								break;
							}
						}
					}
				} else {
					dataIterator.remove();
				}
				continue;
			}
			
			String newValue = metaData.getValue();
			// For a key already stored, an equal value drops the entry, and a different value
			// carries the stored property id so it becomes an update. An emptied value turns it
			// into a delete of that id. Example: stored o_website "a.com", new "" becomes id-only
			// with state "d".
			if(oldItems != null && oldItems.containsKey(key)) {
				if (StringUtil.equalsNonNull(newValue, oldItemsState.get(key))) {
					dataIterator.remove();
				} else {
					// Property ids must be numeric here, because Long.parseLong throws otherwise.
					metaData.setId(Long.parseLong(oldItems.get(key)));
					
					if (StringUtil.isEmpty(newValue)) {
						metaData.setValue(null);
						metaData.setKey(null);
						metaData.setState("d");
					}
				}
			} else if (StringUtil.isEmpty(newValue)) {
				dataIterator.remove();
			}
		}
		if (oldItems != null) {
			oldItems.clear();
		}
		if(oldItemsState != null) {
			oldItemsState.clear();
		}
		// photos that are no longer present get deleted
		if (photoItems != null && !photoItems.isEmpty()) {
			ArrayList<ContactProperty> photoList;
			for(Iterator<ArrayList<ContactProperty>> iter = photoItems.values().iterator(); iter.hasNext();) {
				photoList = iter.next();
				if (photoList != null) {
					for (ContactProperty oldPhotoItem : photoList) {
						metaDatas.add(new MetaData(Long.parseLong(oldPhotoItem.getPropertyId()), "d"));
					}
					photoList.clear();
				}
			}
			photoItems.clear();
		}
	}
	
	/**
	 * Category 7 entries go to the Contact table, all others to OtherPerson.
	 */
	private static void applyOtherPersonOperations(Context context, ArrayList<ContentProviderOperation> operations,
			String userId, List<PinyinUserInfo> pimInfoList, ContentValues cv, boolean optimize) {
		// Writes rows of category 7 to Contact and every other row to OtherPerson. Each row may be
		// a delete, an update or an insert. In the direct-SQLite mode (optimize) operations may be
		// null; otherwise every write is appended to operations.
		if (pimInfoList == null || pimInfoList.isEmpty()) {
			return;
		}
		SQLiteDatabase db = optimize ? DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase() : null;
		// Ids of non-deleted rows are gathered once, without duplicates, so existence in both
		// tables is read with two queries rather than one per row.
		ArrayList<String> idList = new ArrayList<String>();
		for (PinyinUserInfo pimInfo : pimInfoList) {
			if (pimInfo != null) {
				String id = String.valueOf(pimInfo.getId());
				if (!StringUtil.isEmpty(id) && !AppManager.isDeleteMarker(pimInfo.getState())
						&& !idList.contains(id)) {
					idList.add(id);
				}
			}
		}
		ArrayList<String> contactExists = !idList.isEmpty()
				? Contact.listIdsByIds(context, idList.toArray(new String[idList.size()]), userId) : null;
		ArrayList<String> personExists = !idList.isEmpty()
				? Person.queryPersonIdsByIds(context, idList.toArray(new String[idList.size()]), userId) : null;
		idList.clear();
		
		// One Contact and one Person object are reused for every row. copyPersonToContact
		// overwrites all contact fields, and five person fields are set each time, so no data
		// carries over between rows.
		Contact contact = new Contact();
		contact.setUserId(userId);
		Person person = new Person();
		person.setUserId(userId);
		final String contactWhere = "contactId=? AND userId=?";
		final String personWhere = "personId=? AND userId=?";
		// An OtherPerson row is deleted only when no ContactRelation of this user still points at
		// it as contactId.
		final String personDeleteWhere = "personId=? AND userId=?"
				+ " AND personId NOT IN (SELECT contactId FROM ContactRelation WHERE userId=?)";
		String contactCategory = String.valueOf(7);
		for (PinyinUserInfo pimInfo : pimInfoList) {
			if (pimInfo == null) {
				continue;
			}
			String id = String.valueOf(pimInfo.getId());
			if (StringUtil.isEmpty(id)) {
				continue;
			}
			String state = pimInfo.getState();
			if (contactCategory.equals(pimInfo.getCategory())) {
				// Category 7 rows use isDeleteMarker, while the OtherPerson branch below uses
				// isDeleteValue, so the two tables test delete states with different helpers.
				if (AppManager.isDeleteMarker(state)) {
					if (optimize) {
						db.delete("Contact", contactWhere, new String[] { id, userId });
					} else {
						operations.add(ContentProviderOperation.newDelete(ContactUris.contactUri)
								.withSelection(contactWhere, new String[] { id, userId }).build());
					}
					if (contactExists != null) {
						contactExists.remove(id);
					}
					continue;
				}
				boolean exists = contactExists != null && contactExists.contains(id);
				// State "3" for a row that isn't stored locally is logged and skipped, not
				// inserted.
				if (!exists && "3".equals(state)) {
					AppLogger.logWarning("ContactManager", "Server update contact but [id:" + id + "] not exist.");
					continue;
				}
				copyPersonToContact(pimInfo, contact);
				// The shared ContentValues is created once if the caller passed none, and cleared
				// for each row.
				if (cv == null) {
					cv = new ContentValues();
				} else {
					cv.clear();
				}
				if (exists) {
					contact.writeTo(cv);
					if (optimize) {
						db.update("Contact", cv, contactWhere, new String[] { id, userId });
						continue;
					}
					operations.add(ContentProviderOperation.newUpdate(ContactUris.contactUri)
							.withValues(contact.toContentValues())
							.withSelection(contactWhere, new String[] { id, userId }).build());
					continue;
				}
				// New contact rows default to status "1" when the server sent none.
				if (contact.getStatus() == null) {
					contact.setStatus("1");
				}
				contact.writeTo(cv);
				if (optimize) {
					db.insert("Contact", null, cv);
				} else {
					operations.add(ContentProviderOperation.newInsert(ContactUris.contactUri)
							.withValues(contact.toContentValues()).build());
				}
				// Recording the inserted id makes a second entry with the same id in this list an
				// update instead of a second insert.
				if (contactExists == null) {
					contactExists = new ArrayList<String>();
				}
				contactExists.add(id);
				continue;
			}
			if (AppManager.isDeleteValue(state)) {
				if (optimize) {
					db.delete("OtherPerson", personDeleteWhere, new String[] { id, userId, userId });
				} else {
					operations.add(ContentProviderOperation.newDelete(OperationUris.uri)
							.withSelection(personDeleteWhere, new String[] { id, userId, userId }).build());
				}
				if (personExists != null) {
					personExists.remove(id);
				}
				continue;
			}
			boolean exists = personExists != null && personExists.contains(id);
			if (!exists && "3".equals(state)) {
				AppLogger.logWarning("ContactManager", "Server update otherPerson but [id:" + id + "] not exist.");
				continue;
			}
			person.setPersonId(String.valueOf(pimInfo.getId()));
			person.setName(pimInfo.getName());
			person.setAvatar(pimInfo.getAvatar());
			person.setStatus(pimInfo.getState());
			person.setType(pimInfo.getCategory());
			if (cv == null) {
				cv = new ContentValues();
			} else {
				cv.clear();
			}
			person.writeTo(cv);
			// Only a missing row with a non-zero state is inserted. Everything else becomes an
			// update, which for a missing row with a zero state matches nothing and changes no
			// rows.
			if (!exists && !AppManager.isZeroValue(state)) {
				if (optimize) {
					db.insert("OtherPerson", null, cv);
				} else {
					operations.add(ContentProviderOperation.newInsert(OperationUris.uri)
							.withValues(person.toContentValues()).build());
				}
				if (personExists == null) {
					personExists = new ArrayList<String>();
				}
				personExists.add(id);
				continue;
			}
			if (optimize) {
				db.update("OtherPerson", cv, personWhere, new String[] { id, userId });
				continue;
			}
			operations.add(ContentProviderOperation.newUpdate(OperationUris.uri).withValues(person.toContentValues())
					.withSelection(personWhere, new String[] { id, userId }).build());
		}
		if (personExists != null) {
			personExists.clear();
		}
		if (contactExists != null) {
			contactExists.clear();
		}
	}
	
	/**
	 * Inserts, updates or deletes ContactProperty rows by property id for this user, either
	 * straight into SQLite (optimize) or as operations. Delete and zero states remove the row.
	 * Other states update a stored row or insert a new keyed one. removeSettings drops
	 * o_company_position_setting entries; every caller here passes false.
	 */
	public static void applyPropertyOperations(Context context, ArrayList<ContentProviderOperation> operations, 
			String userId, List<? extends MetaData> metaDatas, ContentValues cv,
			boolean optimize, boolean sync, boolean removeSettings) {
		if (metaDatas == null || metaDatas.isEmpty()) {
			return;
		}
		final int count = metaDatas.size();
		SQLiteDatabase db = optimize ? DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase() : null;
		ArrayList<String> idList = new ArrayList<String>();
		// Only entries that may be written need an existence check, so delete and zero states are
		// left out of the id query.
		for (MetaData metaData : metaDatas) {
			if (metaData == null) {
				continue;
			}
			String id = String.valueOf(metaData.getId());
			if (StringUtil.isEmpty(id)) {
				continue;
			}
			String state = metaData.getState();
			if (AppManager.isDeleteValue(state) || AppManager.isZeroValue(state)) {
				continue;
			}
			idList.add(id);
		}
		SystemClock.uptimeMillis();
		ArrayList<String> propertyExists = null;
		if (!idList.isEmpty()) {
			propertyExists = ContactProperty.queryPropertyIds(context, idList.toArray(new String[idList.size()]), userId);
			idList.clear();
		}
		
		ContactProperty property = new ContactProperty();
		property.setUserId(userId);
		final String contactPropertyWhere = "propertyId=? AND userId=?";
		
		// Yielding applies only to direct writes of a sync batch with at least 300 entries. With
		// 650 processed entries the database yields at counts 300 and 600, letting other threads
		// use it mid-transaction.
		boolean yield = optimize && isBatchSized(sync, count);
		int processedCount = 0;
		
		for (MetaData metaData : metaDatas) {
			if (metaData == null) {
				continue;
			}
			String id = String.valueOf(metaData.getId());
			if (StringUtil.isEmpty(id)) {
				continue;
			}
			if (removeSettings && "o_company_position_setting".equals(metaData.getKey())) {
				continue;
			}
			String state = metaData.getState();
			boolean exists;
			// Deletes are sent without checking existence, and the id is dropped from the known
			// set so a later insert in the same list is treated as new.
			if (AppManager.isDeleteValue(state) || AppManager.isZeroValue(state)) {
				if (optimize) {
					db.delete("ContactProperty", contactPropertyWhere, new String[] { id, userId });
				} else {
					operations.add(ContentProviderOperation.newDelete(CpUris.cpUri)
							.withSelection(contactPropertyWhere, new String[] { id, userId }).build());
				}
				if(propertyExists != null) {
					propertyExists.remove(id);
				}
				processedCount ++;
			} else {
				exists = propertyExists != null && propertyExists.contains(id);
				if (!exists && "3".equals(state)) {
					AppLogger.logWarning("ContactManager", "Server update metaData but [id:" + id + "] not exist.");
					continue;
				}
				// A row that isn't stored yet is inserted only when it carries a key. Entries
				// without a key can only update existing rows.
				if (!exists && StringUtil.isEmpty(metaData.getKey())) {
					continue;
				}
				
				property.setPropertyId(String.valueOf(metaData.getId()));
				Long ownerId = metaData.getOwnerId();
				// The metadata owner becomes the property's contactId, or null when the owner is
				// missing.
				property.setContactId(ownerId == null ? null : String.valueOf(ownerId));
				property.setKey(metaData.getKey());
				property.setValue(metaData.getValue());
				property.setSubKey(metaData.getExtra());
				property.setStatus(metaData.getState());
				// Server time text becomes milliseconds through TimeFormatUtil. A missing time
				// stores 0.
				String updateTime = metaData.getModifyTime();
				if (updateTime != null) {
					property.setLastModifyTime(TimeFormatUtil.getTimeMillis(updateTime));
				} else {
					property.setLastModifyTime(0L);
				}
				
				if(cv == null) {
					cv = new ContentValues();
				} else {
					cv.clear();
				}
				property.writeTo(cv);
				
				if (exists) {
					if (optimize) {
						db.update("ContactProperty", cv, contactPropertyWhere, new String[] { id, userId });
					} else {
						operations.add(ContentProviderOperation.newUpdate(CpUris.cpUri)
								.withValues(cv).withSelection(contactPropertyWhere, new String[] { id, userId }).build());
					}
				} else {
					if (optimize) {
						db.insert("ContactProperty", null, cv);
					} else {
						operations.add(ContentProviderOperation.newInsert(CpUris.cpUri)
								.withValues(cv).build());
					}
					// Remembering the new id turns a repeated id later in the same list into an
					// update.
					if(propertyExists == null) {
						propertyExists = new ArrayList<String>();
					}
					propertyExists.add(id);
				}
				processedCount ++;
			}
			if (optimize && yield && (processedCount % 300 == 0)) {
				db.yieldIfContendedSafely();
			}
		}
		if(propertyExists != null) {
			propertyExists.clear();
		}
	}
	
	/**
	 * Walks the org tree one level at a time. Each call finds every contact whose org id is one of
	 * the current level's ids, sorts that level with the MemberChain comparator, appends it, and
	 * recurses with it as the next level. Recursion stops at the first level with no children.
	 * Each level scans the whole contact list once.
	 */
	private static void collectDescendants(MemberChain chain, ArrayList<Contact> allContacts, 
			ArrayList<Contact> rankedContacts, ArrayList<Contact> allSubMembers) {
		ArrayList<Contact> contactList = new ArrayList<Contact>();
		String id;
		for(Contact rank : rankedContacts) {
			id = rank.getContactId();
			for(Contact contact : allContacts) {
				if(StringUtil.equalsNonNull(id, contact.getOrgId())) {
					contactList.add(contact);
				}
			}
		}
		if(contactList.isEmpty()) {
			return;
		}
		Collections.sort(contactList, chain);
		allSubMembers.addAll(contactList);
		collectDescendants(chain, allContacts, contactList, allSubMembers);
	}
	
	/**
	 * Overwrites every Contact field from the server row, so a reused Contact keeps nothing from
	 * an earlier row. Null school and parent ids become null columns.
	 */
	public static void copyPersonToContact(PinyinUserInfo pimInfo, Contact contact) {
		contact.setContactId(String.valueOf(pimInfo.getId()));
		contact.setName(pimInfo.getName());
		contact.setNickname(pimInfo.getNickname());
		contact.setMobile(pimInfo.getMobile());
		contact.setEmail(pimInfo.getEmail());
		contact.setPhone(pimInfo.getPhone());
		contact.setPosition(pimInfo.getTitle());
		Long schoolId = pimInfo.getSchoolId();
		contact.setCompanyId(schoolId == null ? null : String.valueOf(schoolId));
		Long parentId = pimInfo.getParentId();
		contact.setOrgId(parentId == null ? null : String.valueOf(parentId));
		contact.setAvatar(pimInfo.getAvatar());
		contact.setStatus(pimInfo.getState());
		contact.setQuanPin(pimInfo.getPinyin());
		
		String cat = pimInfo.getCategory();
		boolean isSucc = false;
		// A null or non-numeric category stores Integer.MIN_VALUE as the type. For example, "5"
		// gives 5 and "x" gives Integer.MIN_VALUE.
		if (cat != null) {
			try {
				contact.setType(Integer.parseInt(cat));
				isSucc = true;
			} catch (NumberFormatException e) {
			}
		}
		if (!isSucc) {
			contact.setType(Integer.MIN_VALUE);
		}
		
		String modifyTime = pimInfo.getModifyTime();
		if (modifyTime != null) {
			contact.setLastModifyTime(TimeFormatUtil.getTimeMillis(modifyTime));
		} else {
			contact.setLastModifyTime(0L);
		}
	}
	
	/**
	 * Only appends three deletes of every Contact, ContactProperty and ContactRelation row owned
	 * by userId. The caller must still apply the list.
	 */
	public static void deleteUserRows(ArrayList<ContentProviderOperation> operationList, String userId) {
		String[] where = new String[] { userId };
		operationList.add(ContentProviderOperation.newDelete(ContactUris.contactUri)
				.withSelection("userId=?", where).build());
		operationList.add(ContentProviderOperation.newDelete(CpUris.cpUri)
				.withSelection("userId=?", where).build());
		operationList.add(ContentProviderOperation.newDelete(CrUris.crUri)
				.withSelection("userId=?", where).build());
	}
	
	/**
	 * Sends for the current user with no state, always through the wrapped callback. onResult
	 * casts requests 769, 772 and 773 back to UpdateInfoBean, which this path builds.
	 */
	private boolean sendPimRequest(int cmd, UserSyncData data, ResultCallback callback) {
		return sendPimRequestFlagged(cmd, data, null, UserInfo.getInstance().getUserId(), true, callback);
	}
	
	/**
	 * A null userId falls back to the current user. onResult later reads this id back to choose
	 * whose rows the response updates.
	 */
	private boolean sendPimRequestForUser(int cmd, UserSyncData pimInfo, String userId, ResultCallback callback) {
		PimUserRequest data = new PimUserRequest();
		data.setPimInfo(pimInfo);
		data.setUserId(userId == null ? UserInfo.getInstance().getUserId() : userId);
		return sendRequest(cmd, data, wrapCallback(callback));
	}
	
	/**
	 * Same as sendPimRequestForUser but adds a tag. Requests 784 and 785 have no case in onResult.
	 */
	private boolean sendPimRequestWithTag(int cmd, UserSyncData data, String userId, String tag, ResultCallback callback) {
		PimTagRequest bean = new PimTagRequest();
		bean.setPimInfo(data);
		bean.setUserId(userId == null ? UserInfo.getInstance().getUserId() : userId);
		bean.setTag(tag);
		return sendRequest(cmd, bean, wrapCallback(callback));
	}
	
	/**
	 * The user id is stored in the bean's name field and the state in its url field. onResult
	 * reads getName() back as the user id. When flag is false the caller's callback is used
	 * unwrapped.
	 */
	private boolean sendPimRequestFlagged(int cmd, UserSyncData data, String state, String userId, boolean flag,
			ResultCallback callback) {
		UpdateInfoBean bean = new UpdateInfoBean();
		bean.setData(data);
		bean.setName(userId);
		bean.setUrl(state);
		return sendRequest(cmd, bean, flag ? wrapCallback(callback) : callback);
	}
	
	/**
	 * Returns true when the dispatcher accepted the request, that is, when executeAsyncForId
	 * returned zero or more. The result arrives later through the callback.
	 */
	private boolean sendRequest(int eventId, Object data, ResultCallback callback) {
		if (dispatcher == null) {
			dispatcher = new ResultCodeMapper();
		}
		Request request = new Request();
		request.setId(eventId);
		request.setData(data);
		request.setCallback(callback);
		return dispatcher.executeAsyncForId(request) >= 0;
	}
	
	/**
	 * 判断是否是高校公司
	 */
	public static boolean isUniversityCompany(Context context) {
		// Reads the o_companyType property stored for the current user's account. It is true only
		// for the exact value "university". A missing account logs a warning and gives false.
		String userId = UserInfo.getInstance().getUserId();
		String companyId = UserManager.getUserAccount(context, userId);
		String companyType = null;
		if (companyId == null) {
			AppLogger.logWarning("ContactManager", "getCompanyType companyId is Null.");
		} else {
			ContactProperty item = ContactProperty.findByKey(context, userId, companyId, "o_companyType");
			if (item != null) {
				companyType = item.getValue();
			}
		}
		return "university".equals(companyType);
	}
	
	/**
	 * Upserts Contact rows for every entry except category 7 and null ids, and copies avatar and
	 * name to matching OtherPerson rows. It returns false on every path.
	 */
	private static boolean applyContactBatch(Context context, ArrayList<ContentProviderOperation> operations, String userId, 
			List<? extends PinyinUserInfo> pimInfoList, ContentValues cv, boolean optimize, boolean sync) {
		if (pimInfoList == null || pimInfoList.isEmpty()) {
			return false;
		}
		final int count = pimInfoList.size();
		
		//联系人
		SQLiteDatabase db = optimize ? DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase() : null;
		ArrayList<String> idList = new ArrayList<String>();
		// entries of category 7 are skipped here
		String skippedCategory = String.valueOf(7);
		// Outside sync, delete-marked entries need no existence check and are left out of the
		// query.
		for (PinyinUserInfo pimInfo : pimInfoList) {
			if (pimInfo != null && !skippedCategory.equals(pimInfo.getCategory()) && pimInfo.getId() != null) {
				String id = String.valueOf(pimInfo.getId());
				if (!sync && AppManager.isDeleteMarker(pimInfo.getState())) {
					continue;
				}
				idList.add(id);
			}
		}
		SystemClock.uptimeMillis();
		ArrayList<String> contactExists = null;
		if (!idList.isEmpty()) {
			contactExists = Contact.listIdsByIds(context, idList.toArray(new String[idList.size()]), userId);
			idList.clear();
		}
		
		// For large direct batches (over 500 entries) all OtherPerson ids are read once, so only
		// rows that exist get an update. Smaller batches issue the update for every entry, and
		// unmatched updates change nothing.
		boolean skipPerson = count > 500 && optimize;
		ArrayList<String> personExists = null;
		if (skipPerson) {
			SystemClock.uptimeMillis();
			personExists = Person.queryDistinctPersonIds(context, userId);
		}
		
		Contact contact = new Contact();
		contact.setUserId(userId);
		final String contactWhere = "contactId=? AND userId=?";
		
		boolean yield = optimize && isBatchSized(sync, count);
		int processedCount = 0;
		
		for (PinyinUserInfo pimInfo : pimInfoList) {
			if (pimInfo == null || skippedCategory.equals(pimInfo.getCategory()) || pimInfo.getId() == null) {
				continue;
			}
			String id = String.valueOf(pimInfo.getId());
			String state = pimInfo.getState();
			if (AppManager.isDeleteMarker(state)) {
				if (optimize) {
					db.delete("Contact", contactWhere, new String[] { id, userId });
				} else {
					operations.add(ContentProviderOperation.newDelete(ContactUris.contactUri)
							.withSelection(contactWhere, new String[] { id, userId })
							.build());
				}
				if(contactExists != null) {
					contactExists.remove(id);
				}
				processedCount ++;
			} else {
				boolean exists = false;
				// In sync mode existence is never checked, so every non-deleted entry is inserted.
				// batchSaveContacts passes its all flag here after deleting the user's Contact
				// rows.
				if(!sync) {
					exists = contactExists != null && contactExists.contains(id);
					if(!exists && "3".equals(state)) {
						AppLogger.logWarning("ContactManager", "Server update contact but [id:" + id + "] not exist.");
						continue;
					}
				}
				
				copyPersonToContact(pimInfo, contact);
				
				if (cv == null) {
					cv = new ContentValues();
				} else {
					cv.clear();
				}
				
				if(exists) {
					contact.writeTo(cv);
					if (optimize) {
						db.update("Contact", cv, contactWhere, new String[] { id, userId });
					} else {
						operations.add(ContentProviderOperation.newUpdate(ContactUris.contactUri)
								.withValues(cv)
								.withSelection(contactWhere, new String[]{ id, userId })
								.build());
					}
				} else {
					// New rows default to status "1".
					if(contact.getStatus() == null) {
						contact.setStatus("1");
					}
					contact.writeTo(cv);
					if (optimize) {
						db.insert("Contact", null, cv);
					} else {
						operations.add(ContentProviderOperation.newInsert(ContactUris.contactUri)
								.withValues(cv)
								.build());
					}
					if(!sync) {
						if (contactExists == null) {
							contactExists = new ArrayList<String>();
						}
						contactExists.add(id);
					}
				}
				
				String avatar = pimInfo.getAvatar();
				boolean avatarExists = !StringUtil.isEmpty(avatar);
				String name = pimInfo.getName();
				String category = pimInfo.getCategory();
				// A name is pushed to OtherPerson unless it's empty, or the edition is SCHOOL and
				// the category is null or "13". In SCHOOL edition a category "13" row still gets
				// its avatar copied.
				boolean nameExists = StringUtil.isEmpty(name) ? false : 
					(AppConfig.edition != Versions.SCHOOL || (category != null && !String.valueOf(13).equals(category)));
				if (avatarExists || nameExists) {
					// OtherPerson
					if(!skipPerson || personExists == null || personExists.contains(id)) {
						// The shared values are cleared again so that only avatar and name columns
						// go into the OtherPerson update.
						cv.clear();
						if (avatarExists) {
							cv.put("avatar", avatar);
						}
						if(nameExists) {
							cv.put("name", name);
						}
						if (optimize) {
							db.update("OtherPerson", cv, "personId=? AND userId=?", new String[] { id, userId });
						} else {
							operations.add(ContentProviderOperation.newUpdate(OperationUris.uri)
									.withValues(cv)
									.withSelection("personId=? AND userId=?", new String[] { id, userId })
									.build());
						}
					}
				}
				processedCount ++;
			}
			if (optimize && yield && (processedCount % 300 == 0) ) {
				db.yieldIfContendedSafely();
			}
		}
		if(contactExists != null) {
			contactExists.clear();
		}
		if(personExists != null) {
			personExists.clear();
		}
		return false;
	}
	
	/**
	 * 更新联系人
	 */
	public static boolean applyContactOperations(Context context, ArrayList<ContentProviderOperation> operations, String userId, 
			List<? extends PinyinUserInfo> userList, List<? extends RelationData> relationList,
			List<? extends MetaData> subItems, ContentValues cv) {
		// Always uses the operation-list mode without sync, so operations must be non-null, and
		// nothing is written until the caller applies the list.
		return applyContactOperationsFull(context, operations, userId, userList, relationList, subItems, cv, false, false);
	}
	
	private static boolean applyContactOperationsFull(Context context, ArrayList<ContentProviderOperation> operations, 
			String userId, List<? extends PinyinUserInfo> userList, List<? extends RelationData> relationList, 
			List<? extends MetaData> subItems, ContentValues cv, boolean optimize, boolean sync) {
		// Contacts, then relations, then properties are written in that order, all sharing one
		// ContentValues. The properties step keeps o_company_position_setting entries.
		applyContactBatch(context, operations, userId, userList, cv, optimize, sync);
		applyRelationOperations(context, operations, userId, relationList, cv, optimize, sync);
		applyPropertyOperations(context, operations, userId, subItems, cv, optimize, sync, false);
		
		if (userList != null && !userList.isEmpty()) {
			SQLiteDatabase db = optimize ? DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase() : null;
			for(PinyinUserInfo user : userList) {
				if(user == null) {
					continue;
				}
				// the current user's own record
				if(StringUtil.equalsNonNull(userId, String.valueOf(user.getId()))) {
					ContactRecord record = new ContactRecord();
					record.setName(user.getName());
					record.setMobile(user.getMobile());
					record.setEmail(user.getEmail());
					record.setPhone(user.getPhone());
					record.setPosition(user.getTitle());
					Long schoolId = user.getSchoolId();
					record.setCompanyId(schoolId == null ? null : String.valueOf(schoolId));
					record.setAvatar(user.getAvatar());
					record.setStatus(user.getState());
					Long parentId = user.getParentId();
					record.setOrgId(parentId == null ? null : String.valueOf(parentId));
					//用户id
					String id = String.valueOf(user.getId());
					record.setUserId(id);
					
					if (cv == null) {
						cv = new ContentValues();
					} else {
						cv.clear();
					}
					record.writeTo(cv);
					if (optimize) {
						db.update("User", cv, "userId=?", new String[] { userId });
					} else {
						operations.add(ContentProviderOperation.newUpdate(UserUris.uri)
								.withValues(cv)
								.withSelection("userId=?", new String[] { userId })
								.build());
					}
					
					// A non-null avatar updates the in-memory user and notifies the callback hub
					// at once. In both modes this happens while the writes are being prepared,
					// before the transaction commits or the batch is applied.
					String avatar = user.getAvatar();
					if (avatar != null) {
						UserInfo.getInstance().setSignature(avatar);
						ServiceCallbackInvoker callbackInvoker = CoreService.getCallbackHub();
						if (callbackInvoker != null) {
							callbackInvoker.notifyUserInfoChanged();
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Stores relations and other-person rows from one sync message. It returns true at once for
	 * null input or when both lists are empty. The optimize flag is passed on as the sync flag of
	 * applyRelationOperations.
	 */
	private synchronized boolean saveOtherPersons(SyncData pimInfo, String userId, boolean optimize) {
		if (pimInfo == null) {
			return true;
		}
		boolean ret = false;
		List<PinyinUserInfo> userList = pimInfo.getUsers();
		List<RelationData> relationList = pimInfo.getRelations();
		boolean emptyUserList = userList == null || userList.isEmpty();
		boolean emptyRelationList = relationList == null || relationList.isEmpty();
		if (emptyUserList && emptyRelationList) {
			AppLogger.logVerbose("ContactManager", "saveOtherPersons all list is empty.");
			return true;
		}
		
		SystemClock.uptimeMillis();
		Context context = getContext();
		boolean enabled = MForceApp.isEnabled();
		ContentValues cv = new ContentValues();
		// Direct mode: both steps run in one transaction, which is committed only if neither
		// throws. endTransaction in finally rolls back otherwise.
		if (enabled) {
			//update OtherPerson
			SQLiteDatabase db = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
			try {
				db.beginTransaction();
				applyRelationOperations(context, null, userId, relationList, cv, enabled, optimize);
				applyOtherPersonOperations(context, null, userId, userList, cv, enabled);
				db.setTransactionSuccessful();
				ret = true;
			} catch (Exception e) {
				AppLogger.logError("ContactManager", "saveOtherPersons error.", e);
			} finally {
				db.endTransaction();
			}
			// Notifications go out only after a committed write. The batch branch below sends none
			// from here.
			if(ret) {
				ContentResolver cr = context.getContentResolver();
				if(!emptyUserList || !emptyRelationList) {
					cr.notifyChange(BATCH_UPDATE_URI, null);
				}
				if(enabled) {
					if(!emptyUserList) {
						cr.notifyChange(ContactUris.contactUri, null);
						cr.notifyChange(OperationUris.uri, null);
					}
					if(!emptyRelationList) {
						cr.notifyChange(CrUris.crUri, null);
					}
				}
			}
		} else {
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			applyRelationOperations(context, operations, userId, relationList, cv, enabled, optimize);
			applyOtherPersonOperations(context, operations, userId, userList, cv, enabled);
			try {
				SystemClock.uptimeMillis();
				ContentResolver cr = context.getContentResolver();
				ContentProviderResult[] results = cr.applyBatch("cn.soldalix.mforce", operations);
				// Success requires one result per operation and a passing
				// MFProvider.isBatchSuccessful check. A shorter result array counts as failure.
				if (results != null && results.length == operations.size()) {
					if (MFProvider.isBatchSuccessful(results)) {
						ret = true;
					}
				}
				if (!ret) {
					AppLogger.logWarning("ContactManager", "saveOtherPersons failed.");
				}
			} catch (Exception e) {
				AppLogger.logError("ContactManager", "saveOtherPersons error.", e);
			} finally {
				operations.clear();
			}
		}
		return ret;
	}
	
	/**
	 * True only for sync batches of 300 or more entries. For example, (true, 299) gives false and
	 * (true, 300) gives true.
	 */
	private static boolean isBatchSized(boolean sync, int count) {
		return sync && count >= 300;
	}
	
	/**
	 * A company user is 2. Otherwise the contact (and, when member is set, its org too) is checked
	 * for a type "2" relation. For example, member true with contact 15 in org 3 checks keys [15,
	 * 3], and a match gives 1. An empty contactId gives 0.
	 */
	public static int checkRelation(Context context, String contactId, String userId, boolean member) {
		if(UserManager.isCompanyUser(context, userId)) {
			return 2;
		}
		if(!StringUtil.isEmpty(contactId)) {
			String[] keys;
			if(member) {
				String orgId = Contact.getOrgIdById(context, contactId, userId);
				if(!StringUtil.isEmpty(orgId)) {
					keys = new String[] { contactId, orgId };
				} else {
					keys = new String[] { contactId };
				}
			} else {
				keys = new String[] { contactId };
			}
			if(Contact.isRelatedContact(context, keys, userId, "2", userId)) {
				return 1;
			}
		}
		return 0;
	}
	
	/**
	 * Returns its argument unchanged.
	 */
	public static String toUserId(String userId) {
		return userId;
	}
	
	/**
	 * Collects the ids this user belongs to and always appends userId last. With age 13 the only
	 * other id is the parent org. Otherwise it is the active relation ids plus the user's org id,
	 * so relations [a, b] and org o give [a, b, o, userId].
	 */
	public static ArrayList<String> getUserIds(Context context, String userId) {
		ArrayList<String> ids = null;
		int age = UserInfo.getInstance().getAge();
		if (13 == age) {
			String gradeId = Contact.getParentOrgId(context, userId, userId);
			if(!StringUtil.isEmpty(gradeId)) {
				ids = new ArrayList<String>();
				ids.add(gradeId);
			}
		} else {
			ids = ContactRelation.findActiveContactIds(context, userId, userId);
			
			String orgId = ContactRecord.queryOrgId(context, userId);
			if(!StringUtil.isEmpty(orgId)) {
				if(ids == null) {
					ids = new ArrayList<String>();
				}
				ids.add(orgId);
			}
		}
		
		if(ids == null) {
			ids = new ArrayList<String>();
		}
		ids.add(userId);
		
		return ids;
	}
	
	/**
	 * Reads the relation info values under parentId and expands comma-joined entries through
	 * splitCommaValues.
	 */
	public static ArrayList<String> getContactIds(Context context, String userId, String parentId) {
		ArrayList<String> childInfos = ContactRelation.findParentInfos(context, userId, parentId);
		return splitCommaValues(childInfos);
	}
	
	/**
	 * Upserts or deletes ContactRelation rows by relation id, mapping targetId to parentContactId,
	 * type to relation and targetName to info. With sync set, existence isn't checked and every
	 * non-deleted row is inserted.
	 */
	private static void applyRelationOperations(Context context, ArrayList<ContentProviderOperation> operations,
			String userId, List<? extends RelationData> relationDatas, ContentValues cv, boolean optimize, boolean sync) {
		if (relationDatas == null || relationDatas.isEmpty()) {
			return;
		}
		final int count = relationDatas.size();
		SQLiteDatabase db = optimize ? DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase() : null;
		ArrayList<String> idList = new ArrayList<String>();
		for (RelationData relationData : relationDatas) {
			if (relationData != null) {
				String id = relationData.getRelationId();
				// Outside sync, delete-marked relations are left out of the existence query.
				if (!StringUtil.isEmpty(id) && (sync || !AppManager.isDeleteMarker(relationData.getState()))) {
					idList.add(id);
				}
			}
		}
		SystemClock.uptimeMillis();
		ArrayList<String> relationExists = null;
		if (!idList.isEmpty()) {
			relationExists = ContactRelation.findRelationIds(context, idList.toArray(new String[idList.size()]), userId);
			idList.clear();
		}
		
		ContactRelation relation = new ContactRelation();
		relation.setUserId(userId);
		final String relationWhere = "relationId=? AND userId=?";
		
		boolean yield = optimize && isBatchSized(sync, count);
		int processedCount = 0;
		
		for (RelationData relationData : relationDatas) {
			if (relationData == null) {
				continue;
			}
			String id = relationData.getRelationId();
			if (StringUtil.isEmpty(id)) {
				continue;
			}
			String state = relationData.getState();
			if (AppManager.isDeleteMarker(state)) {
				if (optimize) {
					db.delete("ContactRelation", relationWhere, new String[] { id, userId });
				} else {
					operations.add(ContentProviderOperation.newDelete(CrUris.crUri)
							.withSelection(relationWhere, new String[] { id, userId }).build());
				}
				if (relationExists != null) {
					relationExists.remove(id);
				}
				processedCount ++;
			} else {
				boolean exists = false;
				if (!sync) {
					exists = relationExists != null && relationExists.contains(id);
					if (!exists && "3".equals(state)) {
						AppLogger.logWarning("ContactManager",
								"Server update contactRelation but [id:" + id + "] not exist.");
						continue;
					}
				}
				relation.setRelationId(relationData.getRelationId());
				relation.setParentContactId(relationData.getTargetId());
				relation.setRelation(relationData.getType());
				relation.setContactId(relationData.getContactId());
				relation.setInfo(relationData.getTargetName());
				relation.setStatus(relationData.getState());
				
				if (cv == null) {
					cv = new ContentValues();
				} else {
					cv.clear();
				}
				if (exists) {
					relation.writeTo(cv);
					if (optimize) {
						db.update("ContactRelation", cv, relationWhere, new String[] { id, userId });
					} else {
						operations.add(ContentProviderOperation.newUpdate(CrUris.crUri)
								.withValues(cv).withSelection(relationWhere, new String[] { id, userId }).build());
					}
				} else {
					// New relations default to status "1".
					if (relation.getStatus() == null) {
						relation.setStatus("1");
					}
					relation.writeTo(cv);
					if (optimize) {
						db.insert("ContactRelation", null, cv);
					} else {
						operations.add(ContentProviderOperation.newInsert(CrUris.crUri)
								.withValues(cv).build());
					}
					// In sync mode the known-id set is not kept, matching the skipped existence
					// check above.
					if (!sync) {
						if (relationExists == null) {
							relationExists = new ArrayList<String>();
						}
						relationExists.add(id);
					}
				}
				processedCount ++;
			}
			if (optimize && yield && (processedCount % 300 == 0)) {
				db.yieldIfContendedSafely();
			}
		}
		if (relationExists != null) {
			relationExists.clear();
		}
	}
	
	/**
	 * Stores users, relations and properties from one sync message, returning true at once for
	 * null or entirely empty input. Direct mode commits one transaction, and batch mode needs
	 * every operation to succeed. After success BATCH_UPDATE_URI is notified in both modes, and
	 * the per-table URIs only in direct mode.
	 */
	private synchronized boolean saveContacts(SyncData pimInfo, String userId, boolean optimize) {
		if (pimInfo == null) {
			return true;
		}
		boolean ret = false;
		List<PinyinUserInfo> userList = pimInfo.getUsers();
		List<RelationData> relationList = pimInfo.getRelations();
		List<MetaData> subItems = pimInfo.getMetaDatas();
		boolean emptyUserList = userList == null || userList.isEmpty();
		boolean emptyRelationList = relationList == null || relationList.isEmpty();
		boolean emptySubItems = subItems == null || subItems.isEmpty();
		if (emptyUserList && emptyRelationList && emptySubItems) {
			AppLogger.logVerbose("ContactManager", "saveContacts all list is empty.");
			return true;
		}
		
		SystemClock.uptimeMillis();
		Context context = getContext();
		boolean enabled = MForceApp.isEnabled();
		ContentValues cv = new ContentValues();
		if (enabled) {
			SQLiteDatabase db = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
			try {
				db.beginTransaction();
				applyContactOperationsFull(context, null, userId, userList, relationList, subItems, cv, enabled, optimize);
				db.setTransactionSuccessful();
				ret = true;
			} catch (Exception e) {
				AppLogger.logError("ContactManager", "saveContacts error.", e);
			} finally {
				db.endTransaction();
			}
		} else {
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			applyContactOperationsFull(context, operations, userId, userList, relationList, subItems, cv, enabled, optimize);
			try {
				SystemClock.uptimeMillis();
				ContentProviderResult[] results = context.getContentResolver().applyBatch("cn.soldalix.mforce", operations);
				if (results != null && results.length == operations.size() && MFProvider.isBatchSuccessful(results)) {
					ret = true;
				} else {
					AppLogger.logWarning("ContactManager", "saveContacts failed.");
				}
			} catch (Exception e) {
				AppLogger.logError("ContactManager", "saveContacts error.", e);
			} finally {
				operations.clear();
			}
		}
		if (ret) {
			ContentResolver cr = context.getContentResolver();
			if (!emptyUserList || !emptyRelationList) {
				cr.notifyChange(BATCH_UPDATE_URI, null);
			}
			if (enabled) {
				if (!emptyUserList) {
					cr.notifyChange(UserUris.uri, null);
					// May skip the contact notification when the message only repeats the current
					// user's own unchanged basics.
					notifyContactChange(context, cr, userList, userId);
				}
				if (!emptyRelationList) {
					cr.notifyChange(CrUris.crUri, null);
				}
				if (!emptySubItems) {
					cr.notifyChange(CpUris.cpUri, null);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Stores several wrapped messages as one unit, either in a single transaction or in a single
	 * provider batch. With all set, the user's Contact, ContactRelation and OtherPerson rows are
	 * deleted first, so the data replaces them. A non-empty bundle timestamp is saved as
	 * last_get_contacts_ts in the same unit.
	 */
	private boolean batchSaveContacts(MqttMessage bigbag, String userId, boolean all) {
		List<MqttMessage> msgList = bigbag.getMfAndroidContentMessageList();
		if(msgList == null || msgList.isEmpty()) {
			return true;
		}
		Context context = getContext();
		boolean enabled = MForceApp.isEnabled();
		ContentValues values = new ContentValues();
		
		SQLiteDatabase db = null;
		ArrayList<ContentProviderOperation> operations = null;
		if(enabled) {
			db = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
		} else {
			operations = new ArrayList<ContentProviderOperation>();
		}
		boolean fromUser = false;
		boolean fromRelation = false;
		boolean fromProperty = false;
		boolean fromPerson = false;
		ArrayList<PinyinUserInfo> userList = null;
		boolean succ;
		SystemClock.uptimeMillis();
		try {
			if(enabled) {
				db.beginTransaction();
			}
			if(all) {
				if(enabled) {
					db.delete("Contact", "userId=?", new String[] { userId });
					db.delete("ContactRelation", "userId=?", new String[] { userId });
					db.delete("OtherPerson", "userId=?", new String[] { userId });
				} else {
					operations.add(ContentProviderOperation.newDelete(ContactUris.contactUri)
							.withSelection("userId=?", new String[] { userId }).build());
					operations.add(ContentProviderOperation.newDelete(CrUris.crUri)
							.withSelection("userId=?", new String[] { userId }).build());
					operations.add(ContentProviderOperation.newDelete(OperationUris.uri)
							.withSelection("userId=?", new String[] { userId }).build());
				}
			}
			List<PinyinUserInfo> userTempList;
			List<RelationData> relationDatas;
			List<MetaData> subItems;
			for(MqttMessage msg : msgList) {
				String type = msg.getType();
				// A message is handled when its app id is "505050" or its type is "4" or "4_1".
				// Others are skipped.
				if(!"505050".equals(msg.getAppId()) && !"4".equals(type) && !"4_1".equals(type)) {
					continue;
				}
				Object dataObj = msg.getData();
				// Data arrives either as a parsed DataBundle (request 783 builds these) or as JSON
				// text. Text that doesn't parse is skipped.
				if(dataObj instanceof DataBundle) {
					DataBundle userBundle = (DataBundle)dataObj;
					userTempList = userBundle.getUsers();
					relationDatas = userBundle.getRelations();
					subItems = userBundle.getMetaDatas();
				} else {
					SyncData syncData = SyncData.fromJson((String) dataObj);
					if(syncData == null) {
						continue;
					}
					userTempList = syncData.getUsers();
					relationDatas = syncData.getRelations();
					subItems = syncData.getMetaDatas();
				}
				boolean hasUsers = userTempList != null && !userTempList.isEmpty();
				boolean hasRelations = relationDatas != null && !relationDatas.isEmpty();
				boolean hasProperties = subItems != null && !subItems.isEmpty();
				if(!hasUsers && !hasRelations && !hasProperties) {
					continue;
				}
				
				fromUser = fromUser || hasUsers;
				fromRelation = fromRelation || hasRelations;
				fromProperty = fromProperty || hasProperties;
				// Users are collected only in direct mode, because notifyContactChange is only
				// called there.
				if(enabled && hasUsers) {
					if(userList == null) {
						userList = new ArrayList<PinyinUserInfo>();
					}
					userList.addAll(userTempList);
				}
				
				type = msg.getType();
				// Type "4" writes users, relations and properties. Type "4_1" writes relations and
				// other persons and doesn't write its metadata. Remaining "505050" messages take
				// the full path.
				if("4".equals(type)) {
					applyContactOperationsFull(context, operations, userId, userTempList, relationDatas, subItems, values, enabled, all);
				} else if("4_1".equals(type)) {
					applyRelationOperations(context, operations, userId, relationDatas, values, enabled, all);
					applyOtherPersonOperations(context, operations, userId, userTempList, values, enabled);
					fromPerson = fromPerson || hasUsers;
				} else if("505050".equals(msg.getAppId())) {
					applyContactOperationsFull(context, operations, userId, userTempList, relationDatas, subItems, values, enabled, all);
				}
			}
			String accessTime = bigbag.getTimestamp();
			if(!StringUtil.isEmpty(accessTime)) {
				values.clear();
				UserSetting setting = new UserSetting();
				setting.setKey("last_get_contacts_ts");
				setting.setValue(accessTime);
				setting.setUserId(userId);
				setting.writeTo(values);
				if(enabled) {
					// The old timestamp row is deleted before the insert, so the key keeps a
					// single row per user.
					db.delete("UserConfig", "key=? AND userId=?", 
							new String[] { "last_get_contacts_ts", userId });
					db.insert("UserConfig", null, values);
				} else {
					operations.add(ContentProviderOperation.newDelete(UserConfigUris.uri)
							.withSelection("key=? AND userId=?", 
									new String[] { "last_get_contacts_ts", userId }).build());
					operations.add(ContentProviderOperation.newInsert(UserConfigUris.uri)
							.withValues(values).build());
				}
			}
			// In direct mode success means no exception before setTransactionSuccessful. Batch
			// mode also needs one successful result per operation.
			if(enabled) {
				db.setTransactionSuccessful();
				succ = true;
			} else {
				SystemClock.uptimeMillis();
				ContentProviderResult[] results = context.getContentResolver().applyBatch("cn.soldalix.mforce", operations);
				if (results != null && results.length == operations.size() && MFProvider.isBatchSuccessful(results)) {
					succ = true;
				} else {
					AppLogger.logWarning("ContactManager", "batchSaveContacts failed.");
					succ = false;
				}
			}
		} catch (Exception e) {
			AppLogger.logError("ContactManager", "batchSaveContacts error.", e);
			succ = false;
		} finally {
			if(operations != null) {
				operations.clear();
			}
			// endTransaction always runs, so any exception above rolls back every delete and write
			// in the bundle.
			if(db != null) {
				SystemClock.uptimeMillis();
				db.endTransaction();
			}
		}
		if(succ) {
			ContentResolver cr = context.getContentResolver();
			if(fromUser || fromRelation || fromPerson) {
				cr.notifyChange(BATCH_UPDATE_URI, null);
			}
			if(enabled) {
				if(fromUser) {
					cr.notifyChange(UserUris.uri, null);
					notifyContactChange(context, cr, userList, userId);
					if(userList != null) {
						userList.clear();
					}
				}
				if(fromRelation) {
					cr.notifyChange(CrUris.crUri, null);
				}
				if(fromProperty) {
					cr.notifyChange(CpUris.cpUri, null);
				}
				if(fromPerson) {
					cr.notifyChange(OperationUris.uri, null);
				}
			}
		}
		return succ;
	}
	
	/**
	 * Returns its argument unchanged.
	 */
	public static String toContactId(String contactId) {
		return contactId;
	}
	
	/**
	 * Returns 1 for null, empty or non-numeric text. For example, "3" gives 3 and "x" gives 1.
	 */
	public static int parseIntOrOne(String s) {
		int i = 1;
		if(s != null && s.length() > 0) {
			try {
				i = Integer.parseInt(s);
			} catch(NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return i;
	}
	
	/**
	 * Returns 6 for null, empty or non-numeric text. For example, "2" gives 2 and "" gives 6.
	 */
	public static int parseIntOrSix(String s) {
		int i = 6;
		if (s != null && s.length() > 0) {
			try {
				i = Integer.parseInt(s);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return i;
	}
	
	/**
	 * Stores server responses locally and sets error code 1 on the result once the local write
	 * succeeds. Request ids without a case are ignored.
	 */
	@Override
	public void onResult(Result result) {
		Request request = result.getRequest();
		switch (request.getId()) {
		// Responses to requests sent through sendPimRequest or sendPimRequestFlagged
		// (createDepartment, addTeachers, addOrgContact, addCustomerContact), all carrying an
		// UpdateInfoBean.
		case 769:
		case 772:
		case 773:
		{
			PimInfoResponse resp = (PimInfoResponse) result.getData();
			// Only response code 1 is stored. Any other code leaves the result as it came.
			if (resp != null && resp.getCode() == 1) {
				UserSyncData pimInfo = resp.getPimInfo();
				if (pimInfo == null) {
					AppLogger.logWarning("ContactManager", "AddContactInfoResp pimInfo is Null.");
					break;
				}
				List<OrgUser> userList = pimInfo.getUsers();
				List<RelationData> relationDatas = pimInfo.getRelations();
				List<MetaData> subItems = pimInfo.getMetaDatas();
				boolean empty = (userList == null || userList.isEmpty()) && (relationDatas == null || relationDatas.isEmpty()) 
						&& (subItems == null || subItems.isEmpty());
				if (empty) {
					AppLogger.logWarning("ContactManager", "AddContactInfoResp users and relations and metaDatas is Null.");
					break;
				}

				UpdateInfoBean data = (UpdateInfoBean) request.getData();
				ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
				ContentValues cv = new ContentValues();
				String userId = data.getName();
				// Always uses the provider batch here, whatever the enabled flag, with the user id
				// read back from the bean's name field.
				applyContactOperationsFull(getContext(), operations, data.getName(), userList, relationDatas, subItems, cv,
						false, false);
				final String state = data.getStep();
				// A non-empty step value also sets iState on the user's row in the same batch.
				if (!StringUtil.isEmpty(state)) {
					operations.add(ContentProviderOperation.newUpdate(UserUris.uri)
								.withValue("iState", state)
								.withSelection("userId=?", new String[]{ userId })
								.build());
				}
				try {
					ContentResolver cr = getContext().getContentResolver();
					ContentProviderResult[] results = cr.applyBatch("cn.soldalix.mforce", operations);
					if (results == null || results.length != operations.size() || !MFProvider.isBatchSuccessful(results)) {
						AppLogger.logWarning("ContactManager", "AddContactInfoResp saveContact failed.");
					} else {
						result.setErrorCode(1);
					}
				} catch (Exception e) {
					AppLogger.logError("ContactManager", "AddContactInfoResp saveContact error.", e);
				} finally {
					operations.clear();
				}
			}
		} break;
		// Responses whose request carried a PimUserRequest, a UserAccountBean or a DeviceInfoBean.
		// The user whose rows are updated is read from that object, or stays "" for any other
		// type.
		case 770:
		case 771:
		case 774:
		case 775:
		case 777:
		case 779:
		{
			PimInfoResponse resp = (PimInfoResponse) result.getData();
			if (resp != null && resp.getCode() == 1) {
				UserSyncData pimInfo = resp.getPimInfo();
				if (pimInfo == null) {
					AppLogger.logWarning("ContactManager", "UpdateContactInfoResp pimInfo is Null.");
					break;
				}
				List<OrgUser> userList = pimInfo.getUsers();
				List<RelationData> relationDatas = pimInfo.getRelations();
				List<MetaData> subItems = pimInfo.getMetaDatas();
				boolean empty = (userList == null || userList.isEmpty()) && (relationDatas == null || relationDatas.isEmpty()) 
						&& (subItems == null || subItems.isEmpty());
				if (empty) {
					AppLogger.logWarning("ContactManager", "UpdateContactInfoResp users and relations and metaDatas is Null.");
					break;
				}

				String recvId = "";
				Object oriData = request.getData();
				if (oriData instanceof PimUserRequest) {
					recvId = ((PimUserRequest) request.getData()).getUserId();
				} else if (oriData instanceof DeviceInfoBean) {
					// verifyContact puts the user id in the nickname field, which is why it is
					// read back here.
					recvId = ((DeviceInfoBean) request.getData()).getNickname();
				} else if (oriData instanceof UserAccountBean) {
					recvId = ((UserAccountBean) request.getData()).getOrgId();
				}
				
				ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
				ContentValues cv = new ContentValues();
				applyContactOperationsFull(getContext(), operations, recvId, userList, relationDatas, subItems, cv, false, false);
				try {
					ContentResolver cr = getContext().getContentResolver();
					ContentProviderResult[] results = cr.applyBatch("cn.soldalix.mforce", operations);
					if (results == null || results.length != operations.size() || !MFProvider.isBatchSuccessful(results)) {
						AppLogger.logWarning("ContactManager", "UpdateContactInfoResp saveContact failed.");
					} else {
						result.setErrorCode(1);
					}
				} catch (Exception e) {
					AppLogger.logError("ContactManager", "UpdateContactInfoResp saveContact error.", e);
				} finally {
					operations.clear();
				}
			}
		} break;
		// Result of the sync request from requestContactSync. Page index "0" marks the first page,
		// which replaces the user's stored contacts instead of merging.
		case 783:
		{
			ContactBean contactBean = (ContactBean) result.getRequest().getData();
			boolean first = "0".equals(contactBean.getPageIndex());
			boolean saved = false;
			// A do-while(false) gives a breakable block. Any break leaves saved false.
			do {
				if(result.getStatus() != 2) {
					break;
				}
				GroupResponse contactResp = (GroupResponse)result.getData();
				if(contactResp == null || contactResp.getCode() != 1) {
					break;
				}
				Long ts = contactResp.getLastmodifyTime();
				if(ts != null) {
					String oldTs = UserSetting.queryValue(getContext(), contactBean.getOrgId(), "last_get_contacts_ts");
					if(!StringUtil.isEmpty(oldTs)) {
						try {
							// ignore responses older than the last saved sync
							if(ts < Long.parseLong(oldTs)) {
								break;
							}
						} catch(NumberFormatException e) { }
					}
				}
				ArrayList<MqttMessage> msgList = null;
				
				// The group part is wrapped as a type "4" message and the contact info part as
				// "4_1", so batchSaveContacts routes them as it would pushed messages.
				DataBundle contacts = contactResp.getGroup();
				if(contacts != null) {
					List<PinyinUserInfo> userList = contacts.getUsers();
					List<RelationData> relationDatas = contacts.getRelations();
					List<MetaData> subItems = contacts.getMetaDatas();
					
					if((userList != null && !userList.isEmpty()) || (relationDatas != null && !relationDatas.isEmpty()) 
							|| (subItems != null && !subItems.isEmpty())) {
						MqttMessage msg = new MqttMessage();
						msg.setType("4");
						msg.setData(contacts);
						msgList = new ArrayList<MqttMessage>();
						msgList.add(msg);
					}
				}
				DataBundle contactInfos = contactResp.getPimInfo();
				if(contactInfos != null) {
					List<PinyinUserInfo> userList = contactInfos.getUsers();
					List<RelationData> relationDatas = contactInfos.getRelations();
					List<MetaData> subItems = contactInfos.getMetaDatas();
					
					if((userList != null && !userList.isEmpty()) || (relationDatas != null && !relationDatas.isEmpty()) 
							|| (subItems != null && !subItems.isEmpty())) {
						MqttMessage msg = new MqttMessage();
						msg.setType("4_1");
						msg.setData(contactInfos);
						if(msgList == null) {
							msgList = new ArrayList<MqttMessage>();
						}
						msgList.add(msg);
					}
				}
				if(msgList != null && !msgList.isEmpty()) {
					MqttMessage bigbag = new MqttMessage();
					bigbag.setType("3010");
					bigbag.setMfAndroidContentMessageList(msgList);
					// Carrying the response timestamp lets batchSaveContacts save it for the next
					// incremental sync.
					if(ts != null) {
						bigbag.setTimestamp(String.valueOf(ts));
					}
					saved = batchSaveContacts(bigbag, contactBean.getOrgId(), first);
				} else {
					// A response with nothing to store still counts as saved.
					saved = true;
				}
			} while(false);
			// Only the first page reports out: success marks initialization and dispatches
			// RECV_MQTT_MSG with ref_id and user_id. Failure dispatches
			// SEND_MESSAGE_DIRECTLY_FAILED with reason -5. Later pages report nothing.
			if(saved) {
				if(first) {
					PreferenceUtils.hasInitContacts(getContext(), contactBean.getOrgId());
					Intent broadcastIntent = new Intent("cn.soldalix.mforce.action.RECV_MQTT_MSG");
					broadcastIntent.putExtra("ref_id", contactBean.getNote());
					broadcastIntent.putExtra("user_id", contactBean.getOrgId());
					CoreService.getCallbackHub().dispatch(broadcastIntent);
				}
			} else if(first) {
				Intent failIntent = new Intent("cn.soldalix.mforce.action.SEND_MESSAGE_DIRECTLY_FAILED");
				failIntent.putExtra("ref_id", contactBean.getNote());
				failIntent.putExtra("failed_reason", -5);
				failIntent.putExtra("user_id", contactBean.getOrgId());
				CoreService.getCallbackHub().dispatch(failIntent);
			}
		} break;
		default: break;
		}
	}
	
	/**
	 * Sends request 770 with one teacher user and its relation and course changes. Null person
	 * fields stay unset in the payload. The user id must be numeric.
	 */
	public final boolean updatePersonInfo(PersonInfo person, ResultCallback callback) {
		String userId = String.valueOf(person.getUserId());
		
		TeacherUser teacher = new TeacherUser();
		teacher.setId(Long.parseLong(userId));
		if (person.getName() != null)
			teacher.setName(person.getName());
		if(person.getMobile() != null)
			teacher.setMobile(person.getMobile());
		if(person.getPhone() != null)
			teacher.setPhone(person.getPhone());
		if(person.getTitle() != null)
			teacher.setTitle(person.getTitle());
		if(person.getParentId() != null)
			teacher.setParentId(person.getParentId().longValue());
		if(person.getDescription() != null)
			teacher.setIntroduction(person.getDescription());
		if(!StringUtil.isEmpty(person.getAvatar())) {
			teacher.setAvatar(person.getAvatar());
		}
		
		ArrayList<OrgUser> orgUserList = new ArrayList<OrgUser>();
		
		List<RelationInfo> relationList = person.getRelations();
		List<RelationData> relationDataList = new ArrayList<RelationData>();
		if (relationList != null && !relationList.isEmpty()) {
			String orgId, info, orgName;
			for(RelationInfo relation : relationList) {
				orgId = relation.getTargetId();
				if(StringUtil.isEmpty(orgId)) {
					continue;
				}
				orgName = relation.getTargetName();
				info = relation.getState();
				
				RelationData relationData = new RelationData();
				relationDataList.add(relationData);
				// A missing relation state defaults to "1". Only states "0" and "d" carry the
				// relation id, so other entries are sent without one.
				if (info == null) {
					info = "1";
				}
				if ("0".equals(info) || "d".equals(info)) {
					relationData.setRelationId(relation.getRelationId());
				}
				relationData.setTargetId(orgId);
				relationData.setTargetName(orgName);
				relationData.setContactId(userId);
				relationData.setState(info);
			}
		}
		
		// Reverses buildContactInfo's course mapping. classId is the target, courseId travels as
		// the target name, and className holds the relation id for removals.
		List<CourseInfo> courses = person.getCourses();
		if (courses != null && !courses.isEmpty()) {
			String info;
			for(CourseInfo info2 : courses) {
				if(StringUtil.isEmpty(info2.getClassId())) {
					continue;
				}
				RelationData relationData = new RelationData();
				relationDataList.add(relationData);
				relationData.setTargetId(info2.getClassId());
				relationData.setTargetName(info2.getCourseId());
				relationData.setContactId(userId);
				info = info2.getState();
				if (info == null) {
					info = "1";
				}
				if ("0".equals(info) || "d".equals(info)) {
					relationData.setRelationId(info2.getClassName());
				}
				relationData.setState(info);
			}
		}
		orgUserList.add(teacher);
		
		UserSyncData pimInfo = new UserSyncData();
		pimInfo.setUsers(orgUserList);
		if(!relationDataList.isEmpty()) {
			pimInfo.setRelations(relationDataList);
		}
		return sendPimRequestForUser(770, pimInfo, null, callback);
	}
	
	/**
	 * The class-level lock serializes saves across all instances, in addition to the instance
	 * locks on saveContacts and saveOtherPersons. Unknown message types return false. A type "4",
	 * "4_1" or "505050" message whose JSON doesn't parse returns true with nothing saved.
	 */
	public final boolean saveSyncMessage(MqttMessage message, String userId, boolean all) {
		boolean saved = true;
		synchronized (ContactManager.class) {
			String type = message.getType();
			if ("4".equals(type)) {
				SyncData syncData = SyncData.fromJson(message.getContent());
				if (syncData != null) {
					saved = saveContacts(syncData, userId, all);
				}
			} else if ("4_1".equals(type)) {
				SyncData syncData = SyncData.fromJson(message.getContent());
				if (syncData != null) {
					saved = saveOtherPersons(syncData, userId, all);
				}
			} else if ("3010".equals(type)) {
				// Clearing the timestamp means pushed bundles never update last_get_contacts_ts.
				// Only request 783 responses move it.
				message.setTimestamp(null);
				saved = batchSaveContacts(message, userId, all);
			} else if ("505050".equals(message.getAppId())) {
				SyncData syncData = SyncData.fromJson(message.getContent());
				if (syncData != null) {
					saved = saveContacts(syncData, userId, all);
				}
			} else {
				saved = false;
			}
		}
		return saved;
	}
	
	/**
	 * A null userId means the current user.
	 */
	public final boolean updatePimInfo(UserSyncData pimInfo, String userId, ResultCallback callback) {
		return sendPimRequestForUser(770, pimInfo, userId, callback);
	}
	
	/**
	 * Request 784 has no case in onResult, so its response is only passed to the caller.
	 */
	public final boolean sendTaggedPimInfo(UserSyncData pimInfo, String userId, String tag, ResultCallback callback) {
		return sendPimRequestWithTag(784, pimInfo, userId, tag, callback);
	}
	
	/**
	 * Request 776 has no case in onResult, so nothing is stored locally for its response.
	 */
	public final boolean requestContact(String contactId, ResultCallback callback) {
		ContactIdRequest request = new ContactIdRequest();
		request.setContactId(contactId);
		return sendRequest(776, request, wrapCallback(callback));
	}
	
	/**
	 * Nothing is sent, and false is returned, unless contactInfo has at least one item. Each item
	 * becomes a type "3" relation from contactId to that item, carrying the item's status.
	 */
	public final boolean updateContactRelations(String contactId, ResultList contactInfo, ResultCallback callBack) {
		boolean sent = false;
		OrgUser orgUser = new OrgUser();
		orgUser.setId(Long.parseLong(contactId));
		ArrayList<OrgUser> orgs = new ArrayList<OrgUser>();
		orgs.add(orgUser);
		UserSyncData pimInfo = new UserSyncData();
		pimInfo.setUsers(orgs);
		
		if(contactInfo != null) {
			ArrayList<Contact> contactList = contactInfo.getItems();
			if(contactList != null && !contactList.isEmpty()) {
				ArrayList<RelationData> contacts = new ArrayList<RelationData>();
				for(Contact cont : contactList) {
					RelationData contact = new RelationData();
					contact.setState(cont.getStatus());
					contact.setContactId(contactId);
					contact.setTargetId(cont.getContactId());
					contact.setType("3");
					contacts.add(contact);
				}
				pimInfo.setRelations(contacts);
				sent = sendPimRequestForUser(770, pimInfo, null, callBack);
			}
		}
		return sent;
	}
	
	/**
	 * Request 768 has no case in onResult.
	 */
	public final boolean queryContact(String key, String value, ResultCallback callback) {
		KeyValueRequest request = new KeyValueRequest();
		request.setKey(key);
		request.setValue(value);
		return sendRequest(768, request, wrapCallback(callback));
	}
	
	/**
	 * Creates a category "2" user with state "1" under parentId. A missing or non-numeric parent
	 * id is sent as null. Each listed contact becomes a type "3" relation target without a contact
	 * id.
	 */
	public final boolean createDepartment(String name, String parentId, ResultList contactInfo, ResultCallback callBack) {
		OrgUser orgUser = new OrgUser();
		orgUser.setName(name);
		orgUser.setParentId(parseLongOrNull(parentId));
		orgUser.setOwnerId(parseLongOrNull(ContactRecord.queryCompanyId(getContext(), UserInfo.getInstance().getUserId())));
		orgUser.setCategory(String.valueOf(2));
		orgUser.setState("1");
		ArrayList<RelationData> relations = null;
		if(contactInfo != null) {
			ArrayList<Contact> contactList = contactInfo.getItems();
			if(contactList != null && !contactList.isEmpty()) {
				relations = new ArrayList<RelationData>();
				for(Contact cont : contactList) {
					RelationData relation = new RelationData();
					relation.setTargetId(cont.getContactId());
					relation.setType("3");
					relations.add(relation);
				}
			}
		}
		ArrayList<OrgUser> orgUserList = new ArrayList<OrgUser>();
		orgUserList.add(orgUser);
		UserSyncData pimInfo = new UserSyncData();
		pimInfo.setUsers(orgUserList);
		if(relations != null && !relations.isEmpty()) {
			pimInfo.setRelations(relations);
		}
		return sendPimRequest(769, pimInfo, callBack);
	}
	
	/**
	 * Reuses UserAccountBean fields: token carries targetId, version the message and fileName the
	 * remark, with force set to true. The response (777) is stored under the id onResult reads
	 * from this bean.
	 */
	public final boolean sendContactRequest(String targetId, String message, String remark, ResultCallback callBack) {
		UserAccountBean data = new UserAccountBean();
		data.setToken(targetId);
		data.setForce(true);
		data.setVersion(message);
		data.setFileName(remark);
		data.setUserId(UserInfo.getInstance().getUserId());
		return sendRequest(777, data, wrapCallback(callBack));
	}
	
	/**
	 * Only non-empty fields are copied onto the user. contactId, and parentId when given, must be
	 * numeric.
	 */
	public final boolean updateContact(String contactId, String avatar, String name, String parentId, String title,
			ResultCallback callBack) {
		OrgUser orgUser = new OrgUser();
		orgUser.setId(Long.parseLong(contactId));
		if(!StringUtil.isEmpty(name)) {
			orgUser.setName(name);
		}
		if(!StringUtil.isEmpty(parentId)) {
			orgUser.setParentId(Long.parseLong(parentId));
		}
		if(!StringUtil.isEmpty(title)) {
			orgUser.setTitle(title);
		}
		if(!StringUtil.isEmpty(avatar)) {
			orgUser.setAvatar(avatar);
		}
		ArrayList<OrgUser> orgUsers = new ArrayList<OrgUser>();
		orgUsers.add(orgUser);
		UserSyncData pimInfo = new UserSyncData();
		pimInfo.setUsers(orgUsers);
		return sendPimRequestForUser(770, pimInfo, null, callBack);
	}
	
	/**
	 * Name, mobile and title are sent even when null. A type "1" relation to targetId carries the
	 * title as its name. The o_vcard metadata is added only when a state is given, and carries an
	 * id only when vcardId is non-empty.
	 */
	public final boolean updateContactWithCard(String contactId, String name, String mobile, String title,
			String targetId, String avatar, String vcardState, String vcardId, ResultCallback callBack) {
		OrgUser orgUser = new OrgUser();
		orgUser.setId(Long.parseLong(contactId));
		orgUser.setName(name);
		orgUser.setMobile(mobile);
		orgUser.setTitle(title);
		if(!StringUtil.isEmpty(avatar)) {
			orgUser.setAvatar(avatar);
		}
		ArrayList<OrgUser> orgUsers = new ArrayList<OrgUser>();
		orgUsers.add(orgUser);
		RelationData relationData = new RelationData();
		relationData.setContactId(contactId);
		relationData.setTargetId(targetId);
		relationData.setType("1");
		relationData.setTargetName(title);
		ArrayList<RelationData> relations = new ArrayList<RelationData>();
		relations.add(relationData);
		List<MetaData> metaDatas = null;
		if(!StringUtil.isEmpty(vcardState)) {
			metaDatas = new ArrayList<MetaData>();
			MetaData metaData = new MetaData();
			if(!StringUtil.isEmpty(vcardId)) {
				metaData.setId(Long.parseLong(vcardId));
			}
			metaData.setKey("o_vcard");
			metaData.setState(vcardState);
			metaDatas.add(metaData);
		}
		UserSyncData pimInfo = new UserSyncData();
		pimInfo.setUsers(orgUsers);
		pimInfo.setRelations(relations);
		if(metaDatas != null && !metaDatas.isEmpty()) {
			pimInfo.setMetaDatas(metaDatas);
		}
		return sendPimRequestForUser(770, pimInfo, null, callBack);
	}
	
	/**
	 * Built without sync, so only filled fields become metadata. Custom items are appended, or
	 * become the whole list when no fixed field was filled.
	 */
	public final boolean addCustomerContact(String name, String title, String mobile, String email, String birthday,
			String website, String address, String remark, String parentId, String introduction,
			ArrayList<MetaData> customItems, ResultCallback callBack) {
		UserSyncData pimInfo = buildUserPimInfo(name, title, mobile, email, birthday, website, address, remark,
				parentId, introduction, false);
		List<MetaData> metaDatas = pimInfo.getMetaDatas();
		if (metaDatas != null && customItems != null) {
			metaDatas.addAll(customItems);
		} else if (metaDatas == null && customItems != null) {
			pimInfo.setMetaDatas(customItems);
		}
		return sendPimRequest(773, pimInfo, callBack);
	}
	
	public final boolean editCustomerContact(String name, String title, String mobile, String email, String birthday,
			String website, String address, String remark, String parentId, String introduction,
			ArrayList<MetaData> customItems, String contactId, ResultCallback callBack) {
		// With no parentId, the customer is found from the contact's active type 6 relations, and
		// the first id is used. Nothing found, or no ids at all, returns false without sending.
		String customerId;
		if (StringUtil.isEmpty(parentId) && !StringUtil.isEmpty(contactId)) {
			ArrayList<String> ids = ContactRelation.findActiveContactIds(getContext(), new String[] { contactId },
					UserInfo.getInstance().getUserId(), new int[] { 6 }, true);
			if (ids == null || ids.isEmpty()) {
				AppLogger.logWarning("ContactManager", "editCustomerContact failed, can't find customerId.");
				return false;
			}
			customerId = ids.get(0);
		} else {
			customerId = parentId;
		}
		if (StringUtil.isEmpty(customerId)) {
			return false;
		}
		// Built with sync so that every metadata key is present. mergeContactProperties then
		// removes unchanged keys and turns cleared ones into deletes before request 775 is sent.
		UserSyncData pimInfo = buildUserPimInfo(name, title, mobile, email, birthday, website, address, remark,
				customerId, introduction, true);
		pimInfo.getUsers().get(0).setId(Long.parseLong(contactId));
		List<MetaData> metaDatas = pimInfo.getMetaDatas();
		if (metaDatas != null && customItems != null) {
			metaDatas.addAll(customItems);
		} else if (metaDatas == null && customItems != null) {
			pimInfo.setMetaDatas(customItems);
		}
		mergeContactProperties(getContext(), contactId, UserInfo.getInstance().getUserId(), pimInfo.getMetaDatas());
		return sendPimRequestForUser(775, pimInfo, null, callBack);
	}
	
	/**
	 * Built without sync, so empty fields are omitted. The relations are attached exactly as
	 * given.
	 */
	public final boolean addOrgContact(String name, String description, String phone, String email, String region,
			String website, String address, List<RelationData> relations, ArrayList<MetaData> customItems,
			MediaItem[] photos, ResultCallback callBack) {
		UserSyncData pimInfo = buildPimInfoWithPhotos(getContext(), name, description, phone, email, region, website,
				address, false, UserInfo.getInstance().getUserId(), photos, customItems);
		pimInfo.setRelations(relations);
		return sendPimRequest(772, pimInfo, callBack);
	}
	
	/**
	 * Built with sync, then trimmed against the stored properties by mergeContactProperties.
	 * Unchanged photos and fields are not resent, and removed photos are sent as deletes.
	 */
	public final boolean editOrgContact(String name, String description, String phone, String email, String region,
			String website, String address, List<RelationData> relations, ArrayList<MetaData> customItems,
			MediaItem[] photos, String contactId, ResultCallback callBack) {
		UserSyncData pimInfo = buildPimInfoWithPhotos(getContext(), name, description, phone, email, region, website,
				address, true, UserInfo.getInstance().getUserId(), photos, customItems);
		pimInfo.getUsers().get(0).setId(Long.parseLong(contactId));
		pimInfo.setRelations(relations);
		mergeContactProperties(getContext(), contactId, UserInfo.getInstance().getUserId(), pimInfo.getMetaDatas());
		return sendPimRequestForUser(774, pimInfo, null, callBack);
	}
	
	/**
	 * Same bean layout as sendContactRequest, plus the name in the deviceId field and a
	 * caller-chosen force flag.
	 */
	public final boolean sendContactApply(String name, String targetId, String message, String remark, boolean confirmed,
			ResultCallback callBack) {
		UserAccountBean data = new UserAccountBean();
		data.setDeviceId(name);
		data.setToken(targetId);
		data.setForce(confirmed);
		data.setUserId(UserInfo.getInstance().getUserId());
		data.setVersion(message);
		data.setFileName(remark);
		return sendRequest(771, data, wrapCallback(callBack));
	}
	
	/**
	 * If any given relation already belongs to contactId, all of them are resent with that one as
	 * type "5" and the others as "1", and no new relation is added. Otherwise a new relation of
	 * the given type to targetId is appended. For example, relations owned only by others plus
	 * type "2" give those as "1" plus one new "2".
	 */
	public final boolean updateContactMembership(String contactId, String targetId, String type,
			ArrayList<ContactRelation> relations, ResultCallback callBack) {
		UserSyncData pimInfo = new UserSyncData();
		ArrayList<OrgUser> orgUser = new ArrayList<OrgUser>();
		OrgUser user = new OrgUser();
		user.setId(Long.parseLong(contactId));
		orgUser.add(user);
		pimInfo.setUsers(orgUser);
		
		boolean old = false;
		RelationData relationData;
		ArrayList<RelationData> relationDatas = new ArrayList<RelationData>();
		if(relations != null && !relations.isEmpty()){
			for (ContactRelation relation : relations) {
				relationData = new RelationData();
				if (StringUtil.equalsNonNull(relation.getContactId(), contactId)) {
					old = true;
					relationData.setType("5");
				} else {
					relationData.setType("1");
				}
				relationData.setRelationId(relation.getRelationId());
				relationData.setTargetId(relation.getParentContactId());
				relationData.setContactId(relation.getContactId());
				relationData.setState(relation.getStatus());
				relationDatas.add(relationData);
			}
		}
		// The request is always 770 through the per-user path, so onResult stores the returned
		// data under the current user.
		if (!old) {
			relationData = new RelationData();
			relationData.setContactId(contactId);
			relationData.setType(type);
			relationData.setTargetId(targetId);
			relationDatas.add(relationData);
		}
		pimInfo.setRelations(relationDatas);
		return sendPimRequestForUser(770, pimInfo, null, callBack);
	}
	
	/**
	 * Uses the current user and company, and wraps the callback. A missing company id leaves every
	 * owner unset.
	 */
	public final boolean addTeachers(ArrayList<PersonInfo> users, ResultCallback callback) {
		return addTeachers(users, null, UserInfo.getInstance().getUserId(),
				parseLongOrNull(ContactRecord.queryCompanyId(getContext(), UserInfo.getInstance().getUserId())), true, callback);
	}
	
	public final boolean addTeachers(ArrayList<PersonInfo> users, String state, String userId, Long ownerId,
			boolean addVersion, ResultCallback callback) {
		// Returns false without sending for a null or empty list.
		if (users == null || users.isEmpty()) {
			return false;
		}
		ArrayList<OrgUser> orgUserList = new ArrayList<OrgUser>();
		
		for (PersonInfo info : users) {
			TeacherUser teacherUser = new TeacherUser();
			String title = info.getTitle();
			
			teacherUser.setName(info.getName());
			if(info.getParentId() != null) {
				teacherUser.setParentId(info.getParentId().longValue());
			}
			if(!StringUtil.isEmpty(title)) {
				teacherUser.setTitle(title);
			}
			// A value that NetworkUtils2.isPhoneNumber accepts goes to the phone field, and
			// anything else to mobile.
			if(NetworkUtils2.isPhoneNumber(info.getMobile())) {
				teacherUser.setPhone(info.getMobile());
			} else {
				teacherUser.setMobile(info.getMobile());
			}
			// Category "1" when none is given (a student row gives "12").
			if (StringUtil.isEmpty(info.getCategory())) {
				teacherUser.setCategory(String.valueOf(1));
			} else {
				teacherUser.setCategory(info.getCategory());
			}
			// ownerId is left unset when null. The one-argument overload passes parseLongOrNull,
			// which can be null.
			if (ownerId != null) {
				teacherUser.setOwnerId(ownerId.longValue());
			}
			teacherUser.setState("1");
			
			List<RelationInfo> relationList = info.getRelations();
			if(relationList != null && !relationList.isEmpty()) {
				// Ids and names are joined separately. Relations {1,A} and {2,B} give "1,2" and
				// "A,B", and an entry missing either part shifts the positions between the two
				// lists. The trailing comma is removed afterwards.
				StringBuilder clazzId = new StringBuilder();
				StringBuilder clazzName = new StringBuilder();
				for (RelationInfo gradeClazzInfo : relationList) {
					if (!StringUtil.isEmpty(gradeClazzInfo.getTargetId())) {
						clazzId.append(gradeClazzInfo.getTargetId());
						clazzId.append(",");
					}
					if (!StringUtil.isEmpty(gradeClazzInfo.getTargetName())) {
						clazzName.append(gradeClazzInfo.getTargetName());
						clazzName.append(",");
					}
				}
				if (clazzId.length() > 0) {
					clazzId.deleteCharAt(clazzId.length() - 1);
				}
				if (clazzName.length() > 0) {
					clazzName.deleteCharAt(clazzName.length() - 1);
				}
				String gradeId = clazzId.toString();
				if (!StringUtil.isEmpty(gradeId)) {
					teacherUser.setClassIds(gradeId);
				}
				String gradeName = clazzName.toString();
				if (!StringUtil.isEmpty(gradeName)) {
					teacherUser.setClassNames(gradeName);
				}
			}
			
			// Courses are joined the same way, with classId into courseIds and courseId into
			// courseNames.
			List<CourseInfo> courseList = info.getCourses();
			if(courseList != null && !courseList.isEmpty()) {
				StringBuilder courseIds = new StringBuilder();
				StringBuilder courseNames = new StringBuilder();
				for (CourseInfo courseInfo : courseList) {
					if (!StringUtil.isEmpty(courseInfo.getClassId())) {
						courseIds.append(courseInfo.getClassId());
						courseIds.append(",");
					}
					if (!StringUtil.isEmpty(courseInfo.getCourseId())) {
						courseNames.append(courseInfo.getCourseId());
						courseNames.append(",");
					}
				}
				if (courseIds.length() > 0) {
					courseIds.deleteCharAt(courseIds.length() - 1);
				}
				if (courseNames.length() > 0) {
					courseNames.deleteCharAt(courseNames.length() - 1);
				}
				String courseIds2 = courseIds.toString();
				if (!StringUtil.isEmpty(courseIds2)) {
					teacherUser.setCourseIds(courseIds2);
				}
				String courseNames2 = courseNames.toString();
				if (!StringUtil.isEmpty(courseNames2)) {
					teacherUser.setCourseNames(courseNames2);
				}
			}
			orgUserList.add(teacherUser);
		}
		
		if(orgUserList.isEmpty()) {
			return false;
		}
		
		UserSyncData pimInfo = new UserSyncData();
		pimInfo.setUsers(orgUserList);
		
		// addVersion decides whether the callback is wrapped, and the state ends up in the bean
		// read by onResult's 769 case.
		return sendPimRequestFlagged(769, pimInfo, state, userId, addVersion, callback);
	}
	
	/**
	 * Sends only relations, with no users, through request 774.
	 */
	public final boolean updateRelations(List<RelationData> relations, ResultCallback callBack) {
		UserSyncData pimInfo = new UserSyncData();
		pimInfo.setRelations(relations);
		return sendPimRequestForUser(774, pimInfo, null, callBack);
	}
	
	/**
	 * Every id must be numeric. All users get the same group id and state.
	 */
	public final boolean updateContactsGroup(List<String> ids, String groupId, String state, ResultCallback callBack) {
		ArrayList<OrgUser> orgUsers = new ArrayList<OrgUser>();
		OrgUser orgUser;
		for(String item : ids){
			orgUser = new OrgUser();
			orgUser.setId(Long.parseLong(item));
			orgUser.setGroupId(groupId);
			orgUser.setState(state);
			orgUsers.add(orgUser);
		}
		UserSyncData pimInfo = new UserSyncData();
		pimInfo.setUsers(orgUsers);
		return sendPimRequestForUser(770, pimInfo, null, callBack);
	}
	
	/**
	 * A full sync, or a missing stored timestamp, sends "0". Otherwise it sends the last saved
	 * last_get_contacts_ts. The timestamp travels in the bean's title field and refId in its note
	 * field. The callback is null, so only onResult's 783 case handles the response.
	 */
	public final boolean requestContactSync(boolean all, String refId, String userId) {
		String oldTs;
		if(all) {
			oldTs = "0";
		} else {
			oldTs = UserSetting.queryValue(getContext(), userId, "last_get_contacts_ts");
			if(StringUtil.isEmpty(oldTs)) {
				oldTs = "0";
			}
		}
		ContactBean contactBean = new ContactBean();
		contactBean.setName(userId);
		contactBean.setNote(refId);
		contactBean.setTitle(oldTs);
		return sendRequest(783, contactBean, wrapCallback(null));
	}
	
	/**
	 * Every contact id and the target id must be numeric. The PimUserRequest is sent without a
	 * user id, and request 780 has no case in onResult.
	 */
	public final boolean bindContacts(String[] contactIds, String targetId, ResultCallback callBack) {
		UserSyncData pimInfo = new UserSyncData();
		List<ContactBinding> bindings = new ArrayList<ContactBinding>();
		for (String contactId : contactIds) {
			ContactBinding binding = new ContactBinding();
			binding.setContactId(Long.parseLong(contactId));
			binding.setTargetId(Long.parseLong(targetId));
			bindings.add(binding);
		}
		pimInfo.setBindings(bindings);
		PimUserRequest data = new PimUserRequest();
		data.setPimInfo(pimInfo);
		return sendRequest(780, data, wrapCallback(callBack));
	}
	
	/**
	 * Request 785 has no case in onResult.
	 */
	public final boolean sendTaggedPimInfoUpdate(UserSyncData pimInfo, String userId, String tag, ResultCallback callback) {
		return sendPimRequestWithTag(785, pimInfo, userId, tag, callback);
	}
	
	/**
	 * Request 781 has no case in onResult.
	 */
	public final boolean rejectContact(String contactId, ResultCallback callBack) {
		RejectRequest data = new RejectRequest();
		data.setContactId(contactId);
		return sendRequest(781, data, wrapCallback(callBack));
	}
	
	/**
	 * Only the id and new name are sent, so other fields stay as they are.
	 */
	public final boolean renameContact(String contactId, String name, ResultCallback callBack) {
		OrgUser orgUser = new OrgUser();
		orgUser.setId(Long.parseLong(contactId));
		orgUser.setName(name);
		ArrayList<OrgUser> orgUsers = new ArrayList<OrgUser>();
		orgUsers.add(orgUser);
		UserSyncData pimInfo = new UserSyncData();
		pimInfo.setUsers(orgUsers);
		return sendPimRequestForUser(770, pimInfo, null, callBack);
	}
	
	/**
	 * The bean fields are reused: avatarUrl carries targetId, nickname the user id (read back by
	 * onResult), email the name, phone the mobile and company the remark.
	 */
	public final boolean verifyContact(String userId, String targetId, String name, String mobile, String remark,
			ResultCallback callBack) {
		DeviceInfoBean bean = new DeviceInfoBean();
		bean.setAvatarUrl(targetId);
		bean.setNickname(userId);
		bean.setEmail(name);
		bean.setPhone(mobile);
		bean.setCompany(remark);
		return sendRequest(779, bean, wrapCallback(callBack));
	}
	
	/**
	 * Builds the same payload as updateContactsGroup.
	 */
	public final boolean assignContactsGroup(List<String> ids, String groupId, String state, ResultCallback callBack) {
		ArrayList<OrgUser> orgUsers = new ArrayList<OrgUser>();
		OrgUser orgUser;
		for(String item : ids){
			orgUser = new OrgUser();
			orgUser.setId(Long.parseLong(item));
			orgUser.setGroupId(groupId);
			orgUser.setState(state);
			orgUsers.add(orgUser);
		}
		UserSyncData pimInfo = new UserSyncData();
		pimInfo.setUsers(orgUsers);
		return sendPimRequestForUser(770, pimInfo, null, callBack);
	}
	
	/**
	 * Reuses the stored o_shortName property id when there is one, so the server updates it
	 * instead of adding a second one.
	 */
	public final boolean updateShortName(String contactId, String schoolName, ResultCallback callBack) {
		OrgUser orgUser = new OrgUser();
		orgUser.setId(Long.parseLong(contactId));
		ArrayList<OrgUser> orgUsers = new ArrayList<OrgUser>();
		orgUsers.add(orgUser);
		ArrayList<MetaData> metaDatas = new ArrayList<MetaData>();
		MetaData metaData = new MetaData();
		metaData.setKey("o_shortName");
		metaData.setValue(schoolName);
		metaDatas.add(metaData);
		String id = ContactProperty.getPropertyId(getContext(), contactId, "o_shortName", UserInfo.getInstance().getUserId());
		if(!StringUtil.isEmpty(id)) {
			metaData.setId(Long.parseLong(id));
		}
		UserSyncData pimInfo = new UserSyncData();
		pimInfo.setUsers(orgUsers);
		pimInfo.setMetaDatas(metaDatas);
		return sendPimRequestForUser(770, pimInfo, null, callBack);
	}
	
	/**
	 * Every id and parentId must be numeric. All users get the same parent and state.
	 */
	public final boolean moveContactsToParent(List<String> ids, String parentId, String state, ResultCallback callBack) {
		ArrayList<OrgUser> orgUsers = new ArrayList<OrgUser>();
		OrgUser orgUser;
		for(String item : ids){
			orgUser = new OrgUser();
			orgUser.setId(Long.parseLong(item));
			orgUser.setParentId(Long.parseLong(parentId));
			orgUser.setState(state);
			orgUsers.add(orgUser);
		}
		UserSyncData pimInfo = new UserSyncData();
		pimInfo.setUsers(orgUsers);
		return sendPimRequestForUser(770, pimInfo, null, callBack);
	}
	
	/**
	 * Both ids must be numeric.
	 */
	public final boolean moveContact(String contactId, String parentId, ResultCallback callBack) {
		OrgUser orgUser = new OrgUser();
		orgUser.setId(Long.parseLong(contactId));
		orgUser.setParentId(Long.parseLong(parentId));
		ArrayList<OrgUser> orgUsers = new ArrayList<OrgUser>();
		orgUsers.add(orgUser);
		UserSyncData pimInfo = new UserSyncData();
		pimInfo.setUsers(orgUsers);
		return sendPimRequestForUser(770, pimInfo, null, callBack);
	}
	
	/**
	 * One relation per id to targetId with the given type. No state or relation id is set.
	 */
	public final boolean addRelations(List<String> ids, String targetId, String type, ResultCallback callBack) {
		ArrayList<RelationData> relationDatas = new ArrayList<RelationData>();
		RelationData relationData;
		for (String item : ids) {
			relationData = new RelationData();
			relationData.setContactId(item);
			relationData.setTargetId(targetId);
			relationData.setType(type);
			relationDatas.add(relationData);
		}
		UserSyncData pimInfo = new UserSyncData();
		pimInfo.setRelations(relationDatas);
		return sendPimRequestForUser(770, pimInfo, null, callBack);
	}

	// ---- names the screens use, joined to the members that do the work ----

	public static String identity(String userId) {
		// Returns its argument unchanged.
		return toUserId(userId);
	}

	public static String contactIdentity(String contactId) {
		return toContactId(contactId);
	}

	/**
	 * A missing or non-numeric id gives null.
	 */
	public static Long parseCompanyId(String companyId) {
		return parseLongOrNull(companyId);
	}

	public static PersonInfo loadPersonInfo(Context context, String contactId, String userId,
			List<Integer> contactTypes) {
		// contactId fills buildContactInfo's userId slot and userId its orgId slot. A null type
		// list stays null, which makes the result null.
		return buildContactInfo(context, contactId, userId,
				contactTypes == null ? null : new ArrayList<Integer>(contactTypes));
	}

	public static Contact findContact(Context context, String contactId, String userId) {
		return Contact.getContactById(context, contactId, userId);
	}

	/**
	 * Writes nothing itself; the caller must apply the returned operations.
	 */
	public static boolean applyContactLists(Context context, ArrayList<ContentProviderOperation> operations,
			String userId, List<? extends PinyinUserInfo> userList, List<? extends RelationData> relationList,
			List<? extends MetaData> subItems, ContentValues cv) {
		return applyContactOperations(context, operations, userId, userList, relationList, subItems, cv);
	}

	public final boolean sendContactSingle(String contactId, String name, ResultCallback callBack) {
		return renameContact(contactId, name, callBack);
	}

	public final boolean sendShortName(String contactId, String shortName, ResultCallback callBack) {
		return updateShortName(contactId, shortName, callBack);
	}

	public final boolean sendRelationList(List<RelationData> relations, ResultCallback callBack) {
		return updateRelations(relations, callBack);
	}

	/**
	 * The double cast compiles through the wildcard, and each element is a PersonInfo by the bound
	 * on T.
	 */
	@SuppressWarnings("unchecked")
	public final <T extends PersonInfo> boolean sendContacts(ArrayList<T> users, ResultCallback callback) {
		return addTeachers((ArrayList<PersonInfo>) (ArrayList<?>) users, callback);
	}

	@SuppressWarnings("unchecked")
	public final <T extends PersonInfo> boolean sendContactList(ArrayList<T> users, String state, String userId,
			Long ownerId, boolean addVersion, ResultCallback callback) {
		return addTeachers((ArrayList<PersonInfo>) (ArrayList<?>) users, state, userId, ownerId, addVersion, callback);
	}

	public final boolean savePersonInfo(PersonInfo person, ResultCallback callback) {
		return updatePersonInfo(person, callback);
	}

	public final boolean uploadContactInfo(PersonInfo person, ResultCallback callback) {
		return updatePersonInfo(person, callback);
	}

	public final boolean syncUserData(UserSyncData pimInfo, String userId, ResultCallback callback) {
		return updatePimInfo(pimInfo, userId, callback);
	}

	/**
	 * Relates the contacts to targetId with the relation type (request 770), as addRelations.
	 */
	public final boolean sendContactIds(List<String> contactIds, String targetId, String type,
			ResultCallback callBack) {
		// The relations are sent without state or relation id.
		return addRelations(contactIds, targetId, type, callBack);
	}

	public final boolean changeMembers(List<String> contactIds, String targetId, String type,
			ResultCallback callBack) {
		return addRelations(contactIds, targetId, type, callBack);
	}

	/**
	 * Sends the same payload as addRelations, with no delete state set on the relations.
	 */
	public final boolean sendDeleteContactIds(List<String> contactIds, String targetId, String type,
			ResultCallback callBack) {
		return addRelations(contactIds, targetId, type, callBack);
	}

	public final boolean sendContactDetail(String contactId, String avatar, String name, String parentId,
			String title, ResultCallback callBack) {
		return updateContact(contactId, avatar, name, parentId, title, callBack);
	}

	public final boolean sendContactVCard(String contactId, String name, String mobile, String title,
			String targetId, String avatar, String vcardState, String vcardId, ResultCallback callBack) {
		// The vcard metadata is sent only when vcardState is non-empty.
		return updateContactWithCard(contactId, name, mobile, title, targetId, avatar, vcardState, vcardId,
				callBack);
	}

	public final boolean sendContactRelations(String contactId, String targetId, String type,
			ArrayList<ContactRelation> relations, ResultCallback callBack) {
		// Any relation owned by contactId suppresses the new relation of the given type.
		return updateContactMembership(contactId, targetId, type, relations, callBack);
	}

	public final boolean addContact(String name, String title, String mobile, String email, String birthday,
			String website, String address, String remark, String parentId, String introduction,
			ArrayList<MetaData> customItems, ResultCallback callBack) {
		return addCustomerContact(name, title, mobile, email, birthday, website, address, remark, parentId,
				introduction, customItems, callBack);
	}

	public final boolean addNewContact(String name, String description, String phone, String email,
			String region, String website, String address, List<RelationData> relations,
			ArrayList<MetaData> customItems, MediaItem[] photos, ResultCallback callBack) {
		return addOrgContact(name, description, phone, email, region, website, address, relations, customItems,
				photos, callBack);
	}

	public final boolean updateContactWithPhotos(String name, String description, String phone, String email,
			String region, String website, String address, List<RelationData> relations,
			ArrayList<MetaData> customItems, MediaItem[] photos, String contactId, ResultCallback callBack) {
		return editOrgContact(name, description, phone, email, region, website, address, relations, customItems,
				photos, contactId, callBack);
	}
}
