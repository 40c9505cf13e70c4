/*
 * Stand-in for Realm (io.realm): the served Realm AAR needs its Android-only native library and a
 * Gradle bytecode step, neither of which runs here. This keeps the stored objects in memory, one
 * store per configuration name, for the life of the process, and offers only the calls the app
 * makes.
 */
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

/**
 * One open instance of a store. Objects are stored as copies: copyToRealm returns the stored copy
 * and copyFromRealm an unattached one, so changing an object handed in or out leaves the store
 * as it is. Writes happen only inside executeTransaction.
 */
public class Realm implements Closeable {

    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    /**
     * Each store maps a model class to its objects in the order they were added. Every access
     * holds this map's lock.
     */
    private static final Map<String, Map<Class<?>, List<RealmModel>>> STORES = new HashMap<>();

    private final Map<Class<?>, List<RealmModel>> store;
    private boolean closed = false;
    private boolean inTransaction = false;

    private Realm(RealmConfiguration configuration) {
        synchronized (STORES) {
            Map<Class<?>, List<RealmModel>> existing = STORES.get(configuration.getRealmFileName());
            if (existing == null) {
                existing = new HashMap<>();
                STORES.put(configuration.getRealmFileName(), existing);
            }
            store = existing;
        }
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context appContext = context.getApplicationContext();
        applicationContext = (appContext != null) ? appContext : context;
    }

    static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    /**
     * Throws IllegalStateException when no default configuration has been set.
     */
    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(configuration);
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * Runs the transaction holding the store's lock, so transactions never overlap.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        synchronized (STORES) {
            inTransaction = true;
            try {
                transaction.execute(this);
            } finally {
                inTransaction = false;
            }
        }
    }

    /**
     * Stores a copy of the object and returns that copy.
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        checkInTransaction();
        checkObject(object);
        E copy = copyOf(object);
        objectsFor(object.getClass()).add(copy);
        return copy;
    }

    /**
     * Stores a copy of the object in place of the stored one with the same primary key, or adds
     * it when there is none. Throws IllegalArgumentException when the class has no primary key.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        checkObject(object);
        Field primaryKey = primaryKeyOf(object.getClass());
        if (primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        List<RealmModel> objects = objectsFor(object.getClass());
        E copy = copyOf(object);
        int index = indexOfKey(objects, primaryKey, valueOf(object, primaryKey));
        if (index >= 0) {
            objects.set(index, copy);
        } else {
            objects.add(copy);
        }
        return copy;
    }

    /**
     * Returns an unattached copy, which stays usable after this instance is closed.
     */
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkOpen();
        checkObject(realmObject);
        return copyOf(realmObject);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    @Override
    public void close() {
        closed = true;
    }

    /**
     * A snapshot of the stored objects of the class, in the order they were added.
     */
    @SuppressWarnings("unchecked")
    <E extends RealmModel> List<E> objectsOf(Class<E> clazz) {
        checkOpen();
        synchronized (STORES) {
            List<RealmModel> objects = store.get(clazz);
            return (objects == null) ? new ArrayList<>() : new ArrayList<>((List<E>) objects);
        }
    }

    /**
     * Reads a field of a model by name, for sorting. Throws IllegalArgumentException when the
     * class has no such field.
     */
    static Object valueOf(Object object, String fieldName) {
        return valueOf(object, fieldOf(object.getClass(), fieldName));
    }

    private static Field fieldOf(Class<?> clazz, String fieldName) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    private static Object valueOf(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Field primaryKeyOf(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    private static int indexOfKey(List<RealmModel> objects, Field primaryKey, Object key) {
        for (int i = 0; i < objects.size(); i++) {
            Object value = valueOf(objects.get(i), primaryKey);
            if (value == null ? key == null : value.equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A new object of the same class with the same field values (a shallow copy).
     */
    @SuppressWarnings("unchecked")
    private static <E> E copyOf(E object) {
        try {
            Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            Object copy = constructor.newInstance();
            for (Class<?> c = object.getClass(); c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) continue;
                    field.setAccessible(true);
                    field.set(copy, field.get(object));
                }
            }
            return (E) copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("A RealmObject needs a no-argument constructor: " + object.getClass().getName(), e);
        }
    }

    private List<RealmModel> objectsFor(Class<?> clazz) {
        List<RealmModel> objects = store.get(clazz);
        if (objects == null) {
            objects = new ArrayList<>();
            store.put(clazz, objects);
        }
        return objects;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    private static void checkObject(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
    }
}
