package cn.rallatra.mforce.logic.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.rallatra.mforce.MForceTestRunner;

/** The schema of a new install, and an install of version 132 upgraded onto the same schema. */
@RunWith(MForceTestRunner.class)
public class DatabaseHelperTest {

	/**
	 * Columns the 133 schema has and 132 lacks. Dropping them from a copy of the fresh schema
	 * rebuilds a version 132 database.
	 */
	private static final String[] ADDED_IN_133 = {"User.department", "User.departmentId", "User.signature",
			"User.sysUserId", "User.photo", "User.useStep", "User.profile", "User.role", "Contact.nickname"};

	/**
	 * Maps each table to its column names, padded with spaces so that " signature " only matches a
	 * whole name. The TreeMap makes the order of tables irrelevant, but the order of columns still
	 * counts.
	 */
	private static Map<String, String> schema(SQLiteDatabase db) {
		Map<String, String> tables = new TreeMap<String, String>();
		// Leaves out SQLite's own tables and android_metadata, which Android creates itself.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite%' "
				+ "AND name<>'android_metadata'", null);
		while (c.moveToNext()) {
			Cursor info = db.rawQuery("PRAGMA table_info(" + c.getString(0) + ")", null);
			StringBuilder columns = new StringBuilder(" ");
			while (info.moveToNext()) {
				columns.append(info.getString(1)).append(' ');
			}
			info.close();
			tables.put(c.getString(0), columns.toString());
		}
		c.close();
		return tables;
	}

	@Test
	public void version132InstallGainsTheColumnsOfTheNewSchema() {
		Application app = RuntimeEnvironment.getApplication();
		DatabaseHelper helper = DatabaseHelper.getInstance(app);
		Map<String, String> fresh = schema(helper.getWritableDatabase());
		assertTrue(fresh.keySet().containsAll(Arrays.asList("LoginAccount", "User", "Contact", "AppMsg", "AppMsgData",
				"IMMsg", "IMSession", "Attachment", "MsgUnReadCount")));
		assertTrue(fresh.get("User"), fresh.get("User").contains(" signature "));

		File file = app.getDatabasePath("v132.db");
		// Deleted first so that tables left in the file by an earlier run cannot carry over.
		file.delete();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		// Recreates every table of the fresh schema, using its own CREATE statements, in the old
		// file.
		Cursor c = helper.getWritableDatabase().rawQuery("SELECT sql FROM sqlite_master WHERE type='table' "
				+ "AND name NOT LIKE 'sqlite%' AND name<>'android_metadata'", null);
		while (c.moveToNext()) {
			old.execSQL(c.getString(0));
		}
		c.close();
		for (String column : ADDED_IN_133) {
			String[] parts = column.split("\\.");
			old.execSQL("ALTER TABLE " + parts[0] + " DROP COLUMN " + parts[1]);
		}
		assertFalse(schema(old).get("User").contains(" signature "));
		// A row written before the upgrade must still be there afterwards.
		old.execSQL("INSERT INTO User(userId, companyId) VALUES('kept', '900')");

		// onUpgrade runs inside a transaction, the way SQLiteOpenHelper calls it.
		old.beginTransaction();
		helper.onUpgrade(old, 132, 133);
		old.setTransactionSuccessful();
		old.endTransaction();
		// After the upgrade, each table must have the same columns as a fresh install, in the same
		// order.
		assertEquals(fresh, schema(old));
		Cursor kept = old.rawQuery("SELECT COUNT(*) FROM User WHERE userId='kept'", null);
		kept.moveToFirst();
		assertEquals(1, kept.getInt(0));
		kept.close();
		old.close();
	}
}
