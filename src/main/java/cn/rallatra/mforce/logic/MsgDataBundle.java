/*
 * Read-only contract exposing a title and four typed lists (entries, recipients, links and
 * targets); implementations decide how each list is filled.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.data.BehaviorInfo;
import cn.rallatra.mforce.logic.transport.data.Behavior;
import cn.rallatra.mforce.logic.transport.data.Catalog;
import cn.rallatra.mforce.logic.transport.data.MenuItem2;

import java.util.List;

public interface MsgDataBundle {

    String getTitle();

    List<BehaviorInfo> getEntries();

    List<MenuItem2> getRecipients();

    List<Behavior> getLinks();

    List<Catalog> getTargets();
}
