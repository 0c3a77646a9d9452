package cn.rallatra.mforce.widget.common.picker;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.rallatra.mforce.MForceTestRunner;
import cn.soldalix.mforce.R;

/** The day / hour / five-minute wheels a form's date-time field is picked with. */
@RunWith(MForceTestRunner.class)
public class DateHourPickerTest {

	/**
	 * Returns the day that lies days from now, at hour:minute. Seconds keep their current value,
	 * so results are compared through minutes().
	 */
	private static Date today(int days, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c.getTime();
	}

	private static String minutes(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
	}

	@Test
	public void pickedTimeIsRoundedToFiveMinutesAndFollowsTheWheels() {
		DateHourPicker picker = new DateHourPicker(RuntimeEnvironment.getApplication());
		// 10:03 rounds up to 10:05, which is index 1 on the five-minute wheel.
		picker.setDate(today(0, 10, 3));
		assertEquals(minutes(today(0, 10, 5)), minutes(picker.getDate()));
		assertEquals(1, picker.minuteWheel.getCurrentItem());

		// 23:58 rounds up past midnight to 00:00 the next day, and the day wheel moves to index 1.
		picker.setDate(today(0, 23, 58));
		assertEquals(minutes(today(1, 0, 0)), minutes(picker.getDate()));
		assertEquals(1, picker.dayWheel.getCurrentItem());

		picker.dayWheel.setCurrentItem(2);
		picker.hourWheel.setCurrentItem(14);
		picker.minuteWheel.setCurrentItem(7);
		// Index 12 and hour 24 are past the wheels' ends and are ignored. The result stays at day
		// +2, 14:35, from index 7 × 5 minutes.
		picker.minuteWheel.setCurrentItem(12);
		picker.hourWheel.setCurrentItem(24);
		assertEquals(minutes(today(2, 14, 35)), minutes(picker.getDate()));

		final int[] answers = new int[2];
		picker.setListener(new PickerListener() {
			public void onCancel() {
				answers[0]++;
			}

			public void onOk() {
				answers[1]++;
			}
		});
		// OK reports once and cancel not at all; cancel then reports separately.
		picker.findViewById(R.id.widget_ok).performClick();
		assertEquals(0, answers[0]);
		assertEquals(1, answers[1]);
		picker.findViewById(R.id.widget_cancel).performClick();
		assertEquals(1, answers[0]);
	}
}
