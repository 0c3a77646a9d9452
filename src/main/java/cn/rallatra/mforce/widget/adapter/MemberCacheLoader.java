package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.HashMap;
import java.util.List;

/**
 * ItemLoader that keeps the files it read per message, so rebinding a row does not query again.
 * The cache is dropped when the list refreshes its data.
 */
public class MemberCacheLoader extends ItemLoader {

    private final HashMap<String, List<MsgFile>> cache = new HashMap<String, List<MsgFile>>();

    @Override
    public List<MsgFile> loadMembers(String msgId) {
        if (cache.containsKey(msgId)) {
            return cache.get(msgId);
        }
        WidgetEnvironment host = getHost();
        List<MsgFile> files = MsgFile.findByMsg(host.getContext(), host.getAppId(), msgId,
                UserInfo.getInstance().getUserId());
        cache.put(msgId, files);
        return files;
    }

    @Override
    public void refreshData() {
        super.refreshData();
        cache.clear();
    }
}
