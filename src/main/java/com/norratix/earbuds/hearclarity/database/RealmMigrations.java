package com.norratix.earbuds.hearclarity.database;

import com.norratix.earbuds.hearclarity.heartest.model.HearingTestResult;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;
import io.realm.annotations.PrimaryKey;

/**
 * Brings a store written by an older app version up to the schema version set in MyApplication.
 * Each stored class (SavedDevice, HearingTestResult) and each of its fields that the older store
 * lacks is added; what the older store already has is kept as it is.
 */
public class RealmMigrations implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        if (oldVersion >= newVersion) {
            return;
        }
        RealmSchema schema = realm.getSchema();
        addMissingFields(schema, SavedDevice.class);
        addMissingFields(schema, HearingTestResult.class);
    }

    private static void addMissingFields(RealmSchema schema, Class<?> model) {
        RealmObjectSchema objectSchema = schema.get(model.getSimpleName());
        if (objectSchema == null) {
            objectSchema = schema.create(model.getSimpleName());
        }
        for (Field field : model.getDeclaredFields()) {
            // Constants are not stored.
            if (Modifier.isStatic(field.getModifiers()) || objectSchema.hasField(field.getName())) {
                continue;
            }
            objectSchema.addField(field.getName(), field.getType());
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                objectSchema.addPrimaryKey(field.getName());
            }
        }
    }
}
