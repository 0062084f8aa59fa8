package com.zendanix.edge.platform.core.preference.client;

/**
 * Answers whether preferences were already migrated and whether an upgrade occurred.
 */
public interface IPreferenceMigrationStatusChecker {
    /**
     * Determine whether the migration already took place
     */
    boolean migratedSuccessfully();
    /**
     * Determine whether an upgrade occurred
     */
    boolean upgradeOccured();
}
