package cn.org.bjca.wsecx.outter;

/** The container's named data (its serial "BJCAENVSN", the e-seal "ESEAL", ...); 1 is success. */
public interface WSecXDataInterface {
    byte[] readData(String name);

    int writeData(String name, byte[] data);

    int deleteData(String name);
}
