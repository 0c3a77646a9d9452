package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.loader.ChatMessage;

import java.util.Comparator;

/**
 * Orders plan rows by title, without regard to case; rows without a title come first.
 */
final class AppMsgNameComparator implements Comparator<ChatMessage> {

    @Override
    public int compare(ChatMessage lhs, ChatMessage rhs) {
        String left = lhs.getTitle();
        String right = rhs.getTitle();
        if (left == null) {
            // Two untitled rows compare equal, so a stable sort keeps their order.
            return right == null ? 0 : -1;
        }
        if (right == null) {
            return 1;
        }
        // "Plan" and "plan" compare equal.
        return left.compareToIgnoreCase(right);
    }
}
