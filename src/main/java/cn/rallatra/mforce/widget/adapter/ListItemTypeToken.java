/*
 * Captures the generic type ArrayList<NameCount> so Gson can read a JSON array into that list
 * type, and it also keeps an InventoryTableWidget reference.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.transport.data.NameCount;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class ListItemTypeToken extends TypeToken<ArrayList<NameCount>> {
	final InventoryTableWidget owner;

	ListItemTypeToken(InventoryTableWidget owner) {
		this.owner = owner;
	}
}
