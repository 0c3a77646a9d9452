/*
 * Lets ChatListLoader get a cursor and then turn that cursor into grouped messages, in that order.
 */
package cn.rallatra.mforce.logic.loader;

import android.database.Cursor;

import java.util.ArrayList;

public abstract interface ChatDataSource {

    public abstract ArrayList<ChatGroup> buildGroups(Cursor cursor);

    public abstract Cursor queryCursor();
}
