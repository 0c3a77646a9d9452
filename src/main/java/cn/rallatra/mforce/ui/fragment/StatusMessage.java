/*
 * Pairs an integer status code with its message text. Both are set once in the constructor, and no
 * setters exist.
 */
package cn.rallatra.mforce.ui.fragment;

public final class StatusMessage {
    private int code;
    private String message;

    public StatusMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public final int getCode() {
        return code;
    }

    public final String getMessage() {
        return message;
    }
}
