package com.jalbetix.ota.util;

/**
 * Raised when an image does not match the device it is meant for.
 */
public class AWException extends Exception {
    public AWException(String message) {
        super(message);
    }
}
