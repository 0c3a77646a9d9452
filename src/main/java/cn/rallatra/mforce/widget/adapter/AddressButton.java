package cn.rallatra.mforce.widget.adapter;

/**
 * Address button of a form ("addressBtn"): a button row that opens the behavior configured in its property.
 */
public class AddressButton extends ButtonWidget {
}
