package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.logic.message.MessageBody;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Message body exchanged as JSON. content is untyped and may hold a String or a List, so use
 * getRawContent unless it is known to be a String.
 */
public class MqttMessage extends StatusBase implements MessageBody, Cloneable {
    private static final String TAG = "MqttMessage";

    /**
     * Uses a different Gson instance from toJson. The runtime class is passed as the type, so
     * fields declared in subclasses are written too.
     */
    public final String toJsonLenient() {
        return GsonHolder.getGsonExcludeStaticTransient().toJson(this, this.getClass());
    }

    public final String toJson() {
        return GsonHolder.getGsonExcludeStatic().toJson(this, this.getClass());
    }

    /**
     * Java always supports UTF-8, so the catch branch and its null return are not reached in
     * practice. The bytes come from toJsonLenient, not toJson.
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
     * The copy is only as deep as super.clone(). Object.clone shares the lists and nested objects
     * with the original.
     */
    public final MqttMessage copy() throws CloneNotSupportedException {
        return (MqttMessage) super.clone();
    }

    /**
     * A null string yields null. Malformed JSON throws JsonSyntaxException, which is not caught
     * here. The result is always a plain MqttMessage, never a subclass.
     */
    public static MqttMessage parse(String json) {
        return GsonHolder.getGsonExcludeStatic().fromJson(json, MqttMessage.class);
    }

    /**
     * Zero, negative and missing ids all read as null. For example, 42 gives "42" and 0 gives
     * null.
     */
    @Override
    public final String getAppId() {
        return appId != null && appId > 0 ? String.valueOf(appId) : null;
    }

    /**
     * Copies by reference, so the target shares the same lists. appId goes through getAppId and
     * setAppId, so a zero or negative id is not copied and the target keeps its own. content goes
     * through getContent, so List content throws ClassCastException here. children, readCount,
     * readed, topic, createTime, lastModifyTime, fromUserName, fromUserAvatar and both mfAndroid
     * lists are not copied.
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
     * transient keeps it out of Java serialization. Whether JSON output includes it depends on
     * which Gson instance writes it.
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
     * Precondition: content is a String or null. A List stored through setContent(List) makes this
     * cast throw ClassCastException.
     */
    @Override
    public final String getContent() {
        return (String) content;
    }

    /**
     * All three setContent overloads write the same field. The one chosen depends on the static
     * type of the argument.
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

    public final List<MqttMessage> getMfAndroidContentMessageList() {
        return this.mfAndroidContentMessageList;
    }

    public final void setMfAndroidContentMessageList(List<MqttMessage> list) {
        this.mfAndroidContentMessageList = list;
    }

    /**
     * This class has no setter for this list, so its value comes from JSON parsing.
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
     * MessageBody's supplement is the position field, and the supplement list is toUsers.
     */
    @Override
    public final Position getSupplement() {
        return position;
    }

    /**
     * A null value leaves appId unchanged. A non-numeric string throws NumberFormatException from
     * Long.parseLong.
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

    private Object content;
    private String refId;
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
     * Built with toJson, not toJsonLenient, so the text need not match the bytes from toUtf8Bytes.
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
}
