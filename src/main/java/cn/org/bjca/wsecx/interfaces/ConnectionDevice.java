package cn.org.bjca.wsecx.interfaces;

/** A key device found by an engine: its factory, its connection id (a MAC address) and alias. */
public class ConnectionDevice {
    private final String factoryID;
    private final String connectionID;
    private final String alias;

    public ConnectionDevice(String factoryID, String connectionID, String alias) {
        this.factoryID = factoryID;
        this.connectionID = connectionID;
        this.alias = alias;
    }

    public String getFactoryID() {
        return factoryID;
    }

    public String getConnectionID() {
        return connectionID;
    }

    public String getAlias() {
        return alias;
    }
}
