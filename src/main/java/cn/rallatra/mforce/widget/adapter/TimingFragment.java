/*
 * A date-time widget that uses "timing" as its end key and excluded key, with no default time and
 * a null state key. Inside a TimingSelectorSection, that section decides which dates are allowed
 * and whether clicks reach the base handler. Otherwise the base behavior applies.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import java.util.Date;

public class TimingFragment extends DateTimeWidget {

    @Override
    protected final boolean useDefaultTime() {
        return false;
    }

    @Override
    protected final boolean isDateAllowed(Date date) {
        return getParentWidget() instanceof TimingSelectorSection ? ((TimingSelectorSection) getParentWidget()).isTimeAllowed(date) : super.isDateAllowed(date);
    }

    @Override
    protected final Date getStateKey() {
        return null;
    }

    @Override
    protected final String[] getExcludedKeys() {
        return new String[]{"timing"};
    }

    @Override
    public void onClick(View v) {
        if(!(getParentWidget() instanceof TimingSelectorSection) || ((TimingSelectorSection) getParentWidget()).isTimeSelectable())
            super.onClick(v);
    }

    @Override
    protected final String getEndKey() {
        return "timing";
    }
}
