package cn.rallatra.mforce.logic.loader;

/**
 * An app-message row of a message list, as opposed to the section titles mixed into it.
 */
public final class AppMsgItem extends HomeListItem {
}
