/*
 * Message model exchanged as JSON: parse reads one, toJson and toJsonLenient write it, and
 * toUtf8Bytes turns the lenient form into UTF-8 bytes. prepare gives the message a refId if it
 * lacks one, copyTo copies a chosen set of core fields onto another instance, and copy returns a
 * clone. Most fields are plain strings with getters and setters. content is an Object that may
 * hold a String or a List, and appId is a Long exposed as a String, so those two need the care
 * noted at their accessors.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.logic.message.MessageBody;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

public class MqttMessage extends StatusBase implements MessageBody, Cloneable {
    private String readLevel;

    private String replyId;
    /**
     * Payload of system messages: a parsed DataBundle when built locally, or the JSON string the
     * server sent.
     */
    private Object data;
    private String cgId;
    private String scope;
    private String value;
    private String summary;
    private String flag;
    private String source;
    private String action;
    private String time;
    private String subType;
    private String ext;
    private String url;
    private String appType;
    private String summaryData;
    private String unreadCount;
    private String remark;
    private String category;
    private String priority;
    private String tag;
    private String label;
    /**
     * order and rc are boxed Integers, so they are null, not 0, when the JSON omits them.
     */
    private Integer order;
    private String targetId;
    private String roleLevel;
    private String groupRule;
    private String fun;
    private String fua;
    private Integer rc;
    /**
     * Quoted messages are parsed recursively as full MqttMessage objects.
     */
    private List<MqttMessage> quoteMessages;
    private String visibleFlag;
    private String refType;
    private String params;
    /**
     * timestamp, time, createTime and lastModifyTime are separate strings; none is derived from
     * another here.
     */
    private String timestamp;

    /**
     * Log tag for the encoding error in toUtf8Bytes.
     */
    private static final String TAG = "MqttMessage";

    /**
     * Differs from toJson only in the Gson instance taken from GsonHolder; toUtf8Bytes uses this
     * form, toString uses toJson. Passing this.getClass() makes Gson write the fields of a
     * subclass too.
     */
    public final String toJsonLenient() {
        return GsonHolder.getGsonExcludeStaticTransient().toJson(this, this.getClass());
    }

    public final String toJson() {
        return GsonHolder.getGsonExcludeStatic().toJson(this, this.getClass());
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the catch is not expected to run; if
     * it did, the error is logged and null is returned.
     */
    public final byte[] toUtf8Bytes() {
        byte[] msgBytes = null;
        try {
            msgBytes = toJsonLenient().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            AppLogger.logError(TAG, "getBytes error.", e);
        }
        return msgBytes;
    }

    /**
     * Returns super.clone() cast to MqttMessage, which relies on this class implementing
     * Cloneable; callers must still handle the declared CloneNotSupportedException.
     */
    public final MqttMessage copy() throws CloneNotSupportedException {
        return (MqttMessage) super.clone();
    }

    /**
     * No exception is caught here, so malformed JSON surfaces as Gson's JsonSyntaxException.
     */
    public static MqttMessage parse(String json) {
        return GsonHolder.getGsonExcludeStatic().fromJson(json, MqttMessage.class);
    }

    /**
     * Only positive ids are exposed: appId 12 gives "12", while null, 0 or -5 give null.
     */
    @Override
    public final String getAppId() {
        return appId != null && appId > 0 ? String.valueOf(appId) : null;
    }

    /**
     * Copies the core message fields onto target through its setters; fields not named here, such
     * as createTime, readed, readCount, children, data, topic and the summary and tag group, keep
     * the target's values. Lists and nested objects are passed by reference, so both messages
     * share them afterwards. Two conversions apply: appId goes through getAppId and setAppId, so a
     * source appId of 0 or null leaves the target's appId as it was, and content goes through
     * getContent, which throws ClassCastException if the source content is a List.
     */
    public final void copyTo(MqttMessage target) {
        target.setRefId(refId);
        target.setId(id);
        target.setAppId(getAppId());
        target.setParentId(parentId);
        target.setType(type);
        target.setFromUserId(fromUserId);
        target.setFromClientId(fromClientId);
        target.setTitle(title);
        target.setContent(getContent());
        target.setBehaviorId(behaviorId);
        target.setChildCount(childCount);
        target.setPraise(praise);
        target.setMedias(medias);
        target.setToUsers(toUsers);
        target.setTimes(times);
        target.setAddressDates(addressDates);
        target.setPosition(position);
        target.setTable(table);
        target.setGrouping(grouping);
        target.setImportant(important);
        target.setExtension(extension);
        target.setCategoryId(categoryId);
        target.setExtensionType(extensionType);
        target.setLevel(level);
    }

    /**
     * topic is transient, so whether it appears in JSON depends on which Gson instance from
     * GsonHolder writes the message.
     */
    private transient String topic;

    public final void setPosition(Position position) {
        this.position = position;
    }

    public final void setTable(Table table) {
        this.table = table;
    }

    public final Table getTable() {
        return table;
    }

    public final Integer getReadCount() {
        return readCount;
    }

    public final void setReadCount(Integer readCount) {
        this.readCount = readCount;
    }

    /**
     * Casts the stored content to String: it returns null for null content and throws
     * ClassCastException when content holds a List or any other non-String value; use
     * getRawContent when the type is not known.
     */
    @Override
    public final String getContent() {
        return (String) content;
    }

    /**
     * The three setContent overloads all write the same content field; Java picks one by the
     * argument's static type, and only a String value can later be read back through getContent.
     */
    public final void setContent(Object content) {
        this.content = content;
    }

    public final void setChildren(List<MqttMessage> children) {
        this.children = children;
    }


    @Override
    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final String getRefId() {
        return refId;
    }

    public final void setRefId(String refId) {
        this.refId = refId;
    }

    /**
     * This list is stored separately from content; nothing in this class moves data between them.
     */
    public final List<MqttMessage> getMfAndroidContentMessageList() {
        return this.mfAndroidContentMessageList;
    }

    public final void setMfAndroidContentMessageList(List<MqttMessage> list) {
        this.mfAndroidContentMessageList = list;
    }

    /**
     * Raw List type, so element types are unchecked; when parsing, Gson fills it with its default
     * Object mapping of strings, Double numbers, maps and lists.
     */
    public final List getMfAndroidContentPrimitiveList() {
        return this.mfAndroidContentPrimitiveList;
    }

    public final void setContent(List list) {
        this.content = list;
    }

    @Override
    public final List<AppMessage.Media> getMedias() {
        return medias;
    }

    public final void setMedias(List<AppMessage.Media> medias) {
        this.medias = medias;
    }

    /**
     * MessageBody's supplement is this message's position, and getSupplementList below returns
     * toUsers.
     */
    @Override
    public final Position getSupplement() {
        return position;
    }

    /**
     * A null value leaves appId unchanged; any other value must be a decimal long, as "12"
     * becoming 12L, or Long.parseLong throws NumberFormatException.
     */
    public final void setAppId(String value) {
        if (value != null) {
            appId = Long.parseLong(value);
        }
    }

    public final void setToUsers(List<ContactUser> toUsers) {
        this.toUsers = toUsers;
    }

    @Override
    public final List<ContactUser> getSupplementList() {
        return toUsers;
    }

    public final void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public final String getParentId() {
        return parentId;
    }

    public final void setTimes(List<ScheduleItem> times) {
        this.times = times;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setAddressDates(List<AddressSchedule> addressDates) {
        this.addressDates = addressDates;
    }

    public final List<AddressSchedule> getAddressDates() {
        return addressDates;
    }

    public final String getExtensionType() {
        return extensionType;
    }

    private List<AppMessage.Media> medias;
    private List<ScheduleItem> times;
    private List<AddressSchedule> addressDates;
    private Position position;

    public final void setExtensionType(String extensionType) {
        this.extensionType = extensionType;
    }

    /**
     * Declared as Object so one field can carry text or a list. After parse, Gson's default Object
     * handling gives a String for a JSON string, a List for an array, a Map for an object and a
     * Double for a number; only the first can be read with getContent.
     */
    private Object content;
    private String refId;
    /**
     * Stored as a Long but read and written as a String through getAppId and setAppId, which
     * convert between the two.
     */
    private Long appId;
    private String id;
    private String parentId;
    private String type;
    private List<ContactUser> toUsers;

    private List<MqttMessage> children;

    private List<MqttMessage> mfAndroidContentMessageList;

    private List mfAndroidContentPrimitiveList;

    private String title;

    private String behaviorId;

    private String childCount;

    private String praise;

    private String grouping;

    private String important;

    private String extension;

    /**
     * readed is a String flag kept apart from readCount and readLevel, and copyTo does not carry
     * it.
     */
    private String readed;
    private String categoryId;
    private String extensionType;
    private String level;
    private Integer readCount;
    private Table table;

    public final String getFromUserId() {
        return fromUserId;
    }

    public final void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    private String fromUserId;

    public final String getFromUserName() {
        return fromUserName;
    }

    public final void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    private String fromUserName;

    public final String getFromUserAvatar() {
        return fromUserAvatar;
    }

    public final void setFromUserAvatar(String fromUserAvatar) {
        this.fromUserAvatar = fromUserAvatar;
    }

    private String fromUserAvatar;

    public final String getFromClientId() {
        return fromClientId;
    }

    public final void setFromClientId(String fromClientId) {
        this.fromClientId = fromClientId;
    }

    private String fromClientId;

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }


    /**
     * Returns content with no cast, whatever its type.
     */
    public final Object getRawContent() {
        return content;
    }

    public final String getCreateTime() {
        return createTime;
    }

    public final void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public final String getLastModifyTime() {
        return lastModifyTime;
    }

    public final void setLastModifyTime(String lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    private String createTime;
    private String lastModifyTime;

    public final String getBehaviorId() {
        return behaviorId;
    }

    public final void setBehaviorId(String behaviorId) {
        this.behaviorId = behaviorId;
    }

    public final String getChildCount() {
        return childCount;
    }

    public final void setChildCount(String childCount) {
        this.childCount = childCount;
    }

    public final String getPraise() {
        return praise;
    }

    public final void setPraise(String praise) {
        this.praise = praise;
    }

    public final List<MqttMessage> getChildren() {
        return children;
    }

    public final String getTopic() {
        return topic;
    }

    public final void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * Serializes the whole message through toJson, so logging an instance produces its full JSON.
     */
    @Override
    public String toString() {
        return toJson();
    }

    public final void setGrouping(String value) {
        grouping = value;
    }

    public final String getGrouping() {
        return grouping;
    }

    public final void setImportant(String value) {
        important = value;
    }

    public final String getImportant() {
        return important;
    }

    public final String getReaded() {
        return readed;
    }

    public final void setReaded(String readed) {
        this.readed = readed;
    }

    public final String getExtension() {
        return extension;
    }

    public final void setExtension(String extension) {
        this.extension = extension;
    }


    public final String getCategoryId() {
        return categoryId;
    }

    public final void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public final List<ScheduleItem> getTimes() {
        return times;
    }

    public final void setLevel(String level) {
        this.level = level;
    }

    public final String getLevel() {
        return level;
    }

    public final String getReplyId() {
        return replyId;
    }

    public final void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public final String getCgId() {
        return cgId;
    }

    public final String getScope() {
        return scope;
    }

    public final String getValue() {
        return value;
    }

    public final String getSummary() {
        return summary;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final String getFlag() {
        return flag;
    }

    public final String getSource() {
        return source;
    }

    public final void setSource(String source) {
        this.source = source;
    }

    public final String getAction() {
        return action;
    }

    public final String getTime() {
        return time;
    }

    public final String getSubType() {
        return subType;
    }

    public final String getExt() {
        return ext;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getAppType() {
        return appType;
    }

    public final void setAppType(String appType) {
        this.appType = appType;
    }

    public final String getSummaryData() {
        return summaryData;
    }

    public final String getUnreadCount() {
        return unreadCount;
    }

    public final String getRemark() {
        return remark;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final String getCategory() {
        return category;
    }

    public final void setCategory(String category) {
        this.category = category;
    }

    public final String getPriority() {
        return priority;
    }

    public final void setPriority(String priority) {
        this.priority = priority;
    }

    public final String getTag() {
        return tag;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final Integer getOrder() {
        return order;
    }

    public final void setOrder(Integer order) {
        this.order = order;
    }

    public final String getTargetId() {
        return targetId;
    }

    public final void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public final String getRoleLevel() {
        return roleLevel;
    }

    public final String getGroupRule() {
        return groupRule;
    }

    public final String getFun() {
        return fun;
    }

    public final String getFua() {
        return fua;
    }

    public final Integer getRc() {
        return rc;
    }

    public final List<MqttMessage> getQuoteMessages() {
        return quoteMessages;
    }

    public final String getVisibleFlag() {
        return visibleFlag;
    }

    /**
     * refType and params have setters only in this class.
     */
    public final void setRefType(String refType) {
        this.refType = refType;
    }

    public final void setParams(String params) {
        this.params = params;
    }

    public final String getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns the Object as stored; callers tell the forms described at the field apart with
     * instanceof before casting.
     */
    public final Object getData() {
        return data;
    }

    public final void setData(Object data) {
        this.data = data;
    }

    /**
     * Gives the message a fresh refId, the client-side request id that the answer echoes, unless
     * it already has one. Called once the message is filled and before it is sent.
     */
    public final void prepare() {
        // An empty refId is replaced as well as a null one, while a non-empty refId survives
        // repeated calls, so calling prepare twice keeps the same id.
        if (refId == null || refId.length() == 0) {
            refId = UUID.randomUUID().toString();
        }
    }

    public final String getReadLevel() {
        return readLevel;
    }

    public final void setReadLevel(String readLevel) {
        this.readLevel = readLevel;
    }
}
