package cn.org.bjca.wsecx.interfaces;

/**
 * An engine error with its numeric code (1001 not logged in, 1004 certificate not supported,
 * 1009 locked, ...).
 */
public class WSecurityEngineException extends RuntimeException {
    private final int errorCode;

    public WSecurityEngineException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public WSecurityEngineException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
