/*
 * Captures the generic type ArrayList<StatusValue> so Gson can parse the "statusValue" property
 * into a typed list.
 */
package cn.rallatra.mforce.widget.adapter;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import cn.rallatra.mforce.logic.transport.data.StatusValue;

final class StatusOptionListType extends TypeToken<ArrayList<StatusValue>> {

	final AttendanceListWidget owner;

	StatusOptionListType(AttendanceListWidget owner) {
		this.owner = owner;
	}
}
