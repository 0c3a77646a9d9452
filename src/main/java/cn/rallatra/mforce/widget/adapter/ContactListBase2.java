package cn.rallatra.mforce.widget.adapter;

/**
 * Health button ("healthButton"): a button row that opens the behavior configured in its property.
 */
public class ContactListBase2 extends ButtonWidget {
}
