/*
 * Captures the generic type List<DemoItem> so Gson can deserialize a JSON array into that list.
 */
package cn.rallatra.mforce.logic;

import com.google.gson.reflect.TypeToken;

import cn.rallatra.mforce.logic.transport.data.DemoItem;

import java.util.List;

final class DemoItemListTypeToken extends TypeToken<List<DemoItem>>
{
}
