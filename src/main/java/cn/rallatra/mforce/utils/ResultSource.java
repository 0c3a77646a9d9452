package cn.rallatra.mforce.utils;

/**
 * What reports a request result to a listener; MessageSender is one.
 */
public interface ResultSource {
}
