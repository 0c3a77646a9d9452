package cn.rallatra.mforce.widget.adapter;

/**
 * Join or quit button of an event ("eventJoinButton"): a button row that opens the behavior configured in its property.
 */
public class JoinQuitButtonItem extends ButtonWidget {
}
