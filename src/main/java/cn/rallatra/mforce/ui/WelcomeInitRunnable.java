/*
 * Runnable that runs VersionMigrator.runVersionMigration with the Welcome activity as its context.
 */
package cn.rallatra.mforce.ui;

import cn.rallatra.mforce.logic.VersionMigrator;

final class WelcomeInitRunnable implements Runnable {
    final Welcome welcome;

    WelcomeInitRunnable(Welcome welcome) {
        this.welcome = welcome;
    }

    @Override
    public void run() {
        VersionMigrator.runVersionMigration(welcome);
    }
}
