/*
 * Posted by SectionIndicator with a delay; when run, it hides the indicator's label.
 */
package cn.rallatra.mforce.ui.view;

final class HideRunnable implements Runnable {
    final SectionIndicator indicator;



    HideRunnable(SectionIndicator indicator) {
        this.indicator = indicator;

    }

    @Override
    public final void run()
    {
        indicator.hideNow();
    }
}
