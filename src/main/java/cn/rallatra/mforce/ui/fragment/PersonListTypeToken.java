/*
 * Gson type token for ArrayList<PersonInfo>, used when saving and restoring MultiPersonFragment's
 * rows; it also keeps that fragment.
 */
package cn.rallatra.mforce.ui.fragment;

import com.google.gson.reflect.TypeToken;

import cn.rallatra.mforce.logic.message.PersonInfo;

import java.util.ArrayList;

final class PersonListTypeToken extends TypeToken<ArrayList<PersonInfo>> {
    PersonListTypeToken(MultiPersonFragment fragment) {
        super();
        this.owner = fragment;
    }

    final MultiPersonFragment owner;
}
