/*
 * Stores named byte blobs in one RecordSpace table, with each file name as a record type; each
 * call opens and closes the table through RecordSpace, so nothing is cached here.
 */
package cn.org.bjca.wsecx.soft.user;

import android.content.Context;

import java.util.Vector;

/** Keeps the container's data files in table BJCADATA. */
public class DataManager implements IDataManager {
    private final RecordSpace space;

    public DataManager(Context context) {
        space = new RecordSpace(context, "BJCADATA");
    }

    @Override
    public byte[] readFile(String fileName) {
        return space.get(fileName);
    }

    @Override
    public int writeFile(String fileName, byte[] data) {
        // A null name or null data is refused before the table is touched; writing an existing
        // name replaces its data.
        if (fileName == null || data == null) {
            return -1;
        }
        space.put(fileName, data);
        return 1;
    }

    @Override
    public int deleteFile(String fileName) {
        return space.remove(fileName) ? 1 : -1;
    }

    @Override
    public Vector<String> getFileList() {
        return space.types();
    }

    @Override
    public void resetData() {
        space.clear();
    }
}
