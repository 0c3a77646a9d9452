/*
 * Gson type token for LinkedList<Behavior>, used by TagSelectorFragment.onPrepare to parse the
 * stored event tag JSON.
 */
package cn.rallatra.mforce.widget.adapter;

import com.google.gson.reflect.TypeToken;

import cn.rallatra.mforce.logic.message.Behavior;

import java.util.LinkedList;

final class LoadedTagTypeToken extends TypeToken<LinkedList<Behavior>> {
    final TagSelectorFragment owner;

    LoadedTagTypeToken(TagSelectorFragment owner) {
        this.owner = owner;
    }
}
