/*
 * The failure of a server call made while the device has no network.
 */
package com.galdarix.lufy.sdk.domain;

import java.io.IOException;

public class NoNetworkException extends IOException {
    public NoNetworkException() {
        super("no network");
    }
}
