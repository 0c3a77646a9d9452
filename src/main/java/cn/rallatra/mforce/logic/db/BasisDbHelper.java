/*
 * Opens the SQLite database "basis.db" at version 1; onCreate and onUpgrade do nothing, so opening
 * it creates no tables and a higher version would alter nothing.
 */
package cn.rallatra.mforce.logic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class BasisDbHelper extends SQLiteOpenHelper
{
	static final String DATABASE_NAME;
	private static final int DATABASE_VERSION = 1;

	static
	{
		DATABASE_NAME = "basis.db";
	}

	public BasisDbHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase db)
	{
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion)
	{
	}
}
