/*
 * Enumerates result codes whose int form is each constant's ordinal, mirrored by the literals in
 * Code; inserting or reordering constants shifts every later code.
 */
package com.lge.cloudhub.iface;

public enum CloudHubError {
    SUCCESS,                // 0
    FAILURE,                // 1

    @Deprecated
    DUPULICATED_BIND,       // 2

    @Deprecated
    SERVICE_STOPPED,        // 3

    NOT_SUPPORTED_CONTENT,  // 4
    NOT_SUPPORTED_FEATURE,  // 5

    NETWORK_TIMEOUT,        // 6
    NETWORK_FAILED,         // 7

    AUTH_ACCESS_EXPIRED,    // 8
    AUTH_LOGIN_FAILED,      // 9
    
    UPLOAD_OVER_SIZED_FILE, // 10
    UPLOAD_MAX_SIZE_EXCEEDED;
    
    public int getCode() {
        // Ordinal-based, so NETWORK_FAILED gives 7.
        return ordinal();
    }

    // Return true if result is success (0), otherwise false is returned.
    public boolean isSuccessful() {
        return equals(SUCCESS);
    }

    /**
     * Indexes values() directly: 9 gives AUTH_LOGIN_FAILED, and any int below 0 or above 11 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static CloudHubError valueOf(int errType) {
        return CloudHubError.values()[errType];
    }

    /**
     * Literal copies of the ordinals, usable as switch labels; they must stay in step with the
     * enum order.
     */
    public static class Code {
        public static final int SUCCESS = 0;
        public static final int FAILURE = 1;
        @Deprecated
        public static final int DUPULICATED_BIND = 2;
        @Deprecated
        public static final int SERVICE_STOPPED = 3;
        public static final int NOT_SUPPORTED_CONTENT = 4;
        public static final int NOT_SUPPORTED_FEATURE = 5;
        public static final int NETWORK_TIMEOUT = 6;
        public static final int NETWORK_FAILED = 7;
        public static final int AUTH_ACCESS_EXPIRED= 8;
        public static final int AUTH_LOGIN_FAILED = 9;
        public static final int UPLOAD_OVER_SIZED_FILE = 10;
        public static final int UPLOAD_MAX_SIZE_EXCEEDED = 11;
    }
}
