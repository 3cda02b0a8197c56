/*
 * Treats one named SpaceStore table as a map from type string to bytes: each method opens the
 * store, does its work and closes it, so no connection is held between calls. put updates the
 * record it finds for a type or inserts a new one.
 */
package cn.org.bjca.wsecx.soft.user;

import android.content.Context;

import cn.org.bjca.wsecx.soft.db.DBData;
import cn.org.bjca.wsecx.soft.db.SpaceStore;

import java.util.Vector;

/**
 * One table of the soft container's database, its records found by type. The managers keep their
 * tables here under names without "BJCACT_", which resetCertsRecord drops.
 */
class RecordSpace {
    private final Context context;
    private final String name;

    RecordSpace(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    byte[] get(String type) {
        SpaceStore store = new SpaceStore(name, context, true);
        DBData data = store.findRecordByType(type);
        store.closeSpace();
        // A missing type gives null, which the managers read as no value yet.
        return data == null ? null : data.getData();
    }

    void put(String type, byte[] value) {
        SpaceStore store = new SpaceStore(name, context, true);
        DBData data = store.findRecordByType(type);
        if (data == null) {
            store.insertRecord(new DBData(type, value));
        } else {
            store.updateRecord(data.getId(), new DBData(type, value));
        }
        store.closeSpace();
    }

    boolean remove(String type) {
        SpaceStore store = new SpaceStore(name, context, true);
        DBData data = store.findRecordByType(type);
        // The && skips removeRecordByID when no record exists, so an absent type returns false.
        boolean removed = data != null && store.removeRecordByID(data.getId());
        store.closeSpace();
        return removed;
    }

    Vector<String> types() {
        SpaceStore store = new SpaceStore(name, context, true);
        Vector<String> types = new Vector<String>();
        for (DBData data : store.listRecords().values()) {
            types.add(data.getType());
        }
        store.closeSpace();
        return types;
    }

    void clear() {
        // types() has already closed its store, so each remove opens its own; clearing n records
        // opens the store n + 1 times.
        for (String type : types()) {
            remove(type);
        }
    }
}
