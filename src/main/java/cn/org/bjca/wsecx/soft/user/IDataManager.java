package cn.org.bjca.wsecx.soft.user;

import java.util.Vector;

/** Named data files of the container; the int results are 1 on success, -1 otherwise. */
public interface IDataManager {
    byte[] readFile(String fileName);

    int writeFile(String fileName, byte[] data);

    int deleteFile(String fileName);

    Vector<String> getFileList();

    void resetData();
}
