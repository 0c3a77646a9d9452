package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.ChatMessage;

import java.util.Comparator;

/**
 * Orders plan rows by timestamp, oldest first.
 */
final class AppMsgTimeComparator implements Comparator<ChatMessage> {

    @Override
    public int compare(ChatMessage lhs, ChatMessage rhs) {
        long left = lhs.getTimestamp();
        long right = rhs.getTimestamp();
        // Compared, not subtracted, so distant timestamps cannot overflow the int result.
        return left < right ? -1 : (left == right ? 0 : 1);
    }
}
