package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;

/**
 * Outcome of MqttMessageDispatcher. Code 1: the message was stored; 0: it was handled but storing
 * failed; -1: the message is left to the caller (kick-out and UI notices, types 6, 12, 13, 14);
 * -2: the payload could not be read, or a strict dispatch failed. getMessage is the parsed message
 * (null for -2 without a readable payload).
 */
public final class DispatchResult {

    public static final int CODE_STORED = 1;
    public static final int CODE_FAILED = 0;
    public static final int CODE_UNHANDLED = -1;
    public static final int CODE_ERROR = -2;

    private final int code;
    private final MqttMessage message;

    public DispatchResult(int code, MqttMessage message) {
        this.code = code;
        this.message = message;
    }

    public final int getCode() {
        return code;
    }

    public final MqttMessage getMessage() {
        return message;
    }

    public final boolean getSuccess() {
        return code == CODE_STORED;
    }
}
