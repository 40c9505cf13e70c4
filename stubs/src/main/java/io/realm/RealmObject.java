/*
 * Stand-in for Realm (io.realm): the served Realm AAR needs its Android-only native library and a
 * Gradle bytecode step, neither of which runs here. Models extend this class as they would the
 * real one; it holds no state, so a model serialises (e.g. with Gson) to its own fields only.
 */
package io.realm;

/**
 * Base class of stored models. A subclass needs a no-argument constructor, as Realm requires.
 */
public abstract class RealmObject implements RealmModel {
}
