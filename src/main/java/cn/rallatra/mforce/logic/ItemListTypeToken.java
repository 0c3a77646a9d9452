/*
 * Captures the generic type ArrayList<DeleteSetting> for Gson deserialization.
 */
package cn.rallatra.mforce.logic;

import com.google.gson.reflect.TypeToken;

import cn.rallatra.mforce.logic.transport.data.DeleteSetting;

import java.util.ArrayList;

final class ItemListTypeToken extends TypeToken<ArrayList<DeleteSetting>> {
}
