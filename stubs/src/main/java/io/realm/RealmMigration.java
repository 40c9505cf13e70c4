/*
 * Stand-in for Realm (io.realm): the served Realm AAR needs its Android-only native library and a
 * Gradle bytecode step, neither of which runs here. The store is kept in memory for the life of
 * the process, so it never holds data of an older schema version and no migration is ever run.
 */
package io.realm;

/**
 * Moves a store written with an older schema version to the version of the configuration.
 */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
