package com.drararix;

/**
 * The toolkit's checked exception. Besides the message it can carry the location (the method that
 * raised it) and the ErrorCodes key of the message, both kept for logging.
 */
public class MTKException extends Exception {

    private final String location;
    private final String key;

    public MTKException(String message) {
        this(null, null, message, null);
    }

    public MTKException(Throwable cause) {
        this(null, null, cause == null ? null : cause.getMessage(), cause);
    }

    public MTKException(String location, String key, String message) {
        this(location, key, message, null);
    }

    public MTKException(String location, String key, String message, Throwable cause) {
        super(message, cause);
        this.location = location;
        this.key = key;
    }

    /** The method that raised the exception, e.g. "loadDataInFastMode()"; null when not given. */
    public String getLocation() {
        return location;
    }

    /** The ErrorCodes key of the message; null when not given. */
    public String getKey() {
        return key;
    }
}
