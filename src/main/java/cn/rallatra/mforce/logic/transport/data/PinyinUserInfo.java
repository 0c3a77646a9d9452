/*
 * User record that appears in SyncData, DataBundle and CompanyUser.getChildUsers lists, extending
 * UserInfo2 with contact and sync fields. Most accessors are non-final, so subclasses may override
 * them, while the pinyin and lastModifyTime accessors are final.
 */
package cn.rallatra.mforce.logic.transport.data;

/**
 * Adds pinyin and lastModifyTime to the UserInfo2 fields, plus the contact fields a synced user
 * carries (state, category, school, title, parent, nickname, modifyTime). parentId is shared by
 * the OrgUser and Node subclasses.
 */
public class PinyinUserInfo extends UserInfo2{
    private String relation;

    /**
     * Boxed so that an absent id is null; the String setter relies on this to clear it.
     */
    private Long userId;
    /**
     * Protected rather than private, so subclasses can read and write it without the accessors.
     */
    protected Long parentId;
    private String state;
    private String category;
    private Long schoolId;
    private String title;
    private String nickname;
    private String modifyTime;

    private String pinyin;
    private String lastModifyTime;

    public final String getPinyin() {
        return pinyin;
    }

    public final void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * Read-only here; unlike modifyTime, lastModifyTime has no setter.
     */
    public final String getLastModifyTime() {
        return lastModifyTime;
    }

    public Long getUserId() {
        return userId;
    }

    /**
     * Boxes the primitive, so getUserId is non-null afterwards; only the String overload can set
     * null.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Parses a decimal id; null or "" clears it.
     */
    public void setUserId(String userId) {
        // Long.valueOf does not trim and accepts only an optional sign and digits. "42" stores
        // 42L, while " 42" or "4x" throws NumberFormatException and leaves userId unchanged.
        this.userId = userId == null || userId.length() == 0 ? null : Long.valueOf(userId);
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Long getSchoolId() {
        return schoolId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNickname() {
        return nickname;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }
}
