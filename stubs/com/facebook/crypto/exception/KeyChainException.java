// Stand-in for Conceal's com.facebook.crypto.exception.KeyChainException: the stored key is
// missing or unusable.
package com.facebook.crypto.exception;

public class KeyChainException extends Exception {

    public KeyChainException(String message, Throwable cause) {
        super(message, cause);
    }
}
