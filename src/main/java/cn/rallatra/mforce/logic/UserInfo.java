/*
 * Holds the signed-in user's profile and session strings as one process-wide instance that can
 * also be carried in a Parcel. getInstance creates an empty instance lazily. Running the Parcel
 * constructor replaces the shared instance with the new object. Most setters are package-private,
 * so only this package fills the fields; signature and avatar can be set from anywhere.
 */
package cn.rallatra.mforce.logic;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {
    
    private String userId;
    private String token;
    private String ticket;
    private String phone;
    private String email;
    private String avatarUrl;
    private String address;
    private String realName;
    private String signature;
    private int age;
    private String remark;
    /** The current user's avatar, as the contact sync last reported it (not parcelled). */
    private String avatar;
    
    /**
     * The shared instance returned by getInstance, replaced whenever the Parcel constructor runs.
     */
    private static UserInfo instance;
    
    public static UserInfo getInstance() {
        // The outer check skips locking once an instance exists. The inner check stops two threads
        // that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (UserInfo.class) {
                if (instance == null) {
                    instance = new UserInfo();
                }
            }
        }
        return instance;
    }

    private UserInfo() {
        
    }
    
    public static final Parcelable.Creator<UserInfo> CREATOR = new UserInfoCreator();
    
    /**
     * Fields are read in exactly the order writeToParcel writes them. Changing one order without
     * the other shifts every later value. avatar is not read, so it stays null here.
     */
    UserInfo(Parcel in) {
        userId = in.readString();
        token = in.readString();
        ticket = in.readString();
        phone = in.readString();
        email = in.readString();
        avatarUrl = in.readString();
        address = in.readString();
        realName = in.readString();
        signature = in.readString();
        age = in.readInt();
        remark = in.readString();
        
        // The unparcelled object becomes the shared instance, so later getInstance calls return
        // it.
        instance = this;
    }

    final void setAge(int age) {
        this.age = age;
    }

    final void setUserId(String userId) {
        this.userId = userId;
    }

    public final String getUserId() {
        return userId;
    }

    final void setToken(String token) {
        this.token = token;
    }

    public final String getToken() {
        return token;
    }

    final void setTicket(String ticket) {
        this.ticket = ticket;
    }
    
    public final String getPhone() {
        return phone;
    }

    final void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    public final String getEmail() {
        return email;
    }

    final void setEmail(String email) {
        this.email = email;
    }

    public final String getAvatarUrl() {
        return avatarUrl;
    }

    final void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public final String getAddress() {
        return address;
    }

    final void setAddress(String address) {
        this.address = address;
    }

    public final String getRealName() {
        return realName;
    }

    final void setRealName(String realName) {
        this.realName = realName;
    }

    public final String getSignature() {
        return signature;
    }

    public final void setSignature(String signature) {
        this.signature = signature;
    }

    final int getAge() {
        return age;
    }

    final void setRemark(String remark) {
        this.remark = remark;
    }

    final String getRemark() {
        return remark;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor: nine strings, then age as an int, then
        // remark.
        dest.writeString(userId);
        dest.writeString(token);
        dest.writeString(ticket);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(avatarUrl);
        dest.writeString(address);
        dest.writeString(realName);
        dest.writeString(signature);
        dest.writeInt(age);
        dest.writeString(remark);
    }

    public final String getAvatar() {
        return avatar;
    }

    public final void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
