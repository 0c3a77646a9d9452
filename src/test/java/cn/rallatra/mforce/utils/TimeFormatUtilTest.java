package cn.rallatra.mforce.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.rallatra.mforce.MForceTestRunner;
import cn.soldalix.mforce.R;

/** Server times read in every form the back end writes, and the times shown in lists. */
@RunWith(MForceTestRunner.class)
public class TimeFormatUtilTest {

	@Test
	public void serverTimesInEachFormGiveTheSameInstant() {
		long instant = 1400552430000L; // 2014-05-20T02:20:30Z
		// 10:20:30 at +08:00 is 02:20:30 UTC, so every form, with or without a colon, milliseconds
		// or Z, is the same instant as the millisecond count.
		for (String text : new String[] {"2014-05-20T10:20:30+0800", "2014-05-20T10:20:30+08:00",
				"2014-05-20T02:20:30Z", "2014-05-20T02:20:30.000Z", "1400552430000"}) {
			assertEquals(text, instant, TimeFormatUtil.getTimeMillis(text));
		}
		// Drops the milliseconds so the round trip can compare equal; 1400552430123 becomes
		// 1400552430000.
		Date now = new Date(System.currentTimeMillis() / 1000 * 1000);
		assertEquals(now, TimeFormatUtil.parseGmtTime(TimeFormatUtil.formatFullTime(now)));
		// A form the parser does not know gives null rather than an exception.
		assertNull(TimeFormatUtil.parseGmtTime("20/05/2014"));
		// Blank text gives 0, not an error.
		assertEquals(0L, TimeFormatUtil.getTimeMillis(" "));
		assertNull(TimeFormatUtil.formatFullTime(null));
	}

	@Test
	public void listTimesSayHowLongAgo() {
		Application app = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		// 30 seconds back reads as just now; 300000 ms back reads as 5 minutes ago.
		assertEquals(app.getString(R.string.time_just_now), TimeFormatUtil.formatRelativeTime(app, now - 30000L));
		assertEquals(app.getString(R.string.time_minutes_ago_fmt, 5), TimeFormatUtil.formatRelativeTime(app, now - 300000L));
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(app.getString(R.string.time_yesterday), TimeFormatUtil.formatTime(app, c.getTimeInMillis()));
		// Older dates show as the plain date.
		assertEquals("2001-02-03", TimeFormatUtil.formatTime(app, TimeFormatUtil.parseDate("2001-02-03").getTime()));
	}

	@Test
	public void weeksRunFromMondayToSunday() {
		Date sunday = TimeFormatUtil.parseDate("2026-12-13");
		// A Sunday belongs to the week that began the Monday six days before it.
		assertEquals(TimeFormatUtil.parseDate("2026-12-07"), TimeFormatUtil.getMondayOf(sunday));
		assertEquals("2026-12-13", TimeFormatUtil.formatDate(TimeFormatUtil.getSundayOf(sunday)));
		// A Monday is the first day of its own week.
		assertEquals(TimeFormatUtil.parseDate("2026-12-14"), TimeFormatUtil.getMondayOf(TimeFormatUtil.parseDate("2026-12-14")));
	}
}
