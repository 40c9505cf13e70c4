/*
 * Stand-in for Realm (io.realm): the served Realm AAR needs its Android-only native library and a
 * Gradle bytecode step, neither of which runs here. Only the schema calls a RealmMigration uses.
 */
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stored classes of a store, by class name.
 */
public class RealmSchema {

    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    /**
     * Returns null when the store has no class of that name.
     */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    /**
     * Throws IllegalArgumentException when the class is already there.
     */
    public RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema objectSchema = new RealmObjectSchema(className);
        classes.put(className, objectSchema);
        return objectSchema;
    }
}
