/*
 * Gson type token whose getType() gives LinkedList<Behavior>, used by TagSelectorFragment.loadView
 * to parse the event_tag argument.
 */
package cn.rallatra.mforce.widget.adapter;

import com.google.gson.reflect.TypeToken;

import cn.rallatra.mforce.logic.message.Behavior;

import java.util.LinkedList;

final class InitialTagTypeToken extends TypeToken<LinkedList<Behavior>> {
    final TagSelectorFragment owner;

    InitialTagTypeToken(TagSelectorFragment owner) {
        this.owner = owner;
    }
}
