/*
 * A Contact subtype for rows whose type is 12, kept in the table behind RecentContactUris.uri. It
 * lists them for a user and sends inserts to that same URI.
 */
package cn.rallatra.mforce.logic.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public final class TypedInfo extends Contact {
	
	private static final Uri contentUri = RecentContactUris.uri;
	
	/**
	 * The type filter is fixed at 12, bound as a string. Rows are read with the inherited
	 * basicProjection and fillFromCursor, and the method returns null when none match.
	 */
	public static ArrayList<TypedInfo> queryByUser(final Context context,final String userId) {
		ArrayList<TypedInfo> result = null;
		Cursor c = BaseDao.queryRows(context, contentUri, basicProjection, "type=? AND userId=?", 
			new String[]{
				String.valueOf(12),
				userId
		});
		
		// The cursor is closed in finally even if filling an object throws.
		try{
			if (getRowCount(c) > 0){
				result = new ArrayList<TypedInfo>();
				while (c.moveToNext()) {
					TypedInfo info = new TypedInfo();
					fillFromCursor(c,info,false);
					result.add(info);
				}
			}
		}
		finally{
			closeCursor(c);
		}
		
		return result;
	}
	
	/**
	 * Sends the inherited toContentValues output to this class's URI instead of any default insert
	 * target.
	 */
	@Override
	protected final Uri insert(Context context){
		return BaseDao.insertRow(context, contentUri, toContentValues());
	}
}
