/*
 * Orders channel nodes online before offline and treats two nodes of the same status as equal, so
 * a stable sort keeps their relative order.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.logic.ChannelNode;

import java.util.Comparator;

final class OnlineFirstComparator implements Comparator {
    public int compare(Object arg1, Object arg2) {
        ChannelNode item1 = (ChannelNode) arg1;
        ChannelNode item2 = (ChannelNode) arg2;
        boolean onlineFirst = item1.isOnline();
        if (onlineFirst != item2.isOnline()) {
            return onlineFirst ? -1 : 1;
        } else {
            return 0;
        }
    }
}
