package cn.rallatra.mforce.logic;

import android.os.Bundle;

/**
 * An action request queued for MessageHandler: the action code (783 contact sync, 784 ...), its
 * extras and the caller's tag, which is handed on as the request id.
 */
final class ActionMessage {

    private final int actionCode;
    private final Bundle extras;
    private final String tag;

    ActionMessage(int actionCode, Bundle extras, String tag) {
        this.actionCode = actionCode;
        this.extras = extras;
        this.tag = tag;
    }

    public final int getActionCode() {
        return actionCode;
    }

    public final Bundle getExtras() {
        return extras;
    }

    public final String getTag() {
        return tag;
    }
}
