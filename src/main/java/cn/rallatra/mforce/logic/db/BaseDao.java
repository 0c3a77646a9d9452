/*
 * Base for row objects stored through the app's content provider, plus static helpers shared by
 * the DAOs. Subclasses override fillValues to write their set fields, and insert, update and count
 * to reach their own table; getRowId, toContentValues and the writeTo family all route through
 * those hooks. The static helpers build "column IN (?,...)" selections with matching argument
 * arrays and split long id lists into several queries. getFirstInt, getFirstString,
 * getIntOrDefault and getStringList close the cursor they read.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public class BaseDao
{
	/**
	 * Row id, set by subclasses through setId; 0 until then.
	 */
	protected long id;
	private String userId;
	/**
	 * Projection for count queries, whose single result column getFirstInt and hasRows read.
	 */
	public static final String[] COUNT_COLUMNS = { "COUNT(1)" };
	public static final String[] ID_COLUMNS = { "_id" };

	public static int updateRows(Context context, Uri uri, ContentValues values,
			String selection, String[] selectionArgs)
	{
		return context.getContentResolver().update(uri, values, selection, selectionArgs);
	}

	public static int deleteRows(Context context, Uri uri, String where,
			String[] selectionArgs)
	{
		return context.getContentResolver().delete(uri, where, selectionArgs);
	}

	/**
	 * Returns column 0 of the first row, or defVal when the cursor is null or empty; the cursor is
	 * always closed.
	 */
	public static int getIntOrDefault(Cursor cursor, int defVal)
	{
		try
		{
			return hasFirstRow(cursor) ? cursor.getInt(0) : defVal;
		}
		finally
		{
			closeCursor(cursor);
		}
	}

	public static Cursor queryRows(Context context, Uri uri, String[] projection,
			String selection, String[] selectionArgs)
	{
		return context.getContentResolver().query(uri, projection, selection,
				selectionArgs, null);
	}

	public static Cursor queryRowsOrdered(Context context, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder)
	{
		return context.getContentResolver().query(uri, projection, selection,
				selectionArgs, sortOrder);
	}

	public static Uri insertRow(Context context, Uri uri, ContentValues values)
	{
		return context.getContentResolver().insert(uri, values);
	}

	/**
	 * Adds one fixed column=value condition after the IN list; returns null without querying when
	 * values is null or empty.
	 */
	public static ArrayList<String> queryStringsIn(Context context, Uri uri,
			String[] projection, String columnName, String[] values,
			String fixedColumn, String fixedValue)
	{
		if ((values != null) && (values.length > 0))
		{
			return queryStringsBatched(context, uri, projection, null, null,
					columnName, values, new String[] { fixedColumn },
					new String[] { fixedValue });
		}

		return null;
	}

	public static ArrayList<String> queryStringsByIds(Context context, Uri uri,
			String[] projection, String columnName, String[] values,
			String[] fixedColumns, String[] fixedValues)
	{
		return queryStringsBatched(context, uri, projection, null, null, columnName,
				values, fixedColumns, fixedValues);
	}

	/**
	 * Returns the distinct column-0 strings of rows whose columnName is in values and that meet
	 * the fixed conditions; returns null when values is empty or no row matched. When
	 * selectionBuilder and selectionArgs are given, they come first and must end ready for the IN
	 * clause to follow.
	 */
	public static ArrayList<String> queryStringsBatched(Context context, Uri uri,
			String[] projection, StringBuilder selectionBuilder,
			String[] selectionArgs, String columnName, String[] values,
			String[] fixedColumns, String[] fixedValues)
	{
		ArrayList<String> retList = null;
		if((values == null) || (values.length <= 0))
		{
			return retList;
		}

		int arrayLen = values.length;
		// Keeps the IN list of each query under SQLite's default cap of 999 bound arguments.
		int batchSize = 900;

		if(arrayLen <= 900)
		{
			StringBuilder builder = new StringBuilder();
			if(selectionBuilder != null)
			{
				builder.append(selectionBuilder);
			}
			String[] args = buildSelectionAndArgs(builder, selectionArgs, columnName,
					values, fixedColumns, fixedValues);
			Cursor cursor = queryRows(context, uri, projection, builder.toString(), args);
			retList = getStringList(cursor, true);
		}
		else
		{
			// split the values into batches of at most 900 query arguments
			int batchCount = (int) Math.ceil(arrayLen / (batchSize * 1.0F));
			int start = 0;
			for(int i = 0; i < batchCount; i++)
			{
				int curLen = batchSize;
				if(i == batchCount - 1)
				{
					curLen = arrayLen - i * batchSize;
				}
				String[] tmpValues = new String[curLen];
				System.arraycopy(values, start, tmpValues, 0, tmpValues.length);

				ArrayList<String> retTmp = queryStringsBatched(context, uri,
						projection, selectionBuilder, selectionArgs, columnName,
						tmpValues, fixedColumns, fixedValues);

				if((retTmp != null) && (!retTmp.isEmpty()))
				{
					if(retList == null)
					{
						retList = new ArrayList<String>();
					}
					retList.addAll(retTmp);
					retTmp.clear();
				}
				start += curLen;
			}
		}
		return retList;
	}

	/**
	 * Reads column 0 of every row from the cursor's current position; with distuct set, later
	 * equal strings are dropped. Returns null for a null or empty cursor and always closes it.
	 */
	public static ArrayList<String> getStringList(Cursor cr, boolean distuct)
	{
		ArrayList<String> retList = null;
		try
		{
			if(getRowCount(cr) > 0)
			{
				retList = new ArrayList<String>();
				while(cr.moveToNext())
				{
					String str = cr.getString(0);
					if (distuct)
					{
						if (!retList.contains(str))
						{
							retList.add(str);
						}
					}
					else
					{
						retList.add(str);
					}
				}
			}
		}
		finally
		{
			closeCursor(cr);
		}
		return retList;
	}

	/**
	 * Appends "=?" for one value, otherwise " IN (?,...)" with one placeholder per value, e.g. 3
	 * gives " IN (?,?,?)".
	 */
	public static void appendInPlaceholders(int numberInPlaceholders, StringBuffer retVal)
	{
		if (numberInPlaceholders == 1)
		{
			retVal.append("=?");
		}
		else
		{
			retVal.append(" IN");
			retVal.append(" (?");
			for (int i = 1; i < numberInPlaceholders; ++i)
			{
				retVal.append(",?");
			}
			retVal.append(')');
		}
	}

	/**
	 * Same output as appendInPlaceholders, written to a StringBuilder.
	 */
	public static void appendPlaceholders(int count, StringBuilder builder)
	{
		if (count == 1)
		{
			builder.append("=?");
		}
		else
		{
			builder.append(" IN");
			appendPlaceholderGroup(count, builder);
		}
	}

	public static void closeCursor(Cursor cursor)
	{
		if (cursor != null)
		{
			cursor.close();
		}
	}

	public static String[] buildSelectionArgs(StringBuilder selectionBuilder,
			String prefixSelection, String[] values, String subSelection,
			String subSelectionArg)
	{
		return buildSelectionAndArgs(selectionBuilder, null, prefixSelection, values,
				new String[] { subSelection }, new String[] { subSelectionArg });
	}

	public static String[] buildSelectionArgsList(StringBuilder selectionBuilder,
			String prefixSelection, String[] values, String[] subSelections,
			String[] subSelectionArgs)
	{
		return buildSelectionAndArgs(selectionBuilder, null, prefixSelection, values,
				subSelections, subSelectionArgs);
	}

	/**
	 * Appends prefixSelection, the placeholders for values and one " AND column=?" per suffix
	 * column. It returns the arguments in the same order: firstSelectionArgs, then values, then
	 * the suffix values. E.g. prefix "addressId", values {a, b} and suffix {"userId"} with u give
	 * "addressId IN (?,?) AND userId=?" and {a, b, u}. values must not be null, and the suffix
	 * argument array must be at least as long as the suffix columns.
	 */
	private static String[] buildSelectionAndArgs(StringBuilder selectionBuilder,
			String[] firstSelectionArgs, String prefixSelection, String[] values,
			String[] suffixSelections, String[] suffixSelectionArgs)
	{
		int argCount1 = 0;
		if (firstSelectionArgs != null)
		{
			argCount1 = firstSelectionArgs.length;
		}
		int valueCount = values.length;
		int valueCount2 = 0;
		if (suffixSelections != null)
		{
			valueCount2 = suffixSelections.length;
		}

		selectionBuilder.append(prefixSelection);

		String[] retArgs = new String[argCount1 + valueCount + valueCount2];

		appendPlaceholders(valueCount, selectionBuilder);

		if (argCount1 > 0)
		{
			System.arraycopy(firstSelectionArgs, 0, retArgs, 0, argCount1);
		}

		System.arraycopy(values, 0, retArgs, argCount1, valueCount);

		if (valueCount2 > 0)
		{
			for (int i = 0; i < valueCount2; ++i)
			{
				selectionBuilder.append(" AND ").append(suffixSelections[i])
						.append("=?");
			}

			System.arraycopy(suffixSelectionArgs, 0, retArgs,
					argCount1 + valueCount, valueCount2);
		}
		return retArgs;
	}

	/**
	 * Meant for a count cursor: true when its first int is above zero; the cursor is closed.
	 */
	public static boolean hasRows(Cursor cursor)
	{
		return BaseDao.getFirstInt(cursor) > 0;
	}

	private static void appendPlaceholderGroup(int count, StringBuilder builder)
	{
		builder.append(" (?");
		for (int i = 1; i < count; ++i)
		{
			builder.append(",?");
		}
		builder.append(')');
	}

	/**
	 * Inserts through the subclass's insert and returns the row id parsed from the last segment of
	 * the returned URI. Returns -1 when insert gives null, as the base class does.
	 */
	public final long getRowId(Context context)
	{
		Uri uri = insert(context);
		if(uri == null)
		{
			return -1L;
		}
		return Long.parseLong(uri.getLastPathSegment());
	}

	protected Uri insert(Context context)
	{
		return null;
	}

	/**
	 * Writes this row back; returns the number of rows changed. Subclasses that can be updated
	 * override it; the base changes nothing.
	 */
	protected int update(Context context)
	{
		return 0;
	}

	public final int getCount(Context context)
	{
		return count(context);
	}

	/**
	 * -2 marks a class that does not count, and getCount passes it through unchanged.
	 */
	protected int count(Context context)
	{
		return -2;
	}

	protected final void setId(long id)
	{
		this.id = id;
	}

	public final void setUserId(String userId)
	{
		this.userId = userId;
	}

	public final long getId()
	{
		return this.id;
	}

	public final String getUserId()
	{
		return this.userId;
	}

	/**
	 * Override point for writing this row's columns; the base writes nothing.
	 */
	public void fillValues(ContentValues values)
	{
	}

	/**
	 * Callers name fillValues also writeTo, toValues, putValues and fillContentValues; all of
	 * them write this row's set fields into values.
	 */
	public final void writeTo(ContentValues values)
	{
		fillValues(values);
	}

	public final void toValues(ContentValues values)
	{
		fillValues(values);
	}

	public final void putValues(ContentValues values)
	{
		fillValues(values);
	}

	public final void fillContentValues(ContentValues values)
	{
		fillValues(values);
	}

	public static boolean hasFirstRow(Cursor cursor)
	{
		return (cursor != null) && (cursor.moveToFirst());
	}

	public final ContentValues toContentValues()
	{
		ContentValues values = new ContentValues();
		fillValues(values);
		return values;
	}

	public static int getRowCount(Cursor cursor)
	{
		return cursor != null ? cursor.getCount() : 0;
	}

	/**
	 * Column 0 of the first row as an int, or 0 when there is none; the cursor is closed.
	 */
	public static int getFirstInt(Cursor cursor)
	{
		try
		{
			return hasFirstRow(cursor) ? cursor.getInt(0) : 0;
		}
		finally
		{
			closeCursor(cursor);
		}
	}

	/**
	 * Like getFirstInt but returns a string, or null when there is no row.
	 */
	public static String getFirstString(Cursor cursor)
	{
		try
		{
			return hasFirstRow(cursor) ? cursor.getString(0) : null;
		}
		finally
		{
			closeCursor(cursor);
		}
	}

	/**
	 * Builds a LIKE contains-pattern, e.g. "ab" becomes "%ab%"; each %% in the format is a literal
	 * percent.
	 */
	public static String likePattern(String value)
	{
		return String.format("%%%s%%", value);
	}
}
