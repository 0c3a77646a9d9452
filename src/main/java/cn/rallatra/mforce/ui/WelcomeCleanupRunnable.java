/*
 * Runnable that calls proceed on the Welcome activity when it runs.
 */
package cn.rallatra.mforce.ui;

final class WelcomeCleanupRunnable implements Runnable {
    final Welcome welcome;

    WelcomeCleanupRunnable(Welcome welcome) {
        this.welcome = welcome;
    }

    @Override
    public void run() {
        welcome.proceed();
    }
}
