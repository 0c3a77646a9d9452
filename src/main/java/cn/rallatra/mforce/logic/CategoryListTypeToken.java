/*
 * Gson type token that captures ArrayList<EventReddot>, so a JSON array can be parsed into that
 * element type despite generic erasure.
 */
package cn.rallatra.mforce.logic;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import cn.rallatra.mforce.logic.transport.data.EventReddot;

final class CategoryListTypeToken extends TypeToken<ArrayList<EventReddot>> {
	
	final AppMsgManager owner;
	
	CategoryListTypeToken(AppMsgManager owner) {
		this.owner = owner;
	}
}
