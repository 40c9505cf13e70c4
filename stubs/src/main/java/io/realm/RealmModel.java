/*
 * Stand-in for Realm (io.realm): the served Realm AAR needs its Android-only native library and a
 * Gradle bytecode step, neither of which runs here. This is the marker interface of stored models.
 */
package io.realm;

/**
 * Marks a class whose objects can be stored in a {@link Realm}.
 */
public interface RealmModel {
}
