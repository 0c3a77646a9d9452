package cn.rallatra.mforce.utils;

/**
 * The listener of a DirectMessageSender, under the name some screens implement.
 */
public interface DirectMessageListener extends ResultListener3 {
}
