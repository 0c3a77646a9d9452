package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.List;

/**
 * Questions about the people of the host's message (its creator and its to-users list), asked on
 * behalf of the current user.
 */
public final class ContactUtils {

    private ContactUtils() {
    }

    private static List<ContactUser> getUsers(WidgetEnvironment host) {
        // A null host or message makes every lookup below find nothing.
        MqttMessage message = host != null ? host.getAppInfo() : null;
        return message != null ? message.getSupplementList() : null;
    }

    /**
     * Removed entries (status "0" or "d") are not counted.
     */
    private static boolean isLive(ContactUser user) {
        String status = user.getStatus();
        return !"0".equals(status) && !"d".equals(status);
    }

    /**
     * True when the current user sent the host's message. False without a message.
     */
    public static boolean isCreator(WidgetEnvironment host) {
        MqttMessage message = host != null ? host.getAppInfo() : null;
        // Without a message this is false, and the user id is not compared.
        return message != null
                && StringUtil.equalsNonNull(UserInfo.getInstance().getUserId(), message.getFromUserId());
    }

    /**
     * True when the host's message has status "7" (closed).
     */
    public static boolean isClosedStatus(WidgetEnvironment host) {
        MqttMessage message = host != null ? host.getAppInfo() : null;
        // Any other status, or no message, counts as not closed.
        return message != null && "7".equals(message.getStatus());
    }

    /**
     * True when the current user is a live "to" member of the host's message.
     */
    public static boolean isRecipient(WidgetEnvironment host) {
        return hasCurrentUserOfType(host, "to");
    }

    /**
     * True when the current user is a live "cc" member of the host's message, who may only look at
     * it.
     */
    public static boolean isOpenForUser(WidgetEnvironment host) {
        return hasCurrentUserOfType(host, "cc");
    }

    private static boolean hasCurrentUserOfType(WidgetEnvironment host, String type) {
        List<ContactUser> users = getUsers(host);
        if (users != null) {
            String userId = UserInfo.getInstance().getUserId();
            for (ContactUser user : users) {
                // Removed entries never match, even when both the type and the user id fit.
                if (isLive(user) && StringUtil.equalsNonNull(type, user.getType())
                        && StringUtil.equalsNonNull(userId, user.getUserId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The first live member whose type (the key of the form question it answers, e.g. "course"
     * or "client") equals key, or null.
     */
    public static ContactUser findQuestionByKey(WidgetEnvironment host, String key) {
        List<ContactUser> users = getUsers(host);
        if (users != null) {
            for (ContactUser user : users) {
                // The first live match wins, so later live entries with the same key are ignored.
                if (isLive(user) && StringUtil.equalsNonNull(key, user.getType())) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * The first live member whose user type equals userType, or null.
     */
    public static ContactUser findByGroup(WidgetEnvironment host, String userType) {
        List<ContactUser> users = getUsers(host);
        if (users != null) {
            for (ContactUser user : users) {
                if (isLive(user) && StringUtil.equalsNonNull(userType, user.getUserType())) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * The user id of the last live member of the given type, or null when there is none.
     */
    public static String findLatestValue(WidgetEnvironment host, String type) {
        String value = null;
        List<ContactUser> users = getUsers(host);
        if (users != null) {
            for (ContactUser user : users) {
                // Each match overwrites the last, so the last live match in list order wins. For
                // example, live "to" entries A then B give B.
                if (isLive(user) && StringUtil.equalsNonNull(type, user.getType())) {
                    value = user.getUserId();
                }
            }
        }
        return value;
    }

    /**
     * Fills the member from the contact, as a member of the given type with the given status. For
     * user type 13 the position stands for the name; a null name or avatar becomes "".
     */
    public static void copyFromRecordWithStatus(Contact contact, ContactUser user, String type,
            String status) {
        user.setType(type);
        user.setStatus(status);
        user.setUserId(contact.getContactId());
        int userType = contact.getType();
        // Type 13 contacts are named by their position instead of their name.
        String userName = (userType == 13) ? contact.getPosition() : contact.getName();
        // An empty string replaces null, so the member never gets a null name.
        user.setUserName(userName != null ? userName : "");
        // The type is stored as text, so 13 becomes "13". findByGroup compares against that form.
        user.setUserType(String.valueOf(userType));
        String avatar = contact.getAvatar();
        user.setAvatar(avatar != null ? avatar : "");
    }
}
