/*
 * Base user fields shared by PinyinUserInfo and CompanyUser: ids, name, type, phone numbers,
 * email, prefix, avatar and qq, with status from StatusBase. The class is package-private, so code
 * outside this package reaches these members through its public subclasses. The three id setters
 * take primitive longs while the getters return boxed Longs, so an id that is never set reads as
 * null.
 */
package cn.rallatra.mforce.logic.transport.data;

class UserInfo2 extends StatusBase {
    private Long id;
    private Long companyId;
    private Long orgId;
    private String name;
    private String type;
    private String email;
    private String prefix;
    private String phone;
    private String mobile;
    private String avatar;
    private String qq;

    /**
     * Boxes its argument, e.g. setId(7) makes getId return 7L. This setter cannot restore null.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Long getId() {
        return id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPhone() {
        return phone;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEmail() {
        return email;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getAvatar() {
        return avatar;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public String getPrefix() {
        return prefix;
    }

    public Long getOrgId() {
        return orgId;
    }

    public String getQq() {
        return qq;
    }

    public String getType() {
        return type;
    }
}
