/*
 * Runnable that calls proceed on the Welcome activity when it runs.
 */
package cn.rallatra.mforce.ui;

final class WelcomeDelayRunnable implements Runnable {
    final Welcome welcome;

    WelcomeDelayRunnable(Welcome welcome) {
        this.welcome = welcome;
    }

    @Override
    public void run() {
        welcome.proceed();
    }
}
