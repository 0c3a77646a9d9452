/*
 * Data helper created by the attendance list adapter; its isEnabled always answers false.
 */
package cn.rallatra.mforce.widget.adapter;

public final class AttendanceItemFactory extends MessageDataHelper {
	final VCardAttendanceListAdapter owner;

	public AttendanceItemFactory(
			VCardAttendanceListAdapter caller) {
		this.owner = caller;
	}

	@Override
	public final boolean isEnabled() {
		return false;
	}
}
