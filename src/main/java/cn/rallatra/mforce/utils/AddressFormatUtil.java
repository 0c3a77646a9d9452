package cn.rallatra.mforce.utils;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.message.AddressInfo;
import cn.rallatra.mforce.logic.message.ToUser;

import java.util.List;

/**
 * Text for the people of an address record.
 */
public final class AddressFormatUtil {

    private AddressFormatUtil() {
    }

    /**
     * The names of the record's users joined with "、"; null when there are none.
     */
    public static String getClientContactName(AddressInfo info) {
        List<ToUser> users = info == null ? null : info.getToUsers();
        if (users == null || users.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (ToUser user : users) {
            // Null users and empty names are skipped, so no separator is doubled.
            String name = user == null ? null : user.getUserName();
            if (!StringUtil.isEmpty(name)) {
                if (sb.length() > 0) {
                    sb.append('、');
                }
                sb.append(name);
            }
        }
        // When every name is empty the result is also null, never an empty string.
        return sb.length() == 0 ? null : sb.toString();
    }
}
