package com.dradabex.installer.suite;

import com.dradabex.util.DradabexException;

/**
 * Carries one of the reason codes below, so callers can tell why validation failed.
 */
public class PropsValidatorException extends DradabexException {
    /**
     * One of mandatory components/properties is missing
     */
    public static final int MANDATORY_ATTRIBUTE_MISSING = 1;

    /**
     * Some property has different value between JAD and JAR
     */
    public static final int ATTRIBUTE_MISMATCH = 2;

    /**
     * Some property name is not allowed in the application package
     */
    public static final int INVALID_KEY = 3;

    /**
     * Some property value is not allowed
     */
    public static final int INVALID_VALUE = 4;

    /**
     * The jar could not be authenticated or found
     */
    public static final int AUTH_FAILED = 5;

    /**
     * Actual Size mismatches with Attribute Size
     */
    public static final int SIZE_MISMATCH = 6;

    /**
     * Holds one of the codes 1 to 6 defined above.
     */
    private int reason;

    /**
     * Package-private, so only classes in this package can raise it.
     */
    PropsValidatorException(int type, String message) {
        super(message);
        reason = type;
    }


    public int getReason() {
        return reason;
    }
}
