package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A class contains shared methods used by the classes dealing with member list.
 *
 */
final class MemberListUtils {

    /**
     * Exclude all data in a specific type from receivers. New data will be
     * added after.
     *
     * @param message the MQTT message
     * @param excluded type to exclude
     * @param receivers added data
     */
    public static void fillReceivers(MqttMessage message, String excluded,
            List<Contact> receivers) {
        // The message's own list is edited in place, so the removal affects the message directly.
        List<ContactUser> contactUsers = message.getSupplementList();

        // remove all item of specific type
        if (contactUsers != null && !contactUsers.isEmpty()) {
            Iterator<ContactUser> iterator = contactUsers.iterator();
            while (iterator.hasNext()) {
                if (StringUtil.equalsNonNull(excluded, iterator.next().getType())) {
                    iterator.remove();
                }
            }
        }

        if (receivers != null && !receivers.isEmpty()) {
            // A missing list is created and attached only when there are receivers to add.
            if (contactUsers == null) {
                contactUsers = new ArrayList<ContactUser>();
                message.setToUsers(contactUsers);
            }

            for (Contact receiver: receivers) {
                ContactUser u = new ContactUser();
                u.setType(excluded);
                u.setUserId(receiver.getContactId());

                int userType = receiver.getType();
                String userName;
                // For user type 13 the position is used as the name. For example, type 13 with
                // position "Teacher" gives user name "Teacher" and user type "13". A null name or
                // avatar becomes "" and every new entry gets status "1".
                if (userType == 13) {
                    userName = receiver.getPosition();
                } else {
                    userName = receiver.getName();
                }
                if (userName == null) {
                    userName = "";
                }
                u.setUserName(userName);
                u.setUserType(String.valueOf(userType));
                String avatar = receiver.getAvatar();
                if (avatar == null) {
                    avatar = "";
                }
                u.setAvatar(avatar);
                u.setStatus("1");

                contactUsers.add(u);
            }
        }
    }

    /**
     * Iterate receivers and collect all their user ids of a same type.
     *
     * @param receivers receivers to compute from
     * @param type user type
     * @return packed result
     */
    public static String[] collectStudentIds(List<ContactUser> receivers,
            String type) {
        // receivers must not be null. Entries with status "0" or "d" are skipped, and repeated ids
        // keep their first position. For example, ids a, b, a give [a, b].
        List<String> studentIds = null;
        
        for (ContactUser receiver: receivers) {
            String userStatus = receiver.getStatus();
            if ("0".equals(userStatus) || "d".equals(userStatus)) {
                // this contact is removed, skip it
                continue;
            }
            
            if (StringUtil.equalsNonNull(type, receiver.getType())) {
                String id = receiver.getUserId();
                if (studentIds == null) {
                    studentIds = new ArrayList<String>();
                }
                if (!studentIds.contains(id)) {
                    studentIds.add(id);
                }
            }
        }

        // Returns null rather than an empty array when nothing matches.
        if (studentIds != null && !studentIds.isEmpty()) {
            String[] result = studentIds.toArray(new String[studentIds.size()]);
            studentIds.clear();
            return result;
        }

        return null;
    }
}
