/*
 * Stand-in for Realm (io.realm): the served Realm AAR needs its Android-only native library and a
 * Gradle bytecode step, neither of which runs here. Only the schema access a RealmMigration uses.
 */
package io.realm;

/**
 * The store as a migration sees it: classes and fields by name.
 */
public class DynamicRealm {

    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
