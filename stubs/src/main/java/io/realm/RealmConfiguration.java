/*
 * Stand-in for Realm (io.realm): the served Realm AAR needs its Android-only native library and a
 * Gradle bytecode step, neither of which runs here. The configuration names the in-memory store;
 * schema version and migration are only checked, as an in-memory store never holds an older
 * schema, so the migration is never run.
 */
package io.realm;

/**
 * Names a store, with its schema version and the migration for older versions. Built with
 * {@link Builder}.
 */
public class RealmConfiguration {

    public static final String DEFAULT_REALM_NAME = "default.realm";

    private final String realmFileName;

    private RealmConfiguration(Builder builder) {
        realmFileName = builder.fileName;
    }

    public String getRealmFileName() {
        return realmFileName;
    }

    public static class Builder {
        private String fileName = DEFAULT_REALM_NAME;

        /**
         * Throws IllegalStateException when Realm.init has not been called, as Realm does.
         */
        public Builder() {
            if (!Realm.isInitialized()) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            fileName = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            return this;
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null) {
                throw new IllegalArgumentException("A non-null migration must be provided");
            }
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
