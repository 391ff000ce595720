package rpg;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.GameState;

/**
 * The record stores: "rpg.settings" (record 1), one store per save slot "rpg.slot<n>" (record 1 header,
 * 2 save, 3 meta) and "rpg.shared" (record 1, the shared storage).
 */
public final class SaveStore
{
    private static final String SETTINGS = "rpg.settings";
    private static final String SLOT = "rpg.slot";
    private static final String SHARED = "rpg.shared";
    private static final int HEADER = 1;
    private static final int SAVE = 2;
    private static final int META = 3;

    /** The store that the reads of a load keep open until flush(). */
    private static RecordStore open;
    /**
     * The name of the store that stays open, so reads from the same store reuse one open handle.
     */
    private static String openName;

    private SaveStore() { }

    /** The settings record; throws when there is none. */
    public static byte[] readSettings() throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(SETTINGS, false);
        try {
            return store.getRecord(1);
        }
        finally {
            // The settings store is closed even when the record is missing and getRecord throws.
            store.closeRecordStore();
        }
    }

    public static void writeSettings(byte[] data) {
        put(SETTINGS, 1, data);
    }

    /**
     * Keeps a one-time flag that was just set (hints shown, classes unlocked): they live in the settings record. A failed
     * write does not stop the caller's step: the flag stays set and the settings' next write keeps it.
     */
    public static void requestSave() {
        try {
            GameEngine.getInstance().saveSettings();
        }
        catch (RuntimeException e) { }
    }

    public static byte[] readHeader(byte slot) {
        return get(SLOT + slot, HEADER);
    }

    public static void writeHeader(byte[] data, byte slot) {
        put(SLOT + slot, HEADER, data);
    }

    public static byte[] readSlot(byte slot) {
        return get(SLOT + slot, SAVE);
    }

    public static void writeSlot(byte[] data, byte slot) {
        put(SLOT + slot, SAVE, data);
    }

    public static byte[] readMeta(byte slot) {
        return get(SLOT + slot, META);
    }

    public static void writeMeta(byte[] data, byte slot) {
        put(SLOT + slot, META, data);
    }

    /** The shared storage record, null when there is none. */
    public static byte[] readShared() {
        return get(SHARED, 1);
    }

    public static void writeShared(byte[] data) {
        put(SHARED, 1, data);
    }

    /** After a failed load: the broken slot (GameState.activeSlot) is deleted. */
    public static void deleteActiveSlot() {
        // RMS refuses to delete a store that is still open, so the cached read handle is closed
        // first.
        flush();
        try {
            RecordStore.deleteRecordStore(SLOT + GameState.activeSlot);
        }
        catch (RecordStoreException e) { }
    }

    /** Closes the store that the reads left open. */
    public static void flush() {
        if (open != null) {
            try {
                open.closeRecordStore();
            }
            catch (RecordStoreException e) { }
            open = null;
            openName = null;
        }
    }

    /** Record `id` of store `name`, or null; the store stays open for the next read. */
    private static byte[] get(String name, int id) {
        try {
            // Reading a different store closes the one kept open by the previous read.
            if (!name.equals(openName)) {
                flush();
                // Opening with create true means reading a slot that does not exist leaves an
                // empty store behind and returns null.
                open = RecordStore.openRecordStore(name, true);
                openName = name;
            }
            // Record ids run from 1 up to one below the next id. An id past the last record gives
            // null without a RecordStoreException.
            if (id > open.getNextRecordID() - 1) {
                return null;
            }
            return open.getRecord(id);
        }
        catch (RecordStoreException e) {
            return null;
        }
    }

    /** Writes record `id` of store `name`, adding the records before it that are missing; a failed write throws. */
    private static void put(String name, int id, byte[] data) {
        // The cached read handle is closed, so the next read reopens the store after this write.
        flush();
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            // RMS gives ids in order from 1. To write record 3 in a new store, empty records 1, 2
            // and 3 are added, then record 3 is set.
            while (store.getNextRecordID() <= id) {
                store.addRecord(null, 0, 0);
            }
            store.setRecord(id, data, 0, data.length);
        }
        catch (RecordStoreException e) {
            // The failure reaches the caller unchecked; requestSave() catches and drops it.
            throw new RuntimeException(e.toString());
        }
        finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                }
                catch (RecordStoreException e) { }
            }
        }
    }
}
