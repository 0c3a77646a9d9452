/*
 * Holds a contact's remark, nickname, avatar and phone, plus blocked and starred flags. The flags
 * take no argument: setBlocked and setStarred only turn them on, so once set they stay true for
 * the life of the instance.
 */
package cn.rallatra.mforce.logic.loader;

public final class ContactInfo2 {
    private boolean blocked;
    private String remark;
    private boolean starred;
    private String avatar;
    private String nickname;
    private String phone;

    public final String getRemark() {
        return remark;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final boolean isBlocked() {
        return blocked;
    }

    public final void setBlocked() {
        this.blocked = true;
    }

    public final void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public final String getNickname() {
        return nickname;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }

    public final String getAvatar() {
        return avatar;
    }

    public final String getPhone() {
        return phone;
    }

    public final boolean isStarred() {
        return starred;
    }

    public final void setStarred() {
        this.starred = true;
    }
}
