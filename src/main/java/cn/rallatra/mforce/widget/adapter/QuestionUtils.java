/*
 * Static lookups over the lists carried by the host's app-info message: the supplement list of
 * ContactUser entries and the times list of ScheduleItem entries. Every lookup skips null entries
 * and entries whose status AppManager reports as a delete or zero value. It then matches on type,
 * on user type or on the current user's id from UserInfo. The copy helpers fill a ContactUser from
 * a local Contact record.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.AppManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.ScheduleItem;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.List;

public final class QuestionUtils {

    /**
     * Returns the first live entry whose type equals the given one, or null when the message or
     * its list is null or empty or nothing matches; type must be non-null since equals is called
     * on it.
     */
    static ContactUser findQuestionById(MqttMessage message, String type) {
        List<ContactUser> types = message != null ? message.getSupplementList() : null;
        if (types != null && !types.isEmpty()) {
            for (ContactUser questionType : types) {
                if (questionType == null) {
                    continue;
                }

                if (type.equals(questionType.getType())) {
                    String status = questionType.getStatus();
                    if (!AppManager.isDeleteValue(status) && !AppManager.isZeroValue(status)) {
                        return questionType;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Same search as findQuestionById, applied to schedule items.
     */
    static ScheduleItem findItemById(List<ScheduleItem> schedules, String type) {
        if (schedules != null && !schedules.isEmpty()) {
            for (ScheduleItem schedule : schedules) {
                if (schedule == null) {
                    continue;
                }

                if (type.equals(schedule.getType())) {
                    String status = schedule.getStatus();
                    if (!AppManager.isDeleteValue(status) && !AppManager.isZeroValue(status)) {
                        return schedule;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Among live entries of the type with a non-null id, keeps the one whose id is greatest by
     * String.compareTo and returns its user id. The comparison is lexicographic, so "9" beats
     * "10". On equal ids the first one seen wins, as only a strictly greater id replaces it.
     */
    static String findLatestValue(WidgetEnvironment env, String type) {
        List<ContactUser> types = getQuestions(env);
        if (types != null && !types.isEmpty()) {
            String latest = null;
            String value = null;
            for (ContactUser questionType : types) {
                if (questionType == null) {
                    continue;
                }

                if (type.equals(questionType.getType())) {
                    String status = questionType.getStatus();
                    if (AppManager.isDeleteValue(status) || AppManager.isZeroValue(status)) {
                        continue;
                    }

                    String date = questionType.getId();
                    if (date == null) {
                        continue;
                    }

                    if (latest == null || date.compareTo(latest) > 0) {
                        latest = date;
                        value = questionType.getUserId();
                    }
                }
            }

            if (value != null) {
                return value;
            }
        }

        return null;
    }

    public static void copyFromRecord(Contact record, ContactUser record2) {
        record2.setUserId(record.getContactId());
        int t = record.getType();
        String s;
        // Type 13 records use their position as display name and all others their name; null
        // values become empty strings.
        if (t == 13) {
            s = record.getPosition();
        } else {
            s = record.getName();
        }
        record2.setUserName(s == null ? "" : s);
        // User type is the decimal text of the record's int type, e.g. 13 becomes "13".
        record2.setUserType(String.valueOf(t));

        s = record.getAvatar();
        record2.setAvatar(s == null ? "" : s);
    }

    public static void copyFromRecordWithStatus(Contact record, ContactUser record2, String type,
                                                String status) {
        copyFromRecord(record, record2);
        record2.setType(type);
        record2.setStatus(status);
    }

    /**
     * True when the current user has a live entry of type "creator".
     */
    static boolean isCreator(WidgetEnvironment env) {
        return hasAnswerFrom(env, "creator");
    }

    static ContactUser findQuestionByKey(WidgetEnvironment env, String key) {
        MqttMessage message = env.getAppInfo();
        return findQuestionById(message, key);
    }

    static boolean isRecipient(WidgetEnvironment env) {
        return hasAnswerFrom(env, "to");
    }

    /**
     * Unlike findQuestionById, matches on the entry's user type rather than its type, and reads
     * the list from the host's app info.
     */
    static ContactUser findByGroup(WidgetEnvironment env, String group) {
        List<ContactUser> questionTypes = getQuestions(env);
        if (questionTypes != null && !questionTypes.isEmpty()) {
            for (ContactUser questionType : questionTypes) {
                if (questionType == null) {
                    continue;
                }

                if (group.equals(questionType.getUserType())) {
                    String status = questionType.getStatus();
                    if (!AppManager.isDeleteValue(status) && !AppManager.isZeroValue(status)) {
                        return questionType;
                    }
                }
            }
        }

        return null;
    }

    /**
     * 当前用户是有效的发起人或收件人时返回 false，否则返回 true
     */
    static boolean isOpenForUser(WidgetEnvironment env) {
        // Returns true when the list is null or empty or the current user id is null; the result
        // equals the negation of isCreator(env) || isRecipient(env).
        List<ContactUser> questionTypes = getQuestions(env);
        if (questionTypes != null && !questionTypes.isEmpty()) {
            String userId = UserInfo.getInstance().getUserId();
            for (ContactUser questionType : questionTypes) {
                if (questionType == null) {
                    continue;
                }

                String user = questionType.getUserId();
                if (userId == null || !userId.equals(user)) {
                    continue;
                }

                String status = questionType.getStatus();
                if (AppManager.isDeleteValue(status) || AppManager.isZeroValue(status)) {
                    continue;
                }

                user = questionType.getType();
                if ("creator".equals(user) ||
                        "to".equals(user)) {
                    return false;
                }
            }
        }

        return true;
    }

    static ScheduleItem findTeamItem(WidgetEnvironment env, String teamType) {
        MqttMessage message = env.getAppInfo();
        // The team lookup searches the message's times list, not the supplement list.
        List<ScheduleItem> schedules = message != null ? message.getTimes() : null;
        return findItemById(schedules, teamType);
    }

    static boolean isClosedStatus(WidgetEnvironment env) {
        MqttMessage message = env.getAppInfo();
        // A null message or status counts as not closed; only the exact strings "5", "6" and "7"
        // count as closed.
        String status = message != null ? message.getStatus() : null;
        return "7".equals(status) ||
                "6".equals(status) ||
                "5".equals(status);
    }

    /**
     * Null-safe access shared by the lookups; returns null when the host has no app info.
     */
    private static List<ContactUser> getQuestions(WidgetEnvironment env) {
        MqttMessage message = env.getAppInfo();
        return message != null ? message.getSupplementList() : null;
    }

    /**
     * True when the current user has a live entry whose type equals group; entries of other users
     * are skipped, and so is every entry when the user id is null.
     */
    private static boolean hasAnswerFrom(WidgetEnvironment env, String group) {
        List<ContactUser> questionTypes = getQuestions(env);
        if (questionTypes != null && !questionTypes.isEmpty()) {
            String userId = UserInfo.getInstance().getUserId();
            for (ContactUser questionType : questionTypes) {
                if (questionType == null) {
                    continue;
                }

                String username = questionType.getUserId();
                if (userId == null || !userId.equals(username)) {
                    continue;
                }

                String status = questionType.getStatus();
                if (AppManager.isDeleteValue(status) || AppManager.isZeroValue(status)) {
                    continue;
                }

                if (group.equals(questionType.getType())) {
                    return true;
                }
            }
        }

        return false;
    }
}
