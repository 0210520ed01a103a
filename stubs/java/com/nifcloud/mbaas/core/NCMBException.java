// Stand-in for the NIFCLOUD mobile backend SDK's error (com.nifcloud.mbaas.core), written from this
// app's callers: they only receive it in callbacks.
package com.nifcloud.mbaas.core;

public class NCMBException extends Exception {
    NCMBException(String message, Throwable cause) {
        super(message, cause);
    }
}
