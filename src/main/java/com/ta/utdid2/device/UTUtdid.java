/*
 * Defines static state: a lock, an instance slot and a relative config directory path.
 */
package com.ta.utdid2.device;

import java.io.File;

public class UTUtdid {
    private static final String configPath;
    private static UTUtdid instance;
    private static final Object lock;

    static {
        lock = new Object();
        // Joins with File.separator, giving .UTSystemConfig/Global on Unix-like systems.
        configPath = ".UTSystemConfig" + File.separator + "Global";
    }

    public UTUtdid() {

    }
}
