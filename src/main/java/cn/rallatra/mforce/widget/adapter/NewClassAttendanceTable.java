package cn.rallatra.mforce.widget.adapter;

/**
 * Class attendance table of the new attendance pages ("newClassAttendanceTable"), shown like ContactListBase.
 */
public class NewClassAttendanceTable extends ContactListBase {
}
