package cn.rallatra.mforce.widget.adapter;

/**
 * Attendance detail table of a class ("classAttendanceDetailTable"), built like ContactListBase.
 */
public class InventoryListFragment extends ContactListBase {
}
