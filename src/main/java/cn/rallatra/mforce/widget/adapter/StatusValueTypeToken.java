/*
 * Gson type token for ArrayList<StatusValue>, letting BaseTable parse a status column's options
 * without losing the generic type.
 */
package cn.rallatra.mforce.widget.adapter;

import com.google.gson.reflect.TypeToken;

import cn.rallatra.mforce.logic.transport.data.StatusValue;

import java.util.ArrayList;

final class StatusValueTypeToken extends TypeToken<ArrayList<StatusValue>> {
    final BaseTable owner;

    StatusValueTypeToken(BaseTable owner) {
        this.owner = owner;
    }
}
