/*
 * Text answer that can be written with a prefix. The prefix arrives through child event 1037, and
 * on submit an empty input falls back to the hint text. Example: prefix "A:" and input "x" store
 * "A:x".
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetState;

/**
 * 文本答案，保存时可加前缀
 */
public class PrefixedTextCell extends AnswerCellBase {

    private String prefix;

    public PrefixedTextCell() {
    }

    @Override
    protected final void onChildEvent(Widget sender, int event, Object param) {
        switch (event) {
            case 1037: {
                // The event parameter is cast to String; other events go to the base class.
                prefix = (String) param;
                break;
            }

            default: {
                super.onChildEvent(sender, event, param);
                break;
            }
        }
    }

    @Override
    protected final boolean submitData(WidgetState state, boolean report) {
        String text = getInputText();

        if (StringUtil.isEmpty(text)) {
            // With no typed text, the hint itself becomes the stored answer.
            text = getHint();
        }

        MqttMessage message = state.getMessageContent();

        if (StringUtil.isEmpty(prefix)) {
            message.setContent(text);
        } else {
            message.setContent(prefix + text);
        }

        // This cell never rejects a submit, even when both text and hint are empty.
        return true;
    }
}
