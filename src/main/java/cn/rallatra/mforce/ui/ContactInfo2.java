/*
 * Display data for one cached contact. The setters are package-private, so only code in this
 * package, such as ContactCache, changes the name, avatar and type.
 */
package cn.rallatra.mforce.ui;

public final class ContactInfo2 {

    private String name;

    private String avatar;

    private int type;

    public final String getName() {
        return name;
    }

    public final String getAvatar() {
        return avatar;
    }

    public final int getType() {
        return type;
    }

    final void setName(String n) {
        name = n;
    }

    final void setAvatar(String a) {
        avatar = a;
    }

    final void setType(int t) {
        type = t;
    }
}
