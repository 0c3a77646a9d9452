/*
 * Type token for ArrayList<BusinessItem>, so that Gson keeps the element type when it parses
 * stored reply options.
 */
package cn.rallatra.mforce.logic;

import com.google.gson.reflect.TypeToken;

import cn.rallatra.mforce.logic.transport.data.BusinessItem;

import java.util.ArrayList;

final class ReplyOptionListType extends TypeToken<ArrayList<BusinessItem>> {
}
