/*
 * Click handler that sends an SMS through IntentUtil, using the binder's context, this listener's
 * title, and the binder's label as a format string filled in with the stored argument.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.view.View;

import cn.rallatra.android.framework.util.IntentUtil;

final class ActionClickListener
        implements View.OnClickListener {
    final ContactBinder actBinder;
    final String title;
    final String argument;

    ActionClickListener(ContactBinder actBinder, String title, String argument) {
        this.actBinder = actBinder;
        this.title = title;
        this.argument = argument;
    }

    @Override
    public final void onClick(View v) {
        IntentUtil.sendSms(actBinder.context, title,
                String.format(actBinder.label, argument));
    }
}
